/*
 * A function object: invoking it finishes the activity it was given.
 */
package server

import android.app.Activity

/** Ends the server list once the back ad is done. */
class BackAdCallback(private val activity: Activity) : () -> Unit {
    override fun invoke() = activity.finish()
}
