/*
 * Reads the remote config and reports whether native-ad covers react to taps.
 */
package config

import app.ui.MmkvStores
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

object AdVisibility {
    /**
     * A getter, so each read asks for the shared instance.
     */
    val remoteConfig: FirebaseRemoteConfig get() = FirebaseRemoteConfig.getInstance()

    /** True while a double click is on record: the covers over a native ad then take the taps. */
    fun isInteractive(): Boolean = MmkvStores.doubleStore.decodeLong("double_click_time", 0L) != 0L
}
