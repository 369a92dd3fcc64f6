/*
 * Draws a grey rounded track across the whole view, with a blue rounded bar over it whose width is
 * progress percent of the view's width. setCurrentProgress stores the value and invalidates, so
 * the next onDraw paints the new width.
 */
package com.callevel.eduhadoop.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 横向进度条：灰色底条上画出当前进度（0~100）
 */
public class HorizontalProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int progress;

    public HorizontalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param progress 0~100
     */
    public void setCurrentProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A radius of half the height gives both the track and the bar round ends.
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        paint.setColor(Color.parseColor("#E5E5E5"));
        canvas.drawRoundRect(rect, radius, radius, paint);
        // Only the right edge moves, and left stays 0 from the track rect. Example: width 200 and
        // progress 30 give a right edge of 60.
        rect.right = getWidth() * progress / 100f;
        paint.setColor(Color.parseColor("#11A8ED"));
        canvas.drawRoundRect(rect, radius, radius, paint);
    }
}
