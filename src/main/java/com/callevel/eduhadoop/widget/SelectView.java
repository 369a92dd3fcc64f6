/*
 * Builds in code a one-line text label followed by a small arrow icon, centred in a horizontal
 * row. The label's starting text comes from the layout's android:text. setText and getText act on
 * that label, and setImageResource replaces only the arrow.
 */
package com.callevel.eduhadoop.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callevel.eduhadoop.R;

/**
 * 下拉选择框：文字 + 下拉箭头。布局中的 android:text 作为初始文字
 */
public class SelectView extends LinearLayout {
    private final TextView tvText;
    private final ImageView ivArrow;

    public SelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        float density = getResources().getDisplayMetrics().density;

        tvText = new TextView(context);
        tvText.setTextColor(Color.parseColor("#333333"));
        tvText.setTextSize(14);
        // Single line with an end ellipsis, so long text is cut off with "…" instead of wrapping.
        tvText.setSingleLine();
        tvText.setEllipsize(TextUtils.TruncateAt.END);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        // getText gives null when the layout sets no android:text, which leaves the label empty.
        tvText.setText(a.getText(0));
        // The TypedArray has to be recycled once it has been read.
        a.recycle();
        addView(tvText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        ivArrow = new ImageView(context);
        ivArrow.setImageResource(R.mipmap.drop_down2);
        // The arrow is 12 dp square and sits 5 dp to the right of the text.
        int size = (int) (12 * density);
        LayoutParams arrowParams = new LayoutParams(size, size);
        arrowParams.leftMargin = (int) (5 * density);
        addView(ivArrow, arrowParams);
    }

    public void setText(String text) {
        tvText.setText(text);
    }

    public String getText() {
        return tvText.getText().toString();
    }

    public void setImageResource(int resId) {
        ivArrow.setImageResource(resId);
    }
}
