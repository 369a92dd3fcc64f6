/*
 * Shows a paged list of received files with pull-to-refresh and load-more, and opens the detail
 * screen for a tapped row. `pn` is the current page and `total` the record count from the server.
 * getData requests page pn, and its callbacks either replace the shared `data` list (page 1) or
 * append to it, then hand it to the adapter. requestComplete stops whichever refresh or load-more
 * animation matches the current page. Each creation also posts a RedEvent on the default EventBus.
 */
package com.callevel.eduhadoop.school.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.SPUtils;
import com.garrevex.tonki.utils.DoubleUtils;
import com.garrevex.tonki.view.ProgressDialog;
import com.callevel.eduhadoop.base.BaseActivity;
import com.callevel.eduhadoop.constant.Constant;
import com.callevel.eduhadoop.entity.FileListBean;
import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.adapter.FileListAdapter;
import com.callevel.eduhadoop.school.entity.RedEvent;
import com.callevel.eduhadoop.utils.Utils;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类简述：文件接收
 */
public class FileListActivity extends BaseActivity implements View.OnClickListener {

    private SmartRefreshLayout refreshLayout;
    private LinearLayout llNoData;
    private ListView lv;
    private ProgressDialog progressDialog;
    private ArrayList<FileListBean> data;
    private FileListAdapter adapter;
    /**
     * Starts at 1. onError steps it back after a failed load-more so the same page is requested on
     * retry.
     */
    private int pn = 1;
    /**
     * Compared with pn * Constant.PAGESIZE to decide whether another page exists.
     */
    private int total = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_list);
        inits();
        event();

        EventBus.getDefault().post(new RedEvent(253,1));
    }

    private void inits() {
        setTitle("文件接收");
        refreshLayout = findViewById(R.id.refreshLayout);
        llNoData = findViewById(R.id.llNoData);

        progressDialog = new ProgressDialog(mContext);
        lv = findViewById(R.id.lv);
        data = new ArrayList<>();
        adapter = new FileListAdapter(this);
        lv.setAdapter(adapter);

        getData(true);
    }

    /**
     * Only the first load passes true. Refresh and load-more pass false because the refresh layout
     * shows its own indicator.
     */
    private void getData(boolean isShow) {
        if (isShow) {
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
        // Page number and page size are path segments after the fixed segment "1".
        OkGo.<String>post("https://api.eduportal.example/oaapi/app/file/getFileReceiveList/1/" + pn + "/" + Constant.PAGESIZE)
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Runs before parsing, so the dialog and animations stop even when the
                        // body cannot be parsed.
                        requestComplete();
                        if (response.body() != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body());
                                if (Utils.isOk(jsonObject)) {
                                    JSONObject data1 = jsonObject.optJSONObject("data");
                                    // Clearing only on page 1 makes a refresh replace the rows
                                    // while later pages append.
                                    if (pn == 1) {
                                        data.clear();
                                    }
                                    // A missing "data" object sets total to 0, so the next
                                    // load-more finds no further page.
                                    total = data1 == null ? 0 : data1.optInt("total");
                                    ArrayList<FileListBean> beans = data1 == null ? null : Utils.getGson().fromJson(data1.optString("records"), new TypeToken<List<FileListBean>>() {
                                    }.getType());
                                    // An empty page with rows already shown leaves the empty view
                                    // as it was.
                                    if (beans != null && beans.size() != 0) {
                                        data.addAll(beans);
                                        llNoData.setVisibility(View.GONE);
                                    } else if (data.size() == 0) {
                                        llNoData.setVisibility(View.VISIBLE);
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
                        // Runs after requestComplete, so a failed page 2 still ends load-more
                        // rather than refresh.
                        if (pn > 1) pn--;
                        Utils.OkGoError(response);
                        super.onError(response);
                        if (data.size() == 0){
                            llNoData.setVisibility(View.VISIBLE);
                        }else {
                            llNoData.setVisibility(View.GONE);
                        }
                    }
                });
    }

    private void requestComplete() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (pn == 1) {
            refreshLayout.finishRefresh();
        } else {
            refreshLayout.finishLoadMore();
        }
    }

    private void event() {
        findViewById(R.id.ivBack).setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                pn = 1;
                getData(false);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull final RefreshLayout refreshlayout) {
                // With a page size of 10 and total 25: pn 1 gives 10 < 25, so page 2 loads; pn 2
                // gives 20 < 25, so page 3 loads; pn 3 gives 30, which is not below 25, so nothing
                // is requested.
                if (pn * Constant.PAGESIZE < total) {
                    pn++;
                    getData(false);
                } else {
                    // With no page left, the load-more animation is ended after one second.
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
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses the same DoubleUtils check as the back button. The row is sent as
                // Serializable under "bean", the key FileDetailsActivity reads.
                if (DoubleUtils.INSTANCE.isFastDoubleClick()){
                    startActivityT(new Intent(mContext,FileDetailsActivity.class)
                            .putExtra("bean",(Serializable) data.get(position)));
                    //修改消息为已读
                    adapter.getData().get(position).setIsRead(1);
                    // Only the in-memory row is marked read here, so a refresh shows whatever
                    // state the server returns.
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Closes the screen only when isFastDoubleClick() returns true.
        if (DoubleUtils.INSTANCE.isFastDoubleClick()) {
            if (v.getId() == R.id.ivBack) {
                finishT();
            }
        }
    }
}
