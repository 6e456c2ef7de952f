/*
 * Waits for the loading ad in the splash activity's lifecycle scope for at least 2.5 s and at most
 * 16 s. If the app is in the foreground, it then jumps the splash progress animation near its end.
 */
package ui.splash

import ads.AdLoader
import ads.AdStates

import androidx.lifecycle.lifecycleScope

import com.dramerix.proxy.app.app.WolfApplication
import com.dramerix.proxy.app.ui.splash.SplashActivity

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

fun SplashActivity.getLoadingAd(): Job =
    lifecycleScope.launch {
        runCatching {
            // withTimeout returns only after both child launches finish, so it lasts as long as
            // the longer of the ad load and 2500 ms. A timeout is caught by runCatching and skips
            // the jump.
            withTimeout(16000L) {
                launch { AdLoader.loadAd(AdStates.loadingConfig, null)?.join() }
                launch { delay(2500L) }
            }
            if (WolfApplication.getInstance().isForeground) {
                with(viewModel) {
                    // Move the splash progress to 800 ms before its end
                    val endTime = durationMillis - 800L
                    // The play time only moves forward: with a 16000 ms duration it becomes 15200,
                    // and stays unchanged if already past that.
                    if (animator.currentPlayTime < endTime) {
                        animator.currentPlayTime = endTime
                    }
                }
            }
        }
    }
