/*
 * Serves cached ads per position from the shared AdBuffer. hasNoValidAd picks the position's list
 * and reports whether no entry is younger than 3,000,000 ms (50 minutes). pollAd runs that check
 * first and then the AdLimits check, so the limit is only consulted when an ad is cached, and then
 * removes the best entry from the list.
 */
package ads

import admodel.AdResult
import limits.AdLimits

object AdManager {
    // 内存缓存
    val buffer = AdBuffer()

    // 没有未过期的广告时返回 true
    fun hasNoValidAd(adPosition: AdPosition): Boolean {
        val adList = when (adPosition) {
            AdPosition.loading -> buffer.loadingCache
            AdPosition.home -> buffer.homeCache
            AdPosition.connect -> buffer.connectCache
            AdPosition.result -> buffer.resultCache
            AdPosition.back -> buffer.backCache
        }
        val ad = adList
            .filter { System.currentTimeMillis() - it.timestamp <= 3000000L }
        return ad.isEmpty()
    }

    // 取出一个未过期的广告，并从内存中删除
    fun pollAd(adPosition: AdPosition): AdResult? {
        if (hasNoValidAd(adPosition)) {
            return null
        }
        // A reached daily limit also returns null before any ad is taken.
        if (AdLimits.checkTime(adPosition)) {
            return null
        }
        val adList = when (adPosition) {
            AdPosition.loading -> buffer.loadingCache
            AdPosition.home -> buffer.homeCache
            AdPosition.connect -> buffer.connectCache
            AdPosition.result -> buffer.resultCache
            AdPosition.back -> buffer.backCache
        }
        // Among unexpired entries the lowest priority value wins; for example, priorities 3 and 1
        // yield the priority-1 ad. Expired entries are skipped but stay in the list.
        val ad = adList
            .filter { System.currentTimeMillis() - it.timestamp <= 3000000L }
            // 按优先级升序排列
            .sortedWith { l, r -> compareValues(l.item.priority, r.item.priority) }.firstOrNull()

        // 内存删除
        ad?.let {
            adList.remove(it)
        }

        return ad
    }
}
