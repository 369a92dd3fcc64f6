/*
 * Shows one student's profile, the score summary of an exam, and a paged list of evaluations of
 * that student. init binds the views, sets a CommentAdapter on the ListView and starts
 * getStudentInfo and getData, whose requests run side by side and share one ProgressDialog.
 * getStudentInfo loads the profile and, in a chain, an exam list whose first record selects which
 * score info to load. getData fetches page pn of evaluations; pull-to-refresh, load-more and any
 * CommentBean posted on the EventBus change pn and call it again. The evaluate button opens
 * PublishEvaluateActivity for this student.
 */
package com.callevel.eduhadoop.school.activity.classs;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.garrevex.tonki.view.ProgressDialog;
import com.callevel.eduhadoop.base.BaseActivity;
import com.callevel.eduhadoop.constant.Constant;
import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.adapter.CommentAdapter;
import com.callevel.eduhadoop.school.entity.CommentBean;
import com.callevel.eduhadoop.school.entity.PGradeBean;
import com.callevel.eduhadoop.school.entity.ScoreInfoBean;
import com.callevel.eduhadoop.school.entity.SdtBean;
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

/*
 * 学生评价详情
 * */

public class StudentDetailActivity extends BaseActivity implements View.OnClickListener {
    private Button btEvaluate;
    /**
     * Profile text is filled by setSdtInfo and the four score fields by setScore, each from a
     * separate response.
     */
    private TextView tvName, tvStatus, tvSchool, tvClass, tvLearnNum, tvTotalScore,
            tvClassRanking, tvAvgScore, tvGradeRanking, tvNotice;
    private LinearLayout llNoData;
    /**
     * Its refresh or load-more spinner is ended in getData's callbacks, chosen by whether pn is 1.
     */
    private SmartRefreshLayout refreshLayout;
    private ImageView ivHead;
    private ListView lv;
    /**
     * Page 1 is passed to setData and later pages to addData.
     */
    private CommentAdapter adapter;
    /**
     * 评价列表数据
     */
    private ArrayList<CommentBean> data;

    /**
     * Profile of the student from the getSdt request; setSdtInfo reads it only after a non-null
     * parse.
     */
    private SdtBean sdtBean;

    /**
     * 成绩数据
     */
    private ScoreInfoBean scoreInfoBean;

    /**
     * One dialog serves every request on this screen, so a callback may dismiss it while another
     * request is still pending.
     */
    private ProgressDialog progressDialog;

