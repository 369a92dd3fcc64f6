/*
 * Shows a paged list of records fetched from the server, ten per page, and opens a detail screen
 * when a row is tapped. The page counter pn and the server-reported total are shared by the fetch
 * callback and the refresh listeners. Pull-to-refresh resets pn to 1, and that page replaces the
 * list. Load-more increments pn only while rows remain, and those pages are appended. A failed
 * load-more request steps pn back so that the same page is requested again.
 */
package com.callevel.eduhadoop.school.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.blankj.utilcode.util.SPUtils;
import com.garrevex.tonki.view.ProgressDialog;
import com.callevel.eduhadoop.base.BaseActivity;
import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.adapter.SecurityAdapter;
import com.callevel.eduhadoop.school.entity.SecurityBean;
import com.callevel.eduhadoop.school.entity.SecurityInfoBean;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保安档案
 */
public class SecurityArchivesActivity extends BaseActivity {

    private ListView lv;
    private LinearLayout llNoData;
    private SmartRefreshLayout refreshLayout;

    /**
     * Current 1-based page. It is set before each getData call and read again in the callbacks to
     * choose between replacing and appending, and between ending the refresh or the load-more
     * animation.
     */
    private int pn = 1;
    /**
     * Record count from the last successful page response. It stays 0 until one arrives, so a
     * load-more before then just ends the footer animation.
     */
    private int total = 0;

    private ProgressDialog progressDialog;

    private SecurityAdapter adapter;
    /**
     * Holds only the most recently parsed page; the adapter keeps the accumulated rows.
     */
    private ArrayList<SecurityBean> data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_archives);

        init();

        event();
    }

    private void init() {
        setTitle("保安档案");

        lv = findViewById(R.id.lv);
        llNoData = findViewById(R.id.llNoData);
        refreshLayout = findViewById(R.id.refreshLayout);

        progressDialog = new ProgressDialog(this);

        adapter = new SecurityAdapter(mContext);
        lv.setAdapter(adapter);
        getData();
    }

    private void getData() {
        progressDialog.show();

        // The path carries the page number, a fixed page size of 10 and a constant 0. The token
        // stored under "token" is sent as a header.
        OkGo.<String>get("https://school-portal.example/userapi/user/appDoorkeeperList/" + pn + "/" + 10 + "/" + 0)
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        progressDialog.dismiss();
                        // Page 1 comes from init or from pull-to-refresh, so that request ends the
                        // refresh animation; any later page ends load-more.
                        if (pn == 1) {
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishLoadMore();
                        }
                        if (response.body() != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body());
                                if (Utils.isOk(jsonObject)) {
                                    // A success without a "data" object is taken as an empty answer.
                                    total = jsonObject.optJSONObject("data") == null ? 0 : jsonObject.optJSONObject("data").optInt("total");
                                    // Reset so that a response without a "data" object cannot
                                    // reuse the previous page's list.
                                    data = null;
                                    if (jsonObject.optJSONObject("data") != null) {
                                        data = Utils.getGson().fromJson(jsonObject.optJSONObject("data").optString("records"), new TypeToken<ArrayList<SecurityBean>>() {
                                        }.getType());
                                    }
                                    // The first page replaces the adapter contents and toggles the
                                    // empty view. Later pages only append and leave the empty view
                                    // as it is.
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
                        progressDialog.dismiss();
                        if (pn == 1) {
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishLoadMore();
                        }
                        // Undoes the increment made by load-more, so the next attempt asks for the
                        // same page. At page 1 there is nothing to undo, so pn never drops below
                        // 1.
                        if (pn > 1) pn--;
                    }
                });
    }

    private void event() {
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishT();
            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position indexes the adapter's list directly. The record's uid travels as
                // "id", and with no "type" extra the detail screen defaults to 0 and fetches that
                // record itself.
                startActivityT(new Intent(mContext, SecurityDetailActivity.class).putExtra("id", adapter.getData().get(i).getUid()));
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Going back to page 1 makes the success callback replace the list instead of
                // appending to it.
                pn = 1;
                getData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshLayout) {
                // page size is 10
                if (pn * 10 < total) {
                    pn++;
                    getData();
                } else {
                    // No request is made, so nothing else would end the load-more state. It is
                    // ended here after 1000 ms, which keeps the footer in its loading state until
                    // then.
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

    /**
     * Fetches one record by id and, on success, opens the detail screen with the parsed bean as
     * the "securityInfo" extra.
     */
    private void getSecurityInfo(String id) {
        progressDialog.show();
        OkGo.<String>get("https://school-portal.example/userapi/user/appDoorkeeperDetail/" + id)
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        progressDialog.dismiss();
                        if (response.body() != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body());
                                if (Utils.isOk(jsonObject)) {
                                    // Gson returns null for the empty string that optString gives
                                    // when "data" is absent, and the null check covers that case.
                                    SecurityInfoBean securityInfoBean = Utils.getGson().fromJson(jsonObject.optString("data"), SecurityInfoBean.class);
                                    if (securityInfoBean != null) {
                                        startActivityT(new Intent(mContext, SecurityDetailActivity.class).putExtra("securityInfo", securityInfoBean));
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
}
