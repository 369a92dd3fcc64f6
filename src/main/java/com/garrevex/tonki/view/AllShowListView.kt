package com.garrevex.tonki.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ListView

/**
 *
 *@Desc 显示全部条目的 ListView（放在 ScrollView 等滚动容器中时使用）
 *
 */
class AllShowListView(context: Context, attrs: AttributeSet?) : ListView(context, attrs) {

    /**
     * AT_MOST with the largest size lets the list measure every row, so it is as tall as its content.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Shifting right by 2 keeps the size inside the 30 bits a MeasureSpec leaves for size; the
        // top bits hold the mode.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Int.MAX_VALUE shr 2, MeasureSpec.AT_MOST))
    }
}
