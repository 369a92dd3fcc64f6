/*
 * Builds a reusable prompt dialog from a layout with a title, a message and two optional buttons,
 * on a transparent window 80% of the screen wide. Callers set the title, the message and each
 * button's text and listener after construction. setButton makes a button visible and shows the
 * divider line only while both buttons are visible. A click on either button dismisses the dialog
 * before handing the button and the dialog to the caller's DialogListener.
 */
package com.garrevex.tonki.view

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import com.callevel.eduhadoop.R

/**
 *
 *@Desc 通用提示框：标题、内容、左右两个按钮；点击任一按钮后关闭
 *
 */
class CustomDialog(context: Context) : Dialog(context) {
    private val tvTitle: TextView
    private val tvMessage: TextView
    private val btnLeft: Button
    private val btnRight: Button
    private val line: View

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.tonki_dialog_custom)
        // The `!!` makes construction fail at once with a NullPointerException if the layout lacks
        // any of these ids.
        tvTitle = findViewById<TextView>(R.id.tonkiTitle)!!
        tvMessage = findViewById<TextView>(R.id.tonkiMessage)!!
        btnLeft = findViewById<Button>(R.id.tonkiLeft)!!
        btnRight = findViewById<Button>(R.id.tonkiRight)!!
        line = findViewById<View>(R.id.tonkiLine)!!
        window?.let {
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Example: on a display 720 pixels wide the window is (720 * 0.8).toInt() = 576 pixels
            // wide, and its height follows the content.
            it.setLayout((context.resources.displayMetrics.widthPixels * 0.8).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
        }
    }

    /**
     * The title row is shown only when a title is set.
     */
    override fun setTitle(title: CharSequence?) {
        tvTitle.text = title
        tvTitle.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    fun setMessage(message: String) {
        tvMessage.text = message
    }

    fun setLeftBtnListener(text: String, listener: DialogListener?) {
        setButton(btnLeft, text, listener)
    }

    fun setRightBtnListener(text: String, listener: DialogListener?) {
        setButton(btnRight, text, listener)
    }

    fun setLeftBtnColor(color: Int) {
        btnLeft.setTextColor(color)
    }

    fun setRightBtnColor(color: Int) {
        btnRight.setTextColor(color)
    }

    /**
     * A button appears once its text is set. A click closes the dialog first, then calls the
     * listener (a null listener only closes).
     */
    private fun setButton(button: Button, text: String, listener: DialogListener?) {
        button.text = text
        button.visibility = View.VISIBLE
        // This reads both buttons' current visibility, so the divider stays hidden after the first
        // setter and appears once the second button is visible too.
        line.visibility = if (btnLeft.visibility == View.VISIBLE && btnRight.visibility == View.VISIBLE) View.VISIBLE else View.GONE
        button.setOnClickListener {
            dismiss()
            // dismiss runs first, so a listener that shows this dialog again is not undone by the
            // close.
            listener?.doClickButton(button, this)
        }
    }

    /**
     * One listener can serve both buttons because it receives the clicked Button, together with
     * the dialog, which is already dismissed by then.
     */
    interface DialogListener {
        fun doClickButton(btn: Button, dialog: CustomDialog)
    }
}
