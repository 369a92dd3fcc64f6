/*
 * Shows a paged, filterable list of leave requests for the class in Constant.NOW_CLASS_ID,
 * together with that class's leave counts. getData is the single loader. It fires a GET for the
 * counts and a POST for one page of the approval list, and takes the page and filters from the
 * shared fields pn, leaveStatus and time. Pull-to-refresh, the status picker, the date picker and
 * a ReferLeaveBean event all reset pn to 1 and reload, while load-more advances pn only while
 * records remain. The list callbacks close the progress dialog and the refresh or load-more
 * indicator, then replace the adapter's rows on page 1 and append them on later pages.
 */
package com.callevel.eduhadoop.school.activity.classs;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.blankj.utilcode.util.SPUtils;
import com.garrevex.tonki.view.ProgressDialog;
import com.callevel.eduhadoop.base.BaseActivity;
import com.callevel.eduhadoop.constant.Constant;
import com.callevel.eduhadoop.entity.ReferLeaveBean;
import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.activity.home.LeaveActivity;
import com.callevel.eduhadoop.school.activity.home.LeaveDateilsActivity;
import com.callevel.eduhadoop.school.adapter.LeaveAdapter;
import com.callevel.eduhadoop.school.entity.LeaveBean;
import com.callevel.eduhadoop.school.entity.RedEvent;
import com.callevel.eduhadoop.utils.Utils;
import com.callevel.eduhadoop.widget.SelectView;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaveApprovalActivity extends BaseActivity implements View.OnClickListener {


    private ListView lv;
    private LinearLayout llNoData;
    private TextView tvLeaveNum, tvPass, tvChecking, tvRefuse;
    private TextView tvClass, tvRight;
    private SelectView tvStatus, tvDate;
    private SmartRefreshLayout refreshLayout;

    /**
     * Current 1-based page, sent as "pc". The callbacks read it when the response arrives: page 1
     * replaces the list and ends a refresh, higher pages append and end a load-more.
     */
    private int pn = 1;

    private LeaveAdapter adapter;
    /**
     * Holds only the last page parsed from a list response and is overwritten each time; the
     * adapter keeps the running list.
     */
    private ArrayList<LeaveBean> data;
    /**
     * Record count from the last list response. Load-more compares it with pn * Constant.PAGESIZE,
     * so a missing total of 0 stops further paging.
     */
    private int total = 0;
    /**
     * Copied once at creation and appended to the counts request path, so later changes to the
     * constant do not reach this screen.
     */
    private String classId;

    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_approval);

        classId = Constant.NOW_CLASS_ID;

        init();
        event();

        initOption();

        // Subscribes refreshData to ReferLeaveBean events; onDestroy unregisters, so the bus stops
        // delivering to the finished activity.
        EventBus.getDefault().register(this);
        // Posts a RedEvent built with 4 and 1 to other subscribers once this screen is set up.
        EventBus.getDefault().post(new RedEvent(4, 1));

    }

    /**
     * Any ReferLeaveBean reloads from page 1 and keeps the current status and date filters; the
     * event's content is not read.
     */
    @Subscribe
    public void refreshData(ReferLeaveBean data) {
        pn = 1;
        getData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Must run before event(), which attaches listeners to the views looked up here. The adapter
     * built without a list is the one kept in the field and set on the ListView, and it ends with
     * the first load.
     */
    private void init() {
        setTitle("请假审批");
        tvStatus = findViewById(R.id.tvStatus);
        tvDate = findViewById(R.id.tvDate);
        tvLeaveNum = findViewById(R.id.tvLeaveNum);
        tvPass = findViewById(R.id.tvPass);
        tvChecking = findViewById(R.id.tvChecking);
        tvRefuse = findViewById(R.id.tvRefuse);
        lv = findViewById(R.id.lv);
        data = new ArrayList<>();
        adapter = new LeaveAdapter(mContext, data, 2);


        setTitle("请假审批");
        refreshLayout = findViewById(R.id.refreshLayout);
        llNoData = findViewById(R.id.llNoData);
        tvClass = findViewById(R.id.tvClass);
        tvStatus = findViewById(R.id.tvStatus);
        tvDate = findViewById(R.id.tvDate);
        lv = findViewById(R.id.lv);

        tvRight = findViewById(R.id.tvRight);
        tvRight.setText("补填假条");
        tvRight.setVisibility(View.VISIBLE);


        tvClass.setText(Constant.NOW_CLASS_NAME);
        adapter = new LeaveAdapter(mContext,2);
        lv.setDivider(null);
        lv.setAdapter(adapter);
        progressDialog = new ProgressDialog(this);
        // Shown before the first load. Both list callbacks dismiss it, but the counts callback
        // does not touch it.
        progressDialog.show();
        getData();
    }

    /**
     * Called for every reload and page step; the two requests run independently, so the counts and
     * the list can arrive in either order.
     */
    private void getData() {
        HttpParams params = new HttpParams();
        params.put("pc", "" + pn);
        params.put("type", "2");
        params.put("ps", "" + Constant.PAGESIZE);
        // A value of -1 means all statuses, so no leaveStatus parameter is sent at all.
        if (leaveStatus != -1) {
            params.put("leaveStatus", leaveStatus);
        }
        // Empty means no date filter. A chosen day is sent as both beginTime and endTime, so the
        // request covers that single yyyy-MM-dd day.
        if (!Utils.isEmpty(time)) {
            params.put("beginTime", time);
            params.put("endTime", time);
        }

        // Sends only the token header and no params, so the four counts ignore page, status and
        // date. A malformed body is only printed.
        OkGo.<String>get("https://edu.example/oaapi/app/oa/getClassUserLeaveNumber/" + classId)
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (response.body() != null) {
                            try {
                                JSONObject object = new JSONObject(response.body());
                                if (Utils.isOk(object)) {
                                    // This local shadows the list field. optString gives an empty
                                    // string for a missing key, which blanks that count.
                                    JSONObject data = object.optJSONObject("data");
                                    if (data != null) {
                                        tvLeaveNum.setText(data.optString("leaveNum"));
                                        tvPass.setText(data.optString("passNum"));
                                        tvChecking.setText(data.optString("checkNum"));
                                        tvRefuse.setText(data.optString("refuseNum"));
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

        OkGo.<String>post("https://edu.example/oaapi/app/oa/getApprovalList")
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The dialog and indicator are closed before parsing, so a null, failed or
                        // malformed body still ends the spinner.
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (pn == 1) {
                            refreshLayout.finishRefresh();
                        } else {

                            refreshLayout.finishLoadMore();
                        }
                        if (response.body() != null) {
                            try {
                                JSONObject object = new JSONObject(response.body());
                                if (Utils.isOk(object)) {
                                    // A success without a "data" object is read as an empty page.
                                    if (object.optJSONObject("data") == null) object.put("data", new JSONObject("{\"records\":[]}"));
                                    // Reads total from the (possibly substituted) data object; an
                                    // absent total becomes 0.
                                    total = object.optJSONObject("data").optInt("total");
                                    if (object.has("data")) {
                                        // Gson turns "records" into the field. If "records" is
                                        // absent, optString yields an empty string, Gson returns
                                        // null, and the null branches below treat it as no rows.
                                        data = Utils.getGson().fromJson(object.optJSONObject("data").optString("records"), new TypeToken<ArrayList<LeaveBean>>() {
                                        }.getType());
                                    }
                                    // Page 1 replaces the adapter's rows and shows the empty view
                                    // for null or zero rows. Later pages append and leave the
                                    // empty view as it was.
                                    if (pn == 1) {
                                        if (data != null) {
                                            adapter.setData(data);
                                            if (data.size() > 0) {
                                                llNoData.setVisibility(View.GONE);
                                            } else {
                                                llNoData.setVisibility(View.VISIBLE);
                                            }
                                        } else {
                                            llNoData.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        if (data != null) {
                                            adapter.addData(data);

                                        }
                                    }


                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        Utils.OkGoError(response);
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (pn == 1) {
                            refreshLayout.finishRefresh();
                        } else {

                            refreshLayout.finishLoadMore();
                        }
                        // Steps the counter back after a failed page, e.g. from 3 to 2, so the
                        // next load-more requests page 3 again; page 1 is left alone.
                        if (pn > 1) pn--;
                    }
                });
    }

    /**
     * -1 means all statuses; otherwise it holds the picker index minus one.
     */
    private int leaveStatus = -1;

    private void event() {
        findViewById(R.id.ivBack).setOnClickListener(this);
        tvStatus.setOnClickListener(this);
        tvRight.setOnClickListener(this);
        tvDate.setOnClickListener(this);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the id from the adapter's current list, so rows appended by later pages
                // open correctly.
                startActivityT(new Intent(mContext, LeaveDateilsActivity.class)
                        .putExtra("id", adapter.getData().get(position).getId()));
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                pn = 1;
                getData();
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshlayout) {
                // Example: with a page size of 10 and total 25, pages 1 and 2 give 10 and 20, both
                // below 25, so loading continues; on page 3, 30 is not below 25 and nothing is
                // requested.
                if (pn * Constant.PAGESIZE < total) {
                    pn++;
                    getData();
                } else {
                    // No request runs here, so no callback would end the load-more animation; this
                    // delayed call closes it after one second.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshlayout.finishLoadMore();
                        }
                    }, 1000);
                }
            }
        });
    }


    private OptionsPickerView<String> pvOptions;
    private TimePickerView pvTime;

    private ArrayList<String> statusOptions;

    private void initOption() {

        pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // The index maps to leaveStatus by subtracting one: 0→-1 (no filter), 1→0, 2→1,
                // 3→2. The reload happens only when the value changes, so picking the same option
                // again does nothing.
                tvStatus.setText(statusOptions.get(options1));
                int status = options1 - 1;
                if (status != leaveStatus) {
                    leaveStatus = options1 - 1;
                    pn = 1;
                    progressDialog.show();
                    getData();
                }
            }
        })
                .setCancelText("取消")
                .setSubmitText("确定")
                .setSubCalSize(14)
                .setCancelColor(Color.parseColor("#333333"))
                .setSubmitColor(Color.parseColor("#11A8ED"))
                .setTitleSize(15)
                .setOutSideCancelable(false)
                .setTitleColor(Color.BLACK)
                .setSubmitColor(Color.parseColor("#157DCD"))
                .setCancelColor(Color.parseColor("#999999"))
                .setTitleBgColor(Color.parseColor("#ffffff"))
                .setBgColor(Color.parseColor("#ffffff"))
                .isCenterLabel(false)
                .isDialog(false)
                .build();
        // The order of these labels fixes the index-to-status mapping in the select callback, so
        // reordering them changes the status each label sends.
        statusOptions = new ArrayList<>();
        statusOptions.add("全部请假");
        statusOptions.add("待审批");
        statusOptions.add("已通过");
        statusOptions.add("已拒绝");
        pvOptions.setPicker(statusOptions);

        pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // Formats the picked day, reads it back from the view and reloads from page 1 only
                // when it differs from time.
                tvDate.setText(Utils.formatDate(date, "yyyy-MM-dd"));
                String strTime = tvDate.getText();
                if (!time.equals(strTime)) {
                    time = strTime;
                    pn = 1;
                    progressDialog.show();
                    getData();
                }
            }
        })
                .setType(new boolean[]{true, true, true, false, false, false})
                .setCancelText("取消")
                .setSubmitText("确定")
                .setSubCalSize(14)
                .setCancelColor(Color.parseColor("#333333"))
                .setSubmitColor(Color.parseColor("#11A8ED"))
                .setTitleSize(15)
                .setTitleText("选择时间")
                .setOutSideCancelable(false)
                .isCyclic(true)
                .setTitleColor(Color.BLACK)
                .setSubmitColor(Color.parseColor("#157DCD"))
                .setCancelColor(Color.parseColor("#999999"))
                .setTitleBgColor(Color.parseColor("#ffffff"))
                .setBgColor(Color.parseColor("#ffffff"))
                .isCenterLabel(false)
                .isDialog(false)
                .build();
    }


    /**
     * Starts empty so that getData sends no date filter and the equals call in onTimeSelect has a
     * non-null receiver.
     */
    private String time = "";


    @Override
    public void onClick(View v) {
        // tvRight opens LeaveActivity with leaveType 2, and the two pickers open only from here;
        // their callbacks do the reloading.
        switch (v.getId()) {
            case R.id.tvRight:
                startActivityT(new Intent(mContext, LeaveActivity.class).putExtra("leaveType",2));
                break;
            case R.id.ivBack:
                finishT();
                break;
            case R.id.tvStatus:
                pvOptions.show();
                break;
            case R.id.tvDate:
                pvTime.show();
                break;
        }
    }
}
