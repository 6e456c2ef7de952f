/*
 * Holds the shared UI helpers: the flag icon for a server code, dp conversion, interstitial and
 * native ad display bound to an activity's lifecycle, and logging and toast shortcuts. The ad
 * helpers take ads from AdManager's cache or from AdLoader, and they hand control back through
 * backAction once the ad is done or absent.
 */
package app.ui

import admodel.AdLoadResult
import ads.AdLoader
import ads.AdManager
import ads.AdPosition
import ads.AdRequest
import android.content.res.Resources
import android.util.Log
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.dramerix.proxy.app.R
import com.dramerix.proxy.app.app.WolfApplication
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

//国家短码对应图标
val flagMap = mapOf(
    "au" to R.mipmap.au,
    "ca" to R.mipmap.ca,
    "fr" to R.mipmap.fr,
    "ge" to R.mipmap.ge,
    "jp" to R.mipmap.jp,
    "sg" to R.mipmap.sg,
    "smart" to R.mipmap.smart,
    "uk" to R.mipmap.uk,
    "unknown" to R.mipmap.unknown,
    "us" to R.mipmap.us
)

/**
 * Case is ignored in the match, so "JP" finds the jp icon.
 */
fun getFlagResource(code: String?): Int {
    val key = when {
        // The "unknown" check runs before the "fast" one. Null, empty or any casing of "unknown"
        // maps to unknown, and a code containing "fast", e.g. "us-fast", maps to smart.
        code.isNullOrEmpty() || code.lowercase() == "unknown" -> "unknown"
        code.lowercase().contains("fast") -> "smart"
        else -> code.lowercase()
    }
    // Codes not in flagMap, e.g. "de", fall back to the unknown icon.
    return flagMap[key] ?: R.mipmap.unknown
}

/**
 * Uses system metrics, e.g. 2 dp at density 3.0 gives 6.0 px.
 */
fun dpToPx(dp: Float): Float {
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        dp,
        Resources.getSystem().displayMetrics
    )
}

/**
 * Shows the cached interstitial for pos, then runs backAction when it closes or fails to show.
 */
fun AppCompatActivity.showInterstitialAd(
    pos: AdPosition,
    backAction: () -> Unit,
) {
    lifecycleScope.launch {
        // Waits 200 ms before it checks the lifecycle state and the cache.
        delay(200)
        // If the activity is no longer resumed after the delay, backAction is never called.
        if (!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            return@launch
        }
        // pollAd takes the ad out of the cache, so each ad is shown only once.
        val adCache = AdManager.pollAd(pos)
        if (adCache is AdLoadResult) {
            // onShown does nothing here; backAction runs when the ad is dismissed or fails to
            // show.
            adCache.show(this@showInterstitialAd, pos, {}, { backAction() })
        } else {
            // No cached interstitial, so continue at once.
            backAction()
        }
    }
}

/**
 * Loads the ad for request and renders it into container when the load callback fires; backAction
 * goes to the renderer.
 */
fun AppCompatActivity.showAdInContainer(
    request: AdRequest,
    container: ViewGroup,
    backAction: (() -> Unit)?,
) {
    // The callback runs when the load ends, or at once when the daily limits block the load.
    AdLoader.loadAd(request) {
        // Launched on lifecycleScope, so rendering is skipped once the activity is destroyed.
        lifecycleScope.launch {
            NativeAdRenderer(this@showAdInContainer, request, container, backAction).show()
        }
    }
}

fun logMessage(tag: String, msg: String) {
    Log.d(tag, msg)
}

fun showToast(o: Any) {
    // Uses the application context, so no activity is needed.
    Toast.makeText(WolfApplication.getInstance(), o.toString(), Toast.LENGTH_SHORT).show()
}
