/*
 * Lists the students of the class held in Constant.NOW_CLASS_ID, ten per page, with keyword
 * search, pull-to-refresh and load-more. The fields pn and total hold the paging state. Refresh
 * and search reset pn to 1, and load-more raises it only while pages remain. getData then either
 * replaces or extends the shared list depending on pn. Tapping a student opens their detail
 * screen, passing along the PGradeBean received through the intent.
 */
package com.callevel.eduhadoop.school.activity.classs;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.garrevex.tonki.view.ProgressDialog;
import com.callevel.eduhadoop.base.BaseActivity;
import com.callevel.eduhadoop.constant.Constant;
import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.adapter.NewStudentAdapter;
import com.callevel.eduhadoop.school.entity.PGradeBean;
import com.callevel.eduhadoop.school.entity.StudentBean;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学生列表
 */

public class NewStudentListActivity extends BaseActivity implements View.OnClickListener {


    private EditText etSearch;
    private ImageView ivSearch;
    private TextView tvSearch;
    /**
     * Search keyword; it changes only when the search button is tapped, so text typed without
     * tapping has no effect on later refreshes or pages.
     */
    private String key;
    /**
     * One-based page number; the page size of 10 is fixed in the request path.
     */
    private int pn = 1;
    /**
     * Total student count reported by the server; load-more compares it with pn times 10.
     */
    private int total = 0;
    private ArrayList<StudentBean> data;
    private ListView lv;
    private NewStudentAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    private LinearLayout llNoData;
    private ProgressDialog progressDialog;
    private int type;
    /**
     * Received from the starting intent and forwarded unchanged to the detail screen.
     */
    private PGradeBean pgBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_student_list);
        init();

        event();
    }


    private void init() {
        setTitle("学生列表");
        pgBean = (PGradeBean) getIntent().getSerializableExtra("pgBean");
        etSearch = findViewById(R.id.etSearch);
        tvSearch = findViewById(R.id.tvSearch);
        refreshLayout = findViewById(R.id.refreshLayout);
        llNoData = findViewById(R.id.llNoData);
        lv = findViewById(R.id.lv);
        progressDialog = new ProgressDialog(this);
        data = new ArrayList<>();
        adapter = new NewStudentAdapter(mContext);
        lv.setAdapter(adapter);
        lv.setDivider(null);
        // The first page loads with the blocking dialog; refresh and load-more call getData(false)
        // and rely on the refresh layout's own indicator instead.
        getData(true);
    }


    /**
     * Requests page pn for the current class, optionally filtered by keyword, and merges the
     * records into data. The refresh or load-more indicator is always finished first, on success
     * or error.
     */
    private void getData(boolean isDialog) {
        if (isDialog) {
            // Checking whether the dialog is already showing keeps a search during an earlier load
            // from opening it twice.
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
        HttpParams httpParams = new HttpParams();
        // The keyword is sent only when non-empty, so an empty search lists every student.
        if (!Utils.isEmpty(key)) {
            httpParams.put("keyword", key);
        }
        OkGo.<String>get("https://api.example/baseapi/classInfo/studentList/" + Constant.NOW_CLASS_ID + "/" + pn + "/10")
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .params(httpParams)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        progressDialog.dismiss();
                        // Page 1 replaces the list; every later page is appended.
                        if (pn == 1) {
                            refreshLayout.finishRefresh();
                            NewStudentListActivity.this.data.clear();
                        } else {
                            refreshLayout.finishLoadMore();
                        }

                        if (response.body() != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body());
                                if (Utils.isOk(jsonObject)) {
                                    // Total and records both come from data.studentList, which
                                    // holds the total count and a records array.
                                    total = jsonObject.optJSONObject("data").optJSONObject("studentList").optInt("total");
                                    if (jsonObject.has("data")) {
                                        ArrayList<StudentBean> rData = Utils.getGson().fromJson(jsonObject.optJSONObject("data").optJSONObject("studentList").optString("records"), new TypeToken<ArrayList<StudentBean>>() {
                                        }.getType());
                                        if (!Utils.isListEmpty(rData)) {
                                            NewStudentListActivity.this.data.addAll(rData);
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // The empty-state view is toggled after every response, so a search with
                        // no matches shows it.
                        llNoData.setVisibility(Utils.isListEmpty(data) ? View.VISIBLE : View.GONE);
                        adapter.setData(data);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        Utils.OkGoError(response);
                        progressDialog.dismiss();
                        // Which indicator to finish follows the same page-1 rule as the success
                        // path.
                        if (pn == 1) {
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishLoadMore();
                        }
                        // A failed page is asked for again by the next load-more.
                        if (pn > 1) {
                            pn--;
                        }
                    }
                });
    }

    private void event() {
        findViewById(R.id.ivBack).setOnClickListener(this);
        tvSearch.setOnClickListener(this);

        // The student id comes from the adapter's current list at the tapped position and is sent
        // as a string extra.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //跳转到详细信息
                startActivityT(new Intent(mContext, GradeDetailsActivity.class)
                        .putExtra("studentId", adapter.getData().get(position).getId() + "")
                        .putExtra("pgBean", pgBean));
            }
        });


        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Refresh goes back to page 1, which clears the list when its response arrives.
                pn = 1;
                getData(false);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshlayout) {
                // Fetches another page only while rows remain. With total 25, pn 2 gives 20 < 25
                // and loads page 3; at pn 3, 30 < 25 fails.
                if (pn * 10 < total) {
                    pn++;
                    getData(false);
                } else {
                    // When nothing remains, the load-more indicator is closed after one second
                    // instead of firing a request.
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
        switch (v.getId()) {
            case R.id.ivBack:
                finishT();
                break;
            case R.id.tvSearch:
                // A new search restarts paging at page 1 so the filtered results replace the old
                // list.
                key = etSearch.getText().toString().trim();
                pn = 1;
                getData(true);
                break;

        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }
}
