/*
 * Base screen that the app's activities can extend. onCreate configures window enter and return
 * transitions before calling super, then installs the shared activity_base layout, applies
 * status-bar immersion followed by a white status-bar colour, and creates a PictureDialog for
 * subclasses. The title-bar helpers look up their view by id on each call and do nothing when the
 * current layout lacks that view. The T-suffixed navigation methods pass straight through to the
 * plain Activity calls.
 */
package com.callevel.eduhadoop.base;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.garrevex.tonki.helper.StatusBarManager;
import com.callevel.eduhadoop.R;
import com.callevel.eduhadoop.constant.AndroidBug5497Workaround;
import com.githang.statusbar.StatusBarCompat;
import com.luck.picture.lib.dialog.PictureDialog;

import me.yokeyword.fragmentation.SupportActivity;

public class BaseActivity extends SupportActivity {

    /**
     * Assigned to this in onCreate and null until then.
     */
    public Context mContext;
    public ImageView ivBack;
    public TextView tvTitle;
    public TextView tvRight;
    public ImageView ivRight;
    public PictureDialog pictureDialog;

    /**
     * Below API 23 permissions are granted at install time, so true is returned without checking.
     * Otherwise it stops at the first permission not granted and returns false. An empty array
     * returns true.
     */
    public boolean checkPermissions(String[] permissions) {
        if (Build.VERSION.SDK_INT<23){
            return true;
        }
        for (String permission : permissions) {
            int ok = ContextCompat.checkSelfPermission(this, permission);
            if (ok != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the window's transitions are set before any content is
        // placed in it.
        initTransition();
        super.onCreate(savedInstanceState);
        AndroidBug5497Workaround.assistActivity(findViewById(android.R.id.content));
        setContentView(R.layout.activity_base);
        mContext = this;
        // Immersion is applied first, so the white colour set next is the one left on the status
        // bar.
        StatusBarManager.getInstance().setStatusBarImmersion(this);
        StatusBarCompat.setStatusBarColor(this, Color.WHITE);
        pictureDialog = new PictureDialog(mContext);
    }
    /**
     * Asks only for WRITE_EXTERNAL_STORAGE and skips the request when it is already granted. The
     * answer arrives in onRequestPermissionsResult with request code 100.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void request() {
        if (PermissionUtils.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return;
        }
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, }, 100);
    }


    /**
     * Protected so subclasses can replace it, and it is called before super.onCreate. On API 21
     * and up, one transition inflated from transition_target serves as both the enter and the
     * return animation. Below API 21 it only logs.
     */
    protected void initTransition() {
        Log.e("BaseActivity", "我是baseactivityde initTransition");
        if (Build.VERSION.SDK_INT >= 21) {
            //允许共享元素动画执行时，前后两个界面的动画有重叠
            getWindow().setAllowEnterTransitionOverlap(true);
            getWindow().setAllowReturnTransitionOverlap(true);

            Transition transition = TransitionInflater.from(this).inflateTransition(R.transition.transition_target);

            // 设置Activity跳转时的动画
            getWindow().setReturnTransition(transition);
            getWindow().setEnterTransition(transition);
        }
    }

    /**
     * Sizes a placeholder view to the status-bar height, filling the gap left by immersion. The
     * cast needs v to sit inside a LinearLayout, or it throws ClassCastException. A null v is
     * ignored.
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
     * A null or empty title falls back to defTitle. Through the one-argument overload an empty
     * title becomes "", which clears the text.
     */
    public void setTitle(String title, String defTitle) {
        title = TextUtils.isEmpty(title) ? defTitle : title;
        tvTitle = findViewById(R.id.tvBarTitle);
        if (tvTitle != null)
            tvTitle.setText(title);
    }

    /**
     * Makes the right-hand text visible but never hides it again.
     */
    public void setSave(String title) {
        tvRight = findViewById(R.id.tvRight);
        if (tvRight != null) {
            tvRight.setVisibility(View.VISIBLE);
            tvRight.setText(title);
        }
    }

    /**
     * Shows ivRight's parent, not ivRight itself, so the image becomes visible only if it is not
     * hidden on its own.
     */
    public void initIvShare() {
        ivRight = findViewById(R.id.ivRight);
        if (ivRight != null) {
            // its frame holds the word 搜索 as well
            ((View) ivRight.getParent()).setVisibility(View.VISIBLE);
        }
    }

    /**
     * No transition options are passed, unlike BaseFragment.startActivity.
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
