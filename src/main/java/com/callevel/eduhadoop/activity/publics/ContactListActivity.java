/*
 * Shows a paged phone directory whose source is chosen by the integer type extra and, for types 2
 * to 5, a department id. getData posts a page request to the matching endpoint, and
 * MyStringCallBack merges the parsed ContactBean records into the data list that backs the
 * adapter. Pull-to-refresh resets the page to 1, and load-more advances it while fewer than total
 * records have been fetched. Tapping a row remembers its number and opens a confirmation dialog
 * whose dial button calls it.
 */
package com.callevel.eduhadoop.activity.publics;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.garrevex.tonki.view.CustomDialog;
import com.garrevex.tonki.view.ProgressDialog;
import com.callevel.eduhadoop.R;
import com.callevel.eduhadoop.adapter.AddressBookAdapter;
import com.callevel.eduhadoop.base.BaseActivity;
import com.callevel.eduhadoop.constant.Constant;
import com.callevel.eduhadoop.entity.ContactBean;
import com.callevel.eduhadoop.utils.Utils;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通讯录列表
 */

public class ContactListActivity extends BaseActivity implements View.OnClickListener {

    private int type;//1为平台、2为教育局、3为学校、4为家长、5为中心校
    private String deptId;
    private SmartRefreshLayout refreshLayout;
    private ListView lv;
    private ArrayList<ContactBean> data;
    private LinearLayout llNoData;
    /**
     * Tells requestComplete which indicator to stop: true after pull-to-refresh, false after
     * load-more and also for the first load.
     */
    private boolean isRefresh;
    /**
     * 1-based page number sent to the server; raised by load-more and reset to 1 by refresh.
     */
    private int pn = 1;
    private AddressBookAdapter adapter;
    /**
     * Number of the last tapped contact, read by the dial button when it is pressed.
     */
    private String phone;
    private CustomDialog customDialog;
    private ProgressDialog progressDialog;
    /**
     * Record count reported by the last successful response; load-more compares it with pn ×
     * PAGESIZE.
     */
    private int total = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_list);
        // A missing type defaults to 1, the platform directory, which is the only request built
        // without deptId.
        type = getIntent().getIntExtra("type", 1);
        deptId = getIntent().getStringExtra("deptId");
        init();
        event();
        initDialog();
    }

    /**
     * Built once and reused for every tapped row; only the message changes per tap.
     */
    private void initDialog() {
        customDialog = new CustomDialog(mContext);
        customDialog.setLeftBtnListener("取消", null);
        customDialog.setRightBtnListener("拨号", new CustomDialog.DialogListener() {
            @Override
            public void doClickButton(@NotNull Button button, @NotNull CustomDialog dialog) {
                Utils.dialPhone(mContext, phone);
                dialog.dismiss();
            }
        });
    }

    private void init() {
        // A type outside 1–5 keeps the layout's default title, and getData then sends no request.
        switch (type) {
            case 1:
                setTitle("平台通讯录");
                break;
            case 2:
                setTitle("教育局通讯录");
                break;
            case 3:
                setTitle("学校通讯录");
                break;
            case 4:
                setTitle("家长通讯录");
                break;
            case 5:
                setTitle("中心校通讯录");
                break;
        }

        progressDialog = new ProgressDialog(mContext);
        lv = findViewById(R.id.lv);

        data = new ArrayList<>();
        llNoData = findViewById(R.id.llNoData);
        refreshLayout = findViewById(R.id.refreshLayout);
        // The request is asynchronous, so the adapter created below already exists when the
        // response callback uses it.
        getData(true);
        adapter = new AddressBookAdapter(mContext, data);
        lv.setAdapter(adapter);
    }

    /**
     * isShow is true only for the first load, so refresh and load-more rely on the layout's own
     * indicators instead of the progress dialog.
     */
    private void getData(boolean isShow) {
        if (isShow)
            progressDialog.show();

        PostRequest request = null;
        // Each URL is built as endpoint / deptId / page / page size, and the token header is read
        // from SharedPreferences on every request.
        switch (type) {
            //平台
            case 1:
                request = OkGo.post("https://api.campus.example/userapi"
                        + "/user/getPlaformNo/" + pn + "/" + Constant.PAGESIZE)
                        .headers("API-User-Token", SPUtils.getInstance().getString("token"));
                request.execute(new MyStringCallBack());
                break;
            //教育局
            case 2:
                request = OkGo.post("https://api.campus.example/userapi"
                        + "/user/getBureauNo/" + deptId + "/" + pn + "/"
                        + Constant.PAGESIZE)
                        .headers("API-User-Token", SPUtils.getInstance().getString("token"));
                request.execute(new MyStringCallBack());
                break;
            //学校
            case 3:
                request = OkGo.post("https://api.campus.example/userapi"
                        + "/user/getSchoolTeachNo/" + deptId + "/" + pn + "/" +
                        Constant.PAGESIZE)
                        .headers("API-User-Token", SPUtils.getInstance().getString("token"));
                request.execute(new MyStringCallBack());
                break;
            //家长
            case 4:
                request = OkGo.post("https://api.campus.example/userapi"
                        + "/user/getPatriarchNo/" + deptId + "/" + pn + "/" +
                        Constant.PAGESIZE)
                        .headers("API-User-Token", SPUtils.getInstance().getString("token"));
                request.execute(new MyStringCallBack());
                break;
            //中心校
            case 5:
                request = OkGo.post("https://api.campus.example/userapi"
                        + "/user/getCentreNo/" + deptId + "/" + pn + "/" +
                        Constant.PAGESIZE)
                        .headers("API-User-Token", SPUtils.getInstance().getString("token"));
                request.execute(new MyStringCallBack());
                break;
        }
    }

    private class MyStringCallBack extends StringCallback {
        @Override
        public void onSuccess(Response<String> response) {
            // Indicators are stopped before parsing, so they also stop when the body is missing or
            // is not JSON.
            requestComplete();
            if (response.body() != null) {
                try {
                    JSONObject json = new JSONObject(response.body());
                    if (Utils.isOk(json)) {
                        JSONObject data_obj = json.optJSONObject("data");
                        // Page 1 replaces the list (first load or refresh); later pages append to
                        // it.
                        if (pn == 1)
                            data.clear();
                        total = data_obj.optInt("total");
                        List<ContactBean> records = Utils.getGson().fromJson(data_obj.
                                        optString("records"),
                                new TypeToken<List<ContactBean>>() {}.getType());
                        // An empty page shows the no-data view only when nothing has been loaded;
                        // an empty later page leaves the existing rows on screen.
                        if (records == null || records.size() == 0) {
                            if (data.size() == 0)
                                llNoData.setVisibility(View.VISIBLE);
                        } else {
                            data.addAll(records);
                            llNoData.setVisibility(View.GONE);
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
            // Undoes the increment made by load-more so the next load-more asks for the same page
            // again; a failed page 1 stays at 1.
            if (pn > 1) pn--;
            Utils.OkGoError(response);
            super.onError(response);
        }
    }

    private void requestComplete() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();

        // The first load lands in the else branch because isRefresh starts false.
        if (isRefresh)
            refreshLayout.finishRefresh();
        else
            refreshLayout.finishLoadMore();
    }

    private void event() {
        findViewById(R.id.ivBack).setOnClickListener(this);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ContactBean contactBean = data.get(position);
                LogUtils.e("ContactList", "dianjia" + contactBean.toString());

                // Saved in the field so the dial button, which runs later, dials this row's
                // number.
                phone = contactBean.getUserNo();
                if (customDialog != null) {
                    String name = contactBean.getName();
                    // A row with no name falls back to its parent-name field for the dialog text.
                    name = Utils.isEmpty(name) ? contactBean.getPatriarchName() : name;
                    customDialog.setMessage(name + " " + contactBean.getUserNo());
                    customDialog.show();
                }
            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {

                isRefresh = true;
                pn = 1;
                getData(false);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshlayout) {
                isRefresh = false;
                // Example with a page size of 10 and total 25: after page 2, 20 < 25 loads page 3;
                // after page 3, 30 is not below 25, so nothing more is requested.
                if (pn * Constant.PAGESIZE < total) {
                    pn++;
                    getData(false);
                } else {
                    // With no further page, the loading footer is closed after one second instead
                    // of at once.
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
        int id = v.getId();
        if (id == R.id.ivBack) {
            finishT();
        }
    }
}
