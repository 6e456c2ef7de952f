/*
 * Shared helpers for the Robolectric tests. They drive the paused main looper, swap the remote
 * config file, and put process-wide singletons back in their starting state. Tests call reset in
 * @Before, optionally install a config with useRemoteConfig, then build activities and advance
 * time with runClock or runUntil.
 */
package com.dramerix.proxy.app

import ads.AdManager
import ads.AdStates
import android.os.Looper
import android.util.Base64
import android.widget.ImageView
import app.ui.VpnController
import com.github.shadowsocks.bg.BaseService
import java.io.File
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** What the tests share: the clock, the remote config, and the app's process-wide state. */
object TestSupport {
    /**
     * Read once when the object loads, so reset can restore the run's own config file.
     */
    private val defaultConfig: String? = System.getProperty("remote.config.file")

    /** Lets the main looper's clock run in 100 ms steps, with real time for other threads' work. */
    fun runClock(duration: Duration) {
        // Runs whole 100 ms steps only: 250 ms gives 2 steps (200 ms), and anything under 100 ms
        // gives none.
        repeat((duration.toMillis() / 100).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(5)
        }
    }

    /** Runs the clock until the condition holds, for at most the given seconds of it. */
    fun runUntil(seconds: Int, condition: () -> Boolean): Boolean {
        // Checks before each 100 ms step, so a condition that is already true returns without
        // advancing the clock. seconds = 2 allows 20 steps and one last check.
        repeat(seconds * 10) {
            if (condition()) return true
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(50)
        }
        return condition()
    }

    /**
     * NO_WRAP keeps the value on one line, which a properties file needs.
     */
    fun base64(json: String): String = Base64.encodeToString(json.toByteArray(), Base64.NO_WRAP)

    /** Points the remote config at a file with these values only. */
    fun useRemoteConfig(vararg values: Pair<String, String>) {
        val file = File.createTempFile("remote_config", ".properties")
        file.deleteOnExit()
        // Pairs become key=value lines; no pairs gives an empty file.
        file.writeText(values.joinToString("\n") { "${it.first}=${it.second}" })
        // The path goes into a system property, which reset puts back.
        System.setProperty("remote.config.file", file.path)
    }

    /** The ad and VPN state that outlives one test in the process, back to a fresh start's. */
    fun reset() {
        // With no file set for the run, the property becomes the empty string.
        System.setProperty("remote.config.file", defaultConfig ?: "")
        listOf(AdStates.loadingConfig, AdStates.homeConfig, AdStates.connectConfig, AdStates.resultConfig, AdStates.backConfig)
            .forEach { it.job?.cancel(); it.job = null; it.isRequesting = false; it.method = null }
        // Empties all five position caches.
        AdManager.buffer.run { listOf(loadingCache, homeCache, connectCache, resultCache, backCache) }.forEach { it.clear() }
        AdStates.lastShowTime = 0
        VpnController.state = BaseService.State.Idle
        VpnController.stateListener = null
        VpnController.startTime = 0
    }

    /**
     * Messages logged under the FirebaseAnalytics tag, in log order, such as "event w_page()".
     */
    fun events(): List<String> = ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg }

    /**
     * The resource id the view's drawable was built from, read through its Robolectric shadow.
     */
    fun resourceOf(view: ImageView): Int = shadowOf(view.drawable).createdFromResId
}
