/*
 * Shows one leave request, loaded from the server by id, together with its approval log. For a
 * pending leave opened by an approver it also shows pass and refuse buttons, each of which opens a
 * separate screen. onCreate reads the extras, builds the views in inits, registers on the default
 * EventBus and only then calls getData, whose success callback hands the parsed LeaveDetailBean to
 * setUi. setUi fills the text fields, maps the status code to a label and colour, attaches the
 * refusal reason to the log and reverses it for the adapter, and decides whether the audit bar is
 * visible. The activity stays registered until onDestroy, and any FinishBean posted in that time
 * closes it.
 */
package com.callevel.eduhadoop.school.activity.home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.garrevex.tonki.utils.DoubleUtils;
import com.garrevex.tonki.view.AllShowListView;
import com.garrevex.tonki.view.ProgressDialog;
import com.callevel.eduhadoop.base.BaseActivity;
import com.callevel.eduhadoop.entity.FinishBean;
import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.adapter.LeaveTimelineAdapter;
import com.callevel.eduhadoop.school.entity.LeaveDetailBean;
import com.callevel.eduhadoop.utils.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请假详情: the leave's data and its approval log, newest step first. Extras: id (int), type (1 =
 * opened by an approver, the default; 2 = the applicant's own leave) and isAt (true for a staff
 * leave from the leave lists, false for a student's leave from the class approval list). A pending
 * leave opened by an approver offers 通过 and 拒绝; those screens post FinishBean, which closes this
 * one.
 */
public class LeaveDateilsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Leave id from the "id" extra; it ends the detail request path and is passed unchanged to
     * both approval screens.
     */
    private int id;
    /**
     * 1 when the extra is missing, otherwise as sent; only 1 together with status 0 makes the
     * audit bar visible.
     */
    private int type;
    /**
     * Only changes the name label, between 申请人 and 学生.
     */
    private boolean isAt;
    private TextView tvNameLabel, tvName, tvPhone, tvType, tvBeginTime, tvEndTime, tvReason, tvDate, tvStatus;
    private AllShowListView lv;
    private LeaveTimelineAdapter adapter;
    private LinearLayout llAudit;
    private Button btPass, btRepulse;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_details);
        id = getIntent().getIntExtra("id", 0);
        type = getIntent().getIntExtra("type", 1);
        isAt = getIntent().getBooleanExtra("isAt", false);
        inits();
        // Registered before the request starts, so a FinishBean posted from an approval screen
        // opened from here reaches this instance.
        EventBus.getDefault().register(this);
        getData();
    }

    /**
     * Overloads Activity.finish(); the call inside takes no argument, so it runs the framework's
     * finish rather than calling this subscriber again.
     */
    @Subscribe
    public void finish(FinishBean finishBean) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the register in onCreate; without it the default bus would keep a reference
        // to the destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    private void inits() {
        setTitle("请假详情");
        tvNameLabel = findViewById(R.id.tvNameLabel);
        tvName = findViewById(R.id.tvName);
        tvPhone = findViewById(R.id.tvPhone);
        tvType = findViewById(R.id.tvType);
        tvBeginTime = findViewById(R.id.tvBeginTime);
        tvEndTime = findViewById(R.id.tvEndTime);
        tvReason = findViewById(R.id.tvReason);
        tvDate = findViewById(R.id.tvDate);
        tvStatus = findViewById(R.id.tvStatus);
        lv = findViewById(R.id.lv);
        adapter = new LeaveTimelineAdapter(this);
        lv.setAdapter(adapter);
        llAudit = findViewById(R.id.llAudit);
        btPass = findViewById(R.id.btPass);
        btRepulse = findViewById(R.id.btRepulse);
        // Hidden until setUi knows the status, so the buttons cannot be tapped before the leave is
        // loaded.
        llAudit.setVisibility(View.GONE);
        tvNameLabel.setText(isAt ? "申请人：" : "学生：");
        progressDialog = new ProgressDialog(this);

        findViewById(R.id.ivBack).setOnClickListener(this);
        btPass.setOnClickListener(this);
        btRepulse.setOnClickListener(this);
    }

    private void getData() {
        // The dialog is dismissed in both callbacks; a non-OK reply or a JSON error leaves the
        // fields empty and shows no message from here.
        progressDialog.show();
        OkGo.<String>get("https://school-oa.example/oaapi/app/oa/getLeaveInfo/" + id)
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        progressDialog.dismiss();
                        if (response.body() != null) {
                            try {
                                JSONObject object = new JSONObject(response.body());
                                if (Utils.isOk(object)) {
                                    // Gson parses the "data" member as a whole; a null result, for
                                    // example when data is absent, skips setUi.
                                    LeaveDetailBean bean = Utils.getGson().fromJson(object.optString("data"), LeaveDetailBean.class);
                                    if (bean != null) {
                                        setUi(bean);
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

    private void setUi(LeaveDetailBean bean) {
        tvName.setText(bean.getName());
        tvPhone.setText(bean.getLinkTel());
        tvType.setText(bean.getArgName());
        tvBeginTime.setText(bean.getBeginTime());
        tvEndTime.setText(bean.getEndTime());
        tvReason.setText(bean.getReason());
        tvDate.setText(bean.getAddTime());
        // Any status other than 0, 1 or 2 leaves tvStatus with the layout's text and colour.
        switch (bean.getStatus()) {
            case 0:
                tvStatus.setText("待批准");
                tvStatus.setTextColor(Color.parseColor("#ED9D11"));
                break;
            case 1:
                tvStatus.setText("已批准");
                tvStatus.setTextColor(Color.parseColor("#11A8ED"));
                break;
            case 2:
                tvStatus.setText("已拒绝");
                tvStatus.setTextColor(Color.parseColor("#EF5253"));
                break;
        }
        if (!Utils.isListEmpty(bean.getLogList())) {
            // The refusal reason belongs to the last step, which is the one that refused.
            if (bean.getStatus() == 2) {
                // Example: a log of [submitted, first approval, refusal] gives the reason to the
                // refusal entry, and after the reverse below that entry comes first. This must run
                // before the reverse, which reorders the bean's own list in place.
                bean.getLogList().get(bean.getLogList().size() - 1).setRefuseContent(bean.getRefuseContent());
            }
            // Reverses the bean's list in place, so the adapter receives the newest step first.
            Collections.reverse(bean.getLogList());
            adapter.setData(bean.getLogList());
        }
        // Evaluated on every load, so a leave that is already approved or refused, or one opened
        // with type 2, shows no buttons.
        llAudit.setVisibility(type == 1 && bean.getStatus() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (DoubleUtils.INSTANCE.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.ivBack:
                    finishT();
                    break;
                case R.id.btPass:
                    // type 1 tells the approval screens this is a leave, not a purchase.
                    startActivityT(new Intent(mContext, ThroughAuditingActivity.class).putExtra("id", id).putExtra("type", 1));
                    break;
                case R.id.btRepulse:
                    // Neither button closes this screen itself; it stays under the approval screen
                    // until a FinishBean arrives.
                    startActivityT(new Intent(mContext, RefusalReasonActivity.class).putExtra("id", id).putExtra("type", 1));
                    break;
            }
        }
    }
}
