/*
 * Function object that opens the private bubble_vpn_store MMKV instance for
 * MmkvStores.bubbleVpnStore.
 */
package app.ui

import android.content.Context
import com.tencent.mmkv.MMKV

internal object BubbleVpnStoreInitializer : () -> MMKV {
    override operator fun invoke(): MMKV = MMKV.mmkvWithID("bubble_vpn_store", Context.MODE_PRIVATE)
}
