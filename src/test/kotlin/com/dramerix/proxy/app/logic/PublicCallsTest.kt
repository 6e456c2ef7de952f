/*
 * Checks three public pieces under Robolectric, each test on its own: which engine the factory
 * builds on the emulated SDK, that TmpTableMigration rebuilds a table keeping only the listed
 * columns and leaves no table named tmp behind, and how ApplinkInfo prints its kind and value.
 */
package com.dramerix.proxy.app.logic

import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import app.engine.EngineFactory
import applink.ApplinkInfo
import db.migration.TmpTableMigration
import enginemodern.ModernEngine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PublicCallsTest {
    @Test
    fun engineFactoryPicksModernEngineOnThisSdk() {
        // Robolectric emulates a single configured SDK level, so this confirms the factory's
        // choice for that level only.
        assertTrue(EngineFactory().createEngine() is ModernEngine)
    }

    @Test
    fun tmpTableMigrationRebuildsTheTableKeepingTheListedColumns() {
        // A null name gives an in-memory database, so every run starts from an empty schema.
        val config = SupportSQLiteOpenHelper.Configuration.builder(RuntimeEnvironment.getApplication())
            .name(null).callback(object : SupportSQLiteOpenHelper.Callback(1) {
                // Both callbacks are empty on purpose: the test builds the table itself with
                // execSQL.
                override fun onCreate(db: androidx.sqlite.db.SupportSQLiteDatabase) {}
                override fun onUpgrade(db: androidx.sqlite.db.SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) {}
            }).build()
        val db = FrameworkSQLiteOpenHelperFactory().create(config).writableDatabase
        db.execSQL("CREATE TABLE `profile` (`id` INTEGER PRIMARY KEY, `name` TEXT, `old` TEXT)")
        db.execSQL("INSERT INTO `profile` VALUES (1, 'a', 'x'), (2, 'b', 'y')")
        // Column old is not in the kept list, so its values x and y must be dropped while ids 1
        // and 2 and their names survive.
        TmpTableMigration(1, 2, "profile", "(`id` INTEGER PRIMARY KEY, `name` TEXT)", "`id`, `name`").migrate(db)
        db.query("SELECT * FROM `profile` ORDER BY `id`").use {
            assertEquals(listOf("id", "name"), it.columnNames.toList())
            // generateSequence stops at the first null, which comes when moveToNext runs past the
            // last row.
            val rows = generateSequence { if (it.moveToNext()) "${it.getLong(0)}:${it.getString(1)}" else null }.toList()
            assertEquals(listOf("1:a", "2:b"), rows)
        }
        db.query("SELECT name FROM sqlite_master WHERE name = 'tmp'").use { assertEquals(0, it.count) }
    }

    @Test
    fun applinkInfoNamesItsKindAndValue() {
        // The kind word is Applink for true and Unclassified for false; a null value drops the
        // parentheses entirely.
        assertEquals("Applink(x)", ApplinkInfo("x", true).toString())
        assertEquals("Unclassified(x)", ApplinkInfo("x", false).toString())
        assertEquals("Applink", ApplinkInfo(null, true).toString())
    }
}
