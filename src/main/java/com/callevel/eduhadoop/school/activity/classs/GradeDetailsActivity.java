/*
 * Shows one exam's result for one student. It takes the exam bean and student id from the
 * launching Intent, fills the exam name and publish date at once, and then sends two independent
 * requests. The subject request builds a horizontal tab strip and a ViewPager of GradeFragment
 * pages from the same list in the same order, so tab i and page i always show the same subject.
 * The score request fills the total, average and rank fields while a progress dialog is shown.
 * positionChange keeps the strip and the pager on the same index, whichever of the two the user
 * moves.
 */
package com.callevel.eduhadoop.school.activity.classs;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.garrevex.tonki.utils.DoubleUtils;
import com.garrevex.tonki.utils.ScalePageTransformer;
import com.garrevex.tonki.view.ProgressDialog;
import com.callevel.eduhadoop.adapter.NewsTitleAdapter;
import com.callevel.eduhadoop.adapter.ViewPagerAdapter;
import com.callevel.eduhadoop.base.BaseActivity;
import com.callevel.eduhadoop.constant.Constant;
import com.callevel.eduhadoop.entity.NewsTitleBean;
import com.callevel.eduhadoop.entity.SubjectBean;
import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.entity.PGradeBean;
import com.callevel.eduhadoop.school.entity.ScoreInfoBean;
import com.callevel.eduhadoop.school.fragment.main.GradeFragment;
import com.callevel.eduhadoop.utils.Utils;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GradeDetailsActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvTitle2, tvDate, tvAllGrade, tvClassRank, tvAverage, tvGradeRank;
    private LinearLayout llGrade;
    private RecyclerView rv;
    private NewsTitleAdapter rvAdapter;
    private NewsTitleBean rvBean;
    /**
     * Tab items, index-aligned with fragments because both are built from list in one order.
     */
    private ArrayList<NewsTitleBean> rvData;
    /**
     * Subjects from the server; these drive both the tab strip and the pages. The field stays null
     * until a subject response passes Utils.isOk.
     */
    private ArrayList<SubjectBean> list;
    private ViewPager viewPager;
    private ViewPagerAdapter vpAdapter;
    private List<Fragment> fragments;
    /**
     * Exam passed in by the caller; its id keys both the score request and every GradeFragment
     * page.
     */
    private PGradeBean pgBean;
    private ProgressDialog progressDialog;
    private String studentId;
    private ScoreInfoBean scoreInfoBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grade_details);
        // inits must run before event, because event attaches listeners to rvAdapter and
        // viewPager, and inits creates them.
        inits();
        event();
    }

    private void inits() {
        setTitle("成绩信息");
        pgBean = (PGradeBean) getIntent().getSerializableExtra("pgBean");
        studentId = getIntent().getStringExtra("studentId");
        tvTitle2 = findViewById(R.id.tvTitle2);
        tvDate = findViewById(R.id.tvDate);
        tvAllGrade = findViewById(R.id.tvAllGrade);
        tvClassRank = findViewById(R.id.tvClassRank);
        tvAverage = findViewById(R.id.tvAverage);
        tvGradeRank = findViewById(R.id.tvGradeRank);
        llGrade = findViewById(R.id.llGrade);
        rv = findViewById(R.id.rv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // A horizontal layout makes the subject names a sideways-scrolling tab row rather than a
        // vertical list.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv.setLayoutManager(linearLayoutManager);
        rvAdapter = new NewsTitleAdapter(this);
        rv.setAdapter(rvAdapter);
        viewPager = findViewById(R.id.viewPager);
        progressDialog = new ProgressDialog(this);

        // getSubject and getData are asynchronous, so the header from initUi shows first and the
        // two responses may arrive in either order. Each response fills only its own views.
        getSubject();
        initUi();
        getData();
    }

    private void initUi() {
        if (pgBean != null) {
            tvTitle2.setText(Utils.getNotEmpty(pgBean.getExamName()));
            // An empty addTime leaves the date blank. Otherwise the text is parsed with TimeUtils'
            // default pattern and printed again as yyyy-MM-dd, so any time of day is dropped.
            tvDate.setText(TextUtils.isEmpty(pgBean.getAddTime()) ? "" : "发布于：" + TimeUtils.date2String(TimeUtils.string2Date(pgBean.getAddTime()), new SimpleDateFormat("yyyy-MM-dd")));
        }
    }

    private void getSubject() {
        // The subject list is keyed by Constant.NOW_CLASS_ID, not by anything in the Intent, and
        // the saved token is sent in the API-User-Token header.
        OkGo.<String>get("https://edu.example/studentapi/homeWork/getSubjectList/" + Constant.NOW_CLASS_ID)
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                        if (response.body() != null) {
                            try {
                                JSONObject json = new JSONObject(response.body());
                                // Only a body that Utils.isOk accepts is parsed. A JSON parse
                                // failure is only printed, which leaves the grade area with no
                                // tabs or pages.
                                if (Utils.isOk(json)) {
                                    list = Utils.getGson().fromJson(json.optString("data"), new TypeToken<List<SubjectBean>>() {
                                    }.getType());

                                    // With no subjects, the whole per-subject grade area is hidden
                                    // and no tabs or pages are built.
                                    if (list == null || list.size() == 0) {
                                        llGrade.setVisibility(View.GONE);
                                        return;
                                    }
                                    initRvData();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<String> response) {
                        super.onError(response);
                    }
                });
    }

    /**
     * Builds one tab per subject and marks the first one selected so the strip starts in line with
     * page 0. For example, three subjects give the selected flags true, false, false.
     */
    private void initRvData() {
        rvData = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {

            if (i == 0) {
                rvBean = new NewsTitleBean(list.get(i).getSubjectName(), true, i);
            } else {
                rvBean = new NewsTitleBean(list.get(i).getSubjectName(), false, i);
            }
            rvData.add(rvBean);
        }
        rvAdapter.setData(rvData);
        // The pages are built right after the tabs and from the same list, which keeps tab i and
        // page i on the same subject.
        initVpData();

    }

    private void initVpData() {
        fragments = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            // Each page gets the subject id as a string, plus the exam id and the student id.
            fragments.add(GradeFragment.newInstance(list.get(i).getSubjectId() + "", pgBean.getId(), studentId));
        }
        vpAdapter = new ViewPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(vpAdapter);
        // The true flag draws pages in reverse order while ScalePageTransformer reshapes them
        // during a scroll.
        viewPager.setPageTransformer(true, new ScalePageTransformer());
        // Keeps two pages on each side of the current one alive. For example, with five subjects
        // and page 2 showing, all five fragments stay attached.
        viewPager.setOffscreenPageLimit(2);
    }

    private void getData() {
        // The dialog is dismissed first in both callbacks, so it closes whether or not the body
        // parses.
        progressDialog.show();
        OkGo.<String>get("https://edu.example/studentapi/score/getStudentScoreInfo/" + pgBean.getId() + "/" + studentId)
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                        progressDialog.dismiss();
                        if (response.body() != null) {
                            try {
                                JSONObject json = new JSONObject(response.body());
                                if (Utils.isOk(json)) {
                                    // A null result leaves the four score fields as laid out.
                                    scoreInfoBean = Utils.getGson().fromJson(json.optString("data"), ScoreInfoBean.class);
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
                    public void onError(com.lzy.okgo.model.Response<String> response) {
                        progressDialog.dismiss();
                        Utils.OkGoError(response);
                        super.onError(response);
                    }
                });
    }

    /**
     * Reads both the sumAvg part and the rank part of scoreInfoBean, and passes each value through
     * Utils.getNotEmpty before display.
     */
    private void setScore() {
        tvAllGrade.setText(Utils.getNotEmpty(scoreInfoBean.getSumAvg().getSumScore()));
        tvAverage.setText(Utils.getNotEmpty(scoreInfoBean.getSumAvg().getAvgScore()));
        tvClassRank.setText(Utils.getNotEmpty(scoreInfoBean.getRank().getClassRank()));
        tvGradeRank.setText(Utils.getNotEmpty(scoreInfoBean.getRank().getGradeRank()));

    }

    private void event() {
        findViewById(R.id.ivBack).setOnClickListener(this);
        rvAdapter.setOnItemClickListener(new NewsTitleAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // A tab tap changes the page only when DoubleUtils.INSTANCE.isFastDoubleClick()
                // returns true.
                if(DoubleUtils.INSTANCE.isFastDoubleClick()) {
                    positionChange(position);
                }
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // A swipe reports the new page here, and positionChange moves the tab highlight to
                // match it.
                positionChange(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Marks exactly one tab selected, redraws the strip, and then moves the pager and scrolls the
     * strip to that index. For example, three tabs and position 2 give false, false, true. A tab
     * tap calls this once directly and once more through onPageSelected with the same index. That
     * second setCurrentItem does not change the page, so it fires no further selection.
     */
    public void positionChange(int position) {
        for (int i = 0; i < rvAdapter.getData().size(); i++) {
            if (i != position) {
                rvAdapter.getData().get(i).setIsselected(false);
            } else {
                rvAdapter.getData().get(i).setIsselected(true);
            }
        }

        rvAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(position);
        rv.smoothScrollToPosition(position);
    }

    @Override
    public void onClick(View view) {
        // Clicks are handled only when isFastDoubleClick returns true; ivBack is the only view
        // handled.
        if(DoubleUtils.INSTANCE.isFastDoubleClick()) {
            switch (view.getId()) {
                case R.id.ivBack:
                    finishT();
                    break;

            }
        }
    }


}
