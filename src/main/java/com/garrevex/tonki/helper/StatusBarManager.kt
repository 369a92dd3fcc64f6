package com.garrevex.tonki.helper

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

/**
 *
 *@Desc 状态栏管理
 *
 */
class StatusBarManager private constructor() {

    /**
     * 沉浸式状态栏：状态栏透明，内容绘制到状态栏下方；内容根布局留出状态栏高度。
     * Call after setContentView, so the content's root view exists.
     */
    fun setStatusBarImmersion(activity: Activity) {
        // statusBarColor and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS need API 21, so older versions are
        // left unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return
        }
        val window = activity.window
        // With the translucent flag set, the system tints the bar itself and statusBarColor has no
        // effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // Keeps the existing flags. LAYOUT_FULLSCREEN draws the content behind the status bar, and
        // LAYOUT_STABLE keeps the insets steady when bars show or hide.
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window.statusBarColor = Color.TRANSPARENT
        // The content's root pads itself by the status bar height, so nothing sits under the bar.
        activity.findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0)?.fitsSystemWindows = true
    }

    companion object {
        /**
         * One shared instance; it holds no state.
         */
        private val INSTANCE = StatusBarManager()

        @JvmStatic
        fun getInstance(): StatusBarManager = INSTANCE
    }
}
