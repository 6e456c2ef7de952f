/*
 * Tests WolfApplication's start-up work: notification channels, the bypass ACL copy, first-launch
 * analytics, the timed store resets and foreground tracking. Robolectric runs the application's
 * onCreate before each test, so the first assertions see a first start, and each later onCreate
 * call acts as a restart of the same package.
 */
package com.dramerix.proxy.app.app

import android.app.NotificationChannel
import android.app.NotificationManager
import app.ui.MmkvStores
import app.ui.VpnController
import com.dramerix.proxy.app.TestSupport
import com.dramerix.proxy.app.ui.server.ServerActivity
import com.tencent.mmkv.MMKV
import core.AppContainer
import java.io.File
import java.util.Locale
import kotlinx.coroutines.Job
import model.ServerInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import store.DataStore

@RunWith(RobolectricTestRunner::class)
class WolfApplicationTest {
    /**
     * Robolectric's application for this test, cast to the app's own class.
     */
    private val app get() = RuntimeEnvironment.getApplication() as WolfApplication

    @Before
    fun setUp() = TestSupport.reset()

    @Test
    fun firstStartSetsUpChannelsRulesAndFirstLaunchOnce() {
        val notifications = app.getSystemService(NotificationManager::class.java)
        // A first start creates exactly these four channels.
        assertEquals(setOf("service-vpn", "service-proxy", "service-transproxy", "service-subscription"),
            notifications.notificationChannels.map { it.id }.toSet())
        val acl = File(AppContainer.deviceStorage.noBackupFilesDir, "bypass-lan.acl")
        // The copied rule file contains a bypass_list section.
        assertTrue(acl.readText().contains("[bypass_list]"))
        // assetUpdateTime stores the package's lastUpdateTime; with that value stored, the second
        // start below skips the copy.
        assertEquals(AppContainer.packageInfo.lastUpdateTime, DataStore.publicStore.getLong("assetUpdateTime"))
        // isFirst defaults to true, so false shows that the first-launch flag was written.
        assertFalse(MMKV.defaultMMKV().decodeBool("isFirst", true))
        assertEquals(Locale.getDefault().country, MMKV.defaultMMKV().decodeString("wolf_ctry", ""))
        assertTrue(TestSupport.events().any { it.startsWith("event W_firist") })

        // A second start of the same package copies nothing, removes service-nat, logs no W_firist
        acl.delete()
        // A channel outside the four, which a start removes.
        notifications.createNotificationChannel(NotificationChannel("service-nat", "nat", NotificationManager.IMPORTANCE_LOW))
        // Clearing the log leaves only this start's events.
        ShadowLog.clear()
        app.onCreate()
        assertFalse(acl.exists())
        assertFalse(notifications.notificationChannels.any { it.id == "service-nat" })
        assertFalse(TestSupport.events().any { it.startsWith("event W_firist") })
        // The country user property is set on every start, not only the first.
        assertTrue(TestSupport.events().any { it == "user property wolf_ctry=${Locale.getDefault().country}" })
    }

    @Test
    fun storesAreResetOnlyOnceTheirTimeIsUp() {
        val now = System.currentTimeMillis()
        val japan = ServerInfo("1", "127.0.0.3", "JP", "Japan")
        // 23 hours since openTime, so the ad store is not yet due for its reset.
        MmkvStores.adStore.encode("openTime", now - 23 * 3600_000L)
        MmkvStores.adStore.encode("show_times", 5)
        // The double click is 47 hours old and is kept, while 49 hours, below, clears it.
        MmkvStores.doubleStore.encode("double_click_time", now - 47 * 3600_000L)
        VpnController.saveSelectedServer(japan)
        app.onCreate()
        // Nothing was cleared.
        assertEquals(5, MmkvStores.adStore.decodeInt("show_times", 0))
        assertNotEquals(0L, MmkvStores.doubleStore.decodeLong("double_click_time", 0L))
        assertEquals(japan, VpnController.loadSelectedServer())

        // Now 25 hours: the ad store is cleared and openTime starts again.
        MmkvStores.adStore.encode("openTime", now - 25 * 3600_000L)
        MmkvStores.doubleStore.encode("double_click_time", now - 49 * 3600_000L)
        // With versionCode set to 101, the selected server goes back to DEFAULT_SERVER at this
        // start.
        VpnController.store.encode("versionCode", 101)
        app.onCreate()
        assertEquals(0, MmkvStores.adStore.decodeInt("show_times", 0))
        // openTime is rewritten to the start time, which is at or after now.
        assertTrue(MmkvStores.adStore.decodeLong("openTime", 0L) >= now)
        assertEquals(0L, MmkvStores.doubleStore.decodeLong("double_click_time", 0L))
        assertEquals(VpnController.DEFAULT_SERVER, VpnController.loadSelectedServer())
    }

    @Test
    fun foregroundIsTrackedAndLeavingCancelsTheConnectJob() {
        // setup starts the activity, which takes the started count from 0 to 1.
        val controller = Robolectric.buildActivity(ServerActivity::class.java).setup()
        assertTrue(app.isForeground)
        assertTrue(app.activityStack.contains(controller.get()))
        // Any Job works here, since the test checks only that it gets cancelled.
        val connectJob = Job()
        VpnController.connectJob = connectJob
        // Stopping the only activity sends the app to the background, which cancels connectJob.
        controller.pause().stop()
        assertFalse(app.isForeground)
        assertTrue(connectJob.isCancelled)
        // Destroying the activity removes it from activityStack.
        controller.destroy()
        assertFalse(app.activityStack.contains(controller.get()))
    }
}
