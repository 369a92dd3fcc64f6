/*
 * Shows a paged list of the students in the current class, fetched ten at a time from the school
 * API using the stored user token. onCreate reads the launch mode, then calls init, which builds
 * the views and requests the first page, and then event, which registers the listeners.
 * Pull-to-refresh resets to page one and replaces the list. Load-more moves to the next page while
 * the rows requested so far are fewer than the server total. Tapping a row opens either a student
 * detail screen or a grade detail screen, depending on the launch mode.
 */
package com.callevel.eduhadoop.school.activity.classs;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.garrevex.tonki.view.ProgressDialog;
import com.callevel.eduhadoop.base.BaseActivity;
import com.callevel.eduhadoop.constant.Constant;
import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.adapter.StudentAdapter;
import com.callevel.eduhadoop.school.entity.PGradeBean;
import com.callevel.eduhadoop.school.entity.StudentBean;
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

/**
 * 学生列表
 * */
public class StudentListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Page number of the current request; page 1 means a refresh that replaces the list, and any
     * higher page appends to it.
     */
    private int pn = 1;
    private int type;//0显示班级人数，1不显示
    private ListView lv;
    private ProgressDialog progressDialog;
    private StudentAdapter adapter;
    /**
     * Holds every page loaded since the last refresh; the adapter is handed this same list after
     * each successful response.
     */
    private ArrayList<StudentBean> data;
    /**
     * Total student count reported by the server, compared against pn times 10 to decide whether
     * another page exists.
     */
    private int total=0;
    private SmartRefreshLayout refreshLayout;
    private LinearLayout llNoData;
    private ImageView ivSearch;
    /**
     * Passed on unchanged to the grade detail screen when type is 1.
     */
    private PGradeBean pgBean;
    private LinearLayout llNum;
    private TextView tvTotal;
    private TextView tvLeaveNum;
    private View VNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_list);
        // A missing extra defaults to 0, which shows the count row and sends row taps to the
        // student detail screen.
        type=getIntent().getIntExtra("type",0);
        init();
        event();
    }

    private void init() {
        setTitle("学生列表");
        pgBean= (PGradeBean) getIntent().getSerializableExtra("pgBean");
        VNum=findViewById(R.id.VNum);
        llNum=findViewById(R.id.llNum);
        tvTotal=findViewById(R.id.tvTotalNum);
        tvLeaveNum=findViewById(R.id.tvLeaveNum);


        refreshLayout = findViewById(R.id.refreshLayout);
        llNoData = findViewById(R.id.llNoData);
        lv = findViewById(R.id.lv);

        // Mode 1 hides both the count row and its separator view.
        if(type==1){
            llNum.setVisibility(View.GONE);
            VNum.setVisibility(View.GONE);
        }

        progressDialog=new ProgressDialog(this);

        data=new ArrayList<>();
        adapter=new StudentAdapter(mContext);
        lv.setAdapter(adapter);
        lv.setDivider(null);

        // Requests page 1 here, before event registers the refresh listeners; the response arrives
        // later through the callback.
        getData();
    }

    private void getData() {
        progressDialog.show();
        // The page size of 10 in the path must match the factor 10 used by the load-more check in
        // event.
        OkGo.<String>get("https://api.school.example/baseapi/classInfo/studentList/"+Constant.NOW_CLASS_ID+"/"+pn+"/10")
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        progressDialog.dismiss();
                        // Stops whichever gesture started this request; a first page also drops
                        // the old rows so a refresh does not duplicate them.
                        if (pn==1){
                            refreshLayout.finishRefresh();
                            data.clear();
                        }else {
                            refreshLayout.finishLoadMore();
                        }

                        if (response.body()!=null){
                            try {
                                JSONObject json=new JSONObject(response.body());
                                if (Utils.isOk(json)){
                                    // Class size and leave count come from separate objects under
                                    // data and are shown as text, as received.
                                    String classCount=json.optJSONObject("data").optJSONObject("classStudentCount").optString("classCount");
                                    tvTotal.setText(classCount);
                                    String leaveCount=json.optJSONObject("data").optJSONObject("classStudentLeaveCount").optString("leaveCount");
                                    tvLeaveNum.setText(leaveCount);
                                    total=json.optJSONObject("data").optJSONObject("studentList").optInt("total");
                                    if (json.has("data")){
                                        JSONObject dataObject=json.optJSONObject("data").optJSONObject("studentList");
                                        // Records are parsed with Gson into StudentBean items; an
                                        // empty or null result adds nothing.
                                        ArrayList<StudentBean> array=Utils.getGson().fromJson(dataObject.optString("records"), new TypeToken<ArrayList<StudentBean>>(){}.getType());
                                        if (!Utils.isListEmpty(array)){
                                            data.addAll(array);
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // The empty-state view depends on the whole accumulated list, so an empty
                        // later page does not hide rows already shown.
                        llNoData.setVisibility(Utils.isListEmpty(data)?View.VISIBLE:View.GONE);
                        adapter.setData(data);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        Utils.OkGoError(response);
                        progressDialog.dismiss();
                        // On failure only the spinner is stopped; pn keeps its value and the list
                        // stays as it was.
                        if (pn==1){
                            refreshLayout.finishRefresh();
                        }else {
                            refreshLayout.finishLoadMore();
                        }
                    }
                });
    }

    private void event() {
        findViewById(R.id.ivBack).setOnClickListener(this);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (type==0){
                    // The row position indexes the adapter's own list, and the id is sent as a
                    // string.
                    startActivityT(new Intent(mContext,StudentDetailActivity.class).putExtra("studentId",adapter.getData().get(position).getId()+""));
                }else {
                    startActivityT(new Intent(mContext,GradeDetailsActivity.class)
                            .putExtra("studentId",adapter.getData().get(position).getId()+"")
                            .putExtra("pgBean",pgBean));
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
            public void onLoadMore(RefreshLayout refreshlayout) {
                // For example, pn 2 with total 25 gives 20 < 25, so page 3 is requested; at pn 3,
                // 30 is not below 25, so nothing is fetched.
                if (pn * 10 < total) {
                    pn = pn + 1;
                    getData();
                } else {
                    // When there are no more pages, the load-more spinner is closed after a
                    // one-second delay instead of at once.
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
        switch (v.getId()){
            case R.id.ivBack:
                finishT();
                break;
        }
    }
}
