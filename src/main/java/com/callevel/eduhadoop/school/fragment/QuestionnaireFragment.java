/*
 * Shows a paged survey list filtered by type, loading pages from the survey list endpoint into a
 * QuestionnaireAdapter inside a pull-to-refresh layout. onCreateView builds the views, wires the
 * listeners and requests page 1. Pull-down or refData restart at page 1, and pull-up advances pn
 * while pn times Constant.PAGESIZE is below the reported total. Page 1 replaces the adapter's rows
 * and sets the no-data panel; later pages are appended. Tapping a row opens the details screen for
 * type 1 or the answer screen for type 2, passing the row id.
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
import com.callevel.eduhadoop.base.BaseFragment;
import com.callevel.eduhadoop.constant.Constant;
import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.activity.mine.AnswerActivity;
import com.callevel.eduhadoop.school.activity.mine.QuestionnaireDetailsActivity;
import com.callevel.eduhadoop.school.adapter.QuestionnaireAdapter;
import com.callevel.eduhadoop.school.entity.QuestionnaireBean;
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

@SuppressLint("ValidFragment")
public class QuestionnaireFragment extends BaseFragment {

    private View view;
    private SmartRefreshLayout refreshLayout;
    private LinearLayout llNoData;
    private ListView lv;
    private QuestionnaireAdapter lvAdapter;
    /**
     * Last parsed page, kept between replies. It is assigned only when the reply carries a data
     * object.
     */
    private ArrayList<QuestionnaireBean> data;
    /**
     * Sent in the URL, given to the adapter and used to pick the screen a tap opens. It is 0 when
     * the fragment has no arguments.
     */
    private int type;
    /**
     * Page requested in the URL path. It is reset to 1 by refresh and refData, raised by load-more
     * and lowered when that load fails.
     */
    private int pn = 1;
    /**
     * Row count from the last successful reply; load-more stops once pn times Constant.PAGESIZE
     * reaches it.
     */
    private int total = 0;
    private ProgressDialog progressDialog;

    /**
     * Stores type in the arguments bundle so onCreate can read it back, including when the system
     * recreates the fragment.
     */
    public static QuestionnaireFragment newInstance(int type) {
        QuestionnaireFragment fragment = new QuestionnaireFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getInt("type");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_news, null);
        inits();
        event();
        return view;
    }

    private void inits() {
        refreshLayout = view.findViewById(R.id.refreshLayout);
        llNoData = view.findViewById(R.id.llNoData);
        lv = view.findViewById(R.id.lv);
        // The adapter also receives type, so onCreate must have read it before the view is built.
        lvAdapter = new QuestionnaireAdapter(activity,type);
        lv.setAdapter(lvAdapter);
        progressDialog = new ProgressDialog(activity);
        getData();
    }

    /**
     * Every call shows the dialog, including refresh and load-more, and both callbacks dismiss it.
     */
    private void getData() {

        progressDialog.show();

        // The page size in the URL is Constant.PAGESIZE, the same the load-more check uses; the last
        // path segment is always 0.
        OkGo.<String>get("https://api.campus.example/questionapi/question/surveyList/" + pn + "/" + Constant.PAGESIZE + "/" + type + "/0")
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .execute(new StringCallback() {

                    @Override
                    public void onSuccess(Response<String> response) {
                        progressDialog.dismiss();
                        // pn is still the page just requested, so page 1 ends the refresh
                        // animation and later pages end load-more.
                        if (pn == 1) {
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishLoadMore();
                        }

                        if (response.body() != null) {

                            try {
                                JSONObject object = new JSONObject(response.body());

                                if (Utils.isOk(object)) {

                                    // A reply without a data object counts no records.
                                    total = object.optJSONObject("data") != null ? object.optJSONObject("data").optInt("total") : 0;

                                    // records is parsed with Gson. A missing records entry gives
                                    // an empty string, which Gson turns into null, so page 1 then
                                    // shows the no-data panel and a later page adds nothing.
                                    if (object.optJSONObject("data") != null)
                                        data = Utils.getGson().fromJson(object.optJSONObject("data").optString("records"), new TypeToken<ArrayList<QuestionnaireBean>>() {
                                        }.getType());

                                    // Page 1 replaces all rows and decides the panel from this
                                    // page alone. A later page is appended and leaves the panel as
                                    // it is.
                                    if (pn == 1) {
                                        if (data != null) {
                                            lvAdapter.setData(data);
                                            if (data.size() > 0) {
                                                llNoData.setVisibility(View.GONE);
                                            } else {
                                                llNoData.setVisibility(View.VISIBLE);
                                            }
                                        } else {
                                            llNoData.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        if (data != null)
                                            lvAdapter.addData(data);
                                    }
                                }
                            } catch (JSONException e) {
                                // A body that is not JSON leaves the rows untouched; the dialog
                                // and animation were already ended above.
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
                        // a failed load-more asks for the same page next time
                        if (pn > 1) pn--;
                    }
                });
    }

    private void event() {

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A screen opens only when DoubleUtils.INSTANCE.isFastDoubleClick() returns true.
                // position indexes the adapter's own list.
                if (DoubleUtils.INSTANCE.isFastDoubleClick()) {

                    // Type 1 opens QuestionnaireDetailsActivity and type 2 opens AnswerActivity;
                    // any other type ignores the tap.
                    if (type == 1) {
                        startActivity(new Intent(activity, QuestionnaireDetailsActivity.class).putExtra("id",lvAdapter.getData().get(position).getId()));
                    }else if(type == 2){
                        startActivity(new Intent(activity, AnswerActivity.class).putExtra("id",lvAdapter.getData().get(position).getId()));
                    }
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
                // No further page exists once pn times Constant.PAGESIZE reaches total. For
                // example, with a page size of 10 and a total of 10, page 1 gives 10 < 10 false,
                // so nothing more is requested.
                if (pn * Constant.PAGESIZE < total) {
                    // Raised before getData so the request asks for the next page; onError lowers
                    // it again on failure.
                    pn++;
                    getData();
                } else {
                    // No request is sent; the load-more animation is ended after 1000 ms through a
                    // Handler on the calling thread's looper.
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

    /**
     * Public reload from page 1 for a host that needs fresh rows. The reply replaces everything
     * through setData.
     */
    public void refData() {
        pn = 1;
        getData();
    }
}
