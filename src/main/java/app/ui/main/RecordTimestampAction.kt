/*
 * Stores the current epoch-millisecond time in AdStates.lastShowTime on each call.
 */
package app.ui.main

import ads.AdStates

internal object RecordTimestampAction : () -> Unit {
    override fun invoke() {
        AdStates.lastShowTime = System.currentTimeMillis()
    }
}
