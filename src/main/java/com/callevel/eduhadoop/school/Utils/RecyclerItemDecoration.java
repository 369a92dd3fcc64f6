/*
 * Spaces RecyclerView items by giving each one a bottom offset of itemSpace, in pixels, and no
 * offset on its top, left or right.
 */
package com.callevel.eduhadoop.school.Utils;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerItemDecoration extends RecyclerView.ItemDecoration {
    private int itemSpace;//间距
    private int itemNum;

    public RecyclerItemDecoration(int itemSpace, int itemNum) {
        this.itemSpace = itemSpace;
        this.itemNum = itemNum;
    }

    /**
     * Every item gets the same bottom gap, the last one included, whatever its position in the
     * list.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.bottom = itemSpace;
        outRect.top = 0;
        outRect.left = 0;
        outRect.right = 0;
    }
}
