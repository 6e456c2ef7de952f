// Stand-in for the Shadowsocks core's ShadowsocksConnection (not served): binds a Callback to the
// stand-in tunnel (Core), reporting on the main thread.
package com.github.shadowsocks.aidl

import android.content.Context
import com.github.shadowsocks.Core
import com.github.shadowsocks.bg.BaseService

/**
 * listenForDeath is ignored here; the Shadowsocks core's connection uses it to watch for binder
 * death.
 */
class ShadowsocksConnection(listenForDeath: Boolean = false) {
    interface Callback {
        fun stateChanged(state: BaseService.State, profileName: String?, msg: String?)
        fun trafficUpdated(profileId: Long, stats: TrafficStats) {}
        fun trafficPersisted(profileId: Long) {}
        fun onServiceConnected(service: IShadowsocksService)
        fun onServiceDisconnected() {}
        fun onBinderDied() {}
    }

    private var callback: Callback? = null

    fun connect(context: Context, callback: Callback) {
        if (this.callback != null) return
        this.callback = callback
        Core.callbacks += callback
        Core.post { callback.onServiceConnected(Core) }
    }

    fun disconnect(context: Context) {
        val callback = callback ?: return
        this.callback = null
        Core.callbacks -= callback
        Core.post { callback.onServiceDisconnected() }
    }
}
