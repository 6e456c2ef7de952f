/*
 * Shows a cached native ad inside a container once the hosting activity is resumed. show() waits
 * 600 ms, checks the activity's state and polls AdManager for the request's position. If it gets
 * an AdLoaded result that AdLimits.checkTime does not block, it inflates a layout by position:
 * home gets the small layout, result gets the big one, and any other position gets nothing. The
 * inflate helpers fill the text, icon and media assets, register them with the NativeAdView, set
 * the cover flags from AdVisibility and fix the height. The container's children are replaced, and
 * onShown is called, only when a view was built.
 */
package app.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.dramerix.proxy.app.R
import com.dramerix.proxy.app.app.WolfApplication
import limits.AdLimits
import admodel.AdLoaded
import config.AdVisibility
import ads.AdManager
import ads.AdPosition
import ads.AdRequest
import kotlinx.coroutines.delay

/**
 * native ad 渲染器。
 *
 * 1. delay(600ms)
 * 2. 确认 Activity 还在前台
 * 3. 取缓存到的广告
 * 4. 根据广告位类型选择布局，inflate native_ad_small 或 native_ad_big
 * 5. 填充广告资产（图标/标题/描述/按钮/媒体资源）
 * 6. 替换容器内容并回调 onShown
 */
class NativeAdRenderer(
    private val activity: ComponentActivity,
    private val adRequest: AdRequest,
    private val container: ViewGroup,
    private val onShown: (() -> Unit)?
) {
    /**
     * Suspends, so it must be called from a coroutine; every early exit leaves the container
     * untouched and skips onShown.
     */
    suspend fun show() {
        delay(600L)
        // The state is read after the delay, so an activity that was paused or destroyed during
        // those 600 ms gets no ad.
        if (activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            val result = AdManager.pollAd(adRequest.adPosition)
            if (result is AdLoaded) {
                val adPosition = adRequest.adPosition
                // The ad inside the result is nullable; a null ad produces no view, so nothing is
                // shown.
                val nativeView = result.nativeAd

                // A true result from AdLimits.checkTime stops display here, after the ad has
                // already been polled.
                if (AdLimits.checkTime(adPosition)) {
                    return
                }

                // home 用小布局，result 用大布局，其余不展示
                val nativeAdView = nativeView?.let { adData ->
                    when (adPosition) {
                        AdPosition.home -> inflateSmall(adData)
                        AdPosition.result -> inflateBig(adData)
                        else -> null
                    }
                }

                // Old children are removed first so the container holds only the new ad view; the
                // freshly inflated view has no parent, so addView accepts it.
                if (nativeAdView != null) {
                    container.removeAllViews()
                    container.addView(nativeAdView)
                    onShown?.invoke()
                }
            }
        }
    }

    private fun inflateSmall(nativeAd: NativeAd): NativeAdView {
        // LayoutInflater版：直接用 native_ad_small XML + 控件ID
        val context = WolfApplication.getInstance()
        val inflater = LayoutInflater.from(context)
        // Inflating with a null root leaves the XML root's layout size unused, which is why
        // explicit layout params are set before returning.
        val adView = inflater.inflate(R.layout.native_ad_small, null, false) as NativeAdView

        // Every lookup is required: a missing ID throws the NullPointerException from missingView,
        // naming that resource; adTag is only checked and is not used.
        adView.findViewById<ImageView>(R.id.adTag) ?: throw missingView(adView, R.id.adTag)
        val bodyCover = adView.findViewById<View>(R.id.bodyCover) ?: throw missingView(adView, R.id.bodyCover)
        val bodyView = adView.findViewById<TextView>(R.id.bodyView) ?: throw missingView(adView, R.id.bodyView)
        val callToActionView = adView.findViewById<TextView>(R.id.callToActionView)
            ?: throw missingView(adView, R.id.callToActionView)
        val headerCover = adView.findViewById<View>(R.id.headerCover) ?: throw missingView(adView, R.id.headerCover)
        val iconView = adView.findViewById<ImageView>(R.id.iconView) ?: throw missingView(adView, R.id.iconView)
        val mediaCover = adView.findViewById<View>(R.id.mediaCover) ?: throw missingView(adView, R.id.mediaCover)
        val mediaView = adView.findViewById<MediaView>(R.id.mediaView) ?: throw missingView(adView, R.id.mediaView)
        val titleView = adView.findViewById<TextView>(R.id.titleView) ?: throw missingView(adView, R.id.titleView)

        // 填充图标、标题、描述和按钮文字
        iconView.setImageDrawable(nativeAd.icon?.drawable)
        titleView.text = nativeAd.headline
        bodyView.text = nativeAd.body
        callToActionView.text = nativeAd.callToAction

        // mediaView 直接绑定，不传图片
        mediaView.setMediaContent(nativeAd.getMediaContent())

        // 注册广告组件
        adView.iconView = iconView
        adView.headlineView = titleView
        adView.bodyView = bodyView
        adView.callToActionView = callToActionView
        adView.mediaView = mediaView
        // The ad is assigned after all asset views are registered, so the view is bound with its
        // full set of asset views.
        adView.nativeAd = nativeAd

        // 遮罩层的可点击状态
        mediaCover.apply {
            // Each cover's clickable and focusable-in-touch-mode flags follow
            // AdVisibility.isInteractive(), which is queried separately for every flag.
            isClickable = AdVisibility.isInteractive()
            isFocusableInTouchMode = AdVisibility.isInteractive()
        }
        headerCover.apply {
            isClickable = AdVisibility.isInteractive()
            isFocusableInTouchMode = AdVisibility.isInteractive()
        }
        bodyCover.apply {
            isClickable = AdVisibility.isInteractive()
            isFocusableInTouchMode = AdVisibility.isInteractive()
        }

        // 设置布局参数：占满宽度，固定高度（动态计算dp）
        val lp = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            dpToPx(206f).toInt()
        )
        // Width fills the parent; height is 206 dp passed through dpToPx and truncated to whole
        // pixels.
        adView.layoutParams = lp

        return adView
    }

    /**
     * Same steps as inflateSmall, but with native_ad_big, headerView as the headline, a single
     * cover view and a height of 328 dp.
     */
    private fun inflateBig(nativeAd: NativeAd): NativeAdView {
        // LayoutInflater版：直接用 native_ad_big XML + 控件ID
        val context = WolfApplication.getInstance()
        val inflater = LayoutInflater.from(context)
        val adView = inflater.inflate(R.layout.native_ad_big, null, false) as NativeAdView

        adView.findViewById<ImageView>(R.id.adTag) ?: throw missingView(adView, R.id.adTag)
        val bodyView = adView.findViewById<TextView>(R.id.bodyView) ?: throw missingView(adView, R.id.bodyView)
        val callToActionView = adView.findViewById<TextView>(R.id.callToActionView)
            ?: throw missingView(adView, R.id.callToActionView)
        val coverView = adView.findViewById<View>(R.id.coverView) ?: throw missingView(adView, R.id.coverView)
        val headerView = adView.findViewById<TextView>(R.id.headerView) ?: throw missingView(adView, R.id.headerView)
        val iconView = adView.findViewById<ImageView>(R.id.iconView) ?: throw missingView(adView, R.id.iconView)
        val mediaView = adView.findViewById<MediaView>(R.id.mediaView) ?: throw missingView(adView, R.id.mediaView)

        // 填充图标、标题、描述和按钮文字
        iconView.setImageDrawable(nativeAd.icon?.drawable)
        headerView.text = nativeAd.headline
        bodyView.text = nativeAd.body
        callToActionView.text = nativeAd.callToAction

        // mediaView 直接绑定，不传图片
        mediaView.setMediaContent(nativeAd.getMediaContent())

        // 注册广告组件
        adView.iconView = iconView
        adView.headlineView = headerView
        adView.bodyView = bodyView
        adView.callToActionView = callToActionView
        adView.mediaView = mediaView
        adView.nativeAd = nativeAd

        coverView.apply {
            isClickable = AdVisibility.isInteractive()
            isFocusableInTouchMode = AdVisibility.isInteractive()
        }

        // 设置布局参数：占满宽度，固定高度（动态计算dp）
        val lp = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            dpToPx(328f).toInt()
        )
        adView.layoutParams = lp

        return adView
    }

    // 布局缺少必需控件时的异常
    private fun missingView(root: View, id: Int): NullPointerException {
        // Returns rather than throws, so callers can use it on the right of an elvis throw; the
        // message carries the full resource name of the id.
        val resourceName = root.resources.getResourceName(id)
        return NullPointerException("Missing required view with ID: $resourceName")
    }

}
