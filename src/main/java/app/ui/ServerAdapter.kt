/*
 * Binds a fixed list of servers to item_server rows, showing each one's label, flag and selection
 * mark, and forwards row taps to onItemClick. View holders are built by hand from findViewById
 * lookups rather than inflated through the binding class.
 */
package app.ui

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dramerix.proxy.app.R
import model.ServerInfo
import databinding.ServerItemBinding

class ServerAdapter(
    val servers: List<ServerInfo>
) : RecyclerView.Adapter<ServerAdapter.ServerViewHolder>() {

    var onItemClick: ((ServerInfo) -> Unit)? = null

    inner class ServerViewHolder(val binding: ServerItemBinding) :
        RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ServerViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_server, parent, false)
        /**
         * The root must be a CardView for the cast below, and each of the three child views must
         * exist, or missingView's exception is thrown.
         */
        val mark = view.findViewById<ImageView>(R.id.mark) ?: throw missingView(view, R.id.mark)
        val serverIcon = view.findViewById<ImageView>(R.id.serverIcon) ?: throw missingView(view, R.id.serverIcon)
        val serverName = view.findViewById<TextView>(R.id.serverName) ?: throw missingView(view, R.id.serverName)
        val binding = ServerItemBinding(
            view as CardView,
            mark,
            serverIcon,
            serverName
        )
        return ServerViewHolder(binding)
    }

    override fun getItemCount(): Int = servers.size

    override fun onBindViewHolder(holder: ServerViewHolder, position: Int) {
        val server = servers[position]

        // 显示名称：默认服务器只显示名称，其他显示 country + " - " + name
        val name = if (server.name == VpnController.DEFAULT_SERVER.name) {
            server.name
        } else {
            "${server.country} - ${server.name}"
        }
        holder.binding.serverName.text = name

        // A null countryCode falls back to the key unknown.
        holder.binding.serverIcon.setImageResource(getFlagResource(server.countryCode ?: "unknown"))

        // isSelected() 选中状态 → mipmap 资源替换
        if (server.isSelected()) {
            holder.binding.mark.setBackgroundResource(R.mipmap.icon_selected)
        } else {
            holder.binding.mark.setBackgroundResource(R.mipmap.icon_normal)
        }

        // 点击事件交给 onItemClick
        holder.binding.root.setOnClickListener {
            // The server is captured at bind time, while onItemClick is read at tap time, so a
            // handler set later still applies and a null one ignores the tap.
            onItemClick?.invoke(server)
        }
    }

    // 布局缺少必需控件时的异常
    private fun missingView(root: View, id: Int): NullPointerException {
        val resourceName = root.resources.getResourceName(id)
        return NullPointerException("Missing required view with ID: $resourceName")
    }
}
