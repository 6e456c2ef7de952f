/*
 * Runs a splash progress animation held by SplashProgressViewModel, with ProgressUpdateListener
 * attached for updates. The animation's start launches the loading-ad job. Its end shows the
 * loading interstitial and then, if the app is still in the foreground, opens MainActivity and
 * finishes the splash. Stopping cancels the job and the animation, and a restart runs the
 * animation again. Back presses do nothing.
 */
package com.dramerix.proxy.app.ui.splash

import ads.AdPosition
import android.animation.Animator
import android.annotation.SuppressLint
import android.content.Intent
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import app.ui.BaseBindingActivity
import app.ui.showInterstitialAd
import com.dramerix.proxy.app.R
import com.dramerix.proxy.app.app.WolfApplication
import com.dramerix.proxy.app.ui.main.MainActivity
import databinding.SplashBinding
import kotlinx.coroutines.Job
import ui.splash.getLoadingAd
import ui.splash.ProgressUpdateListener
import ui.splash.SplashProgressViewModel

@SuppressLint("CustomSplashScreen")
class SplashActivity : BaseBindingActivity<SplashBinding, SplashProgressViewModel>() {

    companion object {
        const val initialValue = 0
    }

    var loadingJob: Job? = null

    /** This activity's listeners on the ViewModel's animator, which outlives a recreation. */
    private val animatorListeners = ArrayList<Animator.AnimatorListener>()

    override fun onContentReady() {
        binding.progressBar.max = viewModel.durationMillis
        viewModel.animator.addUpdateListener(ProgressUpdateListener(this))
        viewModel.animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            // Animator.cancel in onStop also delivers onAnimationEnd, so this branch runs on a
            // stop as well and depends on the isForeground check.
            override fun onAnimationEnd(animation: Animator) {
                if (WolfApplication.getInstance().isForeground) {
                    showInterstitialAd(AdPosition.loading) {
                        // Checked again because the app may have left the foreground while the ad
                        // was showing.
                        if (WolfApplication.getInstance().isForeground) {
                            val application = WolfApplication.getInstance()
                            // 主页已在栈中时不重复打开
                            if (application.activityStack.none { it.javaClass == MainActivity::class.java }) {
                                this@SplashActivity.startActivity(
                                    Intent(this@SplashActivity, MainActivity::class.java)
                                )
                            }
                            // finish runs whether or not MainActivity was started, so the splash
                            // leaves the stack in both cases.
                            this@SplashActivity.finish()
                        }
                    }
                }
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        }.also { animatorListeners.add(it) })

        viewModel.animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                // Each start, including the one from onRestart, replaces loadingJob with a new
                // job; onStop cancelled the previous one.
                loadingJob = getLoadingAd()
            }

            override fun onAnimationEnd(animation: Animator) {

            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        }.also { animatorListeners.add(it) })

        viewModel.animator.start()
    }

    override fun onRestart() {
        super.onRestart()
        viewModel.animator.start()
    }

    override fun onStop() {
        super.onStop()
        // Cancelling the job stops the pending loading-ad request while the splash is not visible.
        loadingJob?.cancel()
        viewModel.animator.cancel()
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.animator.removeAllUpdateListeners()
        // Only the listeners this instance added are removed, so other listeners on the animator
        // stay in place.
        animatorListeners.forEach { viewModel.animator.removeListener(it) }
    }

    override fun createBinding(): SplashBinding {
        val view = layoutInflater.inflate(R.layout.activity_splash, null, false)
        // missingId names logo, then progressBar, whichever lookup returned null first.
        var missingId = R.id.logo
        val logo = ViewBindings.findChildViewById<ImageView>(view, R.id.logo)
        if (logo != null) {
            missingId = R.id.progressBar
            val progressBar = ViewBindings.findChildViewById<ProgressBar>(view, R.id.progressBar)
            if (progressBar != null) {
                return SplashBinding(view as ConstraintLayout, logo, progressBar)
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    /**
     * The empty body ignores back presses on the splash.
     */
    @Suppress("OVERRIDE_DEPRECATION")
    override fun onBackPressed() {

    }

    override fun getViewModelClass(): Class<SplashProgressViewModel> =
        SplashProgressViewModel::class.java
}
