// Stand-in for the Shadowsocks core's service binder (not served): the state as its ordinal.
package com.github.shadowsocks.aidl

interface IShadowsocksService {
    val state: Int
}
