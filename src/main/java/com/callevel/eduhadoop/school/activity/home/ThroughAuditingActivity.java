/*
 * Lets the user approve a record identified by the id extra, with one of three options, for two
 * kinds of record chosen by the type extra: 0 uses the purchase endpoints and any other value uses
 * the leave endpoints. Tapping an option row stores its index in status and moves the selected
 * icon. The submit button then approves directly (doPass), opens SchoolStructureActivity with the
 * id, type 2 and a leave flag, or calls doPassToSuper. After a successful PUT the screen posts a
 * refresh event for the matching list and a FinishBean, then closes. It also subscribes to
 * FinishBean itself, between onCreate and onDestroy, so a FinishBean posted here or from any other
 * screen closes it.
 */
package com.callevel.eduhadoop.school.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.blankj.utilcode.util.SPUtils;
import com.garrevex.tonki.view.ProgressDialog;
import com.callevel.eduhadoop.base.BaseActivity;
import com.callevel.eduhadoop.entity.FinishBean;
import com.callevel.eduhadoop.entity.ReferLeaveBean;
import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.activity.publics.OkActivity;
import com.callevel.eduhadoop.school.entity.RefrePurchaseBean;
import com.callevel.eduhadoop.utils.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PutRequest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过审批
 */

public class ThroughAuditingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Id of the record, placed in each request path; it is 0 when the extra is missing.
     */
    private int id;
    /**
     * 0 selects the purchase endpoints and events; any other value selects the leave ones and is
     * passed on as isLeave = true.
     */
    private int type;
    private ImageView ivSuper;
    private ImageView ivContiue;
    private ImageView ivComplete;
    private Button btSub;
    private LinearLayout llContiue;
    private LinearLayout llComplete;
    private LinearLayout llSuper;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_through_auditing);
        id = getIntent().getIntExtra("id", 0);
        type = getIntent().getIntExtra("type", 0);
        progressDialog = new ProgressDialog(mContext);
        init();
        event();
        EventBus.getDefault().register(this);
    }

    /**
     * Every FinishBean on the default EventBus closes this screen, including the ones it posts
     * itself after a successful request.
     */
    @Subscribe
    public void finish(FinishBean bean) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void init() {
        setTitle("通过审批");
        llContiue = findViewById(R.id.llContiue);
        llComplete = findViewById(R.id.llComplete);
        llSuper = findViewById(R.id.llSuper);
        ivSuper = findViewById(R.id.ivSuper);
        ivContiue = findViewById(R.id.ivContiue);
        ivComplete = findViewById(R.id.ivComplete);
        btSub = findViewById(R.id.btSub);
    }

    private void event() {
        findViewById(R.id.ivBack).setOnClickListener(this);
        llContiue.setOnClickListener(this);
        llSuper.setOnClickListener(this);
        llComplete.setOnClickListener(this);
        btSub.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.llContiue:
                setStatus(1);
                break;
            case R.id.llComplete:
                setStatus(0);
                break;
            case R.id.llSuper:
                setStatus(2);
                break;
            case R.id.btSub:
                // status starts at 0, so submitting without tapping a row approves directly.
                if (status == 0) {
                    doPass();
                } else if (status == 1) {
                    // This option only navigates: no request is sent from this screen, and it
                    // stays open until a FinishBean arrives or the user leaves.
                    startActivityT(new Intent(mContext, SchoolStructureActivity.class).putExtra("id", id).putExtra("type", 2).putExtra("isLeave",type!=0));
                } else {
                    doPassToSuper();
                }
                break;
        }
    }

    /**
     * Calls the updatePurchase or updateLeaveInfo endpoint, depending on type, instead of the
     * status endpoints used by doPass; on success it also starts OkActivity before closing.
     */
    private void doPassToSuper() {
        progressDialog.show();
        String leaveUrl = "https://api.example/oaapi/app/oa/updateLeaveInfo/" + id + "/0/1";
        PutRequest putRequest = null;
        if (type == 0) {
            putRequest = OkGo.put("https://api.example/oaapi/app/purchase/updatePurchase/" + id + "/0/1")
                    .headers("API-User-Token", SPUtils.getInstance().getString("token"));
        } else {
            putRequest = OkGo.put(leaveUrl)
                    .headers("API-User-Token", SPUtils.getInstance().getString("token"));
        }
        putRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                progressDialog.dismiss();
                if (response.body() != null) {
                    try {
                        JSONObject jo = new JSONObject(response.body());
                        if (Utils.isOk(jo)) {
                            if (type == 0) {
                                // Order on success: the list refresh event, a FinishBean, then
                                // OkActivity; another FinishBean follows below, and each one also
                                // reaches this screen's own finish subscriber.
                                EventBus.getDefault().post(new RefrePurchaseBean(2));
                                EventBus.getDefault().post(new FinishBean());//通知详情关闭
                                startActivityT(new Intent(mContext, OkActivity.class).putExtra("type", 6));
                            } else {
                                EventBus.getDefault().post(new ReferLeaveBean(2));//通知刷新界面
                                EventBus.getDefault().post(new FinishBean());//关闭详情页面
                                startActivityT(new Intent(mContext, OkActivity.class).putExtra("type", 14));
                            }
                            EventBus.getDefault().post(new FinishBean());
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

    private int status;

    /**
     * Keeps exactly one of the three icons marked, and selecting the current option again returns
     * early. Because status already starts at 0, the first icons come from the layout until
     * another row is tapped.
     */
    private void setStatus(int status) {
        if (this.status == status) {
            return;
        }
        this.status = status;
        ivComplete.setImageResource(status == 0 ? R.mipmap.selected : R.mipmap.n_seleted);
        ivContiue.setImageResource(status == 1 ? R.mipmap.selected : R.mipmap.n_seleted);
        ivSuper.setImageResource(status == 2 ? R.mipmap.selected : R.mipmap.n_seleted);
    }

    /**
     * Approves through the status endpoint for purchases or leave, depending on type; unlike
     * doPassToSuper it opens no result screen and only posts the refresh event and a FinishBean
     * before closing.
     */
    private void doPass() {
        progressDialog.show();
        PutRequest putRequest = null;
        String leaveUrl = "https://api.example/oaapi/app/oa/updateLeaveStatus/" + id + "/1";
        if (type == 0) {
            putRequest = OkGo.put("https://api.example/oaapi/app/purchase/updatePurchaseStatus/" + id + "/1")
                    .headers("API-User-Token", SPUtils.getInstance().getString("token"));
        } else {
            putRequest = OkGo.put(leaveUrl)
                    .headers("API-User-Token", SPUtils.getInstance().getString("token"));
        }
        putRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // Dismissed before parsing so a null or non-JSON body does not leave the dialog
                // up; when isOk fails the screen stays open so the user can submit again.
                progressDialog.dismiss();
                if (response.body() != null) {
                    try {
                        JSONObject jo = new JSONObject(response.body());
                        if (Utils.isOk(jo)) {
                            if (type == 0) {
                                EventBus.getDefault().post(new RefrePurchaseBean(2));
                            } else {
                                EventBus.getDefault().post(new ReferLeaveBean(2));
                            }
                            EventBus.getDefault().post(new FinishBean());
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
