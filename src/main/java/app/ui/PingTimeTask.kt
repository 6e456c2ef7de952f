/*
 * Runs the ping command from VpnController.buildPingCommand as a process, reads all of its
 * standard output as UTF-8 and destroys the process. It then resumes the continuation with the
 * average round-trip time parsed from that output, or with null.
 */
package app.ui

import kotlinx.coroutines.CancellableContinuation
import java.io.BufferedReader
import java.io.InputStreamReader
import kotlin.coroutines.resume

class PingTimeTask(
    private val host: String,
    private val timeout: Double,
    private val continuation: CancellableContinuation<Double?>
) {
    fun run() {
        try {
            val cmd = VpnController.buildPingCommand(host, timeout)
            val process = Runtime.getRuntime().exec(cmd)
            // destroy() also closes the unread error stream
            val output = try {
                BufferedReader(InputStreamReader(process.inputStream, Charsets.UTF_8)).use { it.readText() }
            } finally {
                process.destroy()
            }
            val avg = VpnController.parseAvgRtt(output)
            continuation.resume(avg?.toDouble())
        } catch (e: Throwable) {
            // Any failure, from exec through parsing, resumes with null instead of throwing.
            continuation.resume(null)
        }
    }
}
