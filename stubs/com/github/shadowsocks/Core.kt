// Stand-in for the Shadowsocks core's service control and VPN tunnel (a device, not rebuilt):
// startService reads the selected profile (the stored profileId) and moves the state Connecting ->
// Connected (Stopped, with a message, when the profile is missing); stopService moves it
// Stopping -> Stopped. Each change reaches the connected callbacks on the main thread.
package com.github.shadowsocks

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.github.shadowsocks.aidl.IShadowsocksService
import com.github.shadowsocks.aidl.ShadowsocksConnection
import com.github.shadowsocks.bg.BaseService
import com.github.shadowsocks.database.PrivateDatabase
import com.github.shadowsocks.database.PublicDatabase

object Core : IShadowsocksService {
    /** The running application, for the stores' files. */
    internal val app: Context
        get() = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context

    internal val callbacks = mutableSetOf<ShadowsocksConnection.Callback>()
    private var current = BaseService.State.Idle
    override val state: Int get() = current.ordinal

    internal fun post(action: () -> Unit) {
        Handler(Looper.getMainLooper()).post(action)
    }

    private fun change(state: BaseService.State, profileName: String? = null, msg: String? = null) {
        current = state
        callbacks.toList().forEach { it.stateChanged(state, profileName, msg) }
    }

    fun startService() = post {
        change(BaseService.State.Connecting)
        val profile = PublicDatabase.kvPairDao["profileId"]?.long?.let { PrivateDatabase.profileDao.getById(it) }
        post {
            if (profile == null) change(BaseService.State.Stopped, msg = "No profile selected")
            else change(BaseService.State.Connected, profile.name)
        }
    }

    fun stopService() = post {
        change(BaseService.State.Stopping)
        post { change(BaseService.State.Stopped) }
    }
}
