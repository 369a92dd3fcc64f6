package com.garrevex.tonki.utils

import android.view.View
import androidx.viewpager.widget.ViewPager
import kotlin.math.abs

/**
 *
 *@Desc ViewPager 切换时两侧页面缩小
 *
 */
class ScalePageTransformer : ViewPager.PageTransformer {

    /**
     * position 0 is the page in front (full size); at -1 or 1 a page is one page away and shown
     * at MIN_SCALE.
     */
    override fun transformPage(page: View, position: Float) {
        // The scale grows linearly toward the front. Position 0.5 gives 0.85 + 0.15 × 0.5 = 0.925,
        // and pages at 1 or more stay at 0.85.
        val scale = if (abs(position) >= 1) MIN_SCALE else MIN_SCALE + (1 - MIN_SCALE) * (1 - abs(position))
        page.scaleX = scale
        page.scaleY = scale
    }

    companion object {
        private const val MIN_SCALE = 0.85f
    }
}
