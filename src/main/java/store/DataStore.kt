/*
 * Holds the Room-backed public preference store and a process-wide direct-boot flag.
 */
package store

import com.github.shadowsocks.database.PublicDatabase
import com.github.shadowsocks.preference.RoomPreferenceDataStore

object DataStore {
    /** The public key-value store (assetUpdateTime, profileId). */
    val publicStore = RoomPreferenceDataStore(PublicDatabase.kvPairDao)

    /** Whether the selected profile is also kept for a start before unlock; off unless turned on. */
    var directBootAware = false
}
