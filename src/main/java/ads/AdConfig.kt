/*
 * Groups a show count and a click count with the AdItem lists for the five ad positions; toString
 * labels its output AdConf.
 */
package ads

import admodel.AdItem

data class AdConfig(
    val showTimes: Int, val clickTime: Int,
    val loadingList: List<AdItem>,
    val homeList: List<AdItem>,
    val connectList: List<AdItem>,
    val resultList: List<AdItem>,
    val backList: List<AdItem>
) {
    override fun toString(): String =
        "AdConf(showTimes=$showTimes, clickTime=$clickTime, loadingList=$loadingList, " +
            "homeList=$homeList, connectList=$connectList, resultList=$resultList, backList=$backList)"
}
