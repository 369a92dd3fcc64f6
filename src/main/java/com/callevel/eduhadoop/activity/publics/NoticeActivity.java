/*
 * Lists system notices of every type page by page, with pull-to-refresh and load-more. A row tap
 * opens NoticeDetailActivity and the right-hand icon opens NoticeSearchActivity. onCreate runs
 * inits, then event, then the first getData. getData posts an empty keyword, NOTICE_TYPE_ALL and
 * the page fields; the reply's records replace the shared data list on page 1 and are appended on
 * later pages. pn and total decide both whether load-more asks for another page and which
 * indicator requestComplete closes.
 */
package com.callevel.eduhadoop.activity.publics;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.blankj.utilcode.util.SPUtils;
import com.garrevex.tonki.utils.DoubleUtils;
import com.garrevex.tonki.view.ProgressDialog;
import com.callevel.eduhadoop.R;
import com.callevel.eduhadoop.adapter.NoticeAdapter;
import com.callevel.eduhadoop.base.BaseActivity;
import com.callevel.eduhadoop.constant.Constant;
import com.callevel.eduhadoop.entity.NoticeBean;
import com.callevel.eduhadoop.utils.Utils;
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
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All system notices, paged (the home screen shows the latest three). A row opens
 * NoticeDetailActivity; the search icon opens NoticeSearchActivity over the same notices.
 * Extra: type (int, the app type, passed on to the search).
 */
public class NoticeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * noticeType 0 asks for notices of every type, as the home screen's list does.
     */
    private static final int NOTICE_TYPE_ALL = 0;

    /**
     * Read from the "type" extra with a default of 4, and used only as the extra passed on to the
     * search screen.
     */
    private int type;
    private SmartRefreshLayout refreshLayout;
    private ListView lv;
    private LinearLayout llNoData;
    private NoticeAdapter adapter;
    private ArrayList<NoticeBean> data;
    private ProgressDialog progressDialog;
    /**
     * One-based page number sent as "pc"; page 1 also clears the list when its reply arrives.
     */
    private int pn = 1;
    /**
     * Total count from the last accepted reply; it stays 0 until a reply arrives, so load-more
     * before then fetches nothing.
     */
    private int total = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        type = getIntent().getIntExtra("type", 4);
        inits();
        event();
        getData();
    }

    private void inits() {
        setTitle("通知公告");
        // Called before event(), which attaches a listener to ivRight.
        initIvShare();
        refreshLayout = findViewById(R.id.refreshLayout);
        lv = findViewById(R.id.lv);
        llNoData = findViewById(R.id.llNoData);
        data = new ArrayList<>();
        adapter = new NoticeAdapter(this, data);
        lv.setAdapter(adapter);
        progressDialog = new ProgressDialog(this);
    }

    private void event() {
        findViewById(R.id.ivBack).setOnClickListener(this);
        ivRight.setOnClickListener(this);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (DoubleUtils.INSTANCE.isFastDoubleClick()) {
                    // Opens only when DoubleUtils.isFastDoubleClick returns true; the tapped
                    // NoticeBean is passed as "bean".
                    startActivityT(new Intent(mContext, NoticeDetailActivity.class).putExtra("bean", data.get(position)));
                }
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                pn = 1;
                getData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshlayout) {
                // Example: with a page size of 10 and total 23, load-more fetches pages 2 and 3.
                // At pn 3 the check 30 < 23 fails, so the footer is just closed after one second.
                if (pn * Constant.PAGESIZE < total) {
                    pn++;
                    getData();
                } else {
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
    public void onClick(View v) {
        if (DoubleUtils.INSTANCE.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.ivBack:
                    finishT();
                    break;
                case R.id.ivRight:
                    // The search screen gets the app type, and NOTICE_TYPE_ALL under the
                    // "schoolType" extra.
                    startActivityT(new Intent(mContext, NoticeSearchActivity.class)
                            .putExtra("type", type).putExtra("schoolType", NOTICE_TYPE_ALL));
                    break;
            }
        }
    }

    private void requestComplete() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // pn tells the two cases apart: page 1 came from the first load or a pull-to-refresh, and
        // any other page from load-more.
        if (pn == 1) {
            refreshLayout.finishRefresh();
        } else {
            refreshLayout.finishLoadMore();
        }
    }

    private void getData() {
        if (pn == 1) {
            // Only first-page loads show the dialog; load-more relies on the list footer instead.
            progressDialog.show();
        }
        HttpParams params = new HttpParams();
        // An empty keyword lists every notice; a keyword is sent only from the search screen.
        params.put("keyword", "");
        params.put("noticeType", NOTICE_TYPE_ALL);
        params.put("pc", pn);
        params.put("ps", Constant.PAGESIZE);
        OkGo.<String>post("https://campus-api.example/systemapi/sys/notice/getSysNoticeList")
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        requestComplete();
                        // requestComplete has already run, so an empty body still closes the
                        // indicators and leaves the list untouched.
                        if (response.body() == null) return;
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            if (Utils.isOk(jsonObject)) {
                                JSONObject object = jsonObject.optJSONObject("data");
                                if (pn == 1) {
                                    data.clear();
                                }
                                total = object.optInt("total");
                                ArrayList<NoticeBean> beans = Utils.getGson().fromJson(object.optString("records"),
                                        new TypeToken<List<NoticeBean>>() {
                                        }.getType());
                                if (beans != null) {
                                    data.addAll(beans);
                                }
                                adapter.notifyDataSetChanged();
                            }
                            // Runs even when Utils.isOk rejects the reply, so a first load
                            // rejected this way shows the no-data view.
                            llNoData.setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        requestComplete();
                        Utils.OkGoError(response);
                        super.onError(response);
                        // Earlier pages stay listed after a failed request; the no-data view
                        // appears only when nothing is loaded.
                        llNoData.setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
    }
}
