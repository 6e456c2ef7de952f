/*
 * Animator update listener that copies each animated Int value onto the splash activity's progress
 * bar.
 */
package ui.splash

import android.animation.ValueAnimator

import com.dramerix.proxy.app.ui.splash.SplashActivity

class ProgressUpdateListener(
    private val activity: SplashActivity
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(
        valueAnimator: ValueAnimator
    ) {
        // The cast throws if the animator produces non-Int values.
        activity.binding.progressBar.progress =
            valueAnimator.animatedValue as Int
    }
}
