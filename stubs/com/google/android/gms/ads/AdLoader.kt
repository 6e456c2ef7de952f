// Stand-in for Google Mobile Ads' native AdLoader (an ad service, not served).
package com.google.android.gms.ads

import android.content.Context
import com.google.android.gms.ads.nativead.NativeAd

class AdLoader private constructor(
    private val adUnitId: String,
    private val onNativeAdLoaded: NativeAd.OnNativeAdLoadedListener?,
    private val adListener: AdListener?
) {
    /**
     * The request is ignored here; only the unit id's form decides the answer.
     */
    fun loadAd(request: AdRequest) {
        MobileAds.answer(adUnitId,
            { onNativeAdLoaded?.onNativeAdLoaded(NativeAd(adUnitId, adListener)) },
            { adListener?.onAdFailedToLoad(it) })
    }

    class Builder(context: Context, private val adUnitId: String) {
        private var onNativeAdLoaded: NativeAd.OnNativeAdLoadedListener? = null
        private var adListener: AdListener? = null

        fun forNativeAd(listener: NativeAd.OnNativeAdLoadedListener) = apply { onNativeAdLoaded = listener }
        fun withAdListener(listener: AdListener) = apply { adListener = listener }
        fun build() = AdLoader(adUnitId, onNativeAdLoaded, adListener)
    }
}
