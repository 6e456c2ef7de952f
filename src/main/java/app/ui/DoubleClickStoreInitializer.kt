/*
 * Function object that opens the private double_click MMKV instance for MmkvStores.doubleStore.
 */
package app.ui

import android.content.Context
import com.tencent.mmkv.MMKV

internal object DoubleClickStoreInitializer : () -> MMKV {
    override operator fun invoke(): MMKV = MMKV.mmkvWithID("double_click", Context.MODE_PRIVATE)
}
