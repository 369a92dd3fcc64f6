// Stand-in for SharpView com.zhaoxing.view.sharpview.SharpViewRenderProxy: paints a view's background as a rounded
// card with an arrow ("sharp") on its left edge, placed at a fraction of the height.
package com.zhaoxing.view.sharpview;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

public class SharpViewRenderProxy {

    private final View view;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float arrowSize;
    private float relativePosition = 0.5f;

    SharpViewRenderProxy(View view) {
        this.view = view;
        float density = view.getResources().getDisplayMetrics().density;
        radius = 4 * density;
        arrowSize = 8 * density;
        // The colour the layout gives as background fills the card; white otherwise.
        Drawable background = view.getBackground();
        paint.setColor(background instanceof ColorDrawable ? ((ColorDrawable) background).getColor() : 0xFFFFFFFF);
        view.setBackground(new SharpDrawable());
        view.setPadding(view.getPaddingLeft() + (int) arrowSize, view.getPaddingTop(),
                view.getPaddingRight(), view.getPaddingBottom());
    }

    /** Where the arrow sits down the left edge, from 0 (top) to 1 (bottom); out-of-range values are clamped. */
    public void setRelativePosition(float relativePosition) {
        this.relativePosition = Float.isNaN(relativePosition) ? 0.5f : Math.max(0f, Math.min(1f, relativePosition));
        view.invalidate();
    }

    private class SharpDrawable extends Drawable {

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            RectF card = new RectF(b.left + arrowSize, b.top, b.right, b.bottom);
            canvas.drawRoundRect(card, radius, radius, paint);
            float min = b.top + radius + arrowSize;
            float max = b.bottom - radius - arrowSize;
            float y = Math.max(min, Math.min(max, b.top + relativePosition * b.height()));
            Path arrow = new Path();
            arrow.moveTo(b.left, y);
            arrow.lineTo(card.left, y - arrowSize);
            arrow.lineTo(card.left, y + arrowSize);
            arrow.close();
            canvas.drawPath(arrow, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
