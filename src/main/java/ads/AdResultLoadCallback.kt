package ads

import admodel.AdItem
import admodel.AdLoadResult
import admodel.AdResult
import app.ui.logMessage
import kotlinx.coroutines.CancellableContinuation
import v4.j_2
import kotlin.coroutines.resume

/**
 * Bridges one load to a coroutine: failure resumes with null, success with an AdLoadResult.
 */
class AdResultLoadCallback(
    private val ad: AdItem,
    private val emitter: CancellableContinuation<AdResult?>,
    private val config: AdRequest
) :
    d5.b_2() {
    override fun a(loadAdError: j_2) {
        logMessage(config.adPosition.name, "加载失败  ${loadAdError.b}")
        emitter.resume(null)
    }

    override fun b(p0: d5.a_2?) {
        val adResult = AdLoadResult(ad)
        // AdManager measures ad age from this timestamp.
        adResult.timestamp = System.currentTimeMillis()
        adResult.result = p0

        emitter.resume(adResult)
    }
}
