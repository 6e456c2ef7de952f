/*
 * Wraps a loaded interstitial and shows it, passing the ad library's full-screen events on to the
 * caller's callbacks and to AdLimits.
 */
package admodel

import ads.AdPosition
import android.app.Activity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.interstitial.InterstitialAd
import limits.AdLimits

/** A loaded interstitial ad. */
class AdLoadResult(item: AdItem) : AdResult(item) {
    /**
     * Shows the ad; its impression and click count against the daily limits. onDismissed runs when
     * the ad is closed or cannot be shown.
     */
    fun show(activity: Activity, position: AdPosition, onShown: (() -> Unit)?, onDismissed: () -> Unit) {
        // result must already hold an InterstitialAd, or this cast throws.
        val ad = result as InterstitialAd
        // The callback is set before show so that no event of this showing is missed.
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdShowedFullScreenContent() {
                onShown?.invoke()
            }

            // A show is counted at the impression, not when the ad opens.
            override fun onAdImpression() = AdLimits.record(false, position)

            override fun onAdClicked() = AdLimits.record(true, position)

            override fun onAdDismissedFullScreenContent() = onDismissed()

            // A failed show ends the same way as a dismissal, so the caller moves on in both
            // cases.
            override fun onAdFailedToShowFullScreenContent(adError: AdError) = onDismissed()
        }
        ad.show(activity)
    }
}
