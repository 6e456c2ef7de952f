/*
 * After 200 ms, logs "w_page" only if the scope is active and home logging is enabled. Once the
 * delay ends the flag is set to true, so a skipped call lets the next one log.
 */
package app.ui.main

import analytics.Analytics
import com.dramerix.proxy.app.app.WolfApplication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal suspend fun showHomeLogCoroutine(scope: CoroutineScope) {
    delay(200L)
    val canUpload = scope.isActive && WolfApplication.getInstance().homePageLogEnabled
    if (canUpload) {
        Analytics.logEvent("w_page", null)

    }
    WolfApplication.getInstance().homePageLogEnabled = true
}
