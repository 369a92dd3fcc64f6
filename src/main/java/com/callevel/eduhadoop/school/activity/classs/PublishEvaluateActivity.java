/*
 * Lets a user write a text comment about one student and post it with the stored token. The
 * student id and display name come from intent extras, and submit is enabled while the text field
 * has content. On an ok reply it broadcasts a CommentBean on the default EventBus so subscribed
 * screens can refresh, then closes. Failed or non-ok replies leave the user on this screen with
 * the text in place.
 */
package com.callevel.eduhadoop.school.activity.classs;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.garrevex.tonki.view.ProgressDialog;
import com.callevel.eduhadoop.base.BaseActivity;
import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.entity.CommentBean;
import com.callevel.eduhadoop.utils.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description: 发表评价
 */
public class PublishEvaluateActivity extends BaseActivity implements View.OnClickListener {

    private ProgressDialog progressDialog;
    private TextView tvSub;
    private TextView tvName;
    private EditText etContent;
    /**
     * id is sent as studentId with the comment; name is only shown in tvName.
     */
    private String id,name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_evaluate);
        name = getIntent().getStringExtra("name");
        id = getIntent().getStringExtra("id");
        init();
        event();
    }

    private void init() {
        progressDialog = new ProgressDialog(mContext);
        setTitle("发表评价");
        tvName = findViewById(R.id.tvName);
        // An empty or missing name leaves tvName with whatever text the layout gives it.
        if(!Utils.isEmpty(name)){
            tvName.setText(name);
        }
        tvSub = findViewById(R.id.tvSub);
        // Disabled until the text watcher sees some input.
        tvSub.setEnabled(false);
        etContent = findViewById(R.id.etContent);

    }

    private void event() {
        findViewById(R.id.ivBack).setOnClickListener(this);
        tvSub.setOnClickListener(this);
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // Checks the untrimmed text, so spaces alone enable the button; the trimmed check
                // in onClick covers that case.
                tvSub.setEnabled(!Utils.isEmpty(s.toString()));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ivBack:
                finishT();
                break;
            case R.id.tvSub://提交评价
                // The untrimmed text is what gets posted; trimming is used only for the emptiness
                // check.
                String content = etContent.getText().toString();
                // Guards the request independently of the button state, so an empty or blank
                // comment is never posted.
                if(Utils.isEmpty(content.trim())){
                    Utils.toastShort(mContext,"请先输入评价内容");
                    return;
                }
                progressDialog.show();
                OkGo.<String>post("https://api.campus-notes.example/studentapi/appraise/addStudentAppraise")
                        .params("studentId",id)
                        .params("comment",content)
                        .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                progressDialog.dismiss();
                                if (response.body() != null) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(response.body());
                                        if (Utils.isOk(jsonObject)) {
                                            //发送评价刷新事件
                                            EventBus.getDefault().post(new CommentBean());
                                            finishT();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            @Override
                            public void onError(Response<String> response) {
                                // Dismissed before the shared error handler runs, so the user can
                                // retry with the text still in the field.
                                progressDialog.dismiss();
                                Utils.OkGoError(response);
                                super.onError(response);
                            }
                        });
                break;
        }
    }
}
