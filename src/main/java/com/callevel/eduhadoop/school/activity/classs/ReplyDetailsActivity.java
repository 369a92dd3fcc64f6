/*
 * Shows one consult message next to its reply. inits reads the message id from the "id" intent
 * extra, binds six text views and calls getData, which requests the reply info with the stored
 * token. On a successful response it first posts a LeaveMsgBean with status 1 to the default
 * EventBus. It then parses "data" into a LeaveMsgDBean and fills the views through setUi, or shows
 * a toast when parsing yields null. The back arrow closes the screen through finishT.
 */
package com.callevel.eduhadoop.school.activity.classs;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.garrevex.tonki.utils.DoubleUtils;
import com.garrevex.tonki.view.ProgressDialog;
import com.callevel.eduhadoop.base.BaseActivity;
import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.entity.LeaveMsgBean;
import com.callevel.eduhadoop.school.entity.LeaveMsgDBean;
import com.callevel.eduhadoop.utils.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 留言回复详情
 */
public class ReplyDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The first three views show the consult entry (name, content, add time), and the second three
     * show the reply to it, as filled by setUi.
     */
    private TextView tvName1,tvContent1,tvDate1,tvName2,tvContent2,tvDate2;

    /**
     * 详情数据
     */
    private LeaveMsgDBean data;

    private ProgressDialog progressDialog;

    /**
     * Replaced in inits by the "id" extra before getData appends it as the last path segment of
     * the request URL.
     */
    private String msgId="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply_details);
        inits();
        event();
    }

    /**
     * The dialog must exist before getData runs, since getData shows it at once.
     */
    private void inits() {
        setTitle("回复详情");
        msgId=getIntent().getStringExtra("id");
        tvName1 = findViewById(R.id.tvName1);
        tvContent1 = findViewById(R.id.tvContent1);
        tvDate1 = findViewById(R.id.tvDate1);
        tvName2 = findViewById(R.id.tvName2);
        tvContent2 = findViewById(R.id.tvContent2);
        tvDate2 = findViewById(R.id.tvDate2);
        progressDialog = new ProgressDialog(this);
        getData();
    }

    /**
     * 获取消息详情
     */
    private void getData() {
        progressDialog.show();
        OkGo.<String>get("https://school-api.example/userapi/consult/getConsultReplyInfo/" + msgId)
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Dismissed at the top of both callbacks, so the dialog closes whether or
                        // not the body parses.
                        progressDialog.dismiss();
                        if (response.body() != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body());
                                if (Utils.isOk(jsonObject)) {
                                    // The status-1 event goes out before the payload is parsed, so
                                    // subscribers hear of it even when the toast branch is taken.
                                    LeaveMsgBean leaveMsgBean = new LeaveMsgBean();
                                    leaveMsgBean.setStatus(1);
                                    EventBus.getDefault().post(leaveMsgBean);
                                    data = Utils.getGson().fromJson(jsonObject.optString("data"),
                                            LeaveMsgDBean.class);
                                    if (data != null) {
                                        setUi();
                                    } else {
                                        ToastUtils.showShort("获取留言回复详情失败");
                                    }
                                }
                            } catch (JSONException e) {
                                // A malformed body is only logged; the user sees no message and
                                // the views keep their layout text.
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
     * 设置消息详情
     */
    private void setUi() {
        tvName1.setText(data.getConsultInfoName());
        tvContent1.setText(data.getConsultInfoContent());
        tvDate1.setText(data.getConsultInfoaddTime());
        tvName2.setText(data.getConsultReplyName());
        tvContent2.setText(data.getConsultReplyContent());
        tvDate2.setText(data.getConsultReplyaddTime());
    }

    /**
     * Only the back arrow gets a listener, so onClick handles that single id.
     */
    private void event() {
        findViewById(R.id.ivBack).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (!DoubleUtils.INSTANCE.isFastDoubleClick()) return;
        switch (v.getId()) {
            case R.id.ivBack:
                //返回
                finishT();
                break;
        }
    }
}
