/*
 * Shows bus attendance for one ride record: a header with capacity, riders aboard, riders off and
 * plate number, plus a paged list of riders. A recordId of 0 (the default) selects real-time mode,
 * which adds the confirm button and a 30-second reload timer. getData fires two independent
 * requests: the header one stores flag and cId for the confirm button, and the list one drives
 * paging through pn and total. Only the list response calls requestComplete, which closes the
 * dialog and the refresh or load-more indicator.
 */
package com.callevel.eduhadoop.school.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.garrevex.tonki.view.ProgressDialog;
import com.callevel.eduhadoop.base.BaseActivity;
import com.callevel.eduhadoop.constant.Constant;
import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.activity.publics.OkActivity;
import com.callevel.eduhadoop.school.adapter.SchoolBusAttendanceAdapter;
import com.callevel.eduhadoop.school.entity.CarRecordsBean;
import com.callevel.eduhadoop.school.entity.SchoolBusAttendanceBean;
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
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：校车考勤
 */

public class SchoolBusAttendanceActivity extends BaseActivity implements View.OnClickListener {

    private ListView lv;
    //记录id
    private int recordId;
    //记录标识
    private int status;
    //当前页
    private int pn = 1;
    //是否刷新，否则为加载更多
    private boolean isRefresh;
    //总数目
    private int total;
    //校车id
    private int cId;
    //车辆信息：最大人数、当前乘车人数、车牌号、下车人数
    private TextView tvMax, tvCurrt, tvCarNum, tvGetOff;
    /**
     * The one list the adapter is built with. Each page is appended to it, and it is cleared when
     * page 1 arrives.
     */
    private ArrayList<SchoolBusAttendanceBean> data;
    private SchoolBusAttendanceAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    /**
     * Created only in real-time mode and cancelled in onDestroy, so it stays null for past
     * records.
     */
    private Timer timer;
    private LinearLayout llNoData;
    private Button btSub;
    /**
     * Header state for the confirm button: 0 means boarding is not yet confirmed and 1 means
     * alighting is next. The POST sends flag + 1.
     */
    private int flag;
    /**
     * Shown for the first load and for each confirm POST. Reloads from the timer, pull-to-refresh
     * and load-more show no dialog.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_bus_attendance);
        // A missing extra gives 0, which selects real-time mode and makes both request URLs end in
        // /0.
        recordId = getIntent().getIntExtra("recordId", 0);
        // Only chooses the title here. The button and timer depend on recordId instead.
        status = getIntent().getIntExtra("status", 0);
        init();
        // Must run after init, because it attaches listeners to btSub and refreshLayout, which
        // init looks up.
        event();
        initTimer();
    }

    private void initTimer() {
        //不是实时考勤
        if (recordId != 0) {
            return;
        }
        final TimerTask task = new TimerTask() {

            @Override
            public void run() {
                // Each timer tick drops back to the first page, so any pages already loaded by
                // load-more are replaced by page 1. The tick runs on the UI thread, where the
                // paging state is read and changed.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pn = 1;
                        getData(false);
                    }
                });

            }
        };
        timer = new Timer();
        // The first tick comes 30000 ms after creation and then repeats every 30000 ms until
        // onDestroy cancels it.
        timer.schedule(task, 1000 * 30, 1000 * 30);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            // Stops further ticks, so no more reloads are posted after the screen is destroyed.
            timer.cancel();
            timer = null;
        }
    }

    private void init() {
        //0是实时考勤
        setTitle(status == 0 ? "校车实时考勤" : "校车考勤");
        progressDialog = new ProgressDialog(mContext);
        lv = findViewById(R.id.lv);
        tvMax = findViewById(R.id.tvMax);
        tvCurrt = findViewById(R.id.tvCurrt);
        tvCarNum = findViewById(R.id.tvCarNum);
        tvGetOff = findViewById(R.id.tvGetOff);
        data = new ArrayList<>();
        refreshLayout = findViewById(R.id.refreshLayout);
        llNoData = findViewById(R.id.llNoData);
        btSub = findViewById(R.id.btSub);
        //只有实时考勤显示确认按钮
        btSub.setVisibility(recordId == 0 ? View.VISIBLE : View.GONE);
        // getData runs before the adapter exists. The list callback that uses adapter only runs
        // once the response arrives, and onCreate has assigned adapter by then.
        getData(true);
        adapter = new SchoolBusAttendanceAdapter(mContext, data);
        lv.setAdapter(adapter);
    }

    /**
     * The two requests are sent together and may answer in either order. Both carry the stored
     * token as the API-User-Token header.
     */
    private void getData(boolean isShow) {
        if (isShow) {
            progressDialog.show();
        }
        //请求车辆信息
        OkGo.<String>get("https://api.school.example/schoolapi/car/record/carRecordHeaderInfo/" + recordId)
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (response.body() != null) {
                            try {
                                JSONObject json = new JSONObject(response.body());
                                if (Utils.isOk(json)) {
                                    // The aboard count goes into tvCurrt before setSub runs,
                                    // because setSub reads that text to decide whether alighting
                                    // can be confirmed. cId is kept for the confirm POST.
                                    JSONObject dataJson = json.optJSONObject("data");
                                    //最大上车人数
                                    tvMax.setText(dataJson.optString("limitNum"));
                                    //当前上车人数
                                    tvCurrt.setText(dataJson.optString("aboardNum"));

                                    //下车人数
                                    tvGetOff.setText(dataJson.optString("debusNum"));
                                    //车牌号
                                    tvCarNum.setText(dataJson.optString("carNum"));
                                    //标记上下车的标记
                                    flag = dataJson.optInt("flag");
                                    //设置确认按钮的状态
                                    setSub();
                                    //班车乘坐记录表ID
                                    cId = dataJson.optInt("id");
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


        //请求班车乘坐学生列表
        OkGo.<String>get("https://api.school.example/schoolapi/car/record/realtimeRecordList/" + pn + "/" + Constant.PAGESIZE + "/" + recordId)
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Called before any parsing, so the dialog and the indicator end even when
                        // the body is null or the JSON fails to parse.
                        requestComplete();
                        if (response.body() != null) {
                            try {
                                JSONObject json = new JSONObject(response.body());
                                if (Utils.isOk(json)) {
                                    JSONObject dataJson = json.optJSONObject("data");
                                    // Page 1 replaces the list rather than extending it, which is
                                    // why refresh and timer reloads reset pn to 1 first.
                                    if (pn == 1)
                                        data.clear();
                                    // Kept for the load-more check, which compares it with the
                                    // number of rows already requested.
                                    total = dataJson.optInt("total");
                                    ArrayList<SchoolBusAttendanceBean> list = Utils.getGson().fromJson(dataJson.optString("records"), new TypeToken<List<SchoolBusAttendanceBean>>() {
                                    }.getType());
                                    // An empty page shows the no-data view only when nothing is
                                    // loaded. For example, an empty page 1 after the clear shows
                                    // it, while an empty page 3 keeps the rows from pages 1 and 2.
                                    if (list == null || list.size() == 0) {
                                        if (data.size() == 0)
                                            llNoData.setVisibility(View.VISIBLE);
                                    } else {
                                        data.addAll(list);
                                        llNoData.setVisibility(View.GONE);
                                    }
                                    adapter.setData(data);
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
                        Utils.OkGoError(response);
                        super.onError(response);
                        // Undoes the increment from load-more. If page 3 fails, pn goes back to 2,
                        // so the next load-more asks for page 3 again. On page 1, pn stays at 1.
                        if (pn > 1) pn--;
                    }
                });

    }

    //请求完毕
    private void requestComplete() {
        // Called from the list callback on both success and error.
        if (progressDialog.isShowing())
            progressDialog.dismiss();
        // isRefresh starts out false, so the first load and timer reloads finish load-more, not
        // refresh. Pull-to-refresh sets it to true until a load-more resets it.
        if (isRefresh) {
            refreshLayout.finishRefresh();
        } else {
            refreshLayout.finishLoadMore();
        }
    }

    private void event() {
        findViewById(R.id.ivBack).setOnClickListener(this);
        btSub.setOnClickListener(this);
        //刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Makes requestComplete finish the refresh indicator for this load.
                isRefresh = true;
                pn = 1;
                getData(false);
            }
        });
        //加载更多
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshlayout) {
                // Makes requestComplete finish the load-more indicator instead of the refresh one.
                isRefresh = false;
                // More pages exist while pn pages of PAGESIZE rows fall short of total. With a
                // page size of 10 and a total of 25, pn 1 gives 10 < 25 and pn 2 gives 20 < 25, so
                // pages 2 and 3 load. At pn 3, 30 is not below 25, so loading stops.
                if (pn * Constant.PAGESIZE < total) {
                    ++pn;
                    getData(false);
                } else {
                    // With nothing left to fetch, no request is made. The indicator is just closed
                    // after 1000 ms on the main thread.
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

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                finishT();
                break;
            //添加车辆上下车的记录
            case R.id.btSub:
                progressDialog.show();
                // Uses cId and flag from the latest header response. Before that response arrives,
                // both are still 0. flag 0 sends 1 to confirm boarding, and flag 1 sends 2 to
                // confirm alighting.
                OkGo.<String>post("https://api.school.example/schoolapi/car/record/updateCarRecord")
                        .params("id", cId)
                        .params("flag", flag + 1)
                        .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                progressDialog.dismiss();
                                if (response.body() != null) {
                                    try {
                                        JSONObject json = new JSONObject(response.body());
                                        if (Utils.isOk(json)) {
                                            //确认了上车
                                            if (flag == 0) {
                                                // setSub then offers alighting only if tvCurrt reads
                                                // "0". Otherwise it hides the button until a later
                                                // header reload shows a zero count.
                                                flag = 1;
                                                setSub();
                                            }

                                            //确认下车了
                                            else if (flag == 1) {
                                                flag = 2;
                                                // Posts an empty CarRecordsBean on the default
                                                // EventBus for any subscribers. Then it opens
                                                // OkActivity with type 15 and closes this screen.
                                                EventBus.getDefault().post(new CarRecordsBean());
                                                startActivityT(new Intent(mContext, OkActivity.class).putExtra("type", 15));
                                                finishT();
                                            }

                                        }
                                    } catch (JSONException e) {
                                        // A success with any other flag value leaves the local
                                        // state unchanged.
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onError(Response<String> response) {
                                super.onError(response);
                                // Dismissed after the base handler runs, so the dialog closes on
                                // failure as well.
                                progressDialog.dismiss();
                                Utils.OkGoError(response);

                            }
                        });
                break;
        }
    }

    //设置确认按钮的状态
    private void setSub() {
        //非实时考勤
        if (recordId != 0) {
            // Past records keep the button hidden, as set in init.
            return;
        }
        //没有确认状态
        if (flag == 0) {
            btSub.setVisibility(View.VISIBLE);
            btSub.setText("确认全部上车");
        } else {
            //已确认状态，准备下车
            if (tvCurrt.getText().toString().equals("0")) {
                btSub.setVisibility(View.VISIBLE);
                btSub.setText("确认全部下车");
            } else {
                // Hidden while riders are still aboard after boarding was confirmed.
                btSub.setVisibility(View.GONE);
            }
        }
    }
}
