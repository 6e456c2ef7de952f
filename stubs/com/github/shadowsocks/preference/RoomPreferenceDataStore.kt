// Stand-in for the Shadowsocks core's RoomPreferenceDataStore (not served): typed reads over a
// key-value store.
package com.github.shadowsocks.preference

import com.github.shadowsocks.database.KeyValuePair

class RoomPreferenceDataStore(val kvPairDao: KeyValuePair.Dao) {

    fun getLong(key: String): Long? = kvPairDao[key]?.long

    /** Tells the store's change listeners of a new value; nothing in this app registers one. */
    fun notifyChanged(key: String) {}
}
