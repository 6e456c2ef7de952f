/*
 * Holds the splash screen's logo and progress bar, reached through the ConstraintLayout root.
 */
package databinding

import android.widget.ImageView
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding

/** The views of activity_splash. */
class SplashBinding(
    private val rootView: ConstraintLayout,
    val logo: ImageView,
    val progressBar: ProgressBar
) : ViewBinding {
    override fun getRoot() = rootView
}
