/*
 * Turns off the shifting behaviour of a BottomNavigationView by reflection, clearing the menu
 * view's private mShiftingMode flag. It then marks each item view as non-shifting and re-applies
 * that item's checked state. It assumes the navigation view's first child is the
 * BottomNavigationMenuView.
 */
package com.garrevex.tonki.helper

import android.annotation.SuppressLint
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView

/**
 *
 *@Desc 底部导航辅助类
 *
 */
object BottomNavigationViewHelper {
    @SuppressLint("RestrictedApi")
    fun disableShiftMode(bottomNavigationView: BottomNavigationView) {
        val menuView = bottomNavigationView.getChildAt(0) as BottomNavigationMenuView
        // Any exception, such as the field not existing, is printed and ends the remaining steps,
        // so items are only touched if the reflective write succeeds.
        try {
            val shiftingMode = menuView.javaClass.getDeclaredField("mShiftingMode")
            shiftingMode.isAccessible = true
            shiftingMode.setBoolean(menuView, false)
            shiftingMode.isAccessible = false
            var i = 0
            val size = menuView.childCount
            while (i <= size) {
                var item = menuView.getChildAt(i) as BottomNavigationItemView?
                item?.setShifting(false)
                item?.let {
                    //将 shift设置为 false后调用一次 setChecked方法
                    item.setChecked(item.itemData.isChecked)
                }
                i++
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
