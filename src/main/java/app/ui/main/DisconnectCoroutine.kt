package app.ui.main

import com.github.shadowsocks.bg.a_2
import app.ui.VpnController
import com.dramerix.proxy.app.vpn.VpnConnection
import kotlinx.coroutines.delay

internal suspend fun disconnectCoroutine(activity: MainActivity) {
    // On cancellation or a failed disconnect, restore the connected look if the state is still
    // Connected.
    if (runCatching {
            delay(2500L)
            VpnConnection.disconnect()
        }.isFailure) {
        if (VpnController.state == a_2.Connected) {
            activity.showConnectedState()
        }
    }
}
