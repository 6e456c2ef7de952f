/*
 * Holds the result screen's views under a ConstraintLayout root. The toolbar is a nested
 * ToolbarBinding, and the native ad goes into a CardView.
 */
package databinding

import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding

/** The views of activity_result. */
class ResultBinding(
    private val rootView: ConstraintLayout,
    val circleView: ImageView,
    val hintView: TextView,
    val nativeAdContainer: CardView,
    val serverIcon: ImageView,
    val toolBar: ToolbarBinding
) : ViewBinding {
    override fun getRoot() = rootView
}
