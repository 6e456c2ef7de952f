/*
 * A single shared object holds the VPN state and acts as the callback for the service connection.
 * It copies each reported service state into state and passes it to stateListener. It also keeps
 * startTime, which TimerTickCoroutine reads and advances. The selected server is saved as JSON
 * under "selectedServer" in a key-value store. The server list comes from a remote config string
 * that is Base64-decoded and parsed as an array of countries. Ping helpers build a shell ping
 * command and pull the average round trip out of its summary line.
 */
package app.ui

import android.util.Base64
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.github.shadowsocks.aidl.IShadowsocksService
import com.github.shadowsocks.aidl.ShadowsocksConnection
import com.github.shadowsocks.aidl.TrafficStats
import com.github.shadowsocks.bg.BaseService
import com.google.gson.Gson
import com.tencent.mmkv.MMKV
import com.dramerix.proxy.app.app.WolfApplication
import config.AdVisibility
import core.VpnStoreHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.suspendCancellableCoroutine
import model.ServerInfo

object VpnController : ShadowsocksConnection.Callback {

    val connection = ShadowsocksConnection(true)
    val store: MMKV = VpnStoreHolder.vpnStore
    /**
     * This is the elapsed time in milliseconds that TimerTickCoroutine displays and increases by
     * 1000 on each tick.
     */
    var startTime: Long = 0
    /**
     * This fallback has an empty ip and is returned when no server has been stored.
     */
    val DEFAULT_SERVER = ServerInfo(
        name = "Smart Server",
        ip = "",
        badge = "fast"
    )
    var selectedServer : ServerInfo = DEFAULT_SERVER
    /**
     * This is a background scope on the IO dispatcher, and nothing here cancels it.
     */
    val scope = CoroutineScope(Dispatchers.IO)

    var timerJob: Job? = null
    var connectJob: Job? = null


    /**
     * This is the last state the service reported, and it stays Idle until the first callback.
     */
    var state: BaseService.State = BaseService.State.Idle
    var stateListener: ((BaseService.State) -> Unit)? = null



    /**
     * Returns the avg field of ping's summary text as a string, or null if "avg" is missing or any
     * step throws.
     */
    fun parseAvgRtt(output: String): String? {
        return try {
            // Take the text from "rtt min/avg/max" onward
            if (!output.contains("avg")) return null

            // If "rtt" is absent, indexOf gives -1 and substring(-1) throws, which the catch turns
            // into null.
            val part = output.substring(output.indexOf("rtt"))
            // Example: rtt min/avg/max/mdev = 25.735/72.423/225.177/79.470 ms

            val afterEquals = part.substring(part.indexOf("=") + 1)
            // " 25.735/72.423/225.177/79.470 ms"

            val numbers = afterEquals.split("/")
            // [" 25.735", "72.423", "225.177", "79.470 ms"]

            numbers[1] // avg
        } catch (e: Throwable) {
            null
        }
    }


    /** Pings the host (blocking) and gives the average round trip in ms, or null with no answer. */
    suspend fun ping(host: String, timeout: Double): Double? =
        suspendCancellableCoroutine { PingTimeTask(host, timeout, it).run() }

    /**
     * For deadlineSec 2.0 this returns "ping -c 4  -i 1  -s 64  -w 2.0 host", with the Double
     * always printed with a decimal point.
     */
    fun buildPingCommand(
        host: String,
        deadlineSec: Double
    ): String {

        val count = 4        // change if needed
        val interval = 1    // seconds
        val packetSize = 64   // bytes

        val w = " -w $deadlineSec "
        return "ping -c $count  -i $interval  -s $packetSize $w$host"
    }



    override fun onServiceConnected(service: IShadowsocksService) {
        // The binder call can throw, so it falls back to the Idle ordinal, and an ordinal outside
        // the enum also maps to Idle.
        val statusCode = runCatching { service.state }.getOrDefault(BaseService.State.Idle.ordinal)
        val status = BaseService.State.values().getOrElse(statusCode) { BaseService.State.Idle }

        state = status
        stateListener?.invoke(state)

    }
    override fun onServiceDisconnected() {
    }

