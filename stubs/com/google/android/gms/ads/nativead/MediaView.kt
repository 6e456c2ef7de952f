// Stand-in for Google Mobile Ads' MediaView (an ad service, not served): shows the media's image.
package com.google.android.gms.ads.nativead

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class MediaView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    fun setMediaContent(mediaContent: MediaContent?) {
        background = mediaContent?.mainImage
    }
}
