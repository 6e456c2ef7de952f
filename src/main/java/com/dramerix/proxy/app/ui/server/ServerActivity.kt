/*
 * Lists servers for selection. The remote list is shown with the default server inserted first. A
 * tap returns the chosen server in the result extra, saves it as the selected server and closes
 * the screen. Opening the screen starts loading a back-position ad, and back presses show that
 * interstitial with a BackAdCallback instead of running the default back handling.
 */
package com.dramerix.proxy.app.ui.server

import ads.AdLoader
import ads.AdPosition
import ads.AdStates
import android.content.Intent
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.ui.BaseBindingActivity
import app.ui.ServerAdapter
import app.ui.VpnController
import app.ui.showInterstitialAd
import com.dramerix.proxy.app.R
import databinding.ServerBinding
import databinding.ToolbarBinding
import model.ServerInfo
import server.BackAdCallback
import server.ServerViewModel

class ServerActivity : BaseBindingActivity<ServerBinding, ServerViewModel>() {
    override fun onContentReady() {
        setTitleAndBack(R.mipmap.icon_servers_title) {
            // The toolbar back action goes through the overridden onBackPressed, so it also shows
            // the back ad.
            onBackPressed()
        }

        // The back ad is requested when the screen opens, ahead of onBackPressed asking for it.
        AdLoader.loadAd(AdStates.backConfig, null)

        binding.recyclerView.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        val serverList = VpnController.fetchRemoteServers() as ArrayList<ServerInfo>
        // Index 0 puts the default server at the top, ahead of every remote entry.
        serverList.add(0, VpnController.DEFAULT_SERVER)
        binding.recyclerView.adapter = ServerAdapter(serverList).apply {
            onItemClick = { server ->
                val resultIntent = Intent().apply {
                    putExtra("result", server)
                }
                setResult(RESULT_OK, resultIntent)
                VpnController.saveSelectedServer(server)
                finish()
            }
        }
    }

    override fun onBackPressed() {
        // super.onBackPressed is not called, so the default back handling does not run here.
        showInterstitialAd(AdPosition.back, BackAdCallback(this))
    }

    override fun createBinding(): ServerBinding {
        val view = layoutInflater.inflate(R.layout.activity_server, null, false)
        var missingId = R.id.recycler_view
        val recyclerView = ViewBindings.findChildViewById<RecyclerView>(view, R.id.recycler_view)
        if (recyclerView != null) {
            missingId = R.id.toolBar
            val toolBar = ViewBindings.findChildViewById<View>(view, R.id.toolBar)
            if (toolBar != null) {
                val toolbarBinding = ToolbarBinding.bind(toolBar)
                return ServerBinding(view as ConstraintLayout, recyclerView, toolbarBinding)
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun getViewModelClass(): Class<ServerViewModel> = ServerViewModel::class.java
}
