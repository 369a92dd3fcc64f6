/*
 * Shows a paged list of student reward and penalty records fetched from the server, optionally
 * filtered by a grade and a class chosen through one shared options picker. init loads page 1 and
 * the grade list, event wires the clicks, pull-to-refresh and load-more, and initOptions builds
 * the picker whose callback sets gradeId or classId and reloads from page 1. getData is the single
 * loader: it sends the current filters and page number pn, clears the list only when pn is 1 and
 * otherwise appends, while total from the response limits further paging. The class list is
 * fetched again each time the class field is tapped, so a grade must be chosen first. A
 * PrizeInfoBean posted on EventBus reloads the first page; registration starts in init and ends in
 * onDestroy.
 */
package com.callevel.eduhadoop.school.activity.home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.garrevex.tonki.view.ProgressDialog;
import com.callevel.eduhadoop.adapter.PrizeInfoAdapter;
import com.callevel.eduhadoop.base.BaseActivity;
import com.callevel.eduhadoop.constant.Constant;
import com.callevel.eduhadoop.entity.ClassChooseBean;
import com.callevel.eduhadoop.entity.GradeBean;
import com.callevel.eduhadoop.entity.PrizeInfoBean;
import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.activity.classs.PublishAwardActivity;
import com.callevel.eduhadoop.utils.Utils;
import com.callevel.eduhadoop.widget.SelectView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学生奖惩界面
 */

