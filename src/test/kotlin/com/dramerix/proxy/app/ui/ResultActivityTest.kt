/*
 * Opens ResultActivity with the outcome passed under the state extra and checks what it shows for
 * Connected and for Stopped: the hint text, the result circle, the saved server's flag and a
 * native ad loaded after a clock step. It also checks that the back control finishes the screen.
 */
package com.dramerix.proxy.app.ui

import android.content.Intent
import android.widget.TextView
import app.ui.VpnController
import com.dramerix.proxy.app.R
import com.dramerix.proxy.app.TestSupport
import com.dramerix.proxy.app.ui.result.ResultActivity
import com.github.shadowsocks.bg.BaseService
import com.google.android.gms.ads.nativead.NativeAdView
import java.time.Duration
import model.ServerInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ResultActivityTest {
    @Before
    fun setUp() = TestSupport.reset()

    /**
     * Each call builds a new activity; setup takes it through create, start and resume.
     */
    private fun result(state: BaseService.State) = Robolectric.buildActivity(ResultActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), ResultActivity::class.java).putExtra("state", state)).setup().get()

    @Test
    fun resultShowsTheOutcomeTheServersFlagAndTheBigNativeAd() {
        // The server icon follows the saved server, here US.
        VpnController.saveSelectedServer(ServerInfo("1", "127.0.0.2", "US", "United States"))
        val connected = result(BaseService.State.Connected)
        assertEquals("Connection succeed", connected.binding.hintView.text)
        assertEquals(R.mipmap.icon_result_conneced, TestSupport.resourceOf(connected.binding.circleView))
        assertEquals(R.mipmap.us, TestSupport.resourceOf(connected.binding.serverIcon))
        // The native ad is answered on a posted callback, so the clock must run before the
        // container has a child.
        TestSupport.runClock(Duration.ofSeconds(1))
        // The first child is the inflated ad view; its header shows the ad's headline.
        val ad = connected.binding.nativeAdContainer.getChildAt(0) as NativeAdView
        assertEquals("Test ad", ad.findViewById<TextView>(R.id.headerView).text)
        // The result screen records an analytics event named W_re.
        assertTrue(TestSupport.events().contains("event W_re()"))

        val stopped = result(BaseService.State.Stopped)
        assertEquals("Disconnection succeed", stopped.binding.hintView.text)
        assertEquals(R.mipmap.icon_result_dis, TestSupport.resourceOf(stopped.binding.circleView))
        // The toolbar's return control must finish the screen.
        stopped.binding.toolBar.returnView.performClick()
        assertTrue(stopped.isFinishing)
    }
}
