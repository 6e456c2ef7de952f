// Stand-in for the Shadowsocks core's public database (not served): the key-value store.
package com.github.shadowsocks.database

object PublicDatabase {
    val kvPairDao = KeyValuePair.Dao("public_database")
}
