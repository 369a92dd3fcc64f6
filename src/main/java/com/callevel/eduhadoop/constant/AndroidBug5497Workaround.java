package com.callevel.eduhadoop.constant;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * 沉浸式状态栏下软键盘弹出时布局不上移的问题：
 * 每次布局后把内容根布局的高度设为窗口可见区域的底边，键盘弹出时内容随之缩短。
 */
public class AndroidBug5497Workaround {
    private final View content;
    private int usableHeightPrevious;

    /**
     * @param content 界面的内容容器（android.R.id.content）；它的第一个子 View 在 setContentView 后才有
     */
    public static void assistActivity(View content) {
        new AndroidBug5497Workaround(content);
    }

    private AndroidBug5497Workaround(View content) {
        this.content = content;
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        View child = ((ViewGroup) content).getChildAt(0);
        if (child == null) {
            return;
        }
        Rect r = new Rect();
        child.getWindowVisibleDisplayFrame(r);
        // The content is drawn from the top of the screen (under the status bar), so the usable
        // height is the bottom of the visible frame.
        int usableHeight = r.bottom;
        if (usableHeight > 0 && usableHeight != usableHeightPrevious) {
            child.getLayoutParams().height = usableHeight;
            child.requestLayout();
            usableHeightPrevious = usableHeight;
        }
    }
}
