/*
 * Runs SplashActivity under Robolectric with frames paced at 16 ms. One test follows a normal
 * launch: progress over time, preloading of four ad slots, the loading ad shown once and a single
 * hand-off to MainActivity. The other checks that stop cancels loadingJob and pauses the
 * ViewModel's animator, that restart brings both back, and that after recreate the animator shared
 * through the ViewModel no longer drives the old screen.
 */
package com.dramerix.proxy.app.ui

import ads.AdManager
import ads.AdPosition
import analytics.Analytics
import android.os.Looper
import app.ui.MmkvStores
import com.dramerix.proxy.app.TestSupport
import com.dramerix.proxy.app.ui.main.MainActivity
import com.dramerix.proxy.app.ui.splash.SplashActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    @Before
    fun setUp() {
        TestSupport.reset()
        // Cleared so that the first screen in each test counts as a cold start.
        Analytics.launched = false
        // Frames at a device's pace, on a clock that has run a while
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
    }

    @Test
    fun splashPreloadsAdsShowsTheLoadingAdAndOpensMainOnce() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        TestSupport.runClock(Duration.ofSeconds(1))
        assertTrue(TestSupport.events().contains("event W_cold()"))
        // One second in, progress lies between 500 and 1500.
        assertTrue(splash.binding.progressBar.progress in 500..1500)
        // The splash preloads these four slots, so each already holds a valid ad.
        for (position in listOf(AdPosition.loading, AdPosition.connect, AdPosition.result, AdPosition.home)) {
            assertFalse(position.name, AdManager.hasNoValidAd(position))
        }
        // Back is ignored while loading.
        splash.onBackPressed()
        assertFalse(splash.isFinishing)

        // After 2.5 s with the loading ad ready, the bar jumps near its end
        TestSupport.runClock(Duration.ofMillis(1700))
        assertTrue(splash.binding.progressBar.progress >= 15200)
        // Two more seconds let the loading ad show and be counted once, and then MainActivity
        // starts.
        TestSupport.runClock(Duration.ofSeconds(2))
        assertEquals(1, MmkvStores.adStore.decodeInt("show_times", 0))
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)
        // No second start follows: the hand-off to MainActivity happens only once.
        assertNull(shadowOf(splash).nextStartedActivity)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun stopCancelsTheSplashRestartReplaysItAndRotationLeavesTheOldScreen() {
        val controller = Robolectric.buildActivity(SplashActivity::class.java).setup()
        TestSupport.runClock(Duration.ofSeconds(1))
        // Stop must cancel loadingJob and pause the animator, so a splash in the background
        // neither advances nor opens the main screen.
        controller.pause().stop()
        assertTrue(controller.get().loadingJob!!.isCancelled)
        assertFalse(controller.get().viewModel.animator.isRunning)
        // Restarting makes a new active job, resumes the animator and records a hot start; 500 ms
        // is too short for the hand-off.
        controller.restart().start().resume()
        TestSupport.runClock(Duration.ofMillis(500))
        assertTrue(controller.get().viewModel.animator.isRunning)
        assertTrue(controller.get().loadingJob!!.isActive)
        assertTrue(TestSupport.events().contains("event W_hot()"))
        assertNull(shadowOf(controller.get()).nextStartedActivity)

        // A rotation keeps the ViewModel's animator; only the new screen listens to it
        val rotated = Robolectric.buildActivity(SplashActivity::class.java).setup()
        val old = rotated.get()
        // Robolectric's recreate waits for a drawn frame
        ShadowChoreographer.setPaused(false)
        TestSupport.runClock(Duration.ofMillis(100))
        // Marks the old bar so that any later update from the animator would overwrite the mark.
        old.binding.progressBar.progress = 1
        rotated.recreate()
        // The old bar keeps the mark, so after recreate the shared animator no longer updates it.
        assertEquals(1, old.binding.progressBar.progress)
        // The count is still 3 after recreate, so the old screen's listeners did not pile up
        // beside the new ones.
        assertEquals(3, rotated.get().viewModel.animator.listeners.size)
    }
}