public class StudentAwardActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvRight;
    /**
     * Zero means no grade filter: getData sends gradeId only when it is non-zero, and the class
     * field will not open until it is set.
     */
    private int gradeId = 0;
    /**
     * Zero means no class filter; choosing a new grade resets it to zero so a class of the old
     * grade is not sent along with the new grade.
     */
    private int classId = 0;
    private SelectView tvGrade;
    private SelectView tvClass;
    private SmartRefreshLayout refreshLayout;
    private LinearLayout llNoData;
    private ListView lv;
    private ArrayList<PrizeInfoBean> data;
    private PrizeInfoAdapter lvAdapter;
    /**
     * Set by the refresh and load-more listeners so requestComplete knows which indicator to stop;
     * it stays false for loads started by init, the picker or an event, so those end with
     * finishLoadMore.
     */
    private boolean isRefresh;
    /**
     * One-based page number placed in the request path; load-more raises it, a failed later page
     * lowers it again, and every reload resets it to 1.
     */
    private int pn = 1;
    /**
     * Record count reported by the server for the current filters; load-more compares it with pn
     * times the page size.
     */
    private int total;
    private String schoolId;
    private Gson gson = Utils.getGson();
    private ProgressDialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_award);
        init();
        event();
        initOptions();
    }

    /**
     * The callback reads status, which showPv sets just before show(), to tell whether option1
     * indexes the grade list or the class list; optionsGrade and gradeBeans, and optionsClass and
     * classChooseBeans, are filled in the same loop, so one index names and identifies the same
     * entry.
     */
    private void initOptions() {
        pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int option1, int option2, int options3, View v) {
                // An empty picker (grades not loaded yet, or a grade without classes) has nothing to pick.
                if (status == 0) {
                    if (optionsGrade == null || optionsGrade.isEmpty()) return;
                    tvGrade.setText(optionsGrade.get(option1));
                    // For example, picking the second grade name gives option1 = 1, so gradeId
                    // becomes gradeBeans.get(1).getGradeId().
                    gradeId = gradeBeans.get(option1).getGradeId();
                    // Clearing the class text and classId drops the old class filter, so the
                    // reload below asks for the whole new grade.
                    tvClass.setText("");
                    classId = 0;
                    // The filters changed, so paging restarts; getData(true) clears the list for
                    // page 1 and shows the progress dialog.
                    pn = 1;
                    getData(true);
                } else {
                    if (optionsClass == null || optionsClass.isEmpty()) return;
                    tvClass.setText(optionsClass.get(option1));
                    classId = classChooseBeans.get(option1).getClassId();
                    pn = 1;
                    getData(true);
                }

            }
        }).setCancelText("取消")
                .setSubmitText("确定")
                .setSubCalSize(14)
                .setCancelColor(Color.parseColor("#333333"))
                .setSubmitColor(Color.parseColor("#11A8ED"))
                .setTitleSize(15)
                .setOutSideCancelable(false)
                .setTitleColor(Color.BLACK)
                .setSubmitColor(Color.parseColor("#157DCD"))
                .setCancelColor(Color.parseColor("#999999"))
                .setTitleBgColor(Color.parseColor("#ffffff"))
                .setBgColor(Color.parseColor("#ffffff"))
                .isCenterLabel(false)
                .isDialog(false)
                .build();
    }

    /**
     * Points the shared picker at the grade list (status 0) or the class list (status 1) and opens
     * it. A list that has not been built yet is replaced by an empty one so the picker can still
     * show, and the selection callback then returns without doing anything.
     */
    private void showPv(int status) {
        this.status = status;
        pvOptions.setTitleText(status == 0 ? "选择年级" : "选择班级");
        // optionsGrade stays null until getGradeList succeeds with a non-null data array.
        if (status == 0 && optionsGrade == null) {
            pvOptions.setPicker(new ArrayList<String>());
        } else if (status == 1 && optionsClass == null) {
            pvOptions.setPicker(new ArrayList<String>());
        } else {
            pvOptions.setPicker(status == 0 ? optionsGrade : optionsClass);
        }
        pvOptions.show();
    }

    private void init() {
        progressDialog = new ProgressDialog(mContext);
        schoolId = SPUtils.getInstance().getString("schoolId");
        setTitle("学生奖惩");
        tvRight = findViewById(R.id.tvRight);
        tvRight.setText("发布");
        tvRight.setVisibility(View.VISIBLE);
        tvGrade = findViewById(R.id.tvGrade);
        tvClass = findViewById(R.id.tvClass);
        refreshLayout = findViewById(R.id.refreshLayout);
        llNoData = findViewById(R.id.llNoData);
        lv = findViewById(R.id.lv);
        data = new ArrayList<>();
        // The first page loads unfiltered, since gradeId and classId are still 0.
        getData(true);
        lvAdapter = new PrizeInfoAdapter(mContext);
        lvAdapter.setData(data);
        lv.setAdapter(lvAdapter);
        // Fills gradeBeans and optionsGrade in the background; tapping the grade field before it
        // returns shows an empty picker.
        getGradeList();
        EventBus.getDefault().register(this);
    }

    /**
     * Any PrizeInfoBean posted on the default EventBus reloads page 1 with the current grade and
     * class filters; the bean itself is not read.
     */
    @Subscribe
    public void hasNewPublish(PrizeInfoBean bean) {
        pn = 1;
        getData(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Loads the grades and builds their names in the same order as gradeBeans. If the body is not
     * JSON or the server reports failure, both lists keep their previous values.
     */
    private void getGradeList() {
        GetRequest getRequest = OkGo.get("https://api.example/studentapi/rewardsPenalties/getGrade/")
                .headers("API-User-Token", SPUtils.getInstance().getString("token"));
        getRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                progressDialog.dismiss();
                if (response.body() != null) {
                    try {
                        JSONObject jo = new JSONObject(response.body());
                        if (Utils.isOk(jo)) {
                            LogUtils.e(jo.toString());
                            gradeBeans = gson.fromJson(jo.optString("data"), new TypeToken<List<GradeBean>>() {
                            }.getType());
                            if (gradeBeans != null) {
                                optionsGrade = new ArrayList<>();
                                for (int i = 0; i < gradeBeans.size(); i++) {
                                    optionsGrade.add(gradeBeans.get(i).getGradeName());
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
                progressDialog.dismiss();
                Utils.OkGoError(response);
                super.onError(response);
            }
        });
    }

    private ArrayList<ClassChooseBean> classChooseBeans;

    /**
     * Requests the classes of the current gradeId each time the class field is tapped and opens
     * the picker in class mode when they arrive, so the picker lists the classes of the grade
     * chosen last.
     */
    private void getClassList() {
        GetRequest getRequest = OkGo.get("https://api.example/studentapi/rewardsPenalties/getClass/" + gradeId)
                .headers("API-User-Token", SPUtils.getInstance().getString("token"));
        getRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                progressDialog.dismiss();
                if (response.body() != null) {
                    try {
                        JSONObject jo = new JSONObject(response.body());
                        if (Utils.isOk(jo)) {
                            LogUtils.e(jo.toString());
                            classChooseBeans = gson.fromJson(jo.optString("data"), new TypeToken<List<ClassChooseBean>>() {
                            }.getType());
                            // A fresh list is built even when data is null, so an empty reply
                            // opens an empty picker instead of the previous grade's classes.
                            optionsClass = new ArrayList<>();
                            if (classChooseBeans != null) {
                                for (int i = 0; i < classChooseBeans.size(); i++) {
                                    optionsClass.add(classChooseBeans.get(i).getClassName());
                                }
                            }
                            showPv(1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                progressDialog.dismiss();
                Utils.OkGoError(response);
                super.onError(response);
            }
        });
    }

    /**
     * Loads page pn with the current filters. isShow controls only the progress dialog, which
     * refresh and load-more skip because the refresh layout shows its own indicator.
     */
    private void getData(boolean isShow) {
        if (isShow && !progressDialog.isShowing()) progressDialog.show();
        HttpParams params = new HttpParams();
        // The filters go as form params, while the page and page size go in the path: for the
        // second page the path ends in /2/ followed by Constant.PAGESIZE.
        if (gradeId != 0) {
            params.put("gradeId", gradeId);
        }
        if (classId != 0) {
            params.put("classId", classId);
        }
        PostRequest postRequest = OkGo.post("https://api.example/studentapi/rewardsPenalties/getRewardsPenalties/" + pn + "/" + Constant.PAGESIZE)
                .headers("API-User-Token", SPUtils.getInstance().getString("token")).params(params);
        postRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // Called before parsing so the dialog and the refresh indicators stop even when
                // the body is null or not JSON.
                requestComplete();
                if (response.body() != null) {
                    try {
                        JSONObject jo = new JSONObject(response.body());
                        if (Utils.isOk(jo)) {
                            JSONObject dataObject = jo.optJSONObject("data");
                            // Page 1 replaces the list; later pages are appended to the rows
                            // already shown.
                            if (pn == 1) {
                                data.clear();
                            }
                            total = dataObject.optInt("total");
                            ArrayList<PrizeInfoBean> records = Utils.getGson().fromJson(dataObject.optString("records"), new TypeToken<List<PrizeInfoBean>>() {
                            }.getType());
                            // An empty later page keeps the rows already shown; the no-data view
                            // appears only when the list is still empty.
                            if (records == null || records.size() == 0) {
                                if (data.size() == 0) {
                                    llNoData.setVisibility(View.VISIBLE);
                                }
                            } else {
                                data.addAll(records);
                                llNoData.setVisibility(View.GONE);
                            }
                            lvAdapter.setData(data);
                            lvAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                requestComplete();
                Utils.OkGoError(response);
                super.onError(response);
                // Undoes the increment made by load-more so the next load-more asks for the same
                // page again; page 1 is never decremented.
                if (pn > 1) pn--;
                if (data.size() == 0) {
                    llNoData.setVisibility(View.VISIBLE);
                } else {
                    llNoData.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Ends whatever load indicator is active: the progress dialog if it is showing, and then the
     * refresh or load-more animation chosen by isRefresh.
     */
    private void requestComplete() {
        if (progressDialog.isShowing()) progressDialog.dismiss();
        if (isRefresh) {
            refreshLayout.finishRefresh();
        } else {
            refreshLayout.finishLoadMore();
        }
    }

    private void event() {
        tvRight.setOnClickListener(this);
        tvGrade.setOnClickListener(this);
        tvClass.setOnClickListener(this);
        findViewById(R.id.ivBack).setOnClickListener(this);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PrizeInfoBean bean = data.get(position);
                // A status of 0 is set to 1 in memory and the row is redrawn at once, without
                // waiting for the getRp request below.
                if (bean.getStatus() == 0) {
                    bean.setStatus(1);
                    lvAdapter.notifyDataSetChanged();
                }
                // The reply is only passed to Utils.isOk and nothing is updated from it; the
                // detail screen opens right away instead of after the reply.
                GetRequest getRequest = OkGo.get("https://api.example/studentapi/rewardsPenalties/getRp/" + bean.getId())
                        .headers("API-User-Token", SPUtils.getInstance().getString("token"));
                getRequest.execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (response.body() != null) {
                            try {
                                JSONObject jo = new JSONObject(response.body());
                                Utils.isOk(jo);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        Utils.OkGoError(response);
                        super.onError(response);
                    }
                });
                startActivityT(new Intent(mContext, PrizeInfoDetailsActivity.class).putExtra("bean", bean));
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Marks this as a refresh so requestComplete calls finishRefresh; page 1 then
                // replaces the list.
                isRefresh = true;
                pn = 1;
                getData(false);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshlayout) {
                isRefresh = false;
                // There are no more pages once the loaded pages cover total. For example, with a
                // page size of 10 and a total of 25, pn 3 gives 30 ≥ 25, so the indicator is
                // closed after one second and no request is sent.
                if (pn * Constant.PAGESIZE >= total) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshlayout.finishLoadMore();
                        }
                    }, 1000);
                } else {
                    // pn is raised before the request; onError lowers it again if that page fails.
                    pn++;
                    getData(false);
                }
            }
        });
    }

    private ArrayList<GradeBean> gradeBeans;
    private ArrayList<String> optionsGrade;
    private ArrayList<String> optionsClass;
    /**
     * 0 while the picker shows grades and 1 while it shows classes; only showPv sets it.
     */
    private int status;
    private OptionsPickerView pvOptions;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finishT();
                break;
            case R.id.tvRight:
                startActivityT(new Intent(mContext, PublishAwardActivity.class));
                break;
            case R.id.tvGrade:
                showPv(0);
                break;
            case R.id.tvClass:
                // Classes are fetched per grade, so a grade must be picked first.
                if (gradeId == 0) {
                    Utils.toastShort(mContext, "请先选择年级");
                    return;
                }
                getClassList();
                break;
        }
    }
}
