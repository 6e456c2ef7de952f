/*
 * Holds the shared toolbar's views. bind builds a ToolbarBinding from an inflated toolbar layout
 * by looking up each required child by id and fails if one is missing.
 */
package databinding

import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import com.dramerix.proxy.app.R

/** The views of toolbar. */
class ToolbarBinding(
    private val rootView: ConstraintLayout,
    val returnView: ImageView,
    val title: ImageView
) : ViewBinding {
    override fun getRoot() = rootView

    companion object {
        fun bind(view: View): ToolbarBinding {
            // missingId follows the id being looked up, so the exception names the first child
            // that was not found.
            var missingId = R.id.returnView
            val returnView = ViewBindings.findChildViewById<ImageView>(view, missingId)
            if (returnView != null) {
                missingId = R.id.title
                val title = ViewBindings.findChildViewById<ImageView>(view, missingId)
                // view must be the ConstraintLayout root; any other type makes this cast throw
                // ClassCastException.
                if (title != null) return ToolbarBinding(view as ConstraintLayout, returnView, title)
            }
            // Reached when either child is missing.
            throw NullPointerException("Missing required view with ID: ${view.resources.getResourceName(missingId)}")
        }
    }
}
