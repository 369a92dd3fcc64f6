/*
 * Builds a tab in code: an icon stacked over a title, centred in a FrameLayout, with a red count
 * badge layered on top. setSelected switches icon and title between the blue and grey colours.
 * setUnreadCount shows, hides or caps the badge. All sizes are given in dp and converted with the
 * screen density when the tab is built.
 */
package com.callevel.eduhadoop.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 底部导航栏的一个 Tab：图标、标题和右上角的未读数
 */
public class BottomBarTab extends FrameLayout {
    private static final int COLOR_SELECTED = Color.parseColor("#11A8ED");
    private static final int COLOR_NORMAL = Color.parseColor("#999999");

    private final ImageView ivIcon;
    private final TextView tvTitle;
    private final TextView tvUnread;

    public BottomBarTab(Context context, int drawableRes, String title) {
        super(context);
        float density = getResources().getDisplayMetrics().density;

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        ivIcon = new ImageView(context);
        ivIcon.setImageResource(drawableRes);
        // 22 dp in pixels; at density 3 the icon is 66 px square.
        int iconSize = (int) (22 * density);
        content.addView(ivIcon, new LinearLayout.LayoutParams(iconSize, iconSize));
        tvTitle = new TextView(context);
        tvTitle.setText(title);
        tvTitle.setTextSize(11);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.topMargin = (int) (2 * density);
        content.addView(tvTitle, titleParams);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        tvUnread = new TextView(context);
        tvUnread.setTextColor(Color.WHITE);
        tvUnread.setTextSize(9);
        tvUnread.setGravity(Gravity.CENTER);
        // The badge is 16 dp tall with a 16 dp minimum width, so a single digit sits in a circle
        // and longer text such as "99+" stretches it into a pill.
        int badge = (int) (16 * density);
        tvUnread.setMinWidth(badge);
        tvUnread.setPadding((int) (3 * density), 0, (int) (3 * density), 0);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.RED);
        // A corner radius of half the height rounds both ends fully.
        bg.setCornerRadius(badge / 2f);
        tvUnread.setBackground(bg);
        tvUnread.setVisibility(GONE);
        // With centre-horizontal gravity, leftMargin shifts the badge 18 dp right of the tab's
        // centre, near the icon's upper right corner.
        LayoutParams unreadParams = new LayoutParams(LayoutParams.WRAP_CONTENT, badge, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        unreadParams.leftMargin = (int) (18 * density);
        unreadParams.topMargin = (int) (2 * density);
        addView(tvUnread, unreadParams);

        // Applies the grey colours; setSelected uses fields assigned above, so this call has to
        // stay after them.
        setSelected(false);
    }

    /**
     * The selected tab shows its icon and title in the highlight colour.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        int color = selected ? COLOR_SELECTED : COLOR_NORMAL;
        ivIcon.setColorFilter(color);
        tvTitle.setTextColor(color);
    }

    /**
     * @param count 0 隐藏；大于 99 显示 "99+"；小于 0 只显示红点不显示数字
     */
    public void setUnreadCount(int count) {
        if (count == 0) {
            tvUnread.setVisibility(GONE);
            return;
        }
        // A negative count gives empty text, so the badge shrinks to its 16 dp minimum and shows
        // as a plain red dot. For example, 150 shows "99+" and 7 shows "7".
        tvUnread.setText(count < 0 ? "" : count > 99 ? "99+" : String.valueOf(count));
        tvUnread.setVisibility(VISIBLE);
    }
}
