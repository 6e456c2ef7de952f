/*
 * Function object that opens the private ad_store MMKV instance for MmkvStores.adStore.
 */
package app.ui

import android.content.Context
import com.tencent.mmkv.MMKV

internal object AdStoreInitializer : () -> MMKV {
    override operator fun invoke(): MMKV = MMKV.mmkvWithID("ad_store", Context.MODE_PRIVATE)
}
