/*
 * Same base screen as BaseActivity, without the window transitions, permission helpers or
 * PictureDialog. onCreate calls super first, installs the activity_base layout, then applies
 * status-bar immersion and a white status-bar colour. The remaining helpers fill a title bar found
 * by id and do nothing when the view is missing.
 */
package com.callevel.eduhadoop.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.BarUtils;
import com.garrevex.tonki.helper.StatusBarManager;
import com.callevel.eduhadoop.R;
import com.callevel.eduhadoop.constant.AndroidBug5497Workaround;
import com.githang.statusbar.StatusBarCompat;

import me.yokeyword.fragmentation.SupportActivity;

public class BaseActivity2 extends SupportActivity {

    public Context mContext;
    public ImageView ivBack;
    public TextView tvTitle;
    public TextView tvRight;
    public ImageView ivRight;

    /**
     * Unlike BaseActivity, no window transition is configured before super.onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidBug5497Workaround.assistActivity(findViewById(android.R.id.content));
        setContentView(R.layout.activity_base);
        mContext = this;
        StatusBarManager.getInstance().setStatusBarImmersion(this);
        StatusBarCompat.setStatusBarColor(this, Color.WHITE);
    }

    /**
     * The cast to LinearLayout.LayoutParams requires the view's parent to be a LinearLayout. A
     * null view is skipped.
     */
    public void initBarHeight(View v) {
        if (v != null) {
            v.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) v.getLayoutParams();
            lp.height = BarUtils.getStatusBarHeight();
            v.setLayoutParams(lp);
        }
    }

    public void setTitle(String title) {
        setTitle(title, "");
    }

    /**
     * A null or empty title is replaced by defTitle. The tvBarTitle view is looked up again on
     * every call.
     */
    public void setTitle(String title, String defTitle) {
        title = TextUtils.isEmpty(title) ? defTitle : title;
        tvTitle = findViewById(R.id.tvBarTitle);
        if (tvTitle != null)
            tvTitle.setText(title);
    }

    public void setSave(String title) {
        tvRight = findViewById(R.id.tvRight);
        if (tvRight != null) {
            tvRight.setVisibility(View.VISIBLE);
            tvRight.setText(title);
        }
    }

    /**
     * Only the parent of ivRight is made visible.
     */
    public void initIvShare() {
        ivRight = findViewById(R.id.ivRight);
        if (ivRight != null) {
            // its frame holds the word 搜索 as well
            ((View) ivRight.getParent()).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Plain pass-through with no transition options.
     */
    public void startActivityT(Intent intent) {
        startActivity(intent);
    }

    public void startActivityForResultT(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    public void finishT() {
        finish();
    }
}
