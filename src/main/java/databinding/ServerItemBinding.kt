/*
 * Gives the code for a server row direct references to its three child views and its CardView
 * root.
 */
package databinding

import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.viewbinding.ViewBinding

/** The views of item_server. */
class ServerItemBinding(
    private val rootView: CardView,
    val mark: ImageView,
    val serverIcon: ImageView,
    val serverName: TextView
) : ViewBinding {
    override fun getRoot() = rootView
}
