/*
 * Loads one ad for a screen position by trying its remotely configured units in priority order
 * until one succeeds, then caches it in AdManager's buffer. The AdRequest passed in carries state
 * between calls: the latest callback, the isRequesting flag and the job. Guard checks may finish a
 * call at once; otherwise one coroutine walks the list and invokes the callback.
 */
package ads

import admodel.AdResult
import app.ui.logMessage
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.common.internal.Preconditions
import com.dramerix.proxy.app.app.WolfApplication
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import limits.AdLimits

object AdLoader {
    /**
     * Returns the request's stored job, which is null or an older job when a guard exits early; a
     * new job exists only after the launch below.
     */
    fun loadAd(adCfg: AdRequest, callback: (() -> Unit)? = null): Job? {
        // 1️⃣ 获取配置
        val adConfig = RemoteAdConfig.loadConfig()
        val adPosition = adCfg.adPosition
        // Sorted ascending by priority, so priorities 2, 1, 3 are tried as 1, 2, 3; any position
        // not matched here uses the back list.
        val adsList = when (adPosition) {
            AdPosition.loading -> adConfig.loadingList
            AdPosition.home -> adConfig.homeList
            AdPosition.connect -> adConfig.connectList
            AdPosition.result -> adConfig.resultList
            else -> adConfig.backList
        }.sortedWith(PriorityComparator()).toMutableList()
        // Overwrites any earlier callback, so while a load is running the guard below returns and
        // the running coroutine later calls this newest callback.
        adCfg.method = callback

        // 2️⃣ 如果没有广告，直接执行回调
        if (adsList.isEmpty()) {
            adCfg.method?.invoke()
            return adCfg.job
        }
        // 3️⃣ 如果 checkTime 返回 true，直接执行回调
        if (AdLimits.checkTime(adCfg.adPosition)) {
            adCfg.method?.invoke()
            return adCfg.job
        }
        // 4️⃣ 正在请求，直接返回
        if (adCfg.isRequesting) {
            return adCfg.job
        }
        // 5️⃣ 有缓存，直接返回
        if (!AdManager.hasNoValidAd(adCfg.adPosition)) {
            logMessage(adCfg.adPosition.name, "存在缓存")
            adCfg.method?.invoke()
            return adCfg.job
        }

        // 5️⃣ 创建 CoroutineScope 并启动协程
        adCfg.isRequesting = true
        val scope = MainScope()
        adCfg.job = scope.launch {
            var result: AdResult? = null
            for (ad in adsList) {
                logMessage(adCfg.adPosition.name, "开始加载  id=${ad.id} 优先级=${ad.priority}")
                // Each branch suspends until the unit's listener resumes the continuation; a null
                // result counts as failure and the loop tries the next unit, as it does for an
                // unknown type.
                result = when (ad.type) {
                    "inter" -> suspendCancellableCoroutine { cont ->
                        val adRequest = com.google.android.gms.ads.AdRequest.Builder().build()
                        InterstitialAd.load(
                            WolfApplication.getInstance(), ad.id,
                            adRequest,
                            AdResultLoadCallback(ad, cont, adCfg)
                        )
                    }

                    "native" -> suspendCancellableCoroutine { cont ->
                        val context = WolfApplication.getInstance()
                        val adUnitId = ad.id
                        Preconditions.checkNotNull(context, "context cannot be null")
                        com.google.android.gms.ads.AdLoader.Builder(context, adUnitId)
                            .forNativeAd(AdLoadedListener(ad, cont))
                            .withAdListener(AdLoadListener(adCfg, cont))
                            .build().loadAd(com.google.android.gms.ads.AdRequest.Builder().build())
                    }

                    else -> null
                }
                if (result != null) break
            }
            // 6️⃣ 所有广告都加载失败
            if (result == null) {
                if (isActive) {
                    adCfg.method?.invoke()
                    adCfg.isRequesting = false
                }
                return@launch
            }
            // Cleared before the callback runs so that a loadAd call made from the callback is not
            // turned away as already requesting.
            adCfg.isRequesting = false
            // 7️⃣ 加载成功
            val buffer = AdManager.buffer
            val cache = when (adPosition) {
                AdPosition.loading -> buffer.loadingCache
                AdPosition.home -> buffer.homeCache
                AdPosition.connect -> buffer.connectCache
                AdPosition.result -> buffer.resultCache
                else -> buffer.backCache
            }
            cache.add(result)
            logMessage(adPosition.name, "广告加载成功  id=${result.item.id} 优先级=${result.item.priority}")
            adCfg.method?.invoke()
            // Cancels this load's own MainScope, which holds only this finished job.
            this.cancel()
        }
        return adCfg.job
    }
}
