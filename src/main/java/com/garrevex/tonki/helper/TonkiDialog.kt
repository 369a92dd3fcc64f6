/*
 * Builds a plain Dialog from chained settings: content view, cancelability, gravity, background,
 * width and window animation. Each setter returns the same Builder through apply. buildDialog
 * turns the current settings into a new Dialog on every call, so one Builder can produce several
 * dialogs.
 */
package com.garrevex.tonki.helper

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager

/**
 *
 *@Desc 自定义内容的 Dialog 构建器
 *
 */
object TonkiDialog {

    fun builder(context: Context): Builder = Builder(context)

    class Builder(private val context: Context) {
        private var contentView: View? = null
        private var cancelable = true
        private var gravity = Gravity.CENTER
        private var background: Drawable? = null
        // Defaults: the width wraps the content, 0 means no animation style, and the dialog is
        // centred and cancelable.
        private var width = WindowManager.LayoutParams.WRAP_CONTENT
        private var windowAnimations = 0

        fun setContentView(view: View) = apply { contentView = view }

        fun setCancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }

        /**
         * @param gravity 如 Gravity.BOTTOM、Gravity.CENTER
         */
        fun setGravity(gravity: Int) = apply { this.gravity = gravity }

        fun setBackgroundDrawable(drawable: Drawable?) = apply { background = drawable }

        /**
         * @param width 宽度（px），-1 为 MATCH_PARENT
         */
        fun setLayoutParamsWidth(width: Int) = apply { this.width = width }

        /**
         * @param style 窗口动画样式，如 R.style.TonkiDialogAnimation
         */
        fun setWindowAnimations(style: Int) = apply { windowAnimations = style }

        fun buildDialog(): Dialog {
            val dialog = Dialog(context)
            // The no-title feature has to be requested before setContentView, otherwise Android
            // throws.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            contentView?.let { dialog.setContentView(it) }
            dialog.setCancelable(cancelable)
            dialog.window?.let {
                // With no background given, a transparent one is used, so only the content view's
                // own drawing shows.
                it.setBackgroundDrawable(background ?: ColorDrawable(Color.TRANSPARENT))
                it.setGravity(gravity)
                // The height always wraps the content; only the width can be set.
                it.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT)
                // 0 means no animation style was set, so the window keeps its default animation.
                if (windowAnimations != 0) {
                    it.setWindowAnimations(windowAnimations)
                }
            }
            return dialog
        }
    }
}
