/*
 * Checks VpnController's parsing of the remote server list, its reading of ping output and the
 * flag lookup by country code, with TestSupport.reset run before each test.
 */
package com.dramerix.proxy.app.logic

import app.ui.VpnController
import app.ui.getFlagResource
import com.dramerix.proxy.app.R
import com.dramerix.proxy.app.TestSupport
import kotlinx.coroutines.runBlocking
import model.ServerInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VpnControllerTest {
    @Before
    fun setUp() = TestSupport.reset()

    @Test
    fun remoteServersAreNumberedPerCountryInInputOrder() {
        // The default config gives one US and one JP server, each numbered 1 within its own
        // country.
        assertEquals(listOf(ServerInfo("1", "127.0.0.2", "US", "United States"), ServerInfo("1", "127.0.0.3", "JP", "Japan")),
            VpnController.fetchRemoteServers())
        // Entries that are not objects (7 among the servers, x among the countries) are skipped,
        // but 7 still takes a slot: Canada's servers are numbered by array position, 1 and 3, and
        // their own names a and b go unused.
        TestSupport.useRemoteConfig("remote_cfg_server" to TestSupport.base64(
            """[{"name":"Canada","code":"CA","server":[{"ip":"127.0.0.4","name":"a"},7,{"ip":"127.0.0.5","name":"b"}]},"x"]"""))
        assertEquals(listOf("1:127.0.0.4", "3:127.0.0.5"), VpnController.fetchRemoteServers().map { "${it.name}:${it.ip}" })
    }

    @Test
    fun pingGivesTheAverageRoundTripOrNull() {
        assertNotNull(runBlocking { VpnController.ping("127.0.0.2", 2.5) })
        // The average is the second slash-separated figure after the equals sign, kept as text:
        // 25.735/72.423/225.177/79.470 gives 72.423.
        assertEquals("72.423", VpnController.parseAvgRtt("4 received\nrtt min/avg/max/mdev = 25.735/72.423/225.177/79.470 ms"))
        // Output with no rtt line gives null, as does text with no figures to split.
        assertNull(VpnController.parseAvgRtt("4 packets transmitted, 0 received"))
        assertNull(VpnController.parseAvgRtt("avg only"))
    }

    @Test
    fun flagsFollowTheCountryCode() {
        assertEquals(R.mipmap.us, getFlagResource("US"))
        // The key fast maps to the smart icon; null and de find no match and fall back to the
        // unknown flag.
        assertEquals(R.mipmap.smart, getFlagResource("fast"))
        assertEquals(R.mipmap.unknown, getFlagResource(null))
        assertEquals(R.mipmap.unknown, getFlagResource("de"))
    }

}
