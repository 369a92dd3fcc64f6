/*
 * Lays out tabs in a horizontal row, each with an equal share of the width, and keeps exactly one
 * of them selected. addItem binds each tab's click to its index. A click goes through select,
 * which moves the selected state between tabs and notifies the listener. Position 0 starts
 * selected, so the first tab added is highlighted until another is tapped.
 */
package com.callevel.eduhadoop.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部导航栏：横向等分排列的 BottomBarTab，第一个添加的 Tab 初始为选中
 */
public class BottomBar extends LinearLayout {
    private final List<BottomBarTab> tabs = new ArrayList<>();
    private OnTabSelectedListener listener;
    private int currentPosition;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public BottomBar addItem(BottomBarTab tab) {
        // The index is taken before the add, so the first tab gets 0, and the click listener keeps
        // this fixed value.
        final int position = tabs.size();
        tab.setSelected(position == currentPosition);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                select(position);
            }
        });
        tabs.add(tab);
        // Width 0 with weight 1 gives every tab an equal share of the bar's width.
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        return this;
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    public BottomBarTab getItem(int position) {
        return tabs.get(position);
    }

    /**
     * A tap on the selected tab reports a reselect; any other tap moves the selection and reports
     * the new and the previous position.
     */
    private void select(int position) {
        if (position == currentPosition) {
            if (listener != null) {
                listener.onTabReselected(position);
            }
            return;
        }
        int prePosition = currentPosition;
        currentPosition = position;
        tabs.get(prePosition).setSelected(false);
        tabs.get(position).setSelected(true);
        if (listener != null) {
            // The listener gets onTabSelected for the new tab before onTabUnselected for the
            // previous one.
            listener.onTabSelected(position, prePosition);
            listener.onTabUnselected(prePosition);
        }
    }

    public interface OnTabSelectedListener {
        void onTabSelected(int position, int prePosition);

        void onTabUnselected(int position);

        void onTabReselected(int position);
    }
}
