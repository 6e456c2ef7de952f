/*
 * A thin wrapper that starts and stops the VPN service through shadowsocks Core.
 */
package com.dramerix.proxy.app.vpn

import com.github.shadowsocks.Core

/** Starts and stops the VPN service with the selected profile. */
object VpnConnection {
    fun start() = Core.startService()

    fun disconnect() = Core.stopService()
}
