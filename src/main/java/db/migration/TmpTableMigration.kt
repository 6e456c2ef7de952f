/*
 * Room migration that rebuilds a table by copying the listed columns into a new `tmp` table,
 * dropping the original, then renaming `tmp` to the original name.
 */
package db.migration

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class TmpTableMigration(
    startVersion: Int,
    endVersion: Int,
    private val tableName: String,
    private val createTableSql: String,
    private val columns: String
) : Migration(startVersion, endVersion) {

    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("CREATE TABLE `tmp` $createTableSql")
        // The same column list is used for insert and select, so every listed column must exist in
        // both the old table and the new schema.
        database.execSQL("INSERT INTO `tmp` ($columns) SELECT $columns FROM `$tableName`")
        database.execSQL("DROP TABLE `$tableName`")
        database.execSQL("ALTER TABLE `tmp` RENAME TO `$tableName`")
    }
}
