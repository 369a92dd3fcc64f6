/*
 * Shows an HTML page in an AgentWeb view placed in ll. With intent type 2 it fetches the school
 * introduction from the server using the intent id. Any other type, including a missing extra,
 * which defaults to 1, shows the intent's content string directly. The web instance exists only
 * after showHtml runs, so each lifecycle call and the back handling check it for null first. Both
 * the back key and the back icon go through doBack, which steps back in web history before it
 * closes the screen.
 */
package com.callevel.eduhadoop.school.activity.mine;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.blankj.utilcode.util.SPUtils;
import com.callevel.eduhadoop.base.BaseActivity;
import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.utils.AgentWebUtils;
import com.callevel.eduhadoop.utils.Utils;
import com.just.agentweb.AgentWeb;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * type 1：关于我们，显示传入的 content（HTML）；
 * type 2：学校介绍，按 id（用户 uid）从服务器读取所在学校的介绍（HTML）
 */
public class SchoolInfoActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll;
    private AgentWeb agentWeb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        ll = findViewById(R.id.ll);
        findViewById(R.id.ivBack).setOnClickListener(this);
        if (getIntent().getIntExtra("type", 1) == 2) {
            setTitle("学校介绍");
            getSchoolInfo(getIntent().getStringExtra("id"));
        } else {
            setTitle("关于我们");
            showHtml(getIntent().getStringExtra("content"));
        }
    }

    private void showHtml(String html) {
        // A null or empty html becomes an empty string. The returned instance is stored so that
        // lifecycle forwarding and doBack can reach it.
        agentWeb = AgentWebUtils.initWeb(this, agentWeb, Utils.isEmpty(html) ? "" : html, ll);
    }

    private void getSchoolInfo(String id) {
        OkGo.<String>get("https://api.example/systemapi/about/getSchoolInfo/" + id)
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (response.body() != null) {
                            try {
                                JSONObject json = new JSONObject(response.body());
                                if (Utils.isOk(json)) {
                                    // The page is drawn only when data is a JSON object; a missing
                                    // content field gives an empty string through optString.
                                    JSONObject data = json.optJSONObject("data");
                                    if (data != null) {
                                        showHtml(data.optString("content"));
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        Utils.OkGoError(response);
                        super.onError(response);
                    }
                });
    }

    @Override
    protected void onResume() {
        // In the type 2 case the web view is created only when the request succeeds, so it may
        // still be null when the screen resumes.
        if (agentWeb != null)
            agentWeb.getWebLifeCycle().onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (agentWeb != null)
            agentWeb.getWebLifeCycle().onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (agentWeb != null)
            agentWeb.getWebLifeCycle().onDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            doBack();
            // Returning true consumes the back key, so the default finish does not also run.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void doBack() {
        // Web history comes first. After a link inside the page is followed, back returns to the
        // previous page, and only a further back closes the screen.
        if (agentWeb != null && agentWeb.getWebCreator().getWebView().canGoBack()) {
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
