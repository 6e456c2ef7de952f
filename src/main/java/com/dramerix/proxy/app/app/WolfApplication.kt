/*
 * Sets up process-wide state when the application starts: registers itself in AppContainer, moves
 * config and rule data into device-protected storage, copies bundled ACL assets again after each
 * app update, and creates notification channels, all in every process. Only the main process,
 * found by matching its name to the package name, goes on to start Firebase, ads and MMKV. That
 * process also expires stored ad and double-click data, tracks foreground state, binds the VPN
 * service and reports analytics.
 */
package com.dramerix.proxy.app.app

import analytics.Analytics
import analytics.RemoteConfigListener
import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import boot.DirectBootHelper
import com.github.shadowsocks.database.KeyValuePair
import com.google.android.gms.ads.AdActivity
import com.google.android.gms.ads.MobileAds
import com.google.firebase.FirebaseApp
import com.tencent.mmkv.MMKV
import com.dramerix.proxy.app.R
import com.dramerix.proxy.app.ui.main.MainActivity
import config.AdVisibility
import core.AppContainer
import core.VpnStoreHolder
import lifecycle.AppLifecycleCallbacks
import route.DirectRoutePreference
import store.DataStore
import app.ui.MmkvStores
import app.ui.VpnController
import app.ui.logMessage
import java.io.File
import java.io.IOException
import java.util.Locale
import java.util.Stack

class WolfApplication : Application() {

    companion object {
        /**
         * instance is assigned before super.onCreate, so code reached during startup can read it;
         * reading it before onCreate runs throws UninitializedPropertyAccessException.
         */
        @JvmStatic
        @get:JvmName("instance")
        lateinit var instance: WolfApplication

        fun getInstance() = instance
    }

    /**
     * Set to true and false by the lifecycle callbacks registered near the end of onCreate.
     */
    var isForeground: Boolean = false
    /**
     * When the app goes to the background, the lifecycle callback finishes this activity and
     * clears the field.
     */
    var adActivity: AdActivity? = null
    var isStarted: Boolean = false
    var isActive: Boolean = true
    var homePageLogEnabled: Boolean = false
    var isVpnPromptHandled: Boolean = false
    var isVpnPromptDismissed: Boolean = false
    val activityStack = Stack<Activity>()

