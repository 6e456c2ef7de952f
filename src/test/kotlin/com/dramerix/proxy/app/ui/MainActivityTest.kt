/*
 * Drives MainActivity under Robolectric against the Core tunnel: a full connect that picks an
 * answering server, saves it as a profile and reaches Connected, then a delayed disconnect; the
 * failure paths for no servers, no network and a pending VPN permission; and switching servers
 * while connected. State is shared through VpnController, DataStore and the profile store, with
 * TestSupport.reset run before each test. Time moves only through TestSupport.runClock and
 * runUntil, and every finished connect or disconnect is followed by a start of ResultActivity,
 * read back with openedResult.
 */
package com.dramerix.proxy.app.ui

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import app.ui.VpnController
import com.dramerix.proxy.app.R
import com.dramerix.proxy.app.TestSupport
import com.dramerix.proxy.app.app.WolfApplication
import com.dramerix.proxy.app.ui.main.MainActivity
import com.dramerix.proxy.app.ui.result.ResultActivity
import com.dramerix.proxy.app.ui.server.ServerActivity
import com.github.shadowsocks.bg.BaseService
import com.github.shadowsocks.database.PrivateDatabase
import java.time.Duration
import model.ServerInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVpnService
import store.DataStore

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Before
    fun setUp() {
        TestSupport.reset()
        // A null prepare result means VPN permission is already granted, so connect goes ahead
        // without a system prompt.
        ShadowVpnService.setPrepareResult(null)
    }

    private fun mainScreen() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Robolectric's nextStartedActivity removes the intent it returns, so each call sees only
     * activities started since the previous one; null means none was started.
     */
    private fun MainActivity.openedResult(): BaseService.State? {
        val intent = shadowOf(this).nextStartedActivity ?: return null
        assertEquals(ResultActivity::class.java.name, intent.component?.className)
        return intent.getSerializableExtra("state") as BaseService.State
    }

    @Test
    fun connectPicksAnAnsweringServerThenDisconnectResets() {
        val main = mainScreen()
        // With no server chosen yet, the screen offers the smart choice.
        assertEquals("Smart Server", main.binding.serverName.text)
        assertEquals(R.mipmap.smart, TestSupport.resourceOf(main.binding.serverIcon))

        main.binding.vpnButton.performClick()
        assertEquals("Connecting...", main.binding.vpnStatusTextView.text)
        // Probing servers and the tunnel's posted state changes take several main-loop turns, so
        // the test polls for Connected instead of asserting at once.
        assertTrue(TestSupport.runUntil(20) { VpnController.state == BaseService.State.Connected })
        // The chosen server was saved as a profile whose id is stored under profileId in the
        // public store.
        val profile = PrivateDatabase.profileDao.getById(DataStore.publicStore.getLong("profileId")!!)!!
        assertTrue(profile.host in setOf("127.0.0.2", "127.0.0.3"))
        assertEquals(profile.host, VpnController.selectedServer.ip)
        assertEquals("Connected", main.binding.vpnStatusTextView.text)
        // The elapsed-time counter must start ticking once the tunnel is connected.
        assertTrue(TestSupport.runUntil(5) { main.binding.timeView.text != "00:00:00" })
        assertEquals(BaseService.State.Connected, main.openedResult())

        main.binding.vpnButton.performClick()
        // Disconnecting is delayed: at 2 s the state is still Connected, and by 3 s it is Stopped
        // and the timer reads zero again.
        TestSupport.runClock(Duration.ofSeconds(2))
        assertEquals(BaseService.State.Connected, VpnController.state)
        TestSupport.runClock(Duration.ofSeconds(1))
        assertEquals(BaseService.State.Stopped, VpnController.state)
        assertEquals("00:00:00", main.binding.timeView.text)
        assertEquals("Connect", main.binding.vpnStatusTextView.text)
        // The result screen for the stop is started within one more second.
        TestSupport.runClock(Duration.ofSeconds(1))
        assertEquals(BaseService.State.Stopped, main.openedResult())
    }

    @Test
    fun connectWithoutServersNetworkOrPermission() {
        // An empty server list leaves connect with nothing to choose from.
        TestSupport.useRemoteConfig("remote_cfg_server" to TestSupport.base64("[]"))
        val main = mainScreen()
        main.binding.vpnButton.performClick()
        // After 4 s the attempt has given up with a toast, and no profile id was saved.
        TestSupport.runClock(Duration.ofSeconds(4))
        assertEquals("Connection failed, please try again later.", ShadowToast.getTextOfLatestToast())
        assertEquals("Connect", main.binding.vpnStatusTextView.text)
        assertNull(DataStore.publicStore.getLong("profileId"))

        val connectivity = main.getSystemService(ConnectivityManager::class.java)
        // Kept so the network can be restored before the permission answer arrives, letting that
        // answer connect.
        val network = connectivity.activeNetworkInfo
        shadowOf(connectivity).setActiveNetworkInfo(null)
        // With no active network, connect stops at a toast.
        main.connect()
        assertEquals("Sorry, please turn on network.", ShadowToast.getTextOfLatestToast())

        val prompt = Intent("android.net.VpnService")
        // A non-null prepare result stands for the system consent dialog, which connect must start
        // for a result.
        ShadowVpnService.setPrepareResult(prompt)
        main.connect()
        val request = shadowOf(main).nextStartedActivityForResult
        assertEquals(prompt, request.intent)
        // The application flag is already set when the prompt is launched, before any answer
        // arrives.
        assertTrue(WolfApplication.getInstance().isVpnPromptHandled)
        ShadowVpnService.setPrepareResult(null)
        shadowOf(connectivity).setActiveNetworkInfo(network)
        // Granting consent resumes the connect, now with the network back.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null)
        assertEquals("Connecting...", main.binding.vpnStatusTextView.text)
    }

    @Test
    fun aPickedServerIsShownAndConnectedAfterStoppingTheRunningOne() {
        val main = mainScreen()
        // Forces Connected without running the tunnel, so picking a server must first stop the
        // running one.
        VpnController.state = BaseService.State.Connected
        val japan = ServerInfo("1", "127.0.0.3", "JP", "Japan")
        VpnController.saveSelectedServer(japan)
        main.binding.serverContainer.performClick()
        val pick = shadowOf(main).nextStartedActivityForResult
        assertEquals(ServerActivity::class.java.name, pick.intent.component?.className)
        // The server list answers with the picked server under the result extra.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, Intent().putExtra("result", japan))
        // The name shows the country, a dash, then the server's number within that country.
        assertEquals("Japan - 1", main.binding.serverName.text)
        assertEquals(R.mipmap.jp, TestSupport.resourceOf(main.binding.serverIcon))
        // Within 500 ms the running tunnel has been stopped and a fresh connect has begun.
        TestSupport.runClock(Duration.ofMillis(500))
        assertEquals(BaseService.State.Stopped, VpnController.state)
        assertEquals("Connecting...", main.binding.vpnStatusTextView.text)
        assertTrue(TestSupport.runUntil(20) { VpnController.state == BaseService.State.Connected })
        assertEquals("127.0.0.3", VpnController.selectedServer.ip)
    }
}
