// Stand-in for Google Mobile Ads (an ad service, not served): MobileAds.initialize only.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log

object MobileAds {
    private val unitIdPattern = Regex("ca-app-pub-\\d+/\\d+")

    /**
     * Only logs here; Google's initialize starts the SDK and can take a listener.
     */
    fun initialize(context: Context) {
        Log.i("MobileAds", "initialized for ${context.packageName}")
    }

    /** Answers a load on the main thread, later: a well-formed unit id loads, any other fails. */
    internal fun answer(adUnitId: String, onLoaded: () -> Unit, onFailed: (LoadAdError) -> Unit) {
        Handler(Looper.getMainLooper()).post {
            if (unitIdPattern.matches(adUnitId)) onLoaded()
            else onFailed(LoadAdError(1, "Invalid ad unit id: $adUnitId"))
        }
    }
}
