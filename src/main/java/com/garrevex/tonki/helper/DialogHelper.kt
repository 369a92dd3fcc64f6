/*
 * Builds prompt dialogs with CustomDialog on the current top activity. While a dialog is up, that
 * activity's window is dimmed to 0.8 alpha, and it goes back to 1 when the dialog is dismissed.
 * The rationale dialog passes the user's choice back to a PermissionUtils ShouldRequest. The hint
 * dialog passes the confirm click to a listener supplied by the caller. showDialog sizes an
 * already built dialog to a fraction of the screen width.
 */
package com.garrevex.tonki.helper

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.view.Gravity
import android.view.WindowManager
import android.widget.Button
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.ScreenUtils
import com.garrevex.tonki.view.CustomDialog

object DialogHelper {
    /**
     * Dialog：提示用户需要受限权限
     *
     * @param shouldRequest 是否需要继续申请
     * @param requestAgainReason  再次请求的原因
     */
    fun showRationaleDialog(shouldRequest: PermissionUtils.OnRationaleListener.ShouldRequest, requestAgainReason: String) {
        // If there is no top activity, nothing is shown and shouldRequest is never answered.
        var topActivity = ActivityUtils.getTopActivity()
        topActivity?.let {
            var customDialog = CustomDialog(topActivity)

            customDialog.setTitle("温馨提示")
            customDialog.setMessage(requestAgainReason)
            customDialog.setCancelable(true)
            //设置蒙层
            setBackgroundAlpha(topActivity, 0.8f)
            // 左边，显示取消按钮
            customDialog.setLeftBtnListener("取消", object : CustomDialog.DialogListener {
                override fun doClickButton(btn: Button, dialog: CustomDialog) {
                    // Cancel declines the repeat request and restores the activity's opacity
                    // straight away.
                    shouldRequest.again(false)
                    setBackgroundAlpha(topActivity, 1f)
                }
            })
            //右边，显示确定按钮
            customDialog.setRightBtnColor(Color.parseColor("#ff0000"))
            customDialog.setRightBtnListener("确定", object : CustomDialog.DialogListener {
                override fun doClickButton(btn: Button, dialog: CustomDialog) {
                    shouldRequest.again(true)
                }
            })
            customDialog.show()
            // Confirm and back close it too: any close restores full opacity.
            customDialog.setOnDismissListener { setBackgroundAlpha(topActivity, 1f) }
        }

    }

    /**
     * Dialog：提示信息
     *
     * @param content    提示内容
     * @param listener   确定按钮监听
     */
    fun showHintDialog(content: String, listener: CustomDialog.DialogListener) {
        var topActivity = ActivityUtils.getTopActivity()
        topActivity?.let {
            var customDialog = CustomDialog(topActivity)
            customDialog.setTitle("温馨提示")
            customDialog.setMessage(content)
            customDialog.setCancelable(true)
            //设置蒙层
            setBackgroundAlpha(topActivity, 0.8f)
            // 左边，显示取消按钮
            customDialog.setLeftBtnListener("取消", null)
            //右边，显示确定按钮
            customDialog.setRightBtnColor(Color.parseColor("#ff0000"))
            customDialog.setRightBtnListener("确定", listener)
            customDialog.show()
            // Restoring opacity here covers every way this dialog closes, since neither button
            // restores it itself.
            customDialog.setOnDismissListener(object : DialogInterface.OnDismissListener {
                override fun onDismiss(di: DialogInterface?) {
                    setBackgroundAlpha(topActivity, 1f)
                }
            })
        }
    }

    /**
     * Dialog：居中显示并设置宽度
     * @param dialog   Dialog
     * @param p   与屏幕宽度的比率（0 ~ 1）
     */
    fun showDialog(dialog: Dialog, p: Float) {
        // The window is read only after show(), and its gravity and width are then set on the
        // dialog that is already showing.
        dialog.show()
        dialog.window?.let {
            it.setGravity(Gravity.CENTER)
            val params = it.attributes
            val width = ScreenUtils.getScreenWidth()
            // The width is cut down to whole pixels; for example, a 1080 px screen with p = 0.8
            // gives 864.
            params.width = (width * p).toInt()
            dialog.window!!.attributes = params
        }
    }

    /**
     * 设置背景透明度
     */
    fun setBackgroundAlpha(activity: Activity, bgAlpha: Float) {
        var lp = activity.window.attributes
        lp.alpha = bgAlpha
        // Only exactly 1f removes the dim flag; any other value, such as 0.8f, sets that alpha and
        // adds FLAG_DIM_BEHIND.
        if (bgAlpha == 1f) {
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        } else {
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
        // Assigning the attributes back is what applies the changed alpha to the window.
        activity.window.attributes = lp
    }

}
