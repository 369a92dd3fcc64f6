/*
 * An EditText that shows a clear icon at its right end only while it has focus and holds text, and
 * empties itself when that icon is tapped. Focus changes and text changes both recompute whether
 * the icon is shown. The touch handler acts only while the icon is in the right slot, so a hidden
 * icon cannot be tapped. setShakeAnimation plays a short sideways shake.
 */
package com.garrevex.tonki.view

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.animation.CycleInterpolator
import android.view.animation.TranslateAnimation
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat

/**
 *
 *@Desc 带清除按钮的输入框：有内容且获得焦点时右侧显示清除图标，点击清空
 *
 */
class ClearEditText(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {

    /**
     * Null while the TextView constructor runs (it already calls onTextChanged), set in init.
     */
    private var clearDrawable: Drawable? = null

    init {
        // A drawableRight given in the layout is used as the clear icon.
        val icon = compoundDrawables[2]
                ?: ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel)!!
        val size = (20 * resources.displayMetrics.density).toInt()
        // setCompoundDrawables draws each drawable at its own bounds, so these bounds fix the icon
        // at 20 dp square, e.g. 60 px at density 3.
        icon.setBounds(0, 0, size, size)
        clearDrawable = icon
        setClearIconVisible(false)
    }

    private fun setClearIconVisible(visible: Boolean) {
        // Returns without change while clearDrawable is still null during construction.
        val icon = clearDrawable ?: return
        val drawables = compoundDrawables
        // The left, top and bottom drawables are kept; only the right slot changes.
        setCompoundDrawables(drawables[0], drawables[1], if (visible) icon else null, drawables[3])
    }

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        // Losing focus always hides the icon, even when text is present.
        setClearIconVisible(focused && length() > 0)
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        // Runs on every edit, so the icon appears with the first character and disappears when the
        // text is emptied.
        setClearIconVisible(hasFocus() && !text.isNullOrEmpty())
    }

    /**
     * A touch released over the shown clear icon empties the text.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val icon = compoundDrawables[2]
        if (icon != null && event.action == MotionEvent.ACTION_UP) {
            val right = width - paddingRight
            // The hit area spans the icon's width back from the right padding edge. For example,
            // width 500, paddingRight 20 and a 60 px icon accept x from 420 to 480.
            if (event.x >= right - icon.bounds.width() && event.x <= right) {
                setText("")
            }
        }
        // The event still reaches EditText, so cursor placement and focus work as usual.
        return super.onTouchEvent(event)
    }

    /**
     * 左右晃动，提示输入有误
     */
    fun setShakeAnimation() {
        val animation = TranslateAnimation(0f, 10f, 0f, 0f)
        // CycleInterpolator(5) swings the 10 px offset back and forth five times within the 1000
        // ms, and the view ends where it started.
        animation.interpolator = CycleInterpolator(5f)
        animation.duration = 1000
        startAnimation(animation)
    }
}
