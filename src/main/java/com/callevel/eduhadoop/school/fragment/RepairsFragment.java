/*
 * Shows a paged list of repair records for one category, loaded 10 per page from the repair-list
 * endpoint with the stored user token. Pull-to-refresh and refData reset to page 1, and load-more
 * moves to the next page while the server's total says more exist. The page counter pn is shared
 * by getData's callbacks and the listeners: the callbacks read it to decide whether to end a
 * refresh or a load-more, and whether to replace lvData or append to it. Tapping a row marks it
 * read locally and opens the details screen with the record id and the same type.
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
import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.activity.home.RepairsDetailsActivity;
import com.callevel.eduhadoop.school.adapter.RepairsAdapter;
import com.callevel.eduhadoop.school.entity.RepairsBean;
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
public class RepairsFragment extends BaseFragment {

    private View view;
    private ListView lv;
    private LinearLayout llNoData;
    private RepairsAdapter lvAdapter;
    private SmartRefreshLayout refreshLayout;
    private ArrayList<RepairsBean> lvData;
    private ProgressDialog progressDialog;

    /**
     * 1-based page number sent in the request path. Refresh and refData set it to 1, load-more
     * raises it, and a failed later page lowers it again.
     */
    private int pn = 1;
    /**
     * Record count from the last successful response. Load-more compares it with pn * 10 to decide
     * whether another page exists.
     */
    private int total = 0;
    /**
     * Category read from the arguments, or 0 when there are none. It is sent to the server as type
     * - 1, so type 1 requests category 0.
     */
    private int type;

    /**
     * Stores type in the arguments bundle so onCreate can read it back, including after the system
     * recreates the fragment.
     */
    public static RepairsFragment newInstance(int type) {
        RepairsFragment fragment = new RepairsFragment();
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
        // Inflated with a null parent, so layout params declared on the root of the layout are not
        // applied.
        view = inflater.inflate(R.layout.fragment_news, null);
        inits();
        event();
        return view;
    }

    private void inits() {
        refreshLayout = view.findViewById(R.id.refreshLayout);
        llNoData = view.findViewById(R.id.llNoData);
        lv = view.findViewById(R.id.lv);
        lvData = new ArrayList<>();
        lvAdapter = new RepairsAdapter(activity);
        lv.setAdapter(lvAdapter);
        progressDialog = new ProgressDialog(activity);
        // The first page is requested as soon as the views and adapter exist.
        getData();
    }

    /**
     * The request path carries the page, the fixed page size 10 and type - 1. Both callbacks must
     * end whichever gesture is in progress.
     */
    private void getData() {
        progressDialog.show();
        OkGo.<String>get("https://api.campus-portal.example/oaapi/app/device/getMyRepairList/" + pn + "/10/" + (type - 1))
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        progressDialog.dismiss();
                        // pn still holds the page that was requested, so 1 means a refresh just
                        // finished and anything larger means a load-more.
                        if (pn == 1) {
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishLoadMore();
                        }

                        if (response.body() != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body());
                                if (Utils.isOk(jsonObject)) {
                                    JSONObject data1 = jsonObject.optJSONObject("data");
                                    // A missing data object counts as a total of zero, which stops
                                    // further load-more.
                                    total = data1 == null ? 0 : data1.optInt("total");

                                    // Page 1 replaces the list and later pages append to it.
                                    if (pn == 1) {
                                        if (lvData == null) {
                                            lvData = new ArrayList<>();
                                        } else {
                                            lvData.clear();
                                        }
                                    }

                                    if (jsonObject.has("data")) {
                                        // When records is absent, optString yields an empty string
                                        // and Gson returns null, so only the empty-state view
                                        // below is updated.
                                        ArrayList<RepairsBean> records = data1 == null ? new ArrayList<>() : Utils.getGson().fromJson(data1.optString("records"), new TypeToken<ArrayList<RepairsBean>>() {
                                        }.getType());
                                        if (records != null) {
                                            lvData.addAll(records);
                                            lvAdapter.setData(lvData);
                                            // The empty-state view depends on the whole
                                            // accumulated list, so an empty page 2 still leaves
                                            // the page-1 rows visible.
                                            if (lvData.size() > 0) {
                                                llNoData.setVisibility(View.GONE);
                                            } else {
                                                llNoData.setVisibility(View.VISIBLE);
                                            }
                                        } else {
                                            if (lvData.size() > 0) {
                                                llNoData.setVisibility(View.GONE);
                                            } else {
                                                llNoData.setVisibility(View.VISIBLE);
                                            }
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
                        // Undoes load-more's increment so the same page is asked for again next
                        // time. Page 1 is never lowered.
                        if (pn > 1) pn--;

                        if (lvData.size() > 0) {
                            llNoData.setVisibility(View.GONE);
                        } else {
                            llNoData.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    /**
     * Lets a host reload this list from page 1.
     */
    public void refData() {
        this.pn = 1;
        getData();
    }

    private void event() {
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes lvData directly, matching the list that was handed to the
                // adapter through setData.
                RepairsBean bean = lvData.get(position);
                // The read flag is only changed in the local bean. No request is sent here.
                if (bean.getIsRead() == 0) {
                    bean.setIsRead(1);
                    lvAdapter.notifyDataSetChanged();
                }
                // The details screen opens only when isFastDoubleClick returns true, while the
                // read flag above is set either way.
                if (DoubleUtils.INSTANCE.isFastDoubleClick()) {
                    startActivity(new Intent(activity, RepairsDetailsActivity.class).putExtra("id", bean.getId()).putExtra("type", type));
                }
            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                pn = 1;
                getData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // With total 25: page 1 gives 10 < 25, so page 2 loads. Then 20 < 25, so page 3
                // loads. Then 30 is not below 25, so loading stops.
                if (pn * 10 < total) {
                    pn++;
                    getData();
                } else {
                    // With no further page, the load-more spinner is ended after a one-second
                    // delay on the current thread's looper instead of at once.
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
