/*
 * Checks ServerActivity's rows, its answer to a tap, and the back path that shows an interstitial
 * before closing. Rows are read from the RecyclerView's laid-out children, so the list must be
 * short enough for every row to be bound. The remote ad config is swapped in through TestSupport
 * before the screen is built, so the screen reads the new back slot.
 */
package com.dramerix.proxy.app.ui

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import app.ui.MmkvStores
import app.ui.VpnController
import com.dramerix.proxy.app.R
import com.dramerix.proxy.app.TestSupport
import com.dramerix.proxy.app.ui.server.ServerActivity
import java.time.Duration
import model.ServerInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ServerActivityTest {
    @Before
    fun setUp() = TestSupport.reset()

    @Test
    fun listShowsSmartServerFirstAndATapSavesAndReturnsTheServer() {
        val list = Robolectric.buildActivity(ServerActivity::class.java).setup().get()
        val rows = list.binding.recyclerView
        // These helpers read a row's shown name and the resource its mark background was created
        // from.
        fun row(index: Int) = rows.getChildAt(index)
        fun name(index: Int) = row(index).findViewById<TextView>(R.id.serverName).text.toString()
        fun mark(index: Int) = shadowOf(row(index).findViewById<ImageView>(R.id.mark).background).createdFromResId

        // Smart Server plus the two default servers, all three laid out as children.
        assertEquals(3, rows.childCount)
        assertEquals(listOf("Smart Server", "United States - 1", "Japan - 1"), (0..2).map { name(it) })
        assertEquals(listOf(R.mipmap.smart, R.mipmap.us, R.mipmap.jp),
            (0..2).map { TestSupport.resourceOf(row(it).findViewById(R.id.serverIcon)) })
        // With nothing saved, the smart row carries the selected mark and the others the normal
        // one.
        assertEquals(listOf(R.mipmap.icon_selected, R.mipmap.icon_normal, R.mipmap.icon_normal), (0..2).map { mark(it) })

        // Tapping the Japan row saves it, returns it with RESULT_OK and closes the list.
        row(2).performClick()
        val japan = ServerInfo("1", "127.0.0.3", "JP", "Japan")
        assertEquals(Activity.RESULT_OK, shadowOf(list).resultCode)
        assertEquals(japan, shadowOf(list).resultIntent.getSerializableExtra("result"))
        assertEquals(japan, VpnController.loadSelectedServer())
        assertTrue(list.isFinishing)
    }

    @Test
    fun backShowsTheBackAdThenCloses() {
        // Only the back slot lists an ad, an interstitial with a well-formed unit id; every other
        // slot is empty.
        val ad = """{"app_showTimes":30,"app_clickTimes":5,"loading":{"ads":[]},"home":{"ads":[]},
            "connect":{"ads":[]},"result":{"ads":[]},"back":{"ads":[{"priority":1,"id":"ca-app-pub-1/2","type":"inter"}]}}"""
        TestSupport.useRemoteConfig("remote_cfg_ad" to TestSupport.base64(ad))
        val list = Robolectric.buildActivity(ServerActivity::class.java).setup().get()
        // Gives the posted ad load time to finish before back is pressed.
        TestSupport.runClock(Duration.ofMillis(100))
        list.onBackPressed()
        // Back waits for the ad instead of finishing at once.
        assertFalse(list.isFinishing)
        TestSupport.runClock(Duration.ofMillis(500))
        // The ad was counted once in the ad store, and the list closed after it was dismissed.
        assertEquals(1, MmkvStores.adStore.decodeInt("show_times", 0))
        assertTrue(list.isFinishing)
    }
}
