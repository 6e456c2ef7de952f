/*
 * Drives the real start path with a paused choreographer and records what each screen shows.
 * launch builds the splash and advances the shared clock in one-second steps until the splash
 * starts another activity or 20 seconds pass. It then builds that activity from the same intent.
 * show and dump turn each window into a printed view tree and a PNG file.
 */
package com.dramerix.proxy.app

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dramerix.proxy.app.ui.splash.SplashActivity
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer

/**
 * Starts the app as Android does, under Robolectric: `mvn -q test -Dtest=AppLauncher`.
 * WolfApplication, then the launcher SplashActivity; the clock runs until the splash hands over to
 * the activity it starts, which is then created. Prints each screen's view tree and writes
 * target/screenshots/<screen>.png. Not a test: its name matches none of surefire's default includes.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppLauncher {

    @Test
    fun launch() {
        // Frames at a device's pace, on a clock that has run a while, as on a device
        ShadowChoreographer.setPaused(true)
        // With the choreographer paused, frames arrive only as the looper clock advances, one
        // every 16 ms.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        // setup runs create, start, postCreate, resume and visible in that order.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        TestSupport.runClock(Duration.ofSeconds(1))
        show(splash)
        // nextStartedActivity takes the intent recorded by startActivity; it is null until the
        // splash starts something.
        var next = shadowOf(splash).nextStartedActivity
        var seconds = 1
        // The postfix increment also runs on the failing check. With no start, 19 more seconds run
        // (20 in all) and seconds ends at 21. A start found after the first step leaves seconds at
        // 2.
        while (next == null && seconds++ < 20) {
            TestSupport.runClock(Duration.ofSeconds(1))
            next = shadowOf(splash).nextStartedActivity
        }
        println("== splash finished: ${splash.isFinishing} after about $seconds s")
        // When nothing was started, the run ends after the splash output.
        next ?: return
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(next.component!!.className) as Class<out Activity>
        // Passing the intent gives the new activity its extras.
        val screen = Robolectric.buildActivity(cls, next).setup().get()
        TestSupport.runClock(Duration.ofSeconds(2))
        show(screen)
    }

    private fun show(activity: Activity) {
        val root = activity.window.decorView
        println("== ${activity.javaClass.name}")
        dump(root, "")
        val file = File("target/screenshots/${activity.javaClass.simpleName}.png")
        file.parentFile?.mkdirs()
        // The root must already be laid out, because createBitmap throws on a width or height of
        // 0.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        // Native graphics mode draws real pixels into the bitmap.
        root.draw(Canvas(bitmap))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screenshot: ${file.absolutePath}")
    }

    private fun dump(view: View, indent: String) {
        // GONE views and their subtrees are left out; INVISIBLE views are still printed.
        if (view.visibility == View.GONE) return
        // runCatching turns a missing resource entry, such as a generated id, into no id instead
        // of an exception.
        val id = if (view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val text = (view as? TextView)?.text?.let { " \"$it\"" } ?: ""
        // For example: TextView #serverName "Japan" [200x48].
        println("$indent${view.javaClass.simpleName}${id?.let { " #$it" } ?: ""}$text [${view.width}x${view.height}]")
        if (view is ViewGroup) for (i in 0 until view.childCount) dump(view.getChildAt(i), "$indent  ")
    }
}
