/*
 * Shows one exam's scores for the current class, with one page per subject. init reads the
 * PGradeBean passed under "pgBean" and sets up a horizontal tab strip and a ViewPager. getSubject
 * then fetches the exam's subjects for Constant.NOW_CLASS_ID and the exam id. On a good reply,
 * initRvData builds one tab per subject and initVpData builds one ClassScoreDetailFragment page
 * per subject, both in list order. positionChange keeps the tabs and pages in step for tab taps
 * and for swipes.
 */
package com.callevel.eduhadoop.school.activity.classs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.SPUtils;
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
import com.callevel.eduhadoop.school.fragment.ClassScoreDetailFragment;
import com.callevel.eduhadoop.utils.Utils;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*
班级成绩详情页
 */
public class ClassScoreDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Backs the tab strip; its data list holds the NewsTitleBean selection flags that
     * positionChange rewrites.
     */
    private NewsTitleAdapter rvAdapter;
    private NewsTitleBean rvBean;
    private ArrayList<NewsTitleBean> rvData;
    private RecyclerView rv;
    private ViewPager viewPager;
    private ViewPagerAdapter vpAdapter;
    private ArrayList<Fragment> fragments;
    private ProgressDialog progressDialog;
    /**
     * Subjects from the last successful getSubject reply; null until then, and its order fixes
     * both tab and page indices.
     */
    private ArrayList<SubjectBean> list;
    /**
     * Exam chosen on the list screen; its id goes into the subject request, into each fragment and
     * into the student-list intent.
     */
    private PGradeBean pgBean;
    private TextView tvRight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_score_detail);
        // init has to run before event, because event attaches listeners to rvAdapter, tvRight and
        // viewPager, which init creates.
        init();
        event();
    }

    private void init() {
        setTitle("班级成绩");
        // Read here, before getSubject builds its URL from pgBean.getId().
        pgBean = (PGradeBean)getIntent().getSerializableExtra("pgBean");
        tvRight = findViewById(R.id.tvRight);
        tvRight.setText("学生成绩单");
        tvRight.setVisibility(View.VISIBLE);

        rv = findViewById(R.id.rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Horizontal, so that the subject tabs sit in one scrollable row.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv.setLayoutManager(layoutManager);
        rvAdapter = new NewsTitleAdapter(this);
        rv.setAdapter(rvAdapter);
        viewPager = findViewById(R.id.viewPager);
        fragments = new ArrayList<>();
        progressDialog = new ProgressDialog(this);
        // Tabs and pages stay empty until the subject reply arrives, and the fragments list
        // created above is replaced by initVpData.
        getSubject();
    }

    private void getSubject(){
        // Sends the stored token in the API-User-Token header; the reply is JSON whose data field
        // holds the subject array.
        OkGo.<String>get("https://api.campus.example/studentapi/score/getSubject/"+Constant.NOW_CLASS_ID+"/"+pgBean.getId()).headers("API-User-Token", SPUtils.getInstance().getString("token")).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.body() != null){
                    try {
                        JSONObject obj = new JSONObject(response.body());
                        // Replies that Utils.isOk rejects and bodies that are not JSON leave the
                        // screen empty and show no message; only an ok reply with no subjects
                        // shows the toast.
                        if (Utils.isOk(obj)){
                            list = Utils.getGson().fromJson(obj.optString("data"), new TypeToken<List<SubjectBean>>(){}.getType());
                            if (list != null && list.size()!=0){
                                initRvData();
                            }else {
                                Utils.toastShort(mContext,"暂无考试科目列表");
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
            }
        });
    }

    private void initRvData() {
        rvData = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            // Only the first subject starts selected, which matches the pager opening on page 0;
            // for subjects A, B and C the beans are (A, true, 0), (B, false, 1) and (C, false, 2).
            if (i == 0) {
                rvBean = new NewsTitleBean(list.get(i).getSubjectName(), true,i);
            } else {
                rvBean = new NewsTitleBean(list.get(i).getSubjectName(), false,i);
            }
            rvData.add(rvBean);
        }
        rvAdapter.setData(rvData);
        // Pages are built right after the tabs from the same list, so tab i and page i always name
        // the same subject.
        initVpData();
    }

    /**
     * Page i belongs to subject i, the same index as tab i; positionChange relies on tab and page
     * indices matching.
     */
    private void initVpData() {
        fragments = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            // The subject id is passed as a string and the exam id as it stands, so each page
            // loads its own subject's scores for this exam.
            fragments.add(ClassScoreDetailFragment.newInstance(""+list.get(i).getSubjectId(),pgBean.getId()));
        }
        vpAdapter = new ViewPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(vpAdapter);
        if (fragments.size() != 0){
            viewPager.setOffscreenPageLimit(fragments.size()-1);
        }
        viewPager.setPageTransformer(true, new ScalePageTransformer());
        viewPager.setOffscreenPageLimit(2);
    }

    private void event() {
        findViewById(R.id.ivBack).setOnClickListener(this);
        tvRight.setOnClickListener(this);
        rvAdapter.setOnItemClickListener(new NewsTitleAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (DoubleUtils.INSTANCE.isFastDoubleClick()){
                    positionChange(position);
                }
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A swipe goes through the same path as a tab tap, so the highlighted tab follows
                // the page.
                positionChange(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Marks only tab position as selected, redraws the strip, then shows page position and scrolls the
     * strip so the tab is visible.
     */
    public void positionChange(int position){
        // Clears every other flag, so exactly one tab is marked selected when position lies inside
        // the list.
        for (int i = 0; i < rvAdapter.getData().size(); i++) {
            if (i != position) {
                rvAdapter.getData().get(i).setIsselected(false);
            } else {
                rvAdapter.getData().get(i).setIsselected(true);
            }
        }
        // Refreshes the whole strip, because both the old tab and the new tab change.
        rvAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(position);
        // Scrolls the strip so that the selected tab comes into view even if it was off screen.
        rv.smoothScrollToPosition(position);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ivBack:
                finishT();
                break;
            case R.id.tvRight:
                // Passes type 1 together with this exam to the student list.
                startActivityT(new Intent(mContext,NewStudentListActivity.class).putExtra("type",1).putExtra("pgBean",pgBean));
                break;
        }
    }
}
