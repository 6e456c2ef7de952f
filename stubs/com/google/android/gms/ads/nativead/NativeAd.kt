// Stand-in for Google Mobile Ads' NativeAd (an ad service, not served): its texts say it is an ad
// and name its unit id; its icon and media are solid colours.
package com.google.android.gms.ads.nativead

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import com.google.android.gms.ads.AdListener

class NativeAd internal constructor(adUnitId: String, internal val adListener: AdListener?) {
    /**
     * Fixed texts here; Google's NativeAd takes these from the served ad.
     */
    val headline = "Test ad"
    val body = "Ad unit $adUnitId"
    val callToAction = "Open"
    val icon = Image(ColorDrawable(Color.rgb(0xFF, 0xC1, 0x07)))
    private val mediaContent = MediaContent(ColorDrawable(Color.rgb(0x90, 0xA4, 0xAE)))
    internal var impressionReported = false

    fun getMediaContent(): MediaContent = mediaContent

    class Image(val drawable: Drawable)

    fun interface OnNativeAdLoadedListener {
        fun onNativeAdLoaded(nativeAd: NativeAd)
    }
}

class MediaContent internal constructor(val mainImage: Drawable)
