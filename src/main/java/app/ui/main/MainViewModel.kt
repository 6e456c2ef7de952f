/*
 * Chooses a VPN server and saves it as the selected profile. A default-server request expands to
 * the remote server list, and any other request uses only that server. Every candidate is pinged
 * concurrently, together with an ad load and a fixed 2.5-second wait, all under one 16-second
 * timeout. One reachable server is then picked at random, stored as a new Profile, and its id is
 * written to the public store under "profileId".
 */
package app.ui.main

import android.os.Bundle
import androidx.lifecycle.ViewModel
import ads.AdLoader
import ads.AdStates
import analytics.Analytics
import model.ServerInfo
import store.DataStore
import app.ui.VpnController
import app.ui.logMessage
import com.github.shadowsocks.database.KeyValuePair
import com.github.shadowsocks.database.PrivateDatabase
import com.github.shadowsocks.database.Profile
import kotlin.coroutines.resume
import kotlin.random.Random
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout

class MainViewModel : ViewModel() {
    suspend fun getFastServer(server: ServerInfo): ServerInfo? {
        val servers: List<ServerInfo> = if (server.name == VpnController.DEFAULT_SERVER.name) {
            VpnController.fetchRemoteServers()
        } else {
            listOf(server)
        }

        // Ping all candidates concurrently, bounded by an overall timeout
        withTimeout(16000L) {
            // The ad load runs as a child of the timeout scope, so a slow load holds the scope
            // open until it finishes or the 16 seconds expire.
            launch {
                AdLoader.loadAd(AdStates.connectConfig, null)?.join()
            }
            // withTimeout returns only after all its children finish, so this child makes the
            // whole step last at least 2.5 seconds even when every ping answers sooner.
            launch {
                delay(2500L)
            }
            for (candidate in servers) {
                launch {
                    val ip = candidate.ip
                    val bundle = Bundle()
                    bundle.putString("wolf", ip)
                    Analytics.firebaseAnalytics.logEvent("W_li3", bundle)
                    logMessage("FireBase", "name==W_li3 " + "value==wolf=" + ip)
                    logMessage("ping", "name:" + candidate.name + " ip:" + candidate.ip)

                    val host = candidate.ip
                    // The ping runs in VpnController.scope rather than in this child, and its
                    // result is bridged back through the continuation. The result is written onto
                    // the shared ServerInfo object, and a null result marks the server as
                    // unreachable.
                    candidate.delayTime = suspendCancellableCoroutine<Double?> { continuation ->
                        VpnController.scope.launch {
                            continuation.resume(VpnController.ping(host, 2.5))
                        }
                    }

                    if (candidate.delayTime != null) {
                        val reachedIp = candidate.ip
                        val reachedBundle = Bundle()
                        reachedBundle.putString("wolf", reachedIp)
                        Analytics.firebaseAnalytics.logEvent("W_li4", reachedBundle)
                        logMessage("FireBase", "name==W_li4 " + "value==wolf=" + reachedIp)
                    }
                    logMessage("ping", "name:" + candidate.name + " ip:" + candidate.ip + " delayTime:" + candidate.delayTime)
                }
            }
        }

        // Only servers whose ping produced a value are kept. If the 16-second limit is reached,
        // withTimeout throws instead of getting here.
        val reachable = servers.filter { it.delayTime != null }
        val chosenServer = if (reachable.isEmpty()) {
            null
        } else {
            // The pick is uniform, not the lowest delay: with three reachable servers, any index
            // from 0 to 2 is equally likely.
            reachable[Random.nextInt(reachable.size)]
        }

        if (chosenServer != null) {
            VpnController.selectedServer = chosenServer
            Analytics.logEvent("W_li2", null)
            val profile = Profile(
                name = chosenServer.country + " - " + chosenServer.name,
                host = chosenServer.ip,
                remotePort = 4365,
                password = "YOUR_SERVER_PASSWORD",
                method = "chacha20-ietf-poly1305"
            )

            logMessage("ping", "choose server name:" + chosenServer.name + " ip:" + chosenServer.ip + " delayTime:" + chosenServer.delayTime)
            // The id is zeroed before the insert and then replaced with the value create returns.
            // The order falls back to 0 when nextOrder gives null.
            profile.id = 0L
            profile.userOrder = PrivateDatabase.profileDao.nextOrder() ?: 0L
            profile.id = PrivateDatabase.profileDao.create(profile)

            // Remember the new profile as the selected one
            val publicStore = DataStore.publicStore
            val pair = KeyValuePair()
            pair.key = "profileId"
            pair.put(profile.id)
            publicStore.kvPairDao.put(pair)
            // Listeners on "profileId" are notified only after the new id has been stored.
            publicStore.notifyChanged("profileId")
        }
        // Returns null when no candidate answered, and in that case nothing is saved.
        return chosenServer
    }
}
