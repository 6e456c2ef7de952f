/*
 * Drives the main screen of a VPN client: it builds the view binding, mirrors connection state
 * from VpnController in the UI, and starts or stops connections from taps. The stateListener set
 * in onContentReady is the hub. Connected starts the timer and shows an ad. Idle or Stopped resets
 * the timer and either restores the disconnected look or stays quiet while a server switch is
 * under way. connect() may first go through the VPN permission prompt (request 10001), whose
 * result calls connect() again. A server picked in ServerActivity comes back through request
 * 10002. onResume preloads ads and fills the native ad container.
 */
package com.dramerix.proxy.app.ui.main

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.StateListDrawable
import android.net.ConnectivityManager
import android.net.VpnService
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBindings
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.github.shadowsocks.bg.BaseService
import com.dramerix.proxy.app.R
import com.dramerix.proxy.app.app.WolfApplication
import app.ui.BaseBindingActivity
import app.ui.TimerTickCoroutine
import app.ui.VpnController
import app.ui.dpToPx
import app.ui.logMessage
import app.ui.main.MainViewModel
import app.ui.main.RecordTimestampAction
import app.ui.main.ShowResultAction
import app.ui.main.ShowResultRetryAction
import app.ui.main.changeClickEnable
import app.ui.main.disconnectCoroutine
import app.ui.main.showConnectAd
import app.ui.main.showConnectedState
import app.ui.main.showDisconnectedState
import app.ui.main.showHomeLogCoroutine
import app.ui.main.updateServerInfo
import app.ui.showAdInContainer
import app.ui.showToast
import ads.AdLoader
import ads.AdManager
import ads.AdPosition
import ads.AdStates
import com.dramerix.proxy.app.drawable.DrawableBuilder
import com.dramerix.proxy.app.ui.server.ServerActivity
import com.dramerix.proxy.app.vpn.VpnConnection
import databinding.ActivityMainBinding
import analytics.Analytics
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class MainActivity : BaseBindingActivity<ActivityMainBinding, MainViewModel>() {
    /**
     * Set only when a server switch disconnects a live connection, so the following Idle or
     * Stopped event skips the disconnected state and retry ad; cleared on Connected, on that stop
     * event, or when no fast server is found.
     */
    private var reconnecting = false
    /** The pending delayed enable of changeClickEnable. */
    var enableJob: Job? = null
    override fun getViewModelClass(): Class<MainViewModel> {
        return  MainViewModel::class.java
    }

    /**
     * Each required child is looked up in order, and its id is stored before the lookup. The first
     * null leaves run early, so missingId names the first absent view. When all are found, the
     * binding is returned from inside run and the throw below is never reached.
     */
    override fun createBinding(): ActivityMainBinding {
        val view = layoutInflater.inflate(R.layout.activity_main, null, false)
        // Id of the first required child that could not be found
        var missingId = R.id.batImageView
        run {
            val batImageView = ViewBindings.findChildViewById<ImageView>(view, missingId) ?: return@run
            missingId = R.id.line
            val line = ViewBindings.findChildViewById<View>(view, missingId) ?: return@run
            missingId = R.id.moonImageView
            val moonImageView = ViewBindings.findChildViewById<LottieAnimationView>(view, missingId) ?: return@run
            missingId = R.id.nativeAdContainer
            val nativeAdContainer = ViewBindings.findChildViewById<RelativeLayout>(view, missingId) ?: return@run
            missingId = R.id.serverContainer
            val serverContainer = ViewBindings.findChildViewById<ConstraintLayout>(view, missingId) ?: return@run
            missingId = R.id.serverIcon
            val serverIcon = ViewBindings.findChildViewById<ImageView>(view, missingId) ?: return@run
            missingId = R.id.serverName
            val serverName = ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@run
            missingId = R.id.timeView
            val timeView = ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@run
            missingId = R.id.timeViewContainer
            val timeViewContainer = ViewBindings.findChildViewById<ConstraintLayout>(view, missingId) ?: return@run
            missingId = R.id.toolBar
            val toolBar = ViewBindings.findChildViewById<ImageView>(view, missingId) ?: return@run
            missingId = R.id.vpnButton
            val vpnButton = ViewBindings.findChildViewById<RelativeLayout>(view, missingId) ?: return@run
            missingId = R.id.vpnButtonLottieAnimationView
            val vpnButtonLottieAnimationView =
                ViewBindings.findChildViewById<LottieAnimationView>(view, missingId) ?: return@run
            missingId = R.id.vpnContainer
            val vpnContainer = ViewBindings.findChildViewById<ConstraintLayout>(view, missingId) ?: return@run
            missingId = R.id.vpnStatusTextView
            val vpnStatusTextView = ViewBindings.findChildViewById<TextView>(view, missingId) ?: return@run
            return ActivityMainBinding(
                view as ConstraintLayout, batImageView, line, moonImageView, nativeAdContainer,
                serverContainer, serverIcon, serverName, timeView, timeViewContainer, toolBar,
                vpnButton, vpnButtonLottieAnimationView, vpnContainer, vpnStatusTextView
            )
        }
        // Reached only after a failed lookup; getResourceName turns the stored id into a readable
        // name for the exception text.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onContentReady() {
        showDisconnectedState()

        // The listener refers to this activity's binding and views, so every UI change on connect
        // or disconnect goes through it.
        VpnController.stateListener= { state ->
            when (state) {
                BaseService.State.Connected -> {
                    showConnectedState()
                    reconnecting = false
                    val serverName = VpnController.selectedServer.name
                    val params = Bundle().apply { putString("wolf", serverName) }
                    Analytics.firebaseAnalytics.logEvent("W_li1", params)
                    logMessage("FireBase", "name==W_li1 value==wolf=$serverName")
                    // The timer runs in VpnController.scope, not lifecycleScope, and the job is
                    // kept on VpnController so the Idle/Stopped branch below can cancel it.
                    VpnController.timerJob =
                        VpnController.scope.launch { TimerTickCoroutine(binding.timeView).run(this) }
                    showConnectAd(ShowResultAction(this, state))
                }
                BaseService.State.Idle, BaseService.State.Stopped-> {
                    VpnController.timerJob?.cancel()
                    // The shared start time and the shown text are reset together, so the next
                    // Connected event starts counting from 00:00:00.
                    VpnController.startTime = 0L
                    binding.timeView.text = "00:00:00"
                    // During a server switch this stop is expected: the flag is consumed, and
                    // connect(), already called from onActivityResult, keeps the connecting UI on
                    // screen.
                    if (reconnecting) {
                        reconnecting = false
                    } else {
                        showDisconnectedState()
                        showConnectAd(ShowResultRetryAction(this, state))
                    }

                }
                else -> {}
            }
        }

        binding.apply {
            vpnButton.setOnClickListener {
                // While connected the button disconnects.
                if (VpnController.state == BaseService.State.Connected) {
                    // Clicks are disabled before the disconnect coroutine starts, so a second tap
                    // cannot start another disconnect while the first is running.
                    changeClickEnable(false)
                    lifecycleScope.launch { disconnectCoroutine(this@MainActivity) }
                } else {
                    connect()
                }
            }
            serverContainer.setOnClickListener{
                startActivityForResult(Intent(this@MainActivity, ServerActivity::class.java), 10002)
            }
            moonImageView.setOnClickListener {
                // The moon only starts a connection when vpnButton is enabled, so it follows the
                // same click lock as the main button; it never disconnects.
                if (vpnButton.isEnabled) {
                    connect()
                }
            }
        }
    }


    /**
     * VpnService.prepare returns an Intent while the user has not yet allowed this app as a VPN,
     * and null once consent exists. With an Intent, the prompt is launched and the flags on
     * WolfApplication record it; the answer arrives in onActivityResult. With null, the network is
     * checked, the connecting animation is shown, and a coroutine picks a server and starts the
     * VPN.
     */
    fun connect(){
        val permissionIntent = VpnService.prepare(this)
        if (permissionIntent != null) {
            WolfApplication.instance.isVpnPromptHandled = true
            WolfApplication.instance.isVpnPromptDismissed = false
            startActivityForResult(permissionIntent, 10001)
            Analytics.logEvent("w_pop", null)
        } else {
            val connectivityManager =
                WolfApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            // No active network, or one that is not available, leaves the UI untouched and only
            // shows a toast.
            if (activeNetworkInfo != null && activeNetworkInfo.isAvailable){
                Analytics.logEvent("W_li", null)
                AdLoader.loadAd(AdStates.resultConfig, null)
                changeClickEnable(false)
                binding.batImageView.visibility = View.GONE
                binding.vpnButtonLottieAnimationView.visibility = View.VISIBLE
                binding.vpnButtonLottieAnimationView.setAnimation("vpn_button_connecting.json")
                binding.vpnButtonLottieAnimationView.playAnimation()
                binding.vpnButtonLottieAnimationView.repeatCount = LottieDrawable.INFINITE
                binding.moonImageView.setAnimation("vpn_moon_connecting.json")
                binding.moonImageView.playAnimation()
                binding.moonImageView.repeatCount = LottieDrawable.INFINITE
                // Builds the orange-to-yellow gradient with 34 dp corners that marks the button as
                // connecting.
                val connectingDrawable = DrawableBuilder().apply {
                    setCornerRadius(dpToPx(34f))
                    setGradientColors(
                        0,
                        "#f17c19",
                        "#ffe071"
                    )
                }.build()
                // An empty state set matches every view state, so the connecting gradient shows
                // whether the button is pressed, enabled or not.
                binding.vpnButton.background = StateListDrawable().apply {
                    addState(IntArray(0), connectingDrawable)
                }
                binding.vpnStatusTextView.text = getString(R.string.connecting)
                binding.vpnStatusTextView.setTextColor(Color.parseColor("#FFFFFF"))
                // The job is stored on VpnController, so code outside this activity can reach it.
                VpnController.connectJob =lifecycleScope.launch {
                    try {
                        val server = VpnController.loadSelectedServer()
                        // A null result means no usable server was found. The UI is put back in
                        // the disconnected state, the ad is shown without a follow-up action, and
                        // a toast is shown.
                        val bestServer = viewModel.getFastServer(server)
                        if (bestServer != null) {
                            VpnConnection.start()
                        } else {
                            reconnecting = false
                            showConnectAd(null)
                            showDisconnectedState()
                            showToast("Connection failed, please try again later.")
                        }
                    } catch (e: Throwable) {
                        // If an error arrives after the service already reports Connected, the
                        // connected UI is kept instead of being reset.
                        if (VpnController.state != BaseService.State.Connected) {
                            showDisconnectedState()
                        }
                    }
                }
            }else {
                showToast("Sorry, please turn on network.")
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The permission prompt is finished, so the prompt flag is cleared whatever the answer.
        // Only RESULT_OK calls connect() again, and this time prepare returns null. A refusal
        // leaves the UI unchanged, since nothing was changed before the prompt.
        if (requestCode == 10001) {
            WolfApplication.instance.isVpnPromptHandled = false

            if (resultCode == Activity.RESULT_OK) {
                Analytics.logEvent("w_pop1", null)
                connect()
            }
        }
        // A server was picked in ServerActivity. A running connection is stopped before
        // connecting to the new server.
        if (requestCode == 10002 && resultCode == Activity.RESULT_OK) {
            // reconnecting is set only when a connection was live; with no connection there is no
            // stop event to hide.
            if (VpnController.state == BaseService.State.Connected) {
                VpnConnection.disconnect()
                reconnecting = true
            }
            updateServerInfo()
            connect()
        }
    }

    override fun onBackPressed() {
        // super is never called, so back never finishes this activity. It sends the task to the
        // background when the button is enabled and is ignored while the button is locked.
        if (binding.vpnButton.isEnabled){
            moveTaskToBack(true)
        }

    }
    /**
     * Holds the home log coroutine for the current resume; it is cancelled in onPause and launched
     * again on each onResume.
     */
    private var adJob: Job? = null

    override fun onPause() {
        super.onPause()
        adJob?.cancel()
    }
    override fun onResume() {
        super.onResume()
        updateServerInfo()
        AdLoader.loadAd(AdStates.connectConfig, null)
        AdLoader.loadAd(AdStates.resultConfig, null)
        AdLoader.loadAd(AdStates.homeConfig, null)
        // A fresh home ad is shown only when the last ad was shown long enough ago; otherwise a placeholder
        if (System.currentTimeMillis() - AdStates.lastShowTime > 11100.0) {
            showAdInContainer(AdStates.homeConfig, binding.nativeAdContainer, RecordTimestampAction)
        } else if (!AdManager.hasNoValidAd(AdPosition.home)) {
            binding.nativeAdContainer.removeAllViews()
            binding.nativeAdContainer.addView(
                ImageView(this).apply {
                    setImageResource(R.mipmap.icon_ad_main_place)
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        dpToPx(206f).toInt()
                    )
                }
            )
        }
        // A new job is started on every resume, and the cancel in onPause keeps only one of them
        // running at a time.
        adJob = lifecycleScope.launch {
            showHomeLogCoroutine(this)
        }
    }
}
