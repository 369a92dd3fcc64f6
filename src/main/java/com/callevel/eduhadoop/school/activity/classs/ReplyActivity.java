/*
 * Shows one message, fetched by the id in the intent extra "id", and posts a typed reply to it.
 * init reads the id and views, then loads the message; event wires the back and submit buttons and
 * enables submit only while the reply box has text. On a successful reply it opens a confirmation
 * screen, posts an empty LeaveMsgBean event and closes.
 */
package com.callevel.eduhadoop.school.activity.classs;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.garrevex.tonki.view.ProgressDialog;
import com.callevel.eduhadoop.base.BaseActivity;
import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.activity.publics.OkActivity;
import com.callevel.eduhadoop.school.entity.LeaveMsgBean;
import com.callevel.eduhadoop.utils.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ReplyActivity extends BaseActivity implements View.OnClickListener {
    private Button btSub;
    private TextView tvName, tvContent, tvTime;
    private EditText etContent;
    private ProgressDialog progressDialog;
    private LeaveMsgBean data;
    /**
     * msgId starts as an empty string but init replaces it with the intent extra, which is null if
     * absent.
     */
    private String msgId = "", content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply);

        init();

        event();
    }

    private void init() {
        setTitle("回复");
        msgId = getIntent().getStringExtra("id");
        tvName = findViewById(R.id.tvName);
        tvContent = findViewById(R.id.tvContent);
        tvTime = findViewById(R.id.tvTime);
        btSub = findViewById(R.id.btSub);
        btSub.setEnabled(false);
        etContent = findViewById(R.id.etContent);

        progressDialog = new ProgressDialog(this);

        getData();
    }

    /**
     * Loads the message under a progress dialog. The bean is parsed from data.consultInfo, while
     * the sender name comes from data.name and is set onto the bean, so setUi can show both.
     */
    private void getData() {
        progressDialog.show();
        OkGo.<String>get("https://campus.example/userapi/consultReply/getConsultInfo/" + msgId)
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        progressDialog.dismiss();
                        if (response.body() != null) {
                            try {
                                JSONObject object = new JSONObject(response.body());
                                if (Utils.isOk(object)) {
                                    data = Utils.getGson().fromJson(object.optJSONObject("data").optString("consultInfo"), LeaveMsgBean.class);
                                    if (data != null) {
                                        data.setName(object.optJSONObject("data").optString("name"));
                                        setUi();
                                    } else {
                                        ToastUtils.showShort("获取留言回复详情失败");
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        progressDialog.dismiss();
                        Utils.OkGoError(response);
                        super.onError(response);
                    }
                });
    }

    /**
     * Must run only after data is set, which getData ensures by calling it after a non-null parse.
     */
    private void setUi() {
        tvName.setText(data.getName());
        tvContent.setText(data.getContent());
        tvTime.setText(data.getAddTime());
    }

    private void event() {
        findViewById(R.id.ivBack).setOnClickListener(this);

        btSub.setOnClickListener(this);
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Submit follows the current text and is re-checked after every edit.
                btSub.setEnabled(!Utils.isEmpty(s.toString()));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finishT();
                break;
            case R.id.btSub:
                // The reply is read at click time and sent as typed, without trimming.
                content = etContent.getText().toString();
                replyConsult();
                break;
        }
    }

    /**
     * Posts the reply for msgId under a progress dialog; a non-ok reply only closes the dialog and
     * leaves the text in place for another try.
     */
    private void replyConsult() {
        progressDialog.show();
        OkGo.<String>post("https://campus.example/userapi/consultReply/replyConsult")
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .params("consultId", msgId)
                .params("content", content)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        progressDialog.dismiss();
                        if (response.body() != null) {
                            try {
                                JSONObject object = new JSONObject(response.body());
                                if (Utils.isOk(object)) {
                                    // Opens the confirmation screen with type 11, then the empty
                                    // LeaveMsgBean signals subscribers of that event type, then
                                    // this screen closes.
                                    startActivityT(new Intent(mContext, OkActivity.class).putExtra("type", 11));
                                    EventBus.getDefault().post(new LeaveMsgBean());
                                    finishT();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        progressDialog.dismiss();
                        Utils.OkGoError(response);
                        super.onError(response);
                    }
                });
    }
}
