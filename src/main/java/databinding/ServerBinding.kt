/*
 * Holds the server list's RecyclerView and its nested ToolbarBinding, with a ConstraintLayout as
 * root.
 */
package databinding

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

/** The views of activity_server. */
class ServerBinding(
    private val rootView: ConstraintLayout,
    val recyclerView: RecyclerView,
    val toolBar: ToolbarBinding
) : ViewBinding {
    override fun getRoot() = rootView
}
