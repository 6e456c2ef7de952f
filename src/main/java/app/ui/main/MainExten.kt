/*
 * Extension helpers on MainActivity that redraw the main screen for the connected and disconnected
 * states, refresh the server label and flag, show the connect ad and open the result screen.
 * Clickability of the three controls goes through changeClickEnable, whose pending enable is held
 * in the activity's enableJob. Both state renderers call changeClickEnable(true), so the controls
 * become clickable one second after a redraw unless a disable call comes first and cancels it.
 */
package app.ui.main

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.StateListDrawable
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.github.shadowsocks.bg.BaseService
import com.dramerix.proxy.app.R
import ads.AdManager
import ads.AdPosition
import admodel.AdLoadResult
import com.dramerix.proxy.app.app.WolfApplication
import com.dramerix.proxy.app.drawable.DrawableBuilder
import app.ui.VpnController
import app.ui.dpToPx
import app.ui.getFlagResource
import com.dramerix.proxy.app.ui.main.MainActivity
import com.dramerix.proxy.app.ui.result.ResultActivity
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Nothing happens unless the application reports itself in the foreground; otherwise
 * ResultActivity starts with the connection state under the "state" extra.
 */
internal fun openResultScreen(activity: AppCompatActivity, state: BaseService.State) {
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
        // Kept in enableJob so a later disable call can cancel this pending enable.
        enableJob = lifecycleScope.launch {
            val enable1s = {
                binding.moonImageView.setEnabled(true)
                binding.vpnButton.setEnabled(true)
                binding.serverContainer.setEnabled(true)
            }
            // runCatching also catches the CancellationException that delay throws when enableJob
            // is cancelled, which is how the onFailure branch runs on cancellation.
            runCatching {
                delay(1000L)
                enable1s()
            }.onFailure {
                binding.moonImageView.setEnabled(false)
                binding.vpnButton.setEnabled(false)
                binding.serverContainer.setEnabled(false)
            }
        }
    } else {
        // Cancelling first matters: otherwise an enable still waiting from an earlier call would
        // turn the controls back on up to one second after this disable.
        enableJob?.cancel()
        binding.vpnButton.setEnabled(false)
        binding.serverContainer.setEnabled(false)
        binding.moonImageView.setEnabled(false)
    }
}

internal fun MainActivity.showConnectedState() {
    // The controls do not become clickable here, only 1000 ms later through the launched job.
    changeClickEnable(true)
    binding.batImageView.visibility = View.GONE
    binding.moonImageView.cancelAnimation()
    binding.moonImageView.setImageResource(R.mipmap.icon_connected_moon)
    binding.vpnButton.let {
        // The StateListDrawable has one entry with an empty state set, which matches every view
        // state, so the same gradient shows when pressed or disabled.
        it.background = DrawableBuilder().let { b ->
            b.setCornerRadius(dpToPx(34f))
            b.setGradientColors(0, "#4aff79", "#2b9439")
            val build = b.build()
            StateListDrawable().apply {
                this.addState(intArrayOf(), build)
            }
        }
    }
    binding.vpnButtonLottieAnimationView.apply {
        clearAnimation()
        cancelAnimation()
        visibility = View.GONE
    }
    binding.vpnStatusTextView.text =
        WolfApplication.getInstance().getString(R.string.connected)
    binding.vpnStatusTextView.setTextColor(Color.parseColor("#FFFFFF"))
}

/**
 * Like showConnectedState, but it shows batImageView, clears rather than cancels the moon
 * animation, and uses the disconnected image, gradient and text.
 */
internal fun MainActivity.showDisconnectedState() {
    changeClickEnable(true)
    binding.batImageView.visibility = View.VISIBLE
    binding.moonImageView.clearAnimation()
    binding.moonImageView.setImageResource(R.mipmap.icon_normal_moon)
    binding.vpnButton.let {
        it.background = DrawableBuilder().let { b ->
            b.setCornerRadius(dpToPx(34f))
            b.setGradientColors(0, "#f17c19", "#ffe071")
            val build = b.build()
            StateListDrawable().apply {
                this.addState(intArrayOf(), build)
            }
        }
    }
    binding.vpnButtonLottieAnimationView.apply {
        clearAnimation()
        cancelAnimation()
        visibility = View.GONE
    }
    binding.vpnStatusTextView.text = getString(R.string.connect)
    binding.vpnStatusTextView.setTextColor(Color.parseColor("#FFFFFF"))
}

internal fun MainActivity.updateServerInfo() {
    // The city alone is shown when the selected server's countryCode equals the default server's;
    // otherwise country and city are joined, so country "Japan" with city "Tokyo" gives "Japan -
    // Tokyo".
    binding.serverName.text = if (VpnController.loadSelectedServer().countryCode == VpnController.DEFAULT_SERVER.countryCode) {
        VpnController.loadSelectedServer().city
    } else {
        "${VpnController.loadSelectedServer().country} - ${VpnController.loadSelectedServer().city}"
    }
    binding.serverIcon.setImageResource(
        getFlagResource(VpnController.loadSelectedServer().countryCode)
    )
}

/**
 * onComplete runs after the ad is shown, or at once when pollAd returns anything other than an
 * AdLoadResult.
 */
internal fun MainActivity.showConnectAd(onComplete: (() -> Unit)?) {
    lifecycleScope.launch {
        delay(200L)
        // If the activity is below RESUMED after the 200 ms wait, the coroutine returns and
        // onComplete is never invoked.
        if (lifecycle.currentState < Lifecycle.State.RESUMED) return@launch
        val connectPos = AdPosition.connect
        val pollAd = AdManager.pollAd(connectPos)

        when (pollAd) {
            is AdLoadResult -> {
                pollAd.show(this@showConnectAd, connectPos, null) { onComplete?.invoke() }
            }

            else -> {
                onComplete?.invoke()
            }
        }
    }
}
