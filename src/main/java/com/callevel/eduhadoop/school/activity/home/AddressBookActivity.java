/*
 * Shows a paged list of teacher contacts fetched from the server and lets the user dial one by
 * tapping it. The intent's "type" extra picks the source: 0 is the school-wide list with a name
 * search bar, and 1 is the teachers of the current class. getData posts a request built from the
 * shared page number pn and search text key. Its callback replaces or extends lvData, stores total
 * for paging, and ends whichever refresh or load-more gesture is running. Pull-to-refresh and the
 * search button both reset pn to 1 before calling getData, and load-more raises pn only while
 * total says more records remain.
 */
package com.callevel.eduhadoop.school.activity.home;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.garrevex.tonki.utils.DoubleUtils;
import com.garrevex.tonki.view.ClearEditText;
import com.garrevex.tonki.view.ProgressDialog;
import com.callevel.eduhadoop.base.BaseActivity;
import com.callevel.eduhadoop.constant.Constant;
import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.adapter.AddressBookAdapter;
import com.callevel.eduhadoop.school.entity.ABbean;
import com.callevel.eduhadoop.utils.Utils;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

import org.json.JSONObject;

public class AddressBookActivity extends BaseActivity implements View.OnClickListener {
    private ClearEditText etSearch;
    private ListView lv;
    private ArrayList<ABbean> lvData;
    private AddressBookAdapter lvAdapter;
    private ProgressDialog progressDialog;
    private SmartRefreshLayout refreshLayout;
    /**
     * Current 1-based page; the request callbacks read it again to decide whether to clear the
     * list and which refresh gesture to finish, so it must not change while a request is in
     * flight.
     */
    private int pn = 1;
    /**
     * Total record count from the latest successful response; load-more compares it with pn *
     * Constant.PAGESIZE.
     */
    private int total = 0;
    private LinearLayout llNoData;
    // 0 办公通讯, 1 班级老师
    private int type;
    private LinearLayout llSearch;
    private TextView tvSearch;
    private EditText etNewSearch;
    /**
     * Name filter; sent only when non-empty, so null or blank means no filtering.
     */
    private String key;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_book);
        // A missing extra falls back to 0, the school-wide list.
        type = getIntent().getIntExtra("type", 0);
        inits();
        event();

    }

    private void inits() {
        setTitle(type==0?"办公通讯":"班级老师");

        llSearch = findViewById(R.id.llSearch);
        // The search bar is only offered for the school-wide list.
        llSearch.setVisibility(type==0?View.VISIBLE:View.GONE);
        tvSearch = findViewById(R.id.tvSearch);
        etNewSearch = findViewById(R.id.etNewSearch);


        etSearch = findViewById(R.id.etSearch);
        lv = findViewById(R.id.lv);
        refreshLayout = findViewById(R.id.refreshLayout);
        llNoData = findViewById(R.id.llNoData);

        // Accumulates all loaded pages; the adapter is handed this same list after each load, and
        // item clicks index into it.
        lvData = new ArrayList<>();
        lvAdapter = new AddressBookAdapter(this);
        lv.setAdapter(lvAdapter);

        progressDialog = new ProgressDialog(this);
        // Both request callbacks dismiss this dialog, so it is shown once before the first load.
        progressDialog.show();
        getData();
    }

    private void getData() {
        HttpParams httpParams = new HttpParams();
        if (!Utils.isEmpty(key)) {
            httpParams.put("name", key);
        }
        // -1 表示所有老师
        String url = "https://edu.example/userapi/user/getSchoolTeachNo/-1/" + pn + "/" + Constant.PAGESIZE;
        // Type 1 asks for the teachers of Constant.NOW_CLASS_ID; any other type uses the
        // school-wide URL. Both put pn and the page size in the path and send the stored "token"
        // value as the user token header.
        PostRequest request = OkGo.post(type == 1 ? "https://edu.example/userapi/user/getTeacherNo/" + Constant.NOW_CLASS_ID + "/" + pn + "/" + Constant.PAGESIZE : url)
                .headers("API-User-Token", SPUtils.getInstance().getString("token"));
        request.params(httpParams)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        progressDialog.dismiss();
                        // The page number tells which gesture started this request: page 1 comes
                        // from the first load, a refresh or a search, and later pages come from
                        // load-more.
                        if (pn == 1) {
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishLoadMore();
                        }
                        if (response.body() != null) {
                            try {
                                JSONObject json = new JSONObject(response.body());
                                if (Utils.isOk(json)) {
                                    JSONObject datas = json.optJSONObject("data");
                                    // Page 1 replaces the list and later pages append to it.
                                    if (pn == 1) {
                                        lvData.clear();
                                    }

                                    // 当前总数
                                    total = json.optJSONObject("data").optInt("total");

                                    ArrayList<ABbean> as = Utils.getGson().fromJson(datas.optString("records"), new TypeToken<ArrayList<ABbean>>() {
                                    }.getType());
                                    // An empty page shows the no-data view only when nothing was
                                    // loaded before, so an empty later page keeps the rows already
                                    // shown.
                                    if (as != null && as.size() != 0) {
                                        lvData.addAll(as);
                                        llNoData.setVisibility(View.GONE);
                                    } else {
                                        if (lvData.size() == 0) {
                                            llNoData.setVisibility(View.VISIBLE);
                                        }
                                    }
                                    lvAdapter.setData(lvData);
                                }
                            } catch (Exception e) {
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
                    }
                });
    }

    private void event() {
        findViewById(R.id.ivBack).setOnClickListener(this);
        tvSearch.setOnClickListener(this);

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
                // With a page size of 10 and total 25: pn 1 gives 10 < 25, so page 2 loads; pn 2
                // gives 20 < 25, so page 3 loads; pn 3 gives 30, which is not below 25, so no
                // request is made.
                if (pn * Constant.PAGESIZE < total) {
                    pn++;
                    getData();
                } else {
                    // When no pages remain, the load-more spinner is just closed after one second.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshlayout.finishLoadMore();
                        }
                    }, 1000);
                }
            }
        });

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The list position maps straight into lvData, and that entry's user number is
                // passed to Utils.callPhone.
                Utils.callPhone(mContext, lvData.get(position).getUserNo());
            }
        });
    }

    private void searchData(String key) {

    }

    @Override
    public void onClick(View v) {
        // Clicks are acted on only when isFastDoubleClick returns true.
        if (DoubleUtils.INSTANCE.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.ivBack:
                    finishT();
                    break;
                case R.id.tvSearch:
                    // The search reads etNewSearch, trims it and restarts from page 1; an empty
                    // result drops the name filter on the next request.
                    key = etNewSearch.getText().toString().trim();
                    progressDialog.show();
                    pn =1;
                    getData();
                    break;
            }
        }
    }
}
