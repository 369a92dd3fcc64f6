/*
 * Loads records one page at a time from the server using the stored token, and shows them in a
 * list. The list is a single ArrayList that the adapter also displays. init starts the first load
 * with the progress dialog. Pull-to-refresh, load-more and any CarRecordsBean posted on EventBus
 * call getData with the dialog off. getData's callback replaces the list on page 1 and appends to
 * it on later pages. Success and error both go through requestComplete, which stops the dialog and
 * the spinner. Tapping a row opens the attendance screen with that record's status and id.
 */
package com.callevel.eduhadoop.school.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.garrevex.tonki.view.ProgressDialog;
import com.callevel.eduhadoop.base.BaseActivity;
import com.callevel.eduhadoop.constant.Constant;
import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.adapter.CarRecordsAdapter;
import com.callevel.eduhadoop.school.entity.CarRecordsBean;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paged list of car-follow records. pn is the 1-based page; total is the server's record count.
 * isRefresh records whether the last gesture was pull-to-refresh, so requestComplete knows which
 * spinner to stop.
 */
public class CarRecordsActivity extends BaseActivity implements View.OnClickListener {
    private ProgressDialog progressDialog;
    private ListView lv;
    private CarRecordsAdapter adapter;
    private ArrayList<CarRecordsBean> data;
    private int pn = 1;
    private LinearLayout llNoData;
    private SmartRefreshLayout refreshLayout;
    private int total;
    private boolean isRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_records);
        init();
        event();
        // Registered after init, so loads triggered by events happen only once the views and
        // adapter exist. onDestroy unregisters it so the bus no longer delivers to a finished
        // activity.
        EventBus.getDefault().register(this);
    }

    /**
     * Any CarRecordsBean posted on the default bus triggers a silent reload from page 1. The
     * event's contents are never read.
     */
    @Subscribe
    public void refreshData(CarRecordsBean bean) {
        pn = 1;
        getData(false);
        LogUtils.e("刷新了");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void init() {
        progressDialog = new ProgressDialog(mContext);
        setTitle("跟车记录");
        lv = findViewById(R.id.lv);
        refreshLayout = findViewById(R.id.refreshLayout);
        llNoData = findViewById(R.id.llNoData);
        data = new ArrayList<>();
        // The first load shows the dialog. Its result arrives through an asynchronous callback, so
        // the adapter created on the next lines is in place before onSuccess uses it.
        getData(true);
        // The adapter is given the same list object that onSuccess clears and fills, so
        // notifyDataSetChanged picks up those changes in place.
        adapter = new CarRecordsAdapter(mContext, data);
        lv.setAdapter(adapter);
    }

    /**
     * Fetches page pn. isDialog only controls whether the blocking progress dialog appears.
     * Callers set pn first: 1 to reload, or a higher page to append.
     */
    private void getData(boolean isDialog) {
        if (isDialog) {
            progressDialog.show();
        }
        // Page size comes from Constant.PAGESIZE, which onLoadMore counts with as well.
        OkGo.<String>get("https://api.example/schoolapi/car/record/selectRecordList/" + pn + "/" + Constant.PAGESIZE)
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Stops the dialog and spinner before parsing, so they also end when the
                        // body is null or is not valid JSON.
                        requestComplete();
                        if (response.body() != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body());
                                if (Utils.isOk(jsonObject)) {
                                    JSONObject object = jsonObject.optJSONObject("data");
                                    // Page 1 replaces the list, so a refresh or event reload does
                                    // not stack the same rows on top of the old ones.
                                    if (pn == 1) {
                                        data.clear();
                                    }
                                    // Kept for onLoadMore, which compares it with pn times the
                                    // page size to decide whether another page exists.
                                    total = object.optInt("total");
                                    ArrayList<CarRecordsBean> da = Utils.getGson().fromJson(object.optString("records"), new TypeToken<List<CarRecordsBean>>() {
                                    }.getType());
                                    if (da != null && da.size() != 0) {
                                        data.addAll(da);
                                        llNoData.setVisibility(View.GONE);
                                    } else {
                                        // An empty page shows the no-data view only when nothing
                                        // is loaded at all. An empty later page leaves the earlier
                                        // rows on screen.
                                        if (data.size() == 0) {
                                            llNoData.setVisibility(View.VISIBLE);
                                        }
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
                        // Rolls back the page that load-more advanced, so the next load-more asks
                        // for the same page again. For example, if page 3 fails, pn returns to 2
                        // and the next attempt requests 3 again. A failed page 1 stays at 1.
                        if (pn > 1) pn--;
                    }
                });
    }

    private void requestComplete() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // The initial load and EventBus reloads leave isRefresh at its last value, so the finish
        // call may target the wrong gesture; finishing an idle state has no effect.
        if (isRefresh) {
            refreshLayout.finishRefresh();
        } else {
            refreshLayout.finishLoadMore();
        }

    }

    private void event() {
        findViewById(R.id.ivBack).setOnClickListener(this);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A record with status 0 sends recordId 0 instead of its own id. Any other status
                // passes the row's real id.
                startActivityT(new Intent(mContext, SchoolBusAttendanceActivity.class)
                        .putExtra("status", data.get(i).getStatus())
                        .putExtra("recordId", data.get(i).getStatus() == 0 ? 0 : data.get(i).getId()));
            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Set before the request so that requestComplete finishes the refresh spinner
                // rather than the load-more one.
                isRefresh = true;
                pn = 1;
                getData(false);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshLayout) {
                isRefresh = false;
                // With a page size of 10 and total 25: at pn 2, 20 < 25, so page 3 is requested.
                // At pn 3, 30 is not below 25, so no request is sent.
                if (pn * Constant.PAGESIZE < total) {
                    pn = pn + 1;
                    getData(false);
                } else {
                    // No pages remain, so nothing is fetched. The load-more spinner is still ended
                    // after a one-second delay so the gesture finishes.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.finishLoadMore();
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
        }
    }
}
