/*
 * Gives native-ad positions typed access to their loaded ad.
 */
package admodel

import com.google.android.gms.ads.nativead.NativeAd

/** A loaded native ad. */
class AdLoaded(item: AdItem) : AdResult(item) {
    /**
     * Null when result is not a NativeAd.
     */
    val nativeAd: NativeAd? get() = result as? NativeAd
}