    override fun onCreate() {
        instance = this
        super.onCreate()
        AppContainer.application = this
        AppContainer.storeHolder = VpnStoreHolder(MainActivity::class)

        // 移动数据到 device protected storage，然后删除原文件存储
        // 数据库
        if (Build.VERSION.SDK_INT >= 24) {
            // Device-protected storage needs API 24, so older devices keep their data where it is.
            AppContainer.deviceStorage.moveDatabaseFrom(this, "config.db")
            // 移动规则
            val fileName = "custom-rules-user"
            // The two-argument getFile gives the copy under this context and the one-argument call
            // gives the destination. The source is deleted once its text has been copied, so later
            // launches find nothing to move.
            val file = DirectRoutePreference.getFile(fileName, this)
            if (file.canRead()) {
                DirectRoutePreference.getFile(fileName)
                    .writeText(file.readText(Charsets.UTF_8))
                file.delete()
            }
        }

        System.setProperty("kotlinx.coroutines.debug", "on")

        // Sync runs only when direct boot support is on and the user is unlocked.
        if (Build.VERSION.SDK_INT >= 24 && DataStore.directBootAware && AppContainer.user.isUserUnlocked
        ) {
            DirectBootHelper.sync()
        }

        // local data update
        val updateTime = DataStore.publicStore.getLong("assetUpdateTime") ?: -1L
        // The stored time is -1 when it was never saved. On a fresh install at time T, -1 ≠ T, so
        // the assets are copied and T is stored; later launches match and skip. An app update
        // changes lastUpdateTime and triggers a new copy.
        if (updateTime != AppContainer.packageInfo.lastUpdateTime) {
            val pathName = "acl"
            val assetManager = assets
            try {
                val aclList = assetManager.list(pathName)!!
                for (acl in aclList) {
                    // Each asset overwrites the file of the same name in noBackupFilesDir.
                    assetManager.open("${pathName}/${acl}").use { inputStream ->
                        File(AppContainer.deviceStorage.noBackupFilesDir, acl).outputStream()
                            .use { outputStream ->
                                inputStream.copyTo(outputStream)
                            }
                    }
                }
            } catch (e: IOException) {
                // The timestamp below is still stored after this, so a failed copy is tried again
                // only after lastUpdateTime changes.
                logMessage("WolfApplication", e.toString())
            }
            val pair = KeyValuePair("assetUpdateTime")
            pair.put(AppContainer.packageInfo.lastUpdateTime)
            DataStore.publicStore.kvPairDao.put(pair)
            // The pair is written straight through the DAO, so notifyChanged is what tells
            // listeners about the new value.
            DataStore.publicStore.notifyChanged("assetUpdateTime")
        }

        // notification channels

        if (Build.VERSION.SDK_INT >= 26) {
            // Notification channels exist only on API 26 and later; the VPN channel uses MIN
            // importance on 28 and later and LOW on 26 and 27.
            AppContainer.notification.createNotificationChannels(listOf(
                NotificationChannel("service-vpn",
                    AppContainer.application.getText(R.string.service_vpn),
                    if (Build.VERSION.SDK_INT >= 28) {
                        NotificationManager.IMPORTANCE_MIN
                    } else {
                        NotificationManager.IMPORTANCE_LOW
                    }),
                NotificationChannel("service-proxy",
                    AppContainer.application.getText(R.string.service_proxy),
                    NotificationManager.IMPORTANCE_LOW),
                NotificationChannel("service-transproxy",
                    AppContainer.application.getText(R.string.service_transproxy),
                    NotificationManager.IMPORTANCE_LOW),
                NotificationChannel("service-subscription",
                    AppContainer.application.getText(R.string.service_subscription),
                    NotificationManager.IMPORTANCE_LOW))
            )
            AppContainer.notification.deleteNotificationChannel("service-nat")
        }

        // 以下内容仅在主进程中初始化
        val myPid = android.os.Process.myPid()
        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        var processName: String? = null
        // If no running process has this pid, processName stays null and the check below returns.
        for (info in activityManager.runningAppProcesses) {
            if (info.pid == myPid) {
                processName = info.processName
                break
            }
        }
        // Processes whose name differs from the package name stop here and skip all later
        // initialization.
        if (packageName != processName) {
            return
        }
/*******初始化 firebase*****************************/
        FirebaseApp.initializeApp(this)
        // 拉取并激活远程配置
        val remoteConfig = AdVisibility.remoteConfig
        // The fetch runs asynchronously, and RemoteConfigListener handles its result.
        remoteConfig.fetchAndActivate().addOnCompleteListener(RemoteConfigListener)
        /*******初始化 admob (广告)*****************************/
        MobileAds.initialize(this)
        /*****************MMMKV 初始化**************/
        MMKV.initialize(this)
        /*****************广告保留时长**************/
        val openTime = MmkvStores.adStore.decodeLong("openTime", 0L)
        if (openTime == 0L) {
            MmkvStores.adStore.encode("openTime", System.currentTimeMillis())
        } else {
            // 86400 * 1000 = 86,400,000 ms, which is 24 hours. Once a day has passed, the whole ad
            // store is cleared and a new window starts from now.
            if (System.currentTimeMillis() - openTime >= 86400 * 1000) {
                MmkvStores.adStore.clearAll()
                MmkvStores.adStore.encode("openTime", System.currentTimeMillis())
            }
        }
        /****保留双击连接点击*********超过两天则清除*************/
        val doubleClickTime =
            MmkvStores.doubleStore.decodeLong("double_click_time", 0L)
        if (doubleClickTime != 0L) {
            // 172800 * 1000 = 172,800,000 ms, which is 48 hours. Nothing here writes
            // double_click_time, so the store is only cleared once that time is older than two
            // days.
            if (System.currentTimeMillis() - doubleClickTime >= 172800 * 1000) {
                MmkvStores.doubleStore.clearAll()
            }
        }


        // The first callback marks the app as in the foreground. The second marks it as in the
        // background, closes any ad activity and cancels a pending connect job.
        registerActivityLifecycleCallbacks(AppLifecycleCallbacks({
            isForeground = true
        }, {
            isForeground = false
            adActivity?.finish()
            adActivity = null
            VpnController.connectJob?.cancel()

        }))
        // refresh Service
        VpnController.connection.connect(instance, VpnController)

        val guardStore: MMKV = VpnController.store
        val lastVersion = guardStore.decodeInt("versionCode", 0)
        // A missing value (0) or any stored version other than 102 resets the selected server to
        // the default. Storing 102 right after means the reset happens once per change.
        if (lastVersion != 102) {
            VpnController.saveSelectedServer(VpnController.DEFAULT_SERVER)
        }
        guardStore.encode("versionCode", 102)

        // 上报国家代码
        var country: String? = MMKV.defaultMMKV().decodeString("wolf_ctry", "")
        // The value is cached after the first lookup. If the locale's country is itself empty, an
        // empty string is stored and the locale is read again on the next launch.
        if (country.isNullOrEmpty()) {
            country = Locale.getDefault().country
            MMKV.defaultMMKV().encode("wolf_ctry", country)
        }
        Analytics.firebaseAnalytics.setUserProperty("wolf_ctry", country)
        logMessage("FireBase", "name==wolf_ctry " + (if (country != null) "value==$country" else ""))
        // isFirst defaults to true, so this event is logged only on the first main-process launch.
        if (MMKV.defaultMMKV().decodeBool("isFirst", true)) {
            Analytics.logEvent("W_firist", null)
            MMKV.defaultMMKV().encode("isFirst", false)
        }
    }
}
