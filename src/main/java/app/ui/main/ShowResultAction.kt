/*
 * A no-argument callback that opens the result screen for the captured activity and state, for use
 * where () -> Unit is expected.
 */
package app.ui.main

import com.dramerix.proxy.app.ui.main.MainActivity
import com.github.shadowsocks.bg.BaseService

internal class ShowResultAction(
    val activity: MainActivity,
    val state: BaseService.State
):()->Unit{
    override fun invoke() {
        openResultScreen(activity,state)
    }
}
