/*
 * Shows a titled web page inside an AgentWeb view, taking the title and content from the intent
 * extras. init sets the title only when one is given, substitutes an empty string for missing
 * content and hands the content to AgentWebUtils, which builds the web view in the ll container.
 * Both the hardware back key and the on-screen back arrow go through doBack, which steps back
 * through web history before closing the page.
 */
package com.callevel.eduhadoop.activity.publics;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.callevel.eduhadoop.R;
import com.callevel.eduhadoop.base.BaseActivity;
import com.callevel.eduhadoop.utils.AgentWebUtils;
import com.callevel.eduhadoop.utils.Utils;
import com.just.agentweb.AgentWeb;

/**
 * 关于我们页面
 */

public class AboutUsActivity extends BaseActivity implements View.OnClickListener{
    private LinearLayout ll;
    public AgentWeb mAgentWeb;
    private String title;
    private String content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        init();
        event();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        title = getIntent().getStringExtra("title");
        content = getIntent().getStringExtra("content");
        ll = findViewById(R.id.ll);

        if (!Utils.isEmpty(title))
            setTitle(title);
        if (Utils.isEmpty(content))
            content = "";
        // mAgentWeb is still null at this point; the instance returned by initWeb is kept so
        // doBack can reach its WebView.
        mAgentWeb = AgentWebUtils.initWeb(this, mAgentWeb, content, ll);

        findViewById(R.id.ivBack).setOnClickListener(this);
    }

    private void event() {
    }

    // 返回键先在网页内后退，无法后退时关闭页面
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            doBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 处理返回键
     */
    private void doBack() {
        if (mAgentWeb.getWebCreator().getWebView().canGoBack()) {
            mAgentWeb.getWebCreator().getWebView().goBack();
        } else {
            finishT();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ivBack) {
            doBack();
        }
    }
}
