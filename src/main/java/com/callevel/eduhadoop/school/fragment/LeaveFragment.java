/*
 * Lists leave requests in a paged, pull-to-refresh list backed by a post request. It chooses
 * between two list endpoints by status and adds a leaveStatus filter derived from type. pn is the
 * page number: refresh resets it to 1 and replaces data, while load more raises it and appends, as
 * long as pn times Constant.PAGESIZE is below the server's total. A row tap posts an EventBus read
 * event, which this same fragment receives in changeReadFlag, and then opens the detail screen.
 * refData lets the host reload the first page.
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

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.garrevex.tonki.utils.DoubleUtils;
import com.garrevex.tonki.view.ProgressDialog;
import com.callevel.eduhadoop.base.BaseFragment;
import com.callevel.eduhadoop.constant.Constant;
import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.activity.home.LeaveDateilsActivity;
import com.callevel.eduhadoop.school.adapter.LeaveAdapter;
import com.callevel.eduhadoop.school.entity.LeaveBean;
import com.callevel.eduhadoop.school.entity.LeaveReadBean;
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

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class LeaveFragment extends BaseFragment {


    private View view;
    private ListView lv;
    private LinearLayout llNoData;
    /**
     * The adapter is handed this same list through setData after each successful response.
     */
    private ArrayList<LeaveBean> data; //列表数据
    private LeaveAdapter adapter;
    private ProgressDialog progressDialog;
    /**
     * Chooses the leaveStatus filter in getData; the value 1 sends no filter at all.
     */
    private int type;
    /**
     * A 1-based page number sent as pc. Its value when a callback runs also decides whether a
     * refresh or a load-more indicator is stopped.
     */
    private int pn = 1;
    /**
     * Row count taken from data.total in each successful response; load more stops once pn pages
     * cover it.
     */
    private int total = 0;
    private SmartRefreshLayout refreshLayout;
    /**
     * A value of 1 picks the getMyLeaveList endpoint and detail type 2; any other value picks
     * getApprovalList and detail type 1. It is also passed to LeaveAdapter.
     */
    private int status = 0;


    /**
     * 我申请的1  我审批的2
     */
    public static LeaveFragment newInstance(int type, int status) {
        LeaveFragment leaveFragment = new LeaveFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putInt("status", status);
        leaveFragment.setArguments(bundle);
        return leaveFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, type and status stay 0, so leaveStatus 0 is sent to the approval
        // endpoint.
        if (getArguments() != null) {
            type = getArguments().getInt("type");
            status = getArguments().getInt("status");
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
        data = new ArrayList<>();
        // The adapter gets status, not the data list; rows reach it later through setData.
        adapter = new LeaveAdapter(activity, status);
        lv.setAdapter(adapter);
        progressDialog = new ProgressDialog(activity);
        // Loads page 1. Registration with the bus follows and is undone in onDestroyView, so each
        // view lifetime registers once.
        getData();

        //处理已读
        EventBus.getDefault().register(this);

    }

    /**
     * Receives each LeaveReadBean posted on the default bus. It marks the row with the same id as
     * read and redraws the list.
     */
    @Subscribe
    public void changeReadFlag(LeaveReadBean bean) {
        // With no rows loaded there is nothing to mark.
        if (Utils.isListEmpty(data)) {
            return;
        }
        for (int i = 0; i < data.size(); i++) {
            if(bean.getId() == data.get(i).getId()) {
                data.get(i).setReadFlag(1);
                // Stops at the first match, so if an id appears twice, only its first row is
                // updated.
                break;
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in inits. Without it, the bus would keep delivering events
        // to this fragment after its view is gone.
        EventBus.getDefault().unregister(this);
    }

    private void getData() {
        HttpParams params = new HttpParams();
        // pc carries the page number and ps the page size; the type parameter is always sent as 1.
        params.put("pc", pn + "");
        params.put("type", 1 + "");
        params.put("ps", Constant.PAGESIZE + "");
        int leavestatus = 0;
        // For example, type 3 sends leaveStatus 2, type 4 sends 1 and type 2 sends 0. Any type
        // outside 1 to 4 keeps the initial 0 and still sends it.
        switch (type) {
            case 2: //代审批
                leavestatus = 0;
                break;
            case 3: //拒绝
                leavestatus = 2;
                break;
            case 4:
                leavestatus = 1;
                break;
        }
        if (type != 1) {
            params.put("leaveStatus", leavestatus);
        }
        progressDialog.show();
        // A status of 1 posts to getMyLeaveList; anything else posts to getApprovalList.
        OkGo.<String>post("https://edu-platform.example" + (status == 1 ? "/oaapi/app/oa/getMyLeaveList" : "/oaapi/app/oa/getApprovalList"))
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        progressDialog.dismiss();
                        // pn as it stands when the response arrives decides which indicator is
                        // stopped.
                        if (pn == 1) {
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishLoadMore();
                        }
                        if (response.body() != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body());
                                if (Utils.isOk(jsonObject)) {
                                    // Only the first page replaces existing rows; later pages are
                                    // appended.
                                    if (pn == 1) {
                                        data.clear();
                                    }
                                    JSONObject data1 = jsonObject.optJSONObject("data");
                                    // A missing data object gives total 0, which stops any further
                                    // load more.
                                    total = data1 == null ? 0 : data1.optInt("total");
                                    if (jsonObject.has("data")) {
                                        Type type = new TypeToken<ArrayList<LeaveBean>>() {
                                        }.getType();
                                        // A data key that holds no object gives an empty result.
                                        // Otherwise the records string is parsed as a list of
                                        // LeaveBean.
                                        ArrayList<LeaveBean> result = data1 == null ? new ArrayList<>() : Utils.getGson().fromJson(data1
                                                .optString("records"), type);
                                        // Gson returns null when records is missing, since
                                        // optString then gives an empty string, so nothing is
                                        // added.
                                        if (result != null) {
                                            data.addAll(result);
                                            adapter.setData(data);
                                        }
                                    }
                                }

                                // The empty-state view follows the size of data after every parsed
                                // body, whatever the isOk result.
                                if (data.size() > 0) {
                                    llNoData.setVisibility(View.GONE);
                                } else {
                                    llNoData.setVisibility(View.VISIBLE);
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
                        // Undoes the increment from load more so the same page is asked for next
                        // time; for example, a failed page 3 leaves pn at 2.
                        if (pn > 1) pn--;
                        if (data.size() > 0) {
                            llNoData.setVisibility(View.GONE);
                        } else {
                            llNoData.setVisibility(View.VISIBLE);
                        }
                    }
                });

    }


    //事件
    private void event() {

        //list条目点击
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (DoubleUtils.INSTANCE.isFastDoubleClick()) {
                    // position indexes data directly because this list has no header view. The row
                    // is opened only when isFastDoubleClick returns true.
                    LeaveBean bean = data.get(position);
                    if (bean.getReadFlag() == 0) {
                        // Only unread rows post the event. Every registered subscriber receives
                        // it, including changeReadFlag here, which sets readFlag to 1.
                        EventBus.getDefault().post(new LeaveReadBean(bean.getId()));
                    }
                    // The type extra is 2 when status is 1 and 1 otherwise; the row id and isAt
                    // true are sent along with it.
                    startActivity(new Intent(activity, LeaveDateilsActivity.class).putExtra("type", status == 1 ? 2 : 1).putExtra("id", bean.getId()).putExtra("isAt", true));
                }
                // Logs status on every tap, whether or not the row was opened.
                LogUtils.e("YSF11","我是type1:"+status);
            }
        });

        //下拉刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // Resetting to page 1 makes the success path clear data before adding the new
                // rows.
                pn = 1;
                getData();
            }
        });
        //上拉加载
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // For example, with PAGESIZE 10, pn 2 and total 25, 20 is below 25, so page 3 is
                // loaded; with total 20 nothing more is requested.
                if ((pn * Constant.PAGESIZE) < total) {
                    pn++;
                    getData();
                } else {
                    // With no pages left, the footer is still closed, after a 1000 ms delay on a
                    // Handler for the calling thread.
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
     * Lets the host reload page 1; data is cleared only once that response succeeds.
     */
    public void refData() {
        pn = 1;
        getData();
        LogUtils.e("YSF11", "我是refData" + type);
    }

}
