/*
 * Shows a paged purchase list whose endpoint depends on status. Status 1 requests the user's own
 * list and any other value requests the school's list, both filtered by type minus 2. Page 1
 * replaces the adapter's rows and later pages are appended, while pn and total drive
 * pull-to-refresh and load-more. Tapping an unread row posts a PurchaseReadBean on the default
 * EventBus. This fragment is registered while its view exists, receives that event in
 * changeReadFlag and marks the matching row read. refData lets a caller reload from page 1.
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
import com.callevel.eduhadoop.school.activity.home.PurchaseDetailsActivity;
import com.callevel.eduhadoop.school.adapter.PurchaseAdapter;
import com.callevel.eduhadoop.school.entity.PurchaseBean;
import com.callevel.eduhadoop.school.entity.PurchaseReadBean;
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
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class PurchaseFragment extends BaseFragment {

    private View view;
    private SmartRefreshLayout refreshLayout;
    private LinearLayout llNoData;
    private ListView lv;
    private PurchaseAdapter adapter;
    private ArrayList<PurchaseBean> data;
    /**
     * Used only as type minus 2 in the URL; for example, type 3 sends 1.
     */
    private int type;
    /**
     * Picks the endpoint, the adapter mode and the "type" extra for the details screen. Status 1
     * maps to extra 2 and anything else maps to 1.
     */
    private int status;
    /**
     * Page requested in the URL path. It is reset to 1 by refresh and refData, raised by load-more
     * and lowered when that load fails.
     */
    private int pn = 1;
    /**
     * Row count from the last successful reply, 0 when the reply has no data object. Load-more
     * compares it with pn times Constant.PAGESIZE.
     */
    private int total = 0;
    private ProgressDialog progressDialog;

    /**
     * Puts type and status into the arguments bundle, which is the only way this fragment receives
     * them.
     */
    public static PurchaseFragment newInstance(int type,int status) {
        PurchaseFragment fragment = new PurchaseFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putInt("status",status);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both stay 0, which is not status 1 and so selects the school list.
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
        // Registration follows inits, so the adapter exists by the time events arrive.
        // onDestroyView unregisters, giving one registration per created view.
        EventBus.getDefault().register(this);
        return view;
    }

    /**
     * EventBus delivers the bean to every registered subscriber, on the posting thread by default;
     * that is the UI thread for a row tap. Each registered instance holding that id sets readFlag
     * 1 on the first matching row only. An id that is not in the list just triggers a redraw.
     */
    @Subscribe
    public void changeReadFlag(PurchaseReadBean bean) {
        if (adapter == null) {
            return;
        }
        ArrayList<PurchaseBean> dataList = adapter.getData();
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).getId() == bean.getId()) {
                dataList.get(i).setReadFlag(1);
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
        EventBus.getDefault().unregister(this);
    }

    private void inits() {
        refreshLayout = view.findViewById(R.id.refreshLayout);
        llNoData = view.findViewById(R.id.llNoData);
        lv = view.findViewById(R.id.lv);
        adapter = new PurchaseAdapter(activity,status);
        lv.setAdapter(adapter);
        progressDialog = new ProgressDialog(activity);
        getData();
    }

    /**
     * Shows the progress dialog on every call, including refresh and load-more, and requests page
     * pn with Constant.PAGESIZE in the path. The school-list URL adds schoolId from SPUtils after
     * the type segment. For example, pn 2, status 0 and type 4 ask getPurchaseList for page 2 with
     * segment 2, then the school id.
     */
    private void getData() {

        progressDialog.show();

        OkGo.<String>get(status == 1 ? "https://api.campus.example/oaapi/app/purchase/getMyPurchaseList/" + pn + "/" + Constant.PAGESIZE + "/" + (type - 2) : "https://api.campus.example/oaapi/app/purchase/getPurchaseList/" + pn + "/" + Constant.PAGESIZE + "/" + (type - 2) + "/" + SPUtils.getInstance().getString("schoolId"))
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .execute(new StringCallback() {

                    @Override
                    public void onSuccess(Response<String> response) {
                        progressDialog.dismiss();
                        // pn still holds the page just requested, so page 1 ends the refresh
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

                                    JSONObject data1 = object.optJSONObject("data");
                                    // A missing or non-object data entry counts as zero rows,
                                    // which also stops further load-more.
                                    total = data1 == null ? 0 : data1.optInt("total");

                                    // A data entry that is present but not an object yields an
                                    // empty list rather than null.
                                    if (object.has("data"))
                                        data = data1 == null ? new ArrayList<>() : Utils.getGson().fromJson(data1.optString("records"), new TypeToken<ArrayList<PurchaseBean>>() {
                                        }.getType());

                                    // Page 1 replaces all adapter rows and sets the no-data panel
                                    // from this page alone. Later pages are appended and never
                                    // touch the panel.
                                    if (pn == 1) {
                                        if (data != null){
                                            adapter.setData(data);
                                            if (data.size() > 0) {
                                                llNoData.setVisibility(View.GONE);
                                            }else{
                                                llNoData.setVisibility(View.VISIBLE);
                                            }
                                        }else{
                                            llNoData.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        if (data != null)
                                            adapter.addData(data);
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
                        // pn was raised before this request, so a failed load-more steps back and
                        // the next pull-up retries that page.
                        if (pn > 1) pn--;
                    }
                });
    }

    private void event() {

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The read event is posted before the double-click check, so the row is marked
                // read even when the details screen does not open.
                PurchaseBean bean = adapter.getData().get(position);
                if (bean.getReadFlag() == 0)
                    EventBus.getDefault().post(new PurchaseReadBean(bean.getId()));
                if (DoubleUtils.INSTANCE.isFastDoubleClick()) {
                    // The details screen receives the row id, and receives type 2 for status 1 or
                    // type 1 otherwise.
                    startActivity(new Intent(activity, PurchaseDetailsActivity.class).putExtra("type",status == 1 ? 2 : 1).putExtra("id",bean.getId()));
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
                // Constant.PAGESIZE is the page size the request uses.
                if (pn * Constant.PAGESIZE < total) {
                    // Raised before getData so the request asks for the next page; onError lowers
                    // it on failure. For example, with a page size of 20 and a total of 45, pn 2
                    // gives 40 < 45, so page 3 loads; then 60 < 45 fails.
                    pn++;
                    getData();
                } else {
                    // No request is sent once every row is loaded; the load-more animation is
                    // ended after 1000 ms on the calling thread's looper.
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
     * Public entry for a host to reload from page 1. The reply replaces every row through setData,
     * and the dialog shows meanwhile.
     */
    public void refData() {
        pn = 1;
        getData();
    }
}
