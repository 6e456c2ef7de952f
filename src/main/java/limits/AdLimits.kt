/*
 * Keeps the day's show and click counts in the ad store. AdLoadResult's callbacks feed record, and
 * checkTime compares the counts with the remote limits before ads are loaded or shown. A limit of
 * 0 blocks every ad, because a count of 0 already reaches it.
 */
package limits

import ads.AdPosition
import ads.RemoteAdConfig
import app.ui.MmkvStores
import app.ui.logMessage

/**
 * The daily ad limits of the remote ad config (app_showTimes, app_clickTimes). The counts live in
 * the ad store, which WolfApplication clears 24 h after openTime.
 */
object AdLimits {
    private const val SHOW_TIMES = "show_times"
    private const val CLICK_TIMES = "click_times"

    /** True once the day's shows or clicks reach their limit: no ad is then loaded or shown. */
    fun checkTime(position: AdPosition): Boolean =
        MmkvStores.adStore.decodeInt(SHOW_TIMES, 0) >= RemoteAdConfig.showTimes() ||
            MmkvStores.adStore.decodeInt(CLICK_TIMES, 0) >= RemoteAdConfig.clickTimes()

    /** Records a click (true) or a show (false); a second click records double_click_time. */
    fun record(click: Boolean, position: AdPosition) {
        val key = if (click) CLICK_TIMES else SHOW_TIMES
        // An absent count reads as 0, so the first show stores 1. This object never lowers a
        // count; only clearing the store does.
        val count = MmkvStores.adStore.decodeInt(key, 0) + 1
        MmkvStores.adStore.encode(key, count)
        // Every click from the second one on refreshes double_click_time; for example, click_times
        // of 2 and of 3 both write it.
        if (click && count >= 2) {
            MmkvStores.doubleStore.encode("double_click_time", System.currentTimeMillis())
        }
        logMessage(position.name, "$key=$count")
    }
}
