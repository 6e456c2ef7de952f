/*
 * Turns a native ad load into the result of a suspended coroutine by wrapping the NativeAd in
 * AdLoaded and resuming the waiting continuation with it.
 */
package ads

import admodel.AdItem
import admodel.AdLoaded
import admodel.AdResult
import com.google.android.gms.ads.nativead.NativeAd
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class AdLoadedListener(private val ad: AdItem, private val emitter: CancellableContinuation<AdResult?>) :
    NativeAd.OnNativeAdLoadedListener {
    override fun onNativeAdLoaded(nativeAd: NativeAd) {
        val adResult = AdLoaded(ad)
        // AdManager measures its 3,000,000 ms expiry window from this timestamp.
        adResult.timestamp = System.currentTimeMillis()
        adResult.result = nativeAd
        emitter.resume(adResult)
    }
}
