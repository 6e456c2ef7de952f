/*
 * Keeps the direct_boot preferences file in device storage in step with profileId in the public
 * store.
 */
package boot

import android.content.Context
import core.AppContainer
import store.DataStore

object DirectBootHelper {
    /** Copies the selected profile id into device-protected storage, readable before unlock. */
    fun sync() {
        // When no profileId is stored, the file is left unchanged.
        val profileId = DataStore.publicStore.getLong("profileId") ?: return
        AppContainer.deviceStorage.getSharedPreferences("direct_boot", Context.MODE_PRIVATE).edit()
            .putLong("profileId", profileId).apply()
    }
}
