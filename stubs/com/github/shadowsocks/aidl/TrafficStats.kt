// Stand-in for the Shadowsocks core's TrafficStats (not served); the stand-in tunnel reports none.
package com.github.shadowsocks.aidl

/**
 * Totals only; the core's TrafficStats also carries rates.
 */
class TrafficStats(val txTotal: Long = 0, val rxTotal: Long = 0)
