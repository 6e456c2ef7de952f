/*
 * When invoked, opens the result screen for the activity and connection state given at
 * construction, matching ShowResultAction.
 */
package app.ui.main

import com.dramerix.proxy.app.ui.main.MainActivity
import com.github.shadowsocks.bg.BaseService

internal class ShowResultRetryAction(
    val activity: MainActivity,
    val state: BaseService.State,
) : () -> Unit {
    override fun invoke() {
        openResultScreen(activity,state)
    }

}
