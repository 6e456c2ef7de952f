/*
 * Logs the outcome of the remote config fetch and changes no state.
 */
package analytics

import app.ui.logMessage
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

/** Told when the remote config fetch ends. */
object RemoteConfigListener : OnCompleteListener<Boolean> {
    override fun onComplete(task: Task<Boolean>) {
        // isSuccessful is false for a failed or cancelled fetch.
        logMessage("FireBase", "remote config fetched: ${task.isSuccessful}")
    }
}
