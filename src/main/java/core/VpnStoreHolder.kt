/*
 * Pairs the class of the VPN configuration activity with the MMKV store that holds the VPN
 * settings.
 */
package core

import app.ui.MmkvStores
import com.tencent.mmkv.MMKV
import kotlin.reflect.KClass

/**
 * Built with the activity that configures the VPN; holds the store of the VPN's settings (the
 * selected server, the versionCode).
 */
class VpnStoreHolder(val configureClass: KClass<out Any>) {
    companion object {
        /**
         * A getter, so it returns whatever bubbleVpnStore currently is.
         */
        val vpnStore: MMKV get() = MmkvStores.bubbleVpnStore
    }
}
