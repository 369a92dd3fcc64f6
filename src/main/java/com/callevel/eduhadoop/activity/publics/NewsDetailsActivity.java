/*
 * Shows one news item or class notice passed in as a NewsBean: its title, a publisher-and-time
 * line, and its content rendered in an AgentWeb view. onCreate reads the extras before calling
 * inits, which needs newsBean to be set. The back key and the back icon both go through doBack,
 * which steps back in the web history first. The activity lifecycle is forwarded to the AgentWeb.
 */
package com.callevel.eduhadoop.activity.publics;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callevel.eduhadoop.R;
import com.callevel.eduhadoop.base.BaseActivity;
import com.callevel.eduhadoop.entity.NewsBean;
import com.callevel.eduhadoop.utils.AgentWebUtils;
import com.callevel.eduhadoop.utils.Utils;
import com.just.agentweb.AgentWeb;

/**
 * A news item or (type 1) a class notice: title, publisher and time, and the HTML content.
 * Extras: bean (NewsBean), type (int, 1 = class notice).
 */
public class NewsDetailsActivity extends BaseActivity {

    private LinearLayout llWeb;
    private NewsBean newsBean;
    public AgentWeb mAgentWeb;
    private TextView tvNewsTitle;
    private TextView tvDetails;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_details);
        newsBean = (NewsBean) getIntent().getSerializableExtra("bean");
        // Any value other than 1 is treated as news; it only changes the title.
        type = getIntent().getIntExtra("type", 0);
        inits();
        event();
    }

    private void inits() {
        setTitle(type == 1 ? "通知详情" : "新闻详情");
        llWeb = findViewById(R.id.ll);
        tvNewsTitle = findViewById(R.id.tvNewsTitle);
        tvDetails = findViewById(R.id.tvDetails);
        tvNewsTitle.setText(newsBean.getTitle());
        // Example: with add time T and publisher N the line reads "发布人:N   发布时间:T"; with an empty
        // name only "发布时间:T" is shown.
        String details = "发布时间:" + newsBean.getAddTime();
        if (!Utils.isEmpty(newsBean.getName())) {
            details = "发布人:" + newsBean.getName() + "   " + details;
        }
        tvDetails.setText(details);
        // The bean's content is passed to initWeb; the returned AgentWeb is kept for doBack and
        // the lifecycle calls.
        mAgentWeb = AgentWebUtils.initWeb(this, mAgentWeb, newsBean.getContent(), llWeb);
    }

    private void event() {
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doBack();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            doBack();
            // Consumes the back key so doBack decides between going back in the page and closing.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void doBack() {
        if (mAgentWeb.getWebCreator().getWebView().canGoBack()) {
            mAgentWeb.getWebCreator().getWebView().goBack();
        } else {
            finishT();
        }
    }

    @Override
    protected void onDestroy() {
        if (mAgentWeb != null) {
            mAgentWeb.getWebLifeCycle().onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        mAgentWeb.getWebLifeCycle().onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        mAgentWeb.getWebLifeCycle().onPause();
        super.onPause();
    }
}
