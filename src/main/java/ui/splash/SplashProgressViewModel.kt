/*
 * ViewModel owning the splash animator, which runs linearly for 16 seconds from 0 to 16000, so
 * each animated value equals the elapsed milliseconds. Its start listener preloads ads and logs a
 * launch event.
 */
package ui.splash

import ads.AdLoader
import ads.AdStates

import analytics.Analytics

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.animation.LinearInterpolator

import androidx.lifecycle.ViewModel

class SplashProgressViewModel : ViewModel() {
    val durationMillis = 16000
    /**
     * ofInt has no target object, so values reach the UI only through update listeners that are
     * added elsewhere.
     */
    val animator: ValueAnimator = ObjectAnimator.ofInt(0, durationMillis).apply {
        interpolator = LinearInterpolator()
        duration = durationMillis.toLong()
        addListener(SplashAnimatorListener())
    }

    private class SplashAnimatorListener : Animator.AnimatorListener {
        override fun onAnimationStart(animator: Animator) {
            // Starts three ad preloads without waiting on them, ignoring the returned values.
            AdLoader.loadAd(AdStates.connectConfig, null)
            AdLoader.loadAd(AdStates.resultConfig, null)
            AdLoader.loadAd(AdStates.homeConfig, null)

            // The first start while the flag is false logs a cold launch and sets the flag, and
            // every later start logs a hot launch.
            if (Analytics.launched) {
                Analytics.logEvent("W_hot", null)
            } else {
                Analytics.logEvent("W_cold", null)
                Analytics.launched = true
            }
        }

        override fun onAnimationCancel(animator: Animator) {}
        override fun onAnimationEnd(animator: Animator) {}
        override fun onAnimationRepeat(animator: Animator) {}
    }
}
