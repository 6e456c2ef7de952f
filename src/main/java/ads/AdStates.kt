/*
 * Holds one long-lived AdRequest per position, so request state persists across loadAd calls, plus
 * a last-show timestamp.
 */
package ads

object AdStates {
    var lastShowTime: Long = 0

    val loadingConfig = AdRequest(AdPosition.loading,false)
    val homeConfig = AdRequest(AdPosition.home,false)
    val connectConfig = AdRequest(AdPosition.connect,false)
    val resultConfig = AdRequest(AdPosition.result,false)
    val backConfig = AdRequest(AdPosition.back,false)

}
