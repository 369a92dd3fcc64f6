/*
 * Shows this class's dorm entry and exit attendance as four header counts and a paged list of
 * records, with pull-to-refresh and load-more. onCreate runs init, which finds the views, starts
 * the header request and the first page request, and builds the adapter over the shared data list.
 * event then wires the taps and the two refresh gestures. Paging state is kept in pn, total and
 * isRefresh: the gesture listeners set it before each getData call, and its callbacks read it
 * afterwards. Taps open a per-student details screen or the abnormal-record screen, both with type
 * 2.
 */
package com.callevel.eduhadoop.school.activity.classs;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.garrevex.tonki.view.ProgressDialog;
import com.callevel.eduhadoop.base.BaseActivity;
import com.callevel.eduhadoop.constant.Constant;
import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.activity.home.AttendanceDetailsActivity;
import com.callevel.eduhadoop.school.adapter.DormAttendanceAdapter;
import com.callevel.eduhadoop.school.entity.DormAttendanceBean;
import com.callevel.eduhadoop.utils.Utils;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 班级-宿舍考勤
 */

public class DormAttendanceActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvClass;//班级
    private TextView tvTotalNum;//总数
    private TextView tvAccessedNum;//已出入
    private TextView tvUnAccessNum;
    private TextView tvLearnNum;
    private SmartRefreshLayout refreshLayout;
    private ListView lv;
    private DormAttendanceAdapter adapter;
    private ArrayList<DormAttendanceBean> data;
    private ProgressDialog progressDialog;
    /**
     * Record count from the last successful list response. It stays 0 until one arrives, so a
     * load-more before then sends no request.
     */
    private int total;
    /**
     * True while the running request came from pull-to-refresh. requestComplete reads it to stop
     * the matching animation.
     */
    private boolean isRefresh;
    private LinearLayout llNoData;
    /**
     * Read once when the activity is created, so this screen does not follow later changes to the
     * constant.
     */
    private String classId = Constant.NOW_CLASS_ID;
    /**
     * One-based page number. It is reset to 1 on pull-to-refresh, raised by one per load-more
     * request and lowered again when that request fails.
     */
    private int pn = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dorm_attendance);
        // init must run before event, because event uses lv and tvRight, which init assigns.
        init();
        event();
    }

    private void init() {
        setTitle("宿舍考勤");
        progressDialog = new ProgressDialog(mContext);
        tvClass = findViewById(R.id.tvClass);
        tvTotalNum = findViewById(R.id.tvTotalNum);
        tvAccessedNum = findViewById(R.id.tvAccessedNum);
        tvUnAccessNum = findViewById(R.id.tvUnAccessNum);
        tvLearnNum = findViewById(R.id.tvLearnNum);
        tvClass.setText(Constant.NOW_CLASS_NAME);
        refreshLayout = findViewById(R.id.refreshLayout);
        llNoData = findViewById(R.id.llNoData);
        getNumData();
        lv = findViewById(R.id.lv);
        data = new ArrayList<>();
        // The adapter is only created after this request starts. The callback's use of adapter
        // relies on the response being delivered after init returns.
        getData(true);
        adapter = new DormAttendanceAdapter(mContext, data);
        lv.setAdapter(adapter);
        tvRight = findViewById(R.id.tvRight);
        tvRight.setText("异常记录");
        tvRight.setVisibility(View.VISIBLE);
    }

    /**
     * 获取头部考勤数据
     */
    private void getNumData() {
        OkGo.<String>get("https://attendance.example/doorapi/dorm/log/dormListHeaderInfo/" + classId)
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (response.body() != null) {
                            try {
                                JSONObject jo = new JSONObject(response.body());
                                if (Utils.isOk(jo)) {
                                    JSONObject data = jo.optJSONObject("data");
                                    tvTotalNum.setText(data.optString("totalCount"));
                                    tvAccessedNum.setText(data.optString("entryCount"));
                                    tvLearnNum.setText(data.optString("leaveCount"));
                                    tvUnAccessNum.setText(data.optString("outCount"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                    }
                });
    }

    /**
     * Requests page pn, of Constant.PAGESIZE records, for classId. isShowDialog is true only for
     * the first load, because the gestures show their own indicator.
     */
    private void getData(boolean isShowDialog) {
        if (isShowDialog)
            progressDialog.show();
        OkGo.<String>post("https://attendance.example/doorapi/dorm/log/logList/" + pn + "/" + Constant.PAGESIZE)
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .params("classId", classId)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The dialog and gesture animation are stopped first, so they end even
                        // when the body is null or not valid JSON.
                        requestComplete();
                        if (response.body() != null) {
                            try {
                                JSONObject object = new JSONObject(response.body());
                                if (Utils.isOk(object)) {
                                    JSONObject data = object.optJSONObject("data");
                                    // Page 1 replaces the list instead of appending to it, which
                                    // is what makes pull-to-refresh reload from scratch.
                                    if (pn == 1)
                                        DormAttendanceActivity.this.data.clear();
                                    total = data.optInt("total");
                                    ArrayList<DormAttendanceBean> dormAttendance = Utils.getGson().fromJson(data.optString("records"), new TypeToken<List<DormAttendanceBean>>() {
                                    }.getType());
                                    // An empty page keeps the rows already loaded. The no-data
                                    // view appears only when the whole list is empty.
                                    if (dormAttendance != null && dormAttendance.size() != 0) {
                                        DormAttendanceActivity.this.data.addAll(dormAttendance);
                                        llNoData.setVisibility(View.GONE);
                                    } else if (DormAttendanceActivity.this.data.size() == 0) {
                                        llNoData.setVisibility(View.VISIBLE);
                                    }
                                    // The adapter is given the same list object it was built with,
                                    // then redrawn.
                                    adapter.setData(DormAttendanceActivity.this.data);
                                    adapter.notifyDataSetChanged();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        requestComplete();
                        // A failed page is asked for again by the next load-more.
                        if (pn > 1)
                            pn--;
                        Utils.OkGoError(response);
                        super.onError(response);
                    }
                });
    }

    /**
     * Ends whichever gesture started the request. The first load runs with isRefresh false, so it
     * goes through finishLoadMore.
     */
    private void requestComplete() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
        if (isRefresh) {
            refreshLayout.finishRefresh();
        } else {
            refreshLayout.finishLoadMore();
        }
    }

    private void event() {
        tvRight.setOnClickListener(this);
        findViewById(R.id.ivBack).setOnClickListener(this);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes type 2 and the tapped record's id as studentId. position indexes data
                // directly, one row per record.
                startActivityT(new Intent(mContext, AttendanceDetailsActivity.class)
                        .putExtra("type", 2)
                        .putExtra("studentId", data.get(position).getId()));
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                isRefresh = true;
                pn = 1;
                getData(false);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshlayout) {
                isRefresh = false;
                // Stops once the loaded pages cover total. For example, with a page size of 10 and
                // total 25, pn 3 gives 30 >= 25, so no fourth request is made and the footer
                // closes after one second.
                if ((pn * Constant.PAGESIZE >= total)) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshlayout.finishLoadMore();
                        }
                    }, 1000);
                } else {
                    // pn is raised before the request so the URL asks for the next page. onError
                    // lowers it again if that request fails.
                    pn++;
                    getData(false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Back closes the screen. The right-hand text opens abnormal records for this class with
        // type 2, the same type used for the details screen.
        switch (v.getId()) {
            case R.id.ivBack:
                finishT();
                break;
            case R.id.tvRight:
                startActivity(new Intent(mContext, AbnormalRecordActivity.class)
                        .putExtra("classId", classId)
                        .putExtra("type", 2));
                break;
        }
    }
}
