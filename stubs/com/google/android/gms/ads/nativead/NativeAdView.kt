// Stand-in for Google Mobile Ads' NativeAdView (an ad service, not served): a click on a
// registered asset view, and the ad's first showing, are reported to the loader's AdListener.
package com.google.android.gms.ads.nativead

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

class NativeAdView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    var iconView: View? = null
    var headlineView: View? = null
    var bodyView: View? = null
    var callToActionView: View? = null
    var mediaView: MediaView? = null

    var nativeAd: NativeAd? = null
        set(ad) {
            field = ad
            listOfNotNull(iconView, headlineView, bodyView, callToActionView, mediaView).forEach {
                it.setOnClickListener { ad?.adListener?.onAdClicked() }
            }
            // Runs once this view is attached to a window, that is when the ad is shown.
            post {
                // The impression is reported on the first posted run, whatever the view's
                // visibility, while the real SDK waits until the ad is on screen.
                if (ad != null && !ad.impressionReported) {
                    ad.impressionReported = true
                    ad.adListener?.onAdImpression()
                }
            }
        }
}
