/*
 * Counts started activities to tell when the app enters the foreground or background, and updates
 * shared fields in WolfApplication as activities are created and destroyed. All lifecycle
 * callbacks run on the main thread, so the counter needs no lock.
 */
package lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.dramerix.proxy.app.app.WolfApplication
import com.google.android.gms.ads.AdActivity

/**
 * Calls onForeground when the first activity starts and onBackground when the last one stops, and
 * keeps WolfApplication's activityStack and adActivity current.
 */
class AppLifecycleCallbacks(
    private val onForeground: () -> Unit,
    private val onBackground: () -> Unit
) : Application.ActivityLifecycleCallbacks {
    /**
     * Activities between onStart and onStop. When one activity replaces another, the new one
     * starts before the old one stops, so the count stays above zero.
     */
    private var started = 0

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        WolfApplication.getInstance().activityStack.push(activity)
        if (activity is AdActivity) WolfApplication.getInstance().adActivity = activity
    }

    override fun onActivityStarted(activity: Activity) {
        // Post-increment: fires only on the step from 0 to 1.
        if (started++ == 0) onForeground()
    }

    override fun onActivityStopped(activity: Activity) {
        // Pre-decrement: fires only on the step from 1 to 0.
        if (--started == 0) onBackground()
    }

    override fun onActivityDestroyed(activity: Activity) {
        WolfApplication.getInstance().activityStack.remove(activity)
        // Identity check, so only the tracked ad activity clears the field.
        if (WolfApplication.getInstance().adActivity === activity) WolfApplication.getInstance().adActivity = null
    }

    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
