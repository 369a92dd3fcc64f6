// Stand-in for Android-PickerView 4.x com.bigkoo.pickerview.configure.PickerOptions: the settings the builders collect.
package com.bigkoo.pickerview.configure;

import android.content.Context;
import android.graphics.Color;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

public class PickerOptions {

    public Context context;
    public OnOptionsSelectListener optionsSelectListener;
    public OnTimeSelectListener timeSelectListener;

    public String textContentCancel = "取消";
    public String textContentConfirm = "确定";
    public String textContentTitle = "";
    public int textSizeSubmitCancel = 17;
    public int textSizeTitle = 18;
    public int textColorCancel = 0xFF057DFF;
    public int textColorConfirm = 0xFF057DFF;
    public int textColorTitle = Color.BLACK;
    public int bgColorTitle = 0xFFF5F5F5;
    public int bgColorWheel = Color.WHITE;
    public boolean cancelable = true;
    public boolean isDialog;
    public boolean isCenterLabel = true;

    /** Time picker: which of year, month, day, hour, minute, second are shown, and their labels. */
    public boolean[] type = {true, true, true, true, true, true};
    /**
     * All six type wheels show; the library defaults to year, month and day only.
     */
    public String[] labels = {"年", "月", "日", "时", "分", "秒"};
    public boolean cyclic;

    public PickerOptions(Context context) {
        this.context = context;
    }
}
