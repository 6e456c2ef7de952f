/*
 * Turns an interstitial ad load into the result of a suspended coroutine. On failure it logs the
 * error message under the position name and resumes with null. On success it wraps the
 * InterstitialAd in AdLoadResult and resumes with that.
 */
package ads

import admodel.AdItem
import admodel.AdLoadResult
import admodel.AdResult
import app.ui.logMessage
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class AdResultLoadCallback(
    private val ad: AdItem,
    private val emitter: CancellableContinuation<AdResult?>,
    private val config: AdRequest
) :
    InterstitialAdLoadCallback() {
    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        logMessage(config.adPosition.name, "加载失败  ${loadAdError.message}")
        emitter.resume(null)
    }

    override fun onAdLoaded(interstitialAd: InterstitialAd) {
        val adResult = AdLoadResult(ad)
        // AdManager's expiry window is measured from this load time.
        adResult.timestamp = System.currentTimeMillis()
        adResult.result = interstitialAd

        emitter.resume(adResult)
    }
}
