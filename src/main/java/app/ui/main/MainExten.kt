package app.ui.main

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.StateListDrawable
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.github.shadowsocks.bg.a_2
import com.dramerix.proxy.app.R
import ads.AdManager
import ads.AdPosition
import com.dramerix.proxy.app.ads.format.FullScreenAd
import com.dramerix.proxy.app.app.WolfApplication
import com.dramerix.proxy.app.compat.CompatActivity
import com.dramerix.proxy.app.drawable.DrawableBuilder
import app.ui.VpnController
import com.dramerix.proxy.app.ui.dpToPx
import com.dramerix.proxy.app.ui.getFlagResource
import com.dramerix.proxy.app.ui.result.ResultActivity
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Starts ResultActivity only while the app is in the foreground; otherwise the result is dropped.
 */
internal fun openResultScreen(activity: CompatActivity, state: a_2) {
    if (WolfApplication.getInstance().isForeground) {
        Intent(activity, ResultActivity::class.java).apply {
            putExtra("state", state)
            activity.startActivity(
                this
            )
        }
    }
}

// Enabling happens after a delay; if that is cancelled the controls stay disabled.
internal fun MainActivity.changeClickEnable(enabled: Boolean) {
    if (enabled) {
        // Kept in scopeJob so a later disable call can cancel this pending enable.
        scopeJob = lifecycleScope.launch {
            val enable1s = {
                binding.moonAnimationView.setEnabled(true)
                binding.vpnButtonLayout.setEnabled(true)
                binding.serverLayout.setEnabled(true)
            }
            val enableRuCatching = runCatching {
                delay(1000L)
                enable1s()
            }
            enableRuCatching.onFailure {
                binding.moonAnimationView.setEnabled(false)
                binding.vpnButtonLayout.setEnabled(false)
                binding.serverLayout.setEnabled(false)
            }
        }
    } else {
        // Cancel the pending delayed enable first so it cannot turn the controls back on after
        // this.
        scopeJob?.cancel()
        binding.vpnButtonLayout.setEnabled(false)
        binding.serverLayout.setEnabled(false)
        binding.moonAnimationView.setEnabled(false)
    }
}

internal fun MainActivity.showConnectedState() {
    // The controls become clickable only after the one-second delay in changeClickEnable.
    changeClickEnable(true)
    binding.batImageView.visibility = View.GONE
    binding.moonAnimationView.c()
    binding.moonAnimationView.setImageResource(R.mipmap.icon_connected_moon)
    binding.vpnButtonLayout.let {
        it.background = DrawableBuilder().let { b ->
            b.setCornerRadius(34f.dpToPx())
            b.setGradientColors(0, "#4aff79", "#2b9439")
            val build = b.build()
            StateListDrawable().apply {
                // An empty state set matches every view state, so pressed and disabled look the
                // same.
                this.addState(intArrayOf(), build)
            }
        }
    }
    binding.vpnButtonLottieAnimationView.apply {
        clearAnimation()
        c()
        visibility = View.GONE
    }
    binding.vpnButtonTextView.text =
        WolfApplication.getInstance().getString(R.string.connected)
    binding.vpnButtonTextView.setTextColor(Color.parseColor("#FFFFFF"))
}

internal fun MainActivity.showDisconnectedState() {
    changeClickEnable(true)
    binding.batImageView.visibility = View.VISIBLE
    binding.moonAnimationView.clearAnimation()
    binding.moonAnimationView.setImageResource(R.mipmap.icon_normal_moon)
    binding.vpnButtonLayout.let {
        val v = DrawableBuilder().let { b ->
            b.setCornerRadius(34f.dpToPx())
            b.setGradientColors(0, "#f17c19", "#ffe071")
            val build = b.build()
            StateListDrawable().apply {
                this.addState(intArrayOf(), build)
            }
        }
        it.background = v
    }
    binding.vpnButtonLottieAnimationView.apply {
        clearAnimation()
        c()
        visibility = View.GONE
    }
    binding.vpnButtonTextView.text = getString(R.string.connect)
    binding.vpnButtonTextView.setTextColor(Color.parseColor("#FFFFFF"))
}

internal fun MainActivity.updateServerInfo() {
    // The default server's country shows just the city; any other shows "Country - City".
    binding.serverNameTextView.text = if (VpnController.loadSelectedServer().countryCode == VpnController.DEFAULT_SERVER.countryCode) {
        VpnController.loadSelectedServer().city
    } else {
        "${VpnController.loadSelectedServer().country} - ${VpnController.loadSelectedServer().city}"
    }
    binding.flagImageView.setImageResource(
        VpnController.loadSelectedServer().countryCode.getFlagResource()
    )
}

internal fun MainActivity.showConnectAd(onComplete: (() -> Unit)?) {
    lifecycleScope.launch {
        delay(200L)
        // After the 200 ms wait, a screen that is not resumed shows no ad and never calls
        // onComplete.
        if (lifecycle.currentState < Lifecycle.State.RESUMED) return@launch
        val connectPos = AdPosition.connect
        val pollAd = AdManager.pollAd(connectPos)

        when (pollAd) {
            is FullScreenAd -> {
                // onComplete runs when the full-screen ad finishes; any other poll result runs it
                // at once.
                pollAd.show(this@showConnectAd, connectPos, null) { onComplete?.invoke() }
            }

            else -> {
                onComplete?.invoke()
            }
        }
    }
}