    /**
     * Read from the "studentId" extra in init and placed in the profile, score and evaluation
     * URLs, and sent on as "id" when opening PublishEvaluateActivity.
     */
    private String studentId;
    /**
     * 页码
     */
    private int pn = 1;
    /**
     * 数据总数
     */
    private int total = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_detail);
        init();
        // event wires the back arrow, the evaluate button and the refresh layout's two listeners.
        event();
        //注册EventBus
        EventBus.getDefault().register(this);
    }

    /**
     * Any CommentBean posted to the default bus, whatever its content, resets paging to page 1 and
     * reloads, so the list shows from the start again.
     */
    @Subscribe
    public void refreshData(CommentBean commentBean) {
        //收到评价事件后刷新列表
        pn = 1;
        getData();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in onCreate so the bus stops delivering CommentBean events
        // to this finished activity.
        super.onDestroy();
        //解除注册
        EventBus.getDefault().unregister(this);
    }

    /**
     * Views and the adapter are set up before the requests start, because the callbacks write
     * straight into them.
     */
    private void init() {
        setTitle("学生详情");
        studentId = getIntent().getStringExtra("studentId");
        btEvaluate = findViewById(R.id.btEvaluate);
        tvName = findViewById(R.id.tvName);
        tvStatus = findViewById(R.id.tvStatus);
        tvSchool = findViewById(R.id.tvSchool);
        tvClass = findViewById(R.id.tvClass);
        tvLearnNum = findViewById(R.id.tvLearnNum);
        tvTotalScore = findViewById(R.id.tvTotalScore);
        tvClassRanking = findViewById(R.id.tvClassRanking);
        tvAvgScore = findViewById(R.id.tvAvgScore);
        tvGradeRanking = findViewById(R.id.tvGradeRanking);
        llNoData = findViewById(R.id.llNoData);
        refreshLayout = findViewById(R.id.refreshLayout);
        ivHead = findViewById(R.id.ivHead);
        lv = findViewById(R.id.lv);
        adapter = new CommentAdapter(mContext);
        lv.setAdapter(adapter);

        progressDialog = new ProgressDialog(this);
        getStudentInfo();
        getData();
    }

    /**
     * 获取学生信息及最近一次考试成绩
     */

    private void getStudentInfo() {
        // Shown once for both the profile and the chained score requests; getData shows it again
        // separately.
        progressDialog.show();
        OkGo.<String>get("https://school-api.example/studentapi/studentInfo/getSdt/" + studentId)
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        progressDialog.dismiss();
                        if (response.body() != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body());
                                if (Utils.isOk(jsonObject)) {
                                    // The "data" object is read as a string and parsed with Gson;
                                    // the views change only when it yields a non-null SdtBean.
                                    sdtBean = Utils.getGson().fromJson(jsonObject.optString("data"), SdtBean.class);
                                    if (sdtBean != null) {
                                        setSdtInfo();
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
        // Started right after the profile request without waiting for it; its path uses the fixed
        // segments 1 and 10 rather than pn and carries no student id, only the token.
        OkGo.<String>get("https://school-api.example/studentapi/score/getExamList/1/10")
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (response.body() != null) {
                            try {
                                LogUtils.e("YSF11", "getScoreRankSumAvg" + response.body());
                                JSONObject jsonObject = new JSONObject(response.body());
                                if (Utils.isOk(jsonObject)) {
                                    // Records are read from data.records into a list of PGradeBean
                                    // through a TypeToken so Gson keeps the element type.
                                    ArrayList<PGradeBean> pGradeBeans = Utils.getGson().fromJson(
                                            jsonObject.optJSONObject("data").optString("records"),
                                            new TypeToken<ArrayList<PGradeBean>>() {
                                            }.getType()
                                    );
                                    // Only a non-empty list leads on: the id of record 0 and the
                                    // student id form the score-info path. With an empty list
                                    // nothing more is requested and the score views keep their
                                    // layout values.
                                    if (!Utils.isListEmpty(pGradeBeans)) {
                                        //取第一场考试的成绩
                                        OkGo.<String>get("https://school-api.example/studentapi/score/getStudentScoreInfo/" + pGradeBeans.get(0).getId() + "/" + studentId)
                                                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                                                .execute(new StringCallback() {
                                                    @Override
                                                    public void onSuccess(Response<String> response) {
                                                        // This inner success is the one that dismisses the
                                                        // dialog for the chain; the outer exam-list success
                                                        // does not.
                                                        progressDialog.dismiss();
                                                        if (response.body() != null) {
                                                            try {
                                                                LogUtils.e("YSF11", "getScoreRankSumAvg" + response.body());
                                                                JSONObject jsonObject = new JSONObject(response.body());
                                                                if (Utils.isOk(jsonObject)) {
                                                                    // Parsed into a ScoreInfoBean, whose sumAvg and rank
                                                                    // parts setScore reads.
                                                                    scoreInfoBean = Utils.getGson().fromJson(jsonObject.optString("data"), ScoreInfoBean.class);
                                                                    if (scoreInfoBean != null) {
                                                                        setScore();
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
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // A failed exam-list request dismisses the dialog and reports through
                        // Utils.OkGoError; no score request follows.
                        progressDialog.dismiss();
                        Utils.OkGoError(response);
                        super.onError(response);
                    }
                });
    }

    private void setScore() {
        // Sum and average go through Utils.getNotEmpty, while each rank maps an empty string to
        // "0", e.g. a classRank of "" shows 0 and "5" shows 5.
        tvTotalScore.setText(Utils.getNotEmpty(scoreInfoBean.getSumAvg().getSumScore()));
        tvAvgScore.setText(Utils.getNotEmpty(scoreInfoBean.getSumAvg().getAvgScore()));
        tvClassRanking.setText(scoreInfoBean.getRank().getClassRank().equals("") ? "0" : scoreInfoBean.getRank().getClassRank());
        tvGradeRanking.setText(scoreInfoBean.getRank().getGradeRank().equals("") ? "0" : scoreInfoBean.getRank().getGradeRank());
    }

    private void setSdtInfo() {
        Utils.loadHeadPic(this, sdtBean.getHeader(), ivHead);
        tvName.setText(Utils.getNotEmpty(sdtBean.getName()));
        tvSchool.setText(Utils.getNotEmpty(sdtBean.getSchoolName()));
        // Grade and class names are joined with no separator, e.g. "Grade 3" and "Class 2" give
        // "Grade 3Class 2".
        tvClass.setText(Utils.getNotEmpty(sdtBean.getGradeName()) + Utils.getNotEmpty(sdtBean.getClassName()));
        tvLearnNum.setText("学号：" + Utils.getNotEmpty(sdtBean.getStudentNo()));
        // The label text and background are fixed; only visibility depends on the data, hidden
        // when leaveFlag is 0 and shown for any other value.
        tvStatus.setText("请假");
        tvStatus.setBackground(ContextCompat.getDrawable(this, R.drawable.tvstatus1));
        tvStatus.setVisibility(sdtBean.getLeaveFlag() == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * 获取评价列表
     */
    private void getData() {
        progressDialog.show();
        // The path carries the student id, page number pn and Constant.PAGESIZE, so the page
        // fetched is whatever pn holds when this runs.
        OkGo.<String>get("https://school-api.example/studentapi/appraise/appraiseList/" + studentId + "/" + pn + "/" + Constant.PAGESIZE)
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        progressDialog.dismiss();
                        // pn is read when the response arrives, so page 1 ends a pull-to-refresh
                        // and any other page ends a load-more.
                        if (pn == 1) {
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishLoadMore();
                        }
                        if (response.body() != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body());
                                if (Utils.isOk(jsonObject)) {
                                    // total is kept for the load-more check set up in event.
                                    total = jsonObject.optJSONObject("data").optInt("total");
                                    if (jsonObject.has("data")) {
                                        // The data field is reassigned only when the response has
                                        // "data", and then holds just this page's records.
                                        data = Utils.getGson().fromJson(
                                                jsonObject.optJSONObject("data").optString("records"),
                                                new TypeToken<ArrayList<CommentBean>>() {
                                                }.getType()
                                        );
                                    }
                                    //如果是第一页
                                    if (pn == 1) {
                                        // On page 1 the empty view shows for a null or empty list
                                        // and hides otherwise; later pages append and never touch
                                        // it.
                                        if (data != null) {
                                            adapter.setData(data);
                                            if (data.size() > 0) {
                                                llNoData.setVisibility(View.GONE);
                                            } else {
                                                llNoData.setVisibility(View.VISIBLE);
                                            }
                                        } else {
                                            llNoData.setVisibility(View.VISIBLE);
                                        }
                                    } else {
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
                        // The spinner is ended here too, so a failed refresh or load-more does not
                        // stay in progress.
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
        btEvaluate.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Pull-to-refresh restarts paging from page 1 before reloading.
                pn = 1;
                getData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshlayout) {
                // More pages exist while the rows already requested are fewer than total; e.g.
                // with a page size of 10 and total 25, pn goes 1 to 2 (10 < 25), 2 to 3 (20 < 25),
                // then stops since 30 is not below 25.
                if (pn * Constant.PAGESIZE < total) {
                    pn++;
                    getData();
                } else {
                    // With no more pages the spinner is still ended, after a one-second delay
                    // posted on a Handler bound to the current thread's looper.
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
            case R.id.ivBack://返回
                finishT();
                break;
            case R.id.btEvaluate://评价
                // The name passed is whatever tvName shows when tapped, so it is the layout text
                // until the profile response has filled it.
                startActivityT(new Intent(mContext, PublishEvaluateActivity.class)
                        .putExtra("id", studentId)
                        .putExtra("name", tvName.getText().toString())
                );
                break;
        }
    }
}
