/*
 * Holds one mutable in-memory list of loaded AdResult per ad position; AdManager reads these lists
 * and removes entries from them.
 */
package ads

import admodel.AdResult

data class AdBuffer(
    val loadingCache: MutableList<AdResult> = mutableListOf(),
    val homeCache: MutableList<AdResult> = mutableListOf(),
    val connectCache: MutableList<AdResult> = mutableListOf(),
    val resultCache: MutableList<AdResult> = mutableListOf(),
    val backCache: MutableList<AdResult> = mutableListOf()
)
