package ads

import admodel.AdResult
import app.ui.logMessage
import kotlinx.coroutines.CancellableContinuation
import v4.j_2
import y5.dl1
import kotlin.coroutines.resume

/**
 * Only c resumes the continuation, with null. d and q report to dl1 and never resume.
 */
class AdLoadListener(
    private val config: AdRequest,
    private val emitter: CancellableContinuation<AdResult?>
) :
    v4.b_2() {

    override fun c(loadAdError: j_2) {
        logMessage(config.adPosition.name, "加载失败  ${loadAdError.b}")

        emitter.resume(null)
    }

    override fun d() {
        dl1(2).d(true, config.adPosition)

    }

    override fun q() {
        dl1(2).d(false, config.adPosition)
    }
}
