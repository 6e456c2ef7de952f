/*
 * Holds the Application and VpnStoreHolder, which are set once at start. Storage, user, package
 * and notification services are derived from the Application on each read.
 */
package core

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageInfo
import android.os.Build
import android.os.UserManager

/** The application and the system services that its start uses. */
object AppContainer {
    /**
     * Must be set before any getter below is read, or lateinit throws.
     */
    lateinit var application: Application
    lateinit var storeHolder: VpnStoreHolder

    /** Device-protected storage, readable before the user unlocks the device. */
    val deviceStorage: Context
        get() = if (Build.VERSION.SDK_INT >= 24) application.createDeviceProtectedStorageContext() else application
    val user: UserManager get() = application.getSystemService(UserManager::class.java)
    /**
     * Builds a fresh PackageInfo on every read.
     */
    val packageInfo: PackageInfo get() = application.packageManager.getPackageInfo(application.packageName, 0)
    val notification: NotificationManager get() = application.getSystemService(NotificationManager::class.java)
}
