package app.ui

/** MMKV 存储实例集中管理 */
object MmkvStores {

    /** bubble_vpn_store 存储 */
    val bubbleVpnStore by lazy(BubbleVpnStoreInitializer)

    /** ad_store — 广告存储 */
    val adStore by lazy(AdStoreInitializer)

    /** double_click 存储 */
    val doubleStore by lazy(DoubleClickStoreInitializer)
}
