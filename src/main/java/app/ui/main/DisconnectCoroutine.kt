/*
 * Waits 2.5 seconds, then disconnects the VPN. If the wait is cancelled or the disconnect throws
 * while the controller still reports Connected, the connected screen is restored.
 */
package app.ui.main

import com.github.shadowsocks.bg.BaseService
import app.ui.VpnController
import com.dramerix.proxy.app.ui.main.MainActivity
import com.dramerix.proxy.app.vpn.VpnConnection
import kotlinx.coroutines.delay

internal suspend fun disconnectCoroutine(activity: MainActivity) {
    if (runCatching {
            delay(2500L)
            VpnConnection.disconnect()
        }.isFailure) {
        if (VpnController.state == BaseService.State.Connected) {
            activity.showConnectedState()
        }
    }
}
