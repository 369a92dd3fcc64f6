/*
 * Shows a paged news list for the school type and pid given at creation, inside a pull-to-refresh
 * layout. onCreateView builds the views, wires the listeners and fetches page 1. Pull-down resets
 * pn to 1. Pull-up raises pn while pn times Constant.PAGESIZE is below the total the server
 * reported. Every reply goes into the shared newsData list, which is cleared only for page 1.
 * requestComplete then closes the dialog and ends either the refresh or the load-more animation,
 * as chosen by isRefresh. Tapping a row opens NewsDetailsActivity with that row.
 */
package com.callevel.eduhadoop.school.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.SPUtils;
import com.garrevex.tonki.utils.DoubleUtils;
import com.garrevex.tonki.view.ProgressDialog;
import com.callevel.eduhadoop.activity.publics.NewsDetailsActivity;
import com.callevel.eduhadoop.adapter.NewsAdapter;
import com.callevel.eduhadoop.base.BaseFragment;
import com.callevel.eduhadoop.constant.Constant;
import com.callevel.eduhadoop.entity.NewsBean;
import com.callevel.eduhadoop.school.R;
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

@SuppressLint("ValidFragment")
public class NewsFragment extends BaseFragment {

    private View view;
    private SmartRefreshLayout refreshLayout;
    private LinearLayout llNoData;
    private ListView lv;
    private NewsAdapter lvAdapter;
    private ArrayList<NewsBean> lvData;
    private int type;
    /**
     * Page number sent as "pc". It starts at 1, is set back to 1 by pull-to-refresh, is raised by
     * load-more and is lowered again when that load fails.
     */
    private int pn = 1;
    /**
     * Row count from the last successful reply. It is compared with pn times Constant.PAGESIZE to
     * decide whether another page exists, and is 0 until the first reply arrives.
     */
    private int total = 0;
    private ProgressDialog progressDialog;
    /**
     * Sent unchanged as the "pid" parameter. onCreate replaces the field initialiser with the
     * argument.
     */
    private String pid = "";
    /**
     * Rows loaded so far across all pages, in page order. It is handed to NewsAdapter in inits and
     * is cleared and extended in place afterwards rather than replaced.
     */
    private ArrayList<NewsBean> newsData;
    /**
     * Chooses which animation requestComplete ends: true after a pull-down, false after a pull-up.
     * It is false until the first pull-down.
     */
    private boolean isRefresh;

    /**
     * Stores type and pid in the arguments bundle, so onCreate can read them back even when the
     * system recreates the fragment from those arguments.
     */
    public static NewsFragment newInstance(int type,String pid) {
        NewsFragment fragment = new NewsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("pid",pid);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, type stays 0 and pid keeps its field initialiser.
        if (getArguments() != null) {
            type = getArguments().getInt("type");
            pid = getArguments().getString("pid");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_news, null);
        // inits must run before event, because event attaches listeners to lv and refreshLayout,
        // which inits looks up. inits also sends the first page request.
        inits();
        event();
        return view;
    }

    private void inits() {
        refreshLayout = view.findViewById(R.id.refreshLayout);
        llNoData = view.findViewById(R.id.llNoData);
        lv = view.findViewById(R.id.lv);
        newsData = new ArrayList<>();
        lvAdapter = new NewsAdapter(activity,newsData);
        lv.setAdapter(lvAdapter);
        progressDialog = new ProgressDialog(activity);
        progressDialog.isShowing();
        getData();
    }

    /**
     * Called first in both callbacks, so the dialog and the animation end whatever the reply
     * holds. A dialog that is not showing is left alone.
     */
    private void requestComplete() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (isRefresh) {
            refreshLayout.finishRefresh();
        } else {
            refreshLayout.finishLoadMore();
        }
    }

    /**
     * Posts the page request with schoolType, pid, pn as "pc" and Constant.PAGESIZE as "ps", and
     * sends the stored token as API-User-Token. onSuccess reads pn when the reply arrives to
     * decide whether to clear the list.
     */
    private void getData() {

        HttpParams params = new HttpParams();
        params.put("schoolType",type);
        params.put("pid",pid);
        params.put("pc",pn);
        params.put("ps", Constant.PAGESIZE);
        OkGo.<String>post("https://api.campus.example/systemapi/app/sys/getSysNewsList/"+"4")
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .params("keyword","")
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {

                        requestComplete();

                        if (response.body() != null) {

                            try {

                                JSONObject object = new JSONObject(response.body());

                                if (Utils.isOk(object)) {

                                    JSONObject data = object.optJSONObject("data");

                                    // Page 1 replaces everything loaded before, which keeps a
                                    // pull-down from duplicating rows.
                                    if (pn == 1) {
                                        newsData.clear();
                                    }

                                    total = data.optInt("total");

                                    ArrayList<NewsBean> itemData = Utils.getGson().fromJson(data.optString("records"),new TypeToken<List<NewsBean>>() {}.getType());

                                    // An empty or unparsable page shows the no-data panel only
                                    // when nothing has been loaded at all. An empty later page
                                    // leaves the rows and the panel as they were.
                                    if (itemData == null || itemData.size() == 0) {
                                        if (newsData.size() == 0) {
                                            llNoData.setVisibility(View.VISIBLE);
                                        }
                                    }else{
                                        newsData.addAll(itemData);
                                        llNoData.setVisibility(View.GONE);
                                    }

                                    lvAdapter.notifyDataSetChanged();

                                }

                            } catch (JSONException e) {
                                // A body that is not JSON leaves the list and panel unchanged; the
                                // animation was already ended above.
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        requestComplete();
                        Utils.OkGoError(response);
                        super.onError(response);
                        // pn was raised before this failed load-more, so stepping it back makes
                        // the next pull-up ask for the same page. Page 1 stays at 1.
                        if (pn > 1) pn--;
                        // The panel follows the rows still held, so a failed refresh keeps showing
                        // the earlier rows.
                        if (newsData.size() == 0) {
                            llNoData.setVisibility(View.VISIBLE);
                        }else{
                            llNoData.setVisibility(View.GONE);
                        }
                    }
                });
    }

    private void event() {

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The details screen opens only when DoubleUtils.INSTANCE.isFastDoubleClick()
                // returns true. position indexes newsData directly.
                if (DoubleUtils.INSTANCE.isFastDoubleClick()) {
                    startActivity(new Intent(activity, NewsDetailsActivity.class).putExtra("bean",newsData.get(position)));
                }

            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // isRefresh is set before getData, so requestComplete ends the refresh animation
                // rather than load-more.
                isRefresh = true;
                pn = 1;
                getData();
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshlayout) {
                isRefresh = false;
                // The request asks for pages of Constant.PAGESIZE rows. For example, with total
                // 25, pages 1 to 3 load and the check 3*10 < 25 then fails.
                if (pn * Constant.PAGESIZE < total) {
                    pn++;
                    getData();
                } else {
                    // With every row already loaded, no request is sent. The load-more animation
                    // is ended after 1000 ms through a Handler bound to the calling thread's
                    // looper.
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
}
