/*
 * Builds a subclass-supplied view binding in onCreate and lazily fetches an activity-scoped
 * ViewModel of the class the subclass names. Before setting the content it makes the status bar
 * transparent with dark icons and lays content under it. It then pushes any view with id toolBar
 * down by the status bar height. Finally it calls handleIntent and then onContentReady, so both
 * hooks can use binding.
 */
package app.ui

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding
import com.dramerix.proxy.app.R

/**
 * 基类Activity，封装ViewBinding和ViewModel的创建便于业务复用
 */
abstract class BaseBindingActivity<VB : ViewBinding, VM : ViewModel> : AppCompatActivity() {
    lateinit var binding: VB
    /**
     * Lazy, so the provider runs on first access; ViewModelProvider keeps the instance across
     * configuration changes of this activity.
     */
    val viewModel by lazy { ViewModelProvider(this)[getViewModelClass()] }

    abstract fun createBinding(): VB
    abstract fun getViewModelClass(): Class<VM>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before setContentView and both hooks; reading the lateinit binding earlier
        // throws.
        binding = createBinding()
        //自定义统一设置状态栏
        // Transparent status bar with dark icons, the content drawn beneath it
        window.statusBarColor = Color.TRANSPARENT
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        val statusBarHeight = resources.getDimensionPixelSize(
            resources.getIdentifier("status_bar_height", "dimen", "android"))

        setContentView(binding.root)

        findViewById<View>(R.id.toolBar)?.apply {
            // 顶部增加状态栏高度的内边距，固定高度时同步加高
            setPadding(paddingLeft, statusBarHeight + paddingTop, paddingRight, paddingBottom)
            val params = layoutParams
            if (this is Toolbar) {
                val height = params.height
                // A fixed height grows by the inset, e.g. 56px plus a 24px status bar gives 80px;
                // wrap or match heights are unknown until layout, so they are adjusted in a posted
                // call using the measured height.
                if (height != ViewGroup.LayoutParams.WRAP_CONTENT && height != ViewGroup.LayoutParams.MATCH_PARENT) {
                    params.height = statusBarHeight + height
                    layoutParams = params
                } else {
                    post { params.height = this.height + statusBarHeight; layoutParams = params }
                }
            } else {
                val height = params.height
                // For a plain view, wrap_content is left alone because the added top padding
                // already makes it taller.
                if (height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                    if (height != ViewGroup.LayoutParams.MATCH_PARENT) {
                        params.height = statusBarHeight + height
                        layoutParams = params
                    } else {
                        post { params.height = this.height + statusBarHeight; layoutParams = params }
                    }
                }
            }
        }

        handleIntent(intent)

        onContentReady()
    }


    open fun onContentReady() {}

    open fun handleIntent(intent: Intent?) {}

    fun setTitleAndBack(@DrawableRes imgResId: Int, backAction: () -> Unit) {
        // Passing -1 keeps the current title image.
        if (imgResId != -1)
            findViewById<ImageView?>(R.id.title)?.setImageResource(imgResId)
        findViewById<ImageView?>(R.id.returnView)?.setOnClickListener {
            backAction()
        }
    }
}
