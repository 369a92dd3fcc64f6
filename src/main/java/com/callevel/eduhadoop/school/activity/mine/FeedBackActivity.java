/*
 * Collects a feedback title and body and posts them as form parameters to the feedback endpoint.
 * Two text watchers copy the inputs into title and content and enable the submit view only when
 * neither is empty. On submit both inputs are read again, trimmed, checked and sent. A successful
 * reply closes this screen and opens OkActivity with the int extra "type" set to 9.
 */
package com.callevel.eduhadoop.school.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.garrevex.tonki.utils.DoubleUtils;
import com.garrevex.tonki.view.ProgressDialog;
import com.callevel.eduhadoop.base.BaseActivity;
import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.activity.publics.OkActivity;
import com.callevel.eduhadoop.utils.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

    private EditText etTitle, etContent;
    private TextView tvSub;
    /**
     * Latest text of the two inputs; the watchers store it untrimmed, and the submit handler
     * overwrites it trimmed before sending.
     */
    private String title, content;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        init();
        event();
    }

    private void init() {
        setTitle("留言反馈");
        etTitle = findViewById(R.id.etTitle);
        etContent = findViewById(R.id.etContent);
        tvSub = findViewById(R.id.tvSub);
        progressDialog = new ProgressDialog(this);
    }

    private void event() {
        findViewById(R.id.ivBack).setOnClickListener(this);
        tvSub.setOnClickListener(this);
        // Every change in either input re-runs setSubEnable(), so the submit view follows the
        // state of both fields.
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                content = s.toString();
                setSubEnable();
            }
        });
        etTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                title = s.toString();
                setSubEnable();
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Both the back and submit actions run only when DoubleUtils.INSTANCE.isFastDoubleClick()
        // returns true.
        if (DoubleUtils.INSTANCE.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.ivBack:
                    finishT();
                    break;
                case R.id.tvSub:
                    // Trimming here means a title of only spaces is rejected with a toast, even
                    // though its untrimmed text enabled the submit view.
                    title = etTitle.getText().toString().trim();
                    if (TextUtils.isEmpty(title)) {
                        ToastUtils.showShort("请填写标题");
                        return;
                    }
                    content = etContent.getText().toString().trim();
                    if (TextUtils.isEmpty(content)) {
                        ToastUtils.showShort("请填反馈内容");
                        return;
                    }
                    // Reached only when both trimmed values are non-empty; addFeedback() sends
                    // these trimmed fields.
                    addFeedback();
                    break;
            }
        }
    }

    private void addFeedback() {
        progressDialog.show();
        // title and content go as form parameters of a POST, with the stored token in the
        // API-User-Token header.
        OkGo.<String>post("https://edu.campus-api.example/systemapi/feedback/addFeedback")
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .params("title", title)
                .params("content", content)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        progressDialog.dismiss();
                        if (response.body() != null) {
                            try {
                                JSONObject object = new JSONObject(response.body());
                                if (Utils.isOk(object)) {
                                    // This screen is finished before OkActivity is started, so
                                    // going back from it does not return to the form.
                                    finishT();
                                    startActivityT(new Intent(mContext, OkActivity.class)
                                            .putExtra("type", 9));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // On failure the dialog closes and the inputs keep their text, so the user
                        // can submit again.
                        progressDialog.dismiss();
                        Utils.OkGoError(response);
                        super.onError(response);
                    }
                });
    }


    /**
     * Enables the submit view only while Utils.isEmpty is false for both title and content; the
     * return value mirrors the state set, and the watchers ignore it.
     */
    private boolean setSubEnable() {
        if (!Utils.isEmpty(title) && !Utils.isEmpty(content)) {
            tvSub.setEnabled(true);
            return true;
        } else {
            tvSub.setEnabled(false);
        }
        return false;
    }
}
