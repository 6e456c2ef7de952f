package ads

import admodel.AdItem
import admodel.AdLoaded
import admodel.AdResult
import h5.b_2
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * Success-only bridge that resumes with an AdLoaded stamped with the current time. No failure path
 * exists here.
 */
class AdLoadedListener(private val ad: AdItem, private val emitter: CancellableContinuation<AdResult?>) :
    b_2.c_2 {
    override fun a(p0: b_2) {
        val adResult = AdLoaded(ad)
        adResult.timestamp = System.currentTimeMillis()
        adResult.result = p0
        emitter.resume(adResult)
    }
}
