/*
 * Shows a title-less loading dialog from its own layout on a transparent window. Touches outside
 * it do not close it, but the back key still can, since the dialog stays cancelable.
 */
package com.garrevex.tonki.view

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import com.callevel.eduhadoop.R

/**
 *
 *@Desc 加载中对话框（转圈 + “加载中...”），点击外部不关闭
 *
 */
class ProgressDialog(context: Context) : Dialog(context) {

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.tonki_dialog_progress)
        setCanceledOnTouchOutside(false)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }
}
