// Stand-in for the Shadowsocks core's BaseService (not served): the service states.
package com.github.shadowsocks.bg

object BaseService {
    /**
     * No canStop flag here, unlike the core's State.
     */
    enum class State { Idle, Connecting, Connected, Stopping, Stopped }
}
