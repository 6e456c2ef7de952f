/*
 * Holds the main screen's views so that code reaches them without findViewById. The Lottie views
 * and the native ad container have their concrete types here, so callers can play animations and
 * add ad views directly. getRoot returns the ConstraintLayout that an activity passes to
 * setContentView.
 */
package databinding

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.airbnb.lottie.LottieAnimationView

/** The views of activity_main. */
class ActivityMainBinding(
    private val rootView: ConstraintLayout,
    val batImageView: ImageView,
    val line: View,
    val moonImageView: LottieAnimationView,
    val nativeAdContainer: RelativeLayout,
    val serverContainer: ConstraintLayout,
    val serverIcon: ImageView,
    val serverName: TextView,
    val timeView: TextView,
    val timeViewContainer: ConstraintLayout,
    val toolBar: ImageView,
    val vpnButton: RelativeLayout,
    val vpnButtonLottieAnimationView: LottieAnimationView,
    val vpnContainer: ConstraintLayout,
    val vpnStatusTextView: TextView
) : ViewBinding {
    /**
     * The root is private and can be reached only through getRoot.
     */
    override fun getRoot() = rootView
}
