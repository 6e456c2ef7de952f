package ads

import admodel.AdResult
import app.ui.logMessage
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import kotlinx.coroutines.CancellableContinuation
import limits.AdLimits
import kotlin.coroutines.resume

/**
 * Only a failed load resumes the continuation, with null. A click and an impression are counted
 * by AdLimits and never resume.
 */
class AdLoadListener(
    private val config: AdRequest,
    private val emitter: CancellableContinuation<AdResult?>
) :
    AdListener() {

    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
        logMessage(config.adPosition.name, "加载失败  ${loadAdError.message}")

        emitter.resume(null)
    }

    override fun onAdClicked() {
        AdLimits.record(true, config.adPosition)

    }

    override fun onAdImpression() {
        AdLimits.record(false, config.adPosition)
    }
}
