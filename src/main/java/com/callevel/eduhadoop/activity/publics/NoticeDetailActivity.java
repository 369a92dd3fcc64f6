/*
 * Shows one notice that the caller passes in as a serialized NoticeBean under the "bean" extra.
 * The title and publisher line go into text views, and the notice content is rendered by an
 * AgentWeb instance inside the ll container. Back navigation, from the hardware key or the ivBack
 * button, first walks back through the web view's history and closes the screen only when none is
 * left. The activity's resume, pause and destroy callbacks are forwarded to AgentWeb.
 */
package com.callevel.eduhadoop.activity.publics;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callevel.eduhadoop.R;
import com.callevel.eduhadoop.base.BaseActivity;
import com.callevel.eduhadoop.entity.NoticeBean;
import com.callevel.eduhadoop.utils.AgentWebUtils;
import com.callevel.eduhadoop.utils.Utils;
import com.just.agentweb.AgentWeb;

public class NoticeDetailActivity extends BaseActivity {

    private LinearLayout llWeb;
    private NoticeBean noticeBean;
    public AgentWeb mAgentWeb;
    private TextView tvNewsTitle;
    private TextView tvDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_web);
        // The extra must be present: inits and getData read noticeBean without a check.
        noticeBean = (NoticeBean) getIntent().getSerializableExtra("bean");
        inits();
        event();
    }

    private void inits() {
        setTitle("通知详情");
        llWeb = findViewById(R.id.ll);
        tvNewsTitle = findViewById(R.id.tvNewsTitle);
        tvDetails = findViewById(R.id.tvDetails);
        // mAgentWeb is still null here, so the instance returned by AgentWebUtils is stored, and
        // every lifecycle override below relies on it being set.
        mAgentWeb = AgentWebUtils.initWeb(this, mAgentWeb, noticeBean.getContent(), llWeb);
        getData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            doBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void doBack() {
        // Each press consumes one history step: after following two links inside the notice, two
        // presses go back and the third closes the screen.
        if (mAgentWeb.getWebCreator().getWebView().canGoBack()) {
            mAgentWeb.getWebCreator().getWebView().goBack();
        } else {
            finishT();
        }
    }

    private void getData() {
        tvNewsTitle.setText(noticeBean.getTitle());
        String publisher = noticeBean.getUserName();
        // An empty user name falls back to the organisation name, so a notice published by an
        // organisation still shows a publisher.
        if (Utils.isEmpty(publisher)) {
            publisher = noticeBean.getOrgName();
        }
        tvDetails.setText("发布人:" + publisher + "   发布时间:" + noticeBean.getAddTime());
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
    protected void onDestroy() {
        mAgentWeb.getWebLifeCycle().onDestroy();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        mAgentWeb.getWebLifeCycle().onResume();// 恢复
        super.onResume();
    }

    @Override
    public void onPause() {
        mAgentWeb.getWebLifeCycle().onPause();// 暂停
        super.onPause();
    }
}
