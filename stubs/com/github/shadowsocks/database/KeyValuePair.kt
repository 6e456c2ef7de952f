// Stand-in for the Shadowsocks core's KeyValuePair and its store (not served): long values kept
// in the app's shared preferences.
package com.github.shadowsocks.database

import android.content.Context
import com.github.shadowsocks.Core

class KeyValuePair(var key: String = "") {
    /**
     * Only longs here; the core's pairs also hold booleans, floats and strings.
     */
    var long: Long? = null
        private set

    fun put(value: Long) = apply { long = value }

    class Dao internal constructor(private val file: String) {
        private val prefs get() = Core.app.getSharedPreferences(file, Context.MODE_PRIVATE)

        operator fun get(key: String): KeyValuePair? =
            if (prefs.contains(key)) KeyValuePair(key).put(prefs.getLong(key, 0L)) else null

        fun put(pair: KeyValuePair) {
            prefs.edit().putLong(pair.key, pair.long ?: return).commit()
        }
    }
}
