/*
 * Tests the ad pipeline through the remote config: loading by priority, the one-shot cache, the
 * 50-minute expiry, the daily show and click limits, the built-in fallback config, and the home
 * screen's native ad and placeholder. Each test starts from TestSupport.reset with limits of 30
 * shows and 5 clicks and one valid home native unit. Tests that need a different config install it
 * before they act.
 */
package com.dramerix.proxy.app.ads

import admodel.AdItem
import admodel.AdLoaded
import ads.AdLoader
import ads.AdManager
import ads.AdPosition
import ads.AdStates
import ads.RemoteAdConfig
import android.widget.ImageView
import android.widget.TextView
import app.ui.MmkvStores
import com.dramerix.proxy.app.R
import com.dramerix.proxy.app.TestSupport
import com.dramerix.proxy.app.ui.main.MainActivity
import com.google.android.gms.ads.nativead.NativeAdView
import config.AdVisibility
import java.time.Duration
import limits.AdLimits
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdsTest {
    /**
     * A valid home native entry; its priority 2 loads after any entry with priority 1.
     */
    private val goodHome = """{"priority":2,"id":"ca-app-pub-1/22","type":"native"}"""

    /**
     * Builds the base64 remote_cfg_ad value. limits is JSON text ending in a comma, or empty; home
     * is the list of home entries; every other position gets an empty list.
     */
    private fun adConfig(limits: String, home: String) = "remote_cfg_ad" to TestSupport.base64(
        """{$limits"loading":{"ads":[]},"home":{"ads":[$home]},"connect":{"ads":[]},"result":{"ads":[]},"back":{"ads":[]}}""")

    @Before
    fun setUp() {
        TestSupport.reset()
        // The default config: 30 shows and 5 clicks a day.
        TestSupport.useRemoteConfig(adConfig(""""app_showTimes":30,"app_clickTimes":5,""", goodHome))
    }

    @Test
    fun loadSkipsAMalformedEntryByPriorityAndServesTheAdOnce() {
        // The bad unit has priority 1, so it is tried first, and the load has to move past it to
        // the good unit.
        TestSupport.useRemoteConfig(adConfig(""""app_showTimes":30,"app_clickTimes":5,""",
            """$goodHome,{"priority":1,"id":"bad-unit","type":"native"}"""))
        var done = 0
        // While the first load runs, a second loadAd returns the same job instead of starting
        // another load.
        val job = AdLoader.loadAd(AdStates.homeConfig) { done++ }
        assertSame(job, AdLoader.loadAd(AdStates.homeConfig) { done++ })
        TestSupport.runClock(Duration.ofMillis(100))
        // One clock step ends the load, and only one of the two callbacks has run.
        assertEquals(1, done)
        val ad = AdManager.pollAd(AdPosition.home) as AdLoaded
        // The served ad is the one built for the good unit.
        assertEquals("ca-app-pub-1/22", ad.item.id)
        assertEquals("Ad unit ca-app-pub-1/22", ad.nativeAd?.body)
        // Polling removed the ad, so the cache is now empty.
        assertNull(AdManager.pollAd(AdPosition.home))

        // An ad loaded more than 50 minutes ago is not served
        AdManager.buffer.homeCache += AdLoaded(AdItem("ca-app-pub-1/3", 1, "native"))
            .apply { timestamp = System.currentTimeMillis() - 3_000_001L }
        // 3_000_001 ms is 50 minutes plus 1 ms, just past the age limit.
        assertTrue(AdManager.hasNoValidAd(AdPosition.home))
        // The stale ad is not served, although it is still in the cache.
        assertNull(AdManager.pollAd(AdPosition.home))
    }

    @Test
    fun reachedLimitsStopLoadingAndShowingUntilTheStoreIsCleared() {
        // Fills the home cache before the limit is reached.
        AdLoader.loadAd(AdStates.homeConfig)
        TestSupport.runClock(Duration.ofMillis(100))
        // 30 shows equals app_showTimes, so the limit is reached.
        MmkvStores.adStore.encode("show_times", 30)
        // At the limit the cached ad is held back, not removed.
        assertNull(AdManager.pollAd(AdPosition.home))
        var called = false
        // At the limit loadAd makes no request and runs the callback at once.
        AdLoader.loadAd(AdStates.connectConfig) { called = true }
        assertTrue(called)
        assertFalse(AdStates.connectConfig.isRequesting)

        // Clearing the store is the daily reset. Clicks alone at 5 also reach the limit.
        MmkvStores.adStore.clearAll()
        MmkvStores.adStore.encode("click_times", 5)
        assertTrue(AdLimits.checkTime(AdPosition.home))
        MmkvStores.adStore.clearAll()
        // After clearing, the home ad that stayed in the cache is served again.
        assertNotNull(AdManager.pollAd(AdPosition.home))
    }

    @Test
    fun anEmptyRemoteValueUsesTheBuiltInListAndMissingLimitsMeanNoAds() {
        // An empty config file makes the app fall back to its built-in ad config.
        TestSupport.useRemoteConfig()
        val builtIn = RemoteAdConfig.loadConfig()
        assertEquals(30, builtIn.showTimes)
        assertEquals(5, builtIn.clickTime)
        // The built-in config has two interstitials for loading and two natives for home.
        assertEquals(listOf("inter", "inter"), builtIn.loadingList.map { it.type })
        assertEquals(listOf("native", "native"), builtIn.homeList.map { it.type })

        // With no app_showTimes or app_clickTimes in the JSON, the limits read as 0, so every
        // position counts as over its limit.
        TestSupport.useRemoteConfig(adConfig("", goodHome))
        assertEquals(0, RemoteAdConfig.showTimes())
        assertTrue(AdLimits.checkTime(AdPosition.home))
    }

    @Test
    fun homeShowsTheSmallNativeAdThenThePlaceholderAndASecondClickTurnsTheCoversOn() {
        // setup resumes MainActivity, which loads and shows the home native ad.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        TestSupport.runClock(Duration.ofSeconds(1))
        val ad = main.binding.nativeAdContainer.getChildAt(0) as NativeAdView
        assertEquals("Test ad", ad.findViewById<TextView>(R.id.titleView).text)
        // The impression counted one show.
        assertEquals(1, MmkvStores.adStore.decodeInt("show_times", 0))
        // With no double click on record, the media cover takes no taps.
        assertFalse(ad.findViewById<android.view.View>(R.id.mediaCover).isClickable)
        // w_page is not logged on this first showing.
        assertFalse(TestSupport.events().contains("event w_page()"))

        // First click: click_times becomes 1, and no double click is recorded yet.
        ad.findViewById<TextView>(R.id.callToActionView).performClick()
        assertFalse(AdVisibility.isInteractive())
        // Second click: the count of 2 records double_click_time and turns the covers on.
        ad.findViewById<TextView>(R.id.titleView).performClick()
        assertEquals(2, MmkvStores.adStore.decodeInt("click_times", 0))
        assertTrue(AdVisibility.isInteractive())

        // Back within 11.1 s of the last ad, with a home ad cached: the placeholder
        controller.pause()
        // Caches a fresh home ad while the activity is paused.
        AdLoader.loadAd(AdStates.homeConfig)
        TestSupport.runClock(Duration.ofMillis(100))
        controller.resume()
        TestSupport.runClock(Duration.ofMillis(300))
        val placeholder = main.binding.nativeAdContainer.getChildAt(0) as ImageView
        // The placeholder is the icon_ad_main_place image, and this time w_page is logged.
        assertEquals(R.mipmap.icon_ad_main_place, TestSupport.resourceOf(placeholder))
        assertTrue(TestSupport.events().contains("event w_page()"))
    }
}