    override fun onBinderDied() {
        // After the binder dies, the connection is rebuilt by disconnecting and then binding again
        // with this object as the callback.
        connection.disconnect(WolfApplication.instance)
        connection.connect(WolfApplication.instance, this)
    }

    override fun trafficUpdated(profileId: Long, stats: TrafficStats) {
    }

    override fun trafficPersisted(profileId: Long) {
    }

     override fun stateChanged(
        state: BaseService.State,
        profileName: String?,
        msg: String?
    ) {
        // The listener runs before state is updated, so it must use its argument; reading state at
        // that moment still gives the previous value.
        stateListener?.invoke(state)
        this.state = state
        // A toast is shown only when the service sends a message.
        if (msg != null) {
            showToast(msg)
        }
    }

    /** ------------------------------------------------------------------
     *  Storage helpers
     * -----------------------------------------------------------------*/
    fun loadSelectedServer(): ServerInfo {
        // A null or empty stored string means nothing was saved, and the result is DEFAULT_SERVER.
        val json = store.decodeString("selectedServer")
        return if (json.isNullOrEmpty()) DEFAULT_SERVER else {
            Gson().fromJson(json, ServerInfo::class.java)
        }
    }

    fun saveSelectedServer( value : ServerInfo) {
        store.encode("selectedServer", Gson().toJson(value))
    }

    /** ------------------------------------------------------------------
     *  Servers List fetching
     * -----------------------------------------------------------------*/
    fun fetchRemoteServers(): List<ServerInfo> {
        // An empty remote value is replaced by the built-in Base64 list.
        var remoteServer = AdVisibility.remoteConfig.getString("remote_cfg_server")
        remoteServer = remoteServer.ifEmpty {
            "WwogIHsKICAgICJuYW1lIjogIlVuaXRlZCBTdGF0ZXMiLAogICAgImNvZGUiOiAiVVMiLAogICAgInNlcnZlciI6IFsKICAgICAgewogICAgICAgICJpcCI6ICI1LjguNDEuNzkiLAogICAgICAgICJuYW1lIjogIk5ldyBZb3JrIgogICAgICB9CiAgICBdCiAgfSwKICB7CiAgICAibmFtZSI6ICJVbml0ZWQgS2luZ2RvbSIsCiAgICAiY29kZSI6ICJVSyIsCiAgICAic2VydmVyIjogWwogICAgICB7CiAgICAgICAgImlwIjogIjM3LjYxLjIyOS4yMCIsCiAgICAgICAgIm5hbWUiOiAiTG9uZG9uIgogICAgICB9CiAgICBdCiAgfQpd"
        }

        // The bytes are decoded as UTF-8 text holding a JSON array; each country object in it has
        // name, code and a server array of objects with ip and name.
        val json = remoteServer.let { Base64.decode(it, Base64.DEFAULT) }
        val body = json.toString(Charsets.UTF_8)

        val countries = JSON.parseArray(body)

        val servers = mutableListOf<ServerInfo>()

        // Entries that are not objects, at either level, are skipped without error.
        countries.forEach { country ->
            if (country is JSONObject) {
                val servName = country.getString("name")
                val servCode = country.getString("code")

                val jsonArray = country.getJSONArray("server")
                // Server ids are numbered from 1 within each country
                jsonArray.forEachIndexed { index, serverObj ->
                    if (serverObj is JSONObject) {
                        val name = serverObj.getString("name")
                        val ip = serverObj.getString("ip")

                        // Fields are remapped: name holds the position, badge holds the country
                        // code and code holds the country name, so the second server of country
                        // "UK" gets name "2" and badge "UK".
                        servers.add(
                            ServerInfo(
                                name = (index + 1).toString(),
                                ip = ip,
                                badge = servCode,
                                code = servName
                            )
                        )
                    }
                }
            }
        }

        // The result is a flat list across all countries and is empty if the array has no usable
        // entries.
        return servers
    }

}
