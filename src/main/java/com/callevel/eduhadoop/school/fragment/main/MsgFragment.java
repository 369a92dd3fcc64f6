/*
 * Shows the user's message categories in a pull-to-refresh list. onCreateView binds the views and
 * registers with EventBus, then event() wires the refresh, load-more and item-click listeners and
 * starts an automatic refresh, which resets pn to 1 and calls getData. getData fetches the
 * category summary with the stored token, posts the summed count as a MsgCountBean, drops types
 * "20" and "21" from the shown list and toggles the empty-state view. A MsgBean posted on
 * EventBus, as MyReceiver does when a notification arrives, makes the fragment fetch again.
 */
package com.callevel.eduhadoop.school.fragment.main;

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
import com.callevel.eduhadoop.entity.MsgCountBean;
import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.activity.message.MessageActivity;
import com.callevel.eduhadoop.school.adapter.MsgAdapter;
import com.callevel.eduhadoop.school.entity.MsgBean;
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

public class MsgFragment extends BaseFragment {
    private ListView lv;
    private LinearLayout llNoData;
    private SmartRefreshLayout refreshLayout;
    /**
     * Page number shared by the listeners and getData: 1 means the response replaces the adapter's
     * list and ends the refresh animation, while higher values append and end the load-more
     * animation.
     */
    private int pn = 1;
    private MsgAdapter adapter;
    /**
     * Item count that onLoadMore compares with pn times Constant.PAGESIZE to decide whether
     * another page exists.
     */
    private int total = 0;
    /**
     * Last parsed category list; getData overwrites it only when the response carries a data key.
     */
    private ArrayList<MsgBean> data;

    private ProgressDialog progressDialog;

    /**
     * Creates the fragment with an empty arguments Bundle.
     */
    public static MsgFragment newInstance() {
        Bundle bundle = new Bundle();
        MsgFragment fragment = new MsgFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.msgfragment, container, false);
        initView(view);
        event();
        return view;
    }

    private void initView(View view) {
        lv = view.findViewById(R.id.lv);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        llNoData = view.findViewById(R.id.llNoData);
        progressDialog = new ProgressDialog(activity);
        adapter = new MsgAdapter(activity);
        lv.setAdapter(adapter);
        // Registration happens once per created view and is undone in onDestroyView; EventBus
        // rejects a second registration of the same subscriber, so the two calls must stay paired
        // when the view is rebuilt.
        EventBus.getDefault().register(this);
    }

    /**
     * Runs on the main thread because getData's results touch views; it fetches with whatever pn
     * currently holds.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void noticeMsg(MsgBean msgBean) {
        // 获取新的消息
        getData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    private void getData() {
        // Sends the token saved in SPUtils under "token" as the API-User-Token header; no page
        // number goes with the request.
        OkGo.<String>get("https://api.example/systemapi/message/msgIndexInfo/0").headers("API-User-Token", SPUtils.getInstance().getString("token")).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // The spinner matching the request kind is stopped before parsing, so it ends even
                // when the body is null or fails to parse.
                if (pn == 1) {
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishLoadMore();
                }
                if (response.body() != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body());
                        if (Utils.isOk(jsonObject)) {
                            if (jsonObject.has("data")) {
                                data = Utils.getGson().fromJson(jsonObject.optString("data"), new TypeToken<ArrayList<MsgBean>>() {
                                }.getType());
                            }
                            if (pn == 1) {
                                if (data != null) {
                                    // Counts are summed over every category, including the ones
                                    // removed below; e.g. counts 2 and 3 with the 3 under type
                                    // "20" post 5 while only one row is shown.
                                    int total = 0;
                                    for (int i = 0; i < data.size(); i++) {
                                        total += data.get(i).getCount();
                                    }
                                    // The second MsgCountBean argument is 1 when the stored roleId
                                    // is 13 and 2 for any other role.
                                    EventBus.getDefault().post(new MsgCountBean(total, SPUtils.getInstance().getInt("roleId") == 13 ? 1 : 2));
                                    for (int i = 0; i < data.size(); i++) {
                                        // Decrementing i after a removal re-checks the element
                                        // that shifted into slot i; without it, matching entries
                                        // at 0 and 1 would leave the second in the list.
                                        if (data.get(i).getType().equals("20") || data.get(i).getType().equals("21")) {
                                            data.remove(i);
                                            i--;
                                        }
                                    }
                                    adapter.setData(data);
                                    // The empty-state view shows when nothing remains after
                                    // filtering or when no list was parsed.
                                    if (data.size() > 0) {
                                        llNoData.setVisibility(View.GONE);
                                    } else {
                                        llNoData.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    llNoData.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // Later pages only append and leave the empty-state view as it
                                // was.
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
                // The error path stops the same spinner as the success path, otherwise the header
                // or footer would keep spinning.
                if (pn == 1) {
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishLoadMore();
                }
            }
        });
    }

    private void event() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Resets paging so the next response replaces the list rather than appending to
                // it.
                pn = 1;
                getData();
            }
        });
        // Fires the refresh listener, giving the first load without user action.
        refreshLayout.autoRefresh();
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Example: with PAGESIZE 10 and total 25, pages 2 and 3 are fetched, then 3 * 10 =
                // 30 is not below 25 and loading stops.
                if (pn * Constant.PAGESIZE < total) {
                    pn++;
                    getData();
                } else {
                    // With no further page the footer is closed after one second instead of at
                    // once.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshlayout.finishLoadMore();
                        }
                    }, 1000);
                }
            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Opening is gated by DoubleUtils.isFastDoubleClick; the clicked row's type and a
                // studentId of "0" go to MessageActivity.
                if (DoubleUtils.INSTANCE.isFastDoubleClick()) {
                    startActivity(new Intent(activity, MessageActivity.class).putExtra("type", adapter.getData().get(i).getType()).putExtra("studentId", "0"));
                }
            }
        });
    }
}
