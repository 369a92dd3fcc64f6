/*
 * Shows the page at the "url" extra in an AgentWeb view, with the "title" extra as the screen
 * title. The back key and the back icon both go through doBack, so they step back through the page
 * history before closing the screen. The activity's resume, pause and destroy calls are forwarded
 * to the AgentWeb lifecycle.
 */
package com.callevel.eduhadoop.activity.publics;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.callevel.eduhadoop.R;
import com.callevel.eduhadoop.base.BaseActivity;
import com.callevel.eduhadoop.utils.AgentWebUtils;
import com.just.agentweb.AgentWeb;

/**
 * 网页：显示 url 指向的页面，标题为 title。返回时先在网页内后退。
 */
public class NewWebActivity extends BaseActivity implements View.OnClickListener {
    private AgentWeb agentWeb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        setTitle(getIntent().getStringExtra("title"));
        String url = getIntent().getStringExtra("url");
        LinearLayout ll = findViewById(R.id.ll);
        // A missing url extra becomes an empty string, so initWeb never gets null; the returned
        // AgentWeb is kept for the lifecycle calls and doBack.
        agentWeb = AgentWebUtils.initWeb(this, agentWeb, url == null ? "" : url, ll, 1);
        findViewById(R.id.ivBack).setOnClickListener(this);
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

    @Override
    protected void onDestroy() {
        agentWeb.getWebLifeCycle().onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            doBack();
            // Returning true consumes the back key, so the default handling does not finish the
            // activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void doBack() {
        if (agentWeb.getWebCreator().getWebView().canGoBack()) {
            agentWeb.getWebCreator().getWebView().goBack();
        } else {
            finishT();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivBack) {
            doBack();
        }
    }
}
