/*
 * Mutable per-position load state: a requesting flag, an optional Job and an optional callback.
 */
package ads

import kotlinx.coroutines.Job

data class AdRequest(
    val adPosition: AdPosition, var isRequesting: Boolean,
    var job: Job? = null, var method: (() -> Unit)? = null
) {
    override fun toString(): String =
        "AdCfg(adPosition=$adPosition, isRequesting=$isRequesting, job=$job, method=$method)"
}
