package app.ui.main

import com.github.shadowsocks.bg.a_2

/**
 * Same call as ShowResultAction: opens the result screen with the given state.
 */
internal class ShowResultRetryAction(
    val activity: MainActivity,
    val state: a_2,
) : () -> Unit {
    override fun invoke() {
        openResultScreen(activity,state)
    }

}
