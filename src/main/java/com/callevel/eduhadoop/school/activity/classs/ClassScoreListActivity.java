/*
 * Lists exams ten rows per page and opens ClassScoreDetailActivity for a tapped exam. onCreate
 * builds the views, wires the listeners and posts a RedEvent(1,1) on the default EventBus. getData
 * fetches page pn. Pull-to-refresh resets pn to 1 and replaces the list, while load-more advances
 * pn and appends to it. The total from each reply decides whether another page exists, and a
 * failed later page steps pn back.
 */
package com.callevel.eduhadoop.school.activity.classs;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.SPUtils;
import com.garrevex.tonki.view.ProgressDialog;
import com.callevel.eduhadoop.base.BaseActivity;
import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.adapter.ClassScoreListAdapter;
import com.callevel.eduhadoop.school.entity.PGradeBean;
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

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/*
班级成绩页
 */
public class ClassScoreListActivity extends BaseActivity implements View.OnClickListener {

    private ClassScoreListAdapter adapter;
    private ArrayList<PGradeBean> data;
    private ListView lv;
    private SmartRefreshLayout refreshLayout;
    private ProgressDialog progressDialog;
    private LinearLayout llNoData;
    /**
     * One-based number of the last page requested; getData reads it to build the URL and to choose
     * between replacing and appending.
     */
    private int pn = 1;
    /**
     * Row count across all pages as reported by the server; it stays 0 until a reply arrives, and
     * in that state load-more makes no request.
     */
    private int total = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_score_list);
        init();
        event();
        EventBus.getDefault().post(new RedEvent(1,1));
    }

    private void init() {
        setTitle("班级成绩");
        lv = findViewById(R.id.lv);
        refreshLayout = findViewById(R.id.refreshLayout);
        llNoData = findViewById(R.id.llNoData);
        adapter = new ClassScoreListAdapter(mContext);
        lv.setAdapter(adapter);
        progressDialog = new ProgressDialog(this);
        getData();
    }

    private void getData(){
        // The dialog appears for every fetch, including refresh and load-more, and both callbacks
        // dismiss it.
        progressDialog.show();
        OkGo.<String>get("https://api.campus.example/studentapi/score/getExamList/"+pn+"/"+"10").headers("API-User-Token", SPUtils.getInstance().getString("token")).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                progressDialog.dismiss();
                // The page number decides which spinner to close: the refresh header for page 1,
                // or the load-more footer for any later page.
                if (pn == 1){
                    refreshLayout.finishRefresh();
                }else {
                    refreshLayout.finishLoadMore();
                }
                if (response.body() != null){
                    try {
                        JSONObject obj = new JSONObject(response.body());
                        // A reply that is not ok leaves both the list and the no-data view
                        // unchanged.
                        if (Utils.isOk(obj)){
                            // total drives the load-more check; a reply without a "data"
                            // object is taken as a page with no rows.
                            JSONObject page = obj.optJSONObject("data");
                            total = page != null ? page.optInt("total") : 0;
                            data = page != null ? Utils.getGson().fromJson(page.optString("records"), new TypeToken<ArrayList<PGradeBean>>(){}.getType()) : null;
                            // Page 1 replaces the list, so a refresh drops earlier pages; a
                            // missing or empty records array shows llNoData.
                            if (pn == 1){
                                if (data != null){
                                    adapter.setData(data);
                                    if (data.size() > 0){
                                        llNoData.setVisibility(View.GONE);
                                    }else {
                                        llNoData.setVisibility(View.VISIBLE);
                                    }
                                }else {
                                    llNoData.setVisibility(View.VISIBLE);
                                }
                            }else {
                                // Later pages only append rows, and the no-data view keeps its
                                // current state.
                                if (data != null){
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
                progressDialog.dismiss();
                if (pn == 1){
                    refreshLayout.finishRefresh();
                }else {
                    refreshLayout.finishLoadMore();
                }
                // A failed page is asked for again by the next load-more.
                if (pn > 1){
                    // For example, if loading page 3 fails, pn falls back to 2, and the next
                    // load-more asks for page 3 again.
                    pn--;
                }
            }
        });
    }

    private void event() {
        findViewById(R.id.ivBack).setOnClickListener(this);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes adapter.getData(), which holds every page appended so far, so
                // rows from later pages open the right exam.
                startActivityT(new Intent(mContext,ClassScoreDetailActivity.class).putExtra("pgBean",adapter.getData().get(i)));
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
                // With total 25, pn 1 gives 10 < 25 and fetches page 2, pn 2 gives 20 < 25 and
                // fetches page 3, and pn 3 gives 30, which is not below 25, so no request is sent.
                if (pn*10 < total){
                    pn++;
                    getData();
                }else {
                    // When no page is left, the footer closes after one second and no request is
                    // made.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshlayout.finishLoadMore();
                        }
                    },1000);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ivBack:
                finishT();
                break;
        }
    }
}
