/*
 * Shows a web page from the intent's "url" extra in an AgentWeb view placed inside ll, titled from
 * the "title" extra. Back, whether from the key or the back icon, goes through doBack. With the
 * "onceFinish" extra set it closes at once; otherwise it steps back through the web history before
 * closing. The web view's resume, pause and destroy follow the activity's, and on destroy every
 * WebView cookie is removed.
 */
package com.callevel.eduhadoop.school.activity.home;

import android.annotation.SuppressLint;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.LinearLayout;

import androidx.annotation.RequiresApi;

import com.blankj.utilcode.util.LogUtils;
import com.callevel.eduhadoop.base.BaseActivity;
import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.utils.AgentWebUtils;
import com.callevel.eduhadoop.utils.Utils;
import com.just.agentweb.AgentWeb;

public class PlayViedoActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll;
    private String title;
    private String url;
    private boolean onceFinish;
    private AgentWeb agentWeb;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView, so the window surface has a translucent format from the first
        // draw.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.activity_play_viedo);
        onceFinish = getIntent().getBooleanExtra("onceFinish", false);
        init();
        event();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        ll = findViewById(R.id.ll);
        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        LogUtils.e("YSF链接" + url);
        // The intent must carry a title, because equals is called on it directly. A title of "链接"
        // is replaced by a single space before the emptiness check.
        if (title.equals("链接")) {
            title = " ";
        }
        if (!Utils.isEmpty(title))
            setTitle(title);

        findViewById(R.id.ivBack).setOnClickListener(this);
        // agentWeb is still null at this point. initWeb returns the instance that onResume,
        // onPause, onDestroy and doBack all use, so this must run in onCreate.
        agentWeb = AgentWebUtils.initWeb(this, agentWeb, url, ll, 1);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        agentWeb.getWebLifeCycle().onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        agentWeb.getWebLifeCycle().onPause();
        super.onPause();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onDestroy() {
        agentWeb.getWebLifeCycle().onDestroy();
        super.onDestroy();
        // createInstance must come before CookieSyncManager.getInstance, which otherwise throws;
        // removeAllCookies(null) runs without a completion callback.
        CookieSyncManager.createInstance(mContext);
        CookieManager.getInstance().removeAllCookies(null);
        CookieSyncManager.getInstance().sync();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed here, so the default finish never runs for it and doBack
        // decides what happens instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            doBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void setFd() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                doBack();
                break;

            default:
                break;
        }
    }

    private void doBack() {
        if (onceFinish) {
            finish();
        } else {
            if (agentWeb.getWebCreator().getWebView().canGoBack()) {
                agentWeb.getWebCreator().getWebView().goBack(); //返回网页上一页
            } else {
                finishT();
            }
        }
    }

    private void event() {

    }
}
