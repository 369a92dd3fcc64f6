// Stand-in for SharpView com.zhaoxing.view.sharpview.SharpLinearLayout: a LinearLayout drawn as a card with an arrow.
package com.zhaoxing.view.sharpview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SharpLinearLayout extends LinearLayout {

    private final SharpViewRenderProxy renderProxy;

    public SharpLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        renderProxy = new SharpViewRenderProxy(this);
    }

    public SharpViewRenderProxy getRenderProxy() {
        return renderProxy;
    }
}
