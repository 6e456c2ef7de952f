/*
 * Shows the outcome of a connect or disconnect. The intent's state extra chooses a connected or
 * disconnected image and text and logs a matching analytics event, and the selected server's flag
 * is shown alongside. createBinding builds the view binding by hand, looking up each required
 * child in turn and naming the first missing one in the thrown exception. onContentReady sets up
 * the toolbar back action and puts the result-position ad into the native ad container.
 */
package com.dramerix.proxy.app.ui.result

import ads.AdStates
import analytics.Analytics
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import app.ui.BaseBindingActivity
import app.ui.VpnController
import app.ui.getFlagResource
import app.ui.showAdInContainer
import com.github.shadowsocks.bg.BaseService
import com.dramerix.proxy.app.R
import databinding.ResultBinding
import databinding.ToolbarBinding
import result.ResultViewModel

class ResultActivity : BaseBindingActivity<ResultBinding, ResultViewModel>() {
    override fun onContentReady() {
        // -1 is passed as the title resource; back goes through the dispatcher, so any registered
        // back callbacks run first.
        setTitleAndBack(-1) { onBackPressedDispatcher.onBackPressed() }

        showAdInContainer(AdStates.resultConfig, binding.nativeAdContainer, null)
    }

    override fun createBinding(): ResultBinding {
        val view = layoutInflater.inflate(R.layout.activity_result, null, false)
        // missingId is advanced before each lookup, so when a lookup returns null it already names
        // that view; for example, an absent hintView makes the exception report hintView's
        // resource name.
        var missingId = R.id.circleView
        val circleView = ViewBindings.findChildViewById<ImageView>(view, R.id.circleView)
        if (circleView != null) {
            missingId = R.id.hintView
            val hintView = ViewBindings.findChildViewById<TextView>(view, R.id.hintView)
            if (hintView != null) {
                missingId = R.id.nativeAdContainer
                val nativeAdContainer = ViewBindings.findChildViewById<CardView>(view, R.id.nativeAdContainer)
                if (nativeAdContainer != null) {
                    missingId = R.id.serverIcon
                    val serverIcon = ViewBindings.findChildViewById<ImageView>(view, R.id.serverIcon)
                    if (serverIcon != null) {
                        missingId = R.id.toolBar
                        val toolBar = ViewBindings.findChildViewById<View>(view, R.id.toolBar)
                        if (toolBar != null) {
                            // The toolBar view gets its own ToolbarBinding, which ResultBinding
                            // then holds.
                            val toolbarBinding = ToolbarBinding.bind(toolBar)
                            return ResultBinding(
                                view as ConstraintLayout,
                                circleView,
                                hintView,
                                nativeAdContainer,
                                serverIcon,
                                toolbarBinding
                            )
                        }
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun getViewModelClass(): Class<ResultViewModel> = ResultViewModel::class.java

    override fun handleIntent(intent: Intent?) {
        // A missing extra, or one of another type, falls back to Stopped, so the screen then shows
        // the disconnected state.
        val state = (intent?.getSerializableExtra("state") as? BaseService.State)
            ?: BaseService.State.Stopped
        val isConnected = state == BaseService.State.Connected

        val selectedServer = VpnController.loadSelectedServer()
        binding.serverIcon.setImageResource(getFlagResource(selectedServer.countryCode))

        if (isConnected) {
            Analytics.logEvent("W_re", null)
            binding.circleView.setImageResource(R.mipmap.icon_result_conneced)
            binding.hintView.text = getString(R.string.connection_succeed)
        } else {
            Analytics.logEvent("w_unre", null)
            binding.circleView.setImageResource(R.mipmap.icon_result_dis)
            binding.hintView.text = getString(R.string.disconnection_succeed)
        }
    }
}
