/*
 * Shows one class's abnormal gate or dorm records as a paged list: a "type" extra of 2 selects the
 * dorm endpoint and any other value selects the gate endpoint. getData is the only loader.
 * Pull-to-refresh and a new date reset pn to 1 and replace the list, while load-more raises pn and
 * appends to it. The fields pn, total, time and data link these paths: the total from the last
 * response decides whether load-more asks for another page, and time, once set, filters every
 * later request. init runs before event, so the views and dialog exist before any listener or
 * callback uses them.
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

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.blankj.utilcode.util.SPUtils;
import com.garrevex.tonki.view.ProgressDialog;
import com.callevel.eduhadoop.base.BaseActivity;
import com.callevel.eduhadoop.constant.Constant;
import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.activity.home.AttendanceDetailsActivity;
import com.callevel.eduhadoop.school.adapter.AbnormalRecordAdapter;
import com.callevel.eduhadoop.school.entity.AbnormalRecordBean;
import com.callevel.eduhadoop.utils.Utils;
import com.callevel.eduhadoop.widget.SelectView;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

//校门/宿舍异常记录
public class AbnormalRecordActivity extends BaseActivity implements View.OnClickListener {

    private SmartRefreshLayout refreshLayout;
    private AbnormalRecordAdapter adapter;
    private ListView lv;
    private ArrayList<AbnormalRecordBean> data;//数据
    /**
     * One-based page counter; page 1 replaces the list and higher pages append, and the response
     * callbacks also read it to pick which indicator to close.
     */
    private int pn = 1;//第几页
    private TimePickerView pvTime;
    private SelectView tvDate;//日期
    private ProgressDialog progressDialog;
    /**
     * Row count reported by the server, overwritten by each successful response that carries data;
     * while it is still 0, load-more sends no request.
     */
    private int total;//总和
    private LinearLayout llNoData;
    private boolean isRefresh;
    /**
     * An empty string means no date filter; only the date picker changes it.
     */
    private String time = "";
    private int type;//1校门异常  2：宿舍异常
    private String classId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_abnormal_record);
        // A missing extra defaults to 1, so the screen falls back to gate records.
        type = getIntent().getIntExtra("type", 1);
        classId = getIntent().getStringExtra("classId");
        init();
        event();
    }

    private void init() {
        tvDate = findViewById(R.id.tvDate);
        setTitle(type == 1 ? "校门异常记录" : "宿舍异常记录");

        lv = findViewById(R.id.lv);
        data = new ArrayList<>();
        adapter = new AbnormalRecordAdapter(mContext, data);
        lv.setAdapter(adapter);
        refreshLayout = findViewById(R.id.refreshLayout);
        llNoData = findViewById(R.id.llNoData);
        progressDialog = new ProgressDialog(mContext);
        // The first load shows the dialog and has no date filter, because time is still empty.
        getData(true);
    }

    private void event() {
        tvDate.setOnClickListener(this);
        findViewById(R.id.ivBack).setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Resetting to page 1 makes onSuccess clear the old rows before adding new ones;
                // no dialog is shown because the pull indicator is already visible.
                pn = 1;
                getData(false);
            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes data directly because the adapter was built on that same list;
                // the record id is passed under the "studentId" key, together with type.
                startActivityT(new Intent(mContext, AttendanceDetailsActivity.class)
                        .putExtra("type", type)
                        .putExtra("studentId", data.get(position).getId()));
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshlayout) {
                // With a page size of 20 and a total of 45: at pn 1, 20 < 45, so page 2 loads; at
                // pn 2, 40 < 45, so page 3 loads; at pn 3, 60 is not below 45, so the else branch
                // runs.
                if (pn * Constant.PAGESIZE < total) {
                    pn++;
                    getData(false);
                } else {
                    // When no pages remain, no request is sent and the load-more footer closes
                    // after a one-second delay.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshlayout.finishLoadMore();
                        }
                    }, 1000);
                }
            }
        });
        pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {

            @Override
            public void onTimeSelect(Date date, View v) {
                // The date is written as yyyy-MM-dd and then read back from the view, so time
                // always holds the same text the user sees.
                tvDate.setText(Utils.formatDate(date, "yyyy-MM-dd"));
                String timestr = tvDate.getText();
                // Picking the same day again does nothing; a different day restarts at page 1 and
                // reloads with the dialog.
                if (!time.equals(timestr)) {
                    time = timestr;
                    pn = 1;
                    getData(true);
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
     * isDialog is true for the first load and for date changes, while refresh and load-more rely
     * on the layout's own indicators; pn and the page size go into the URL path, not into the
     * params.
     */
    private void getData(boolean isDialog) {
        if (isDialog) {
            progressDialog.show();
        }
        String url = "https://school.example/doorapi/gate/log/ycLogList/" + pn + "/" + Constant.PAGESIZE;//分页
        // Only type 2 switches to the dorm path; every other value keeps the gate path.
        if (type == 2) {//宿舍
            url = "https://school.example/doorapi/dorm/log/ycLogList/" + pn + "/" + Constant.PAGESIZE;//分页
        }
        HttpParams params = new HttpParams();
        params.put("classId", classId);
        // The anomalyDate parameter is sent only after a date has been picked.
        if (!Utils.isEmpty(time)) {
            params.put("anomalyDate", time);
        }
        // The token is read from SPUtils under the "token" key on every request and sent as a
        // header.
        OkGo.<String>post(url)
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // The indicator to close is chosen by pn, so a page-1 load started by init
                        // or by the date picker also calls finishRefresh even when no pull is
                        // running.
                        if (pn == 1) {
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishLoadMore();
                        }
                        if (response.body() != null) {
                            try {
                                JSONObject object = new JSONObject(response.body());
                                if (Utils.isOk(object)) {
                                    if (object.has("data")) {
                                        // optInt yields 0 if total is absent, which stops further
                                        // load-more requests.
                                        total = object.optJSONObject("data").optInt("total");
                                        ArrayList<AbnormalRecordBean> da = Utils.getGson().fromJson(object.optJSONObject("data").optString("records"), new TypeToken<ArrayList<AbnormalRecordBean>>() {
                                        }.getType());
                                        // Rows are cleared only after a successful page-1
                                        // response, so the old rows stay on screen if that
                                        // response fails or is not accepted.
                                        if (pn == 1) {
                                            data.clear();
                                        }
                                        // An empty or null records array adds nothing, but the
                                        // adapter is still notified.
                                        if (!Utils.isListEmpty(da)) {
                                            data.addAll(da);
                                        }
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            } catch (JSONException e) {
                                // A body that is not valid JSON is only logged; the empty-view
                                // check below still runs.
                                e.printStackTrace();
                            }
                        }
                        // The no-data view depends on the whole accumulated list, not on the last
                        // page.
                        if (Utils.isListEmpty(data)) {
                            llNoData.setVisibility(View.VISIBLE);
                        } else {
                            llNoData.setVisibility(View.GONE);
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
                        // A failed page is asked for again by the next load-more.
                        if (pn > 1) {
                            // The guard keeps pn at 1 or above.
                            pn--;
                        }
                        // Rows loaded earlier stay after a failure, so the no-data view appears
                        // only if nothing has been loaded at all.
                        if (Utils.isListEmpty(data)) {
                            llNoData.setVisibility(View.VISIBLE);
                        } else {
                            llNoData.setVisibility(View.GONE);
                        }
                    }
                });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.tvDate:
                // The picker is built as a non-dialog view that cannot be dismissed by tapping
                // outside it, so it closes only through its own buttons.
                pvTime.show();
                break;

        }
    }
}
