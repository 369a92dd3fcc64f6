// Stand-in for Android-PickerView 4.x com.bigkoo.pickerview.view.BasePickerView: a dialog with a cancel / title /
// submit bar over a row of wheels (NumberPickers); submit reports the choice through returnData().
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.configure.PickerOptions;

public abstract class BasePickerView {

    protected final PickerOptions mPickerOptions;
    /** The submit button, handed to the listeners as the clicked view. */
    protected TextView btnSubmit;
    private Dialog dialog;

    protected BasePickerView(PickerOptions options) {
        mPickerOptions = options;
    }

    /** Fills the wheel row for the current data. */
    protected abstract void initWheels(LinearLayout wheels);

    /** Reports the current wheel positions to the listener; the submit button calls it. */
    public abstract void returnData();

    /**
     * Each call builds a fresh Dialog out of Android NumberPickers, even when isDialog is false;
     * the library instead attaches its own wheel views to the activity's window along the bottom,
     * while here isDialog only picks the window's width and gravity.
     */
    public void show() {
        dismiss();
        Context context = mPickerOptions.context;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(mPickerOptions.bgColorWheel);

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(mPickerOptions.bgColorTitle);
        TextView btnCancel = barText(context, mPickerOptions.textContentCancel, mPickerOptions.textColorCancel,
                mPickerOptions.textSizeSubmitCancel);
        btnCancel.setTag("cancel");
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView tvTitle = barText(context, mPickerOptions.textContentTitle, mPickerOptions.textColorTitle,
                mPickerOptions.textSizeTitle);
        tvTitle.setGravity(Gravity.CENTER);
        btnSubmit = barText(context, mPickerOptions.textContentConfirm, mPickerOptions.textColorConfirm,
                mPickerOptions.textSizeSubmitCancel);
        btnSubmit.setTag("submit");
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnData();
                dismiss();
            }
        });
        bar.addView(btnCancel);
        bar.addView(tvTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(btnSubmit);
        root.addView(bar);

        LinearLayout wheels = new LinearLayout(context);
        wheels.setGravity(Gravity.CENTER);
        initWheels(wheels);
        root.addView(wheels);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(mPickerOptions.cancelable);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(mPickerOptions.isDialog ? ViewGroup.LayoutParams.WRAP_CONTENT
                    : ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(mPickerOptions.isDialog ? Gravity.CENTER : Gravity.BOTTOM);
        }
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /** Adds one wheel showing items (an empty list shows one blank row); the label follows isCenterLabel. */
    protected NumberPicker addWheel(LinearLayout wheels, String[] items, int selected, String label) {
        Context context = wheels.getContext();
        NumberPicker picker = new NumberPicker(context);
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        setItems(picker, items, selected, label);
        wheels.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        if (mPickerOptions.isCenterLabel && label != null && label.length() > 0) {
            TextView tvLabel = new TextView(context);
            tvLabel.setText(label);
            wheels.addView(tvLabel);
        }
        return picker;
    }

    /** Replaces a wheel's items and selects the given position (clamped to the items). */
    protected void setItems(NumberPicker picker, String[] items, int selected, String label) {
        String[] shown = items.length == 0 ? new String[]{""} : items.clone();
        if (!mPickerOptions.isCenterLabel && label != null && items.length > 0) {
            for (int i = 0; i < shown.length; i++) {
                shown[i] = shown[i] + label;
            }
        }
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(shown.length - 1);
        picker.setDisplayedValues(shown);
        picker.setValue(Math.max(0, Math.min(selected, shown.length - 1)));
        picker.setWrapSelectorWheel(mPickerOptions.cyclic);
    }

    private static TextView barText(Context context, String text, int color, int sizeSp) {
        TextView tv = new TextView(context);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
        tv.setPadding(pad, pad, pad, pad);
        tv.setText(text);
        tv.setTextColor(color);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        return tv;
    }
}
