// Stand-in for the Shadowsocks core's Profile and its store (not served): profiles kept as JSON
// in the app's shared preferences, with ids and order assigned as Room would.
package com.github.shadowsocks.database

import android.content.Context
import com.github.shadowsocks.Core
import com.google.gson.Gson

data class Profile(
    var id: Long = 0,
    var name: String? = "",
    var host: String = "",
    var remotePort: Int = 8388,
    var password: String = "",
    var method: String = "aes-256-cfb",
    var userOrder: Long = 0
) {
    class Dao internal constructor(private val file: String) {
        private val prefs get() = Core.app.getSharedPreferences(file, Context.MODE_PRIVATE)

        private fun all() = prefs.all.filterKeys { it.startsWith("profile_") }.values
            .map { Gson().fromJson(it as String, Profile::class.java) }

        fun getById(id: Long): Profile? = prefs.getString("profile_$id", null)?.let { Gson().fromJson(it, Profile::class.java) }

        /** The order after the last one, or null when there is no profile. */
        fun nextOrder(): Long? = all().maxOfOrNull { it.userOrder }?.plus(1)

        /** Stores the profile under a new id and returns that id. */
        fun create(profile: Profile): Long {
            val id = prefs.getLong("lastId", 0L) + 1
            profile.id = id
            prefs.edit().putLong("lastId", id).putString("profile_$id", Gson().toJson(profile)).commit()
            return id
        }
    }
}
