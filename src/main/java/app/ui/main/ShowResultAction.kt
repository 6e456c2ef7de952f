package app.ui.main

import com.github.shadowsocks.bg.a_2

/**
 * Callback form of openResultScreen for a fixed activity and state.
 */
internal class ShowResultAction(
    val activity: MainActivity,
    val state: a_2
):()->Unit{
    override fun invoke() {
        openResultScreen(activity,state)
    }
}
