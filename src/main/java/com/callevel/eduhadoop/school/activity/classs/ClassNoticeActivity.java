/*
 * Shows the news list for the class in Constant.NOW_CLASS_ID, ten items per page, with
 * pull-to-refresh, load-more and a button that opens the publish screen for that class. getData
 * fetches page pn, either replaces or extends data, and passes it to the adapter after each page.
 * An EventBus subscription, registered in onCreate and removed in onDestroy, reloads from page 1
 * when an event with id 12 arrives. Tapping an item opens the details screen for that NewsBean.
 */
package com.callevel.eduhadoop.school.activity.classs;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.blankj.utilcode.util.SPUtils;
import com.garrevex.tonki.view.ProgressDialog;
import com.callevel.eduhadoop.activity.publics.NewsDetailsActivity;
import com.callevel.eduhadoop.adapter.NewsAdapter;
import com.callevel.eduhadoop.base.BaseActivity;
import com.callevel.eduhadoop.constant.Constant;
import com.callevel.eduhadoop.entity.NewsBean;
import com.callevel.eduhadoop.entity.OkEvent;
import com.callevel.eduhadoop.school.R;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassNoticeActivity extends BaseActivity implements
        View.OnClickListener {
    private View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_notice);
        // Pairs with the unregister in onDestroy; without this registration refData would never be
        // called.
        EventBus.getDefault().register(this);
        init();
        event();
    }

    private NewsAdapter adapter;
    private ArrayList<NewsBean> data;
    /**
     * 1-based page number in the request path; reset to 1 by refresh and by the reload event.
     */
    private int pn = 1;
    /**
     * Record count from the last response, compared with pn * 10 to decide whether there is
     * another page.
     */
    private int total = 0;
    private LinearLayout llNoData;
    private ListView lv;
    private SmartRefreshLayout refreshLayout;
    private ProgressDialog progressDialog;


    private void init() {
        setTitle("班级通知");
        setSave("发布");
        lv = findViewById(R.id.lv);
        refreshLayout = findViewById(R.id.refreshLayout);
        llNoData = findViewById(R.id.llNoData);
        data = new ArrayList<>();
        adapter = new NewsAdapter(this);
        lv.setAdapter(adapter);
        progressDialog = new ProgressDialog(this);
        // Loads page 1 straight away.
        getData();

    }

    private void getData() {
        // The dialog shows for every load, including refresh and load-more.
        progressDialog.show();
        // Class id, page number and the fixed page size 10 all go in the path; this size must
        // match the 10 used in the load-more check.
        OkGo.<String>post("https://edu.example/systemapi"
                + "/news" + "/getClassNewsList/" + Constant.NOW_CLASS_ID + "/" + pn + "/10")
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                progressDialog.dismiss();
                // pn tells which indicator is open: page 1 comes from the first load, a refresh or
                // the reload event, and higher pages come from load-more.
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
                            JSONObject optObject = object.optJSONObject("data");
                            total = optObject.optInt("total");
                            // Page 1 replaces the list; later pages append to it.
                            if (pn == 1) {
                                if (data == null) {
                                    data = new ArrayList<>();
                                } else {
                                    data.clear();
                                }
                            }
                            ArrayList<NewsBean> beanArrayList;
                            if (object.has("data")) {
                                beanArrayList = Utils.getGson().fromJson(
                                        optObject.optString
                                                ("records"), new
                                                TypeToken<ArrayList<NewsBean>>() {
                                                }.getType());
                                if (beanArrayList != null) {

                                    data.addAll(beanArrayList);
                                    adapter.setData(data);

                                    // The no-data view follows the whole list, so an empty later
                                    // page keeps earlier items shown.
                                    if (data.size() > 0) {
                                        llNoData.setVisibility(View.GONE);
                                    } else {
                                        llNoData.setVisibility(View.VISIBLE);
                                    }
                                } else if (data != null && data.size() > 0) {
                                    llNoData.setVisibility(View.GONE);
                                } else {
                                    llNoData.setVisibility(View.VISIBLE);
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
                progressDialog.dismiss();
                if (data!=null&&data.size()>0){
                    llNoData.setVisibility(View.GONE);
                }else{
                    llNoData.setVisibility(View.VISIBLE);
                }
                if (pn == 1) {
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishLoadMore();
                }
                // The failed page is asked for again by the next load-more.
                if (pn > 1) pn--;
            }
        });
    }

    private void event() {
        findViewById(R.id.ivBack).setOnClickListener(this);
        findViewById(R.id.tvRight).setOnClickListener(this);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes data, the same list handed to the adapter; the details screen
                // gets type 1 and the NewsBean as "bean".
                startActivity(new Intent(mContext, NewsDetailsActivity.class).putExtra("type", 1)
                        .putExtra("bean", data.get(position)));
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
                // Example with total 12: page 1 gives 10 < 12, so page 2 loads; then 20 < 12 fails
                // and the footer is only closed after 1000 ms.
                if (pn * 10 < total) {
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

    //刷新列表
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refData(OkEvent okEvent) {
        // Only event id 12 reloads the list; other OkEvent ids are ignored here.
        if (okEvent.getEvent_id() == 12) {
            pn = 1;
            getData();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finishT();
                break;
            case R.id.tvRight:
                // 发布通知
                startActivityT(new Intent(mContext, PublishClassNoticeActivity.class).putExtra("classId", Constant.NOW_CLASS_ID));

                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
