package db.migration

import f1.b_2

class TmpTableMigration(
    startVersion: Int,
    endVersion: Int,
    private val tableName: String,
    private val createTableSql: String,
    private val columns: String
) : b_2(startVersion, endVersion) {

    override fun a(database: h1.b_2) {
        database.b1("CREATE TABLE `tmp` $createTableSql")
        // Copies only the listed columns, so it must run before the drop.
        database.b1("INSERT INTO `tmp` ($columns) SELECT $columns FROM `$tableName`")
        database.b1("DROP TABLE `$tableName`")
        // The rebuilt table ends up under the original name.
        database.b1("ALTER TABLE `tmp` RENAME TO `$tableName`")
    }
}
