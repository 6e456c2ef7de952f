/*
 * Shows a running HH:mm:ss clock on the given TextView, once a second, for as long as the passed
 * scope stays active. Each tick formats VpnController.startTime on the main thread and then adds
 * 1000 ms to that shared value.
 */
package app.ui

import android.widget.TextView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class TimerTickCoroutine(
    private val view: TextView
) {
    suspend fun run(scope: CoroutineScope) {
        while (scope.isActive) {
            withContext(Dispatchers.Main) {  // 👈 SWITCH TO MAIN FOR UI UPDATE
                val sdf = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
                // Formatting in GMT makes a raw millisecond count read as elapsed time rather than
                // a local clock time; for example, 65000 shows as 00:01:05.
                sdf.timeZone = TimeZone.getTimeZone("GMT")
                view.text = sdf.format(Date(VpnController.startTime))
            }

            // The tick is added after the view update, so the first frame shows the starting
            // value.
            VpnController.startTime += 1000
            delay(1000)
        }
    }
}
