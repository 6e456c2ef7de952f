/*
 * Sends events through one Firebase Analytics instance and keeps a per-process launch flag.
 */
package analytics

import android.os.Bundle
import com.dramerix.proxy.app.app.WolfApplication
import com.google.firebase.analytics.FirebaseAnalytics

object Analytics {
    /**
     * Created on first use, so WolfApplication must exist by then.
     */
    val firebaseAnalytics: FirebaseAnalytics by lazy { FirebaseAnalytics.getInstance(WolfApplication.getInstance()) }

    /** Set once the splash has started in this process: W_cold, then W_hot. */
    var launched = false

    fun logEvent(name: String, params: Bundle?) = firebaseAnalytics.logEvent(name, params)
}
