// Stand-in for the Shadowsocks core's private database (not served): the profile store.
package com.github.shadowsocks.database

object PrivateDatabase {
    val profileDao = Profile.Dao("private_database")
}
