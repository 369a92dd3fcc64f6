package com.garrevex.tonki.utils

import android.os.SystemClock

/**
 *
 *@Desc 防止重复点击
 *
 */
object DoubleUtils {
    private const val INTERVAL = 500L

    /**
     * Time of the last click let through; starts one interval back so the first click passes.
     */
    private var lastClickTime = -INTERVAL

    /**
     * @return true 时点击可以继续处理；距上一次放行的点击不足 500 ms 时返回 false
     */
    fun isFastDoubleClick(): Boolean {
        // elapsedRealtime only moves forward, so changing the wall clock cannot block or let
        // through a click.
        val now = SystemClock.elapsedRealtime()
        // If the last accepted click was at 1000 ms, a click at 1400 returns false and one at 1500
        // passes.
        if (now - lastClickTime < INTERVAL) {
            return false
        }
        lastClickTime = now
        return true
    }
}
