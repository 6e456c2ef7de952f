// Stand-in for Google Mobile Ads' AdListener (an ad service, not served).
package com.google.android.gms.ads

/**
 * Lacks onAdLoaded, onAdOpened and onAdClosed, which Google's AdListener has.
 */
abstract class AdListener {
    open fun onAdFailedToLoad(loadAdError: LoadAdError) {}
    open fun onAdClicked() {}
    open fun onAdImpression() {}
}
