/*
 * Lets the user pick students from a paged list loaded from the server, and hands the picks back
 * through EventBus. With no cId it allows many picks: grades load at start, the user narrows the
 * list by grade, class and search text, and each tap adds a row to chooseData or removes it. With
 * a cId the filter bar is hidden, only that class is listed and a tap keeps exactly one pick.
 * chooseData lasts across pages and searches, so each new page is marked against it before it is
 * shown. One picker serves both grades and classes, and status tells its select listener which
 * list is open.
 */
package com.callevel.eduhadoop.school.activity.classs;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.garrevex.tonki.view.ProgressDialog;
import com.callevel.eduhadoop.base.BaseActivity;
import com.callevel.eduhadoop.constant.Constant;
import com.callevel.eduhadoop.entity.ClassChooseBean;
import com.callevel.eduhadoop.entity.GradeBean;
import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.adapter.ChooseStudentAdapter;
import com.callevel.eduhadoop.school.entity.ChooseStudentBean;
import com.callevel.eduhadoop.school.entity.StudentBean;
import com.callevel.eduhadoop.utils.Utils;
import com.callevel.eduhadoop.widget.SelectView;
import com.google.gson.Gson;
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
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择学生信息
 */
public class ChooseStudentActivity extends BaseActivity implements View.OnClickListener, ChooseStudentAdapter.ChooseListener {
    private ChooseStudentAdapter adapter;
    /**
     * Rows shown by the list; the adapter holds this same list, so it is changed in place and then
     * followed by notifyDataSetChanged.
     */
    private ArrayList<StudentBean> data;
    /**
     * 1-based page number put in the request path; reset to 1 by refresh and search, raised by
     * load-more, and lowered again when a page fails.
     */
    private int pn = 1;
    /**
     * 0 while the picker shows grades, 1 while it shows classes; set by showPv and read by the
     * select listener to decide which list options1 indexes.
     */
    private int status;
    private TextView tvSearch;//查询
    private EditText etSearch;
    private ListView lv;
    private SmartRefreshLayout refreshLayout;
    /**
     * True for pull-to-refresh and false for load-more, so requestComplete closes the matching
     * indicator.
     */
    private boolean isRefresh;
    private SelectView tvGrade;
    private SelectView tvClass;
    private ArrayList<GradeBean> gradeBeans;
    private ArrayList<ClassChooseBean> classChooseBeans;
    private ArrayList<String> optionsGrade;
    private ArrayList<String> optionsClass;
    private OptionsPickerView pvOptions;
    private Gson gson = Utils.getGson();
    private ProgressDialog progressDialog;
    /**
     * Record count from the last page response, compared with pn * PAGESIZE to decide whether
     * load-more may fetch another page.
     */
    private int total;
    private String schoolId;
    private LinearLayout llNoData;
    /**
     * 0 means no grade chosen; getData then leaves gradeId out of the request, and the class
     * button refuses to open.
     */
    private int gradeId = 0;
    /**
     * 0 means no class filter; reset whenever a new grade is picked.
     */
    private int classId = 0;
    /**
     * Trimmed search text, taken only when the search button is tapped, not while the user types.
     */
    private String query;
    //多选
    private ArrayList<StudentBean> chooseData;
    /**
     * When set, the screen lists only this class and keeps a single pick; when empty, it filters
     * by grade and class and allows many picks.
     */
    private String cId;//班级id
    private String ids;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_student);
        // Students chosen before this screen opened; rows with their ids come back marked, and the
        // whole list is returned on finish.
        chooseData = ( ArrayList<StudentBean>) getIntent().getSerializableExtra("datas");
        cId = getIntent().getStringExtra("cId");
        // Falls back to an empty list when none was passed, so size(), add and the page matching
        // never meet null.
        if (chooseData==null){
            chooseData= new ArrayList<>();
        }
        // init finds the views that event attaches listeners to, so it has to run first.
        init();
        event();
        initOptions();
    }

    private void init() {
        setTitle("选择学生");
        setSave("完成");
        progressDialog = new ProgressDialog(mContext);
        schoolId = SPUtils.getInstance().getString("schoolId");
        tvGrade = findViewById(R.id.tvGrade);
        tvClass = findViewById(R.id.tvClass);
        tvGrade.setBackgroundResource(R.drawable.soild_f2f2f2_18);
        tvClass.setBackgroundResource(R.drawable.soild_f2f2f2_18);
        tvGrade.setImageResource(R.mipmap.drop_down2);
        tvClass.setImageResource(R.mipmap.drop_down2);
        etSearch = findViewById(R.id.etSearch);
        tvSearch = findViewById(R.id.tvSearch);
        refreshLayout = findViewById(R.id.refreshLayout);
        llNoData = findViewById(R.id.llNoData);
        lv = findViewById(R.id.lv);
        data = new ArrayList<>();
        adapter = new ChooseStudentAdapter(mContext, data);
        adapter.setListener(this);
        lv.setAdapter(adapter);
        // Without a class id only the grade list is fetched here; no students load until a search
        // or a pull-to-refresh.
        if (Utils.isEmpty(cId)){
            getGradeList();
        }else{
            //        隐藏搜索
            findViewById(R.id.llSelect).setVisibility(View.GONE);
//            请求数据
            getData(true);
        }
    }
    /**
     * 请求数据
     */
    private void getData(boolean isDialog) {

        // Only the first load and search show the dialog; refresh and load-more rely on the
        // layout's own indicator.
        if (isDialog) {
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
        HttpParams params = new HttpParams();
        //        请求列表数据
        if (Utils.isEmpty(cId)) {
            if (gradeId != 0) {
                params.put("gradeId", gradeId);
            }
            if (classId != 0) {
                params.put("classId", classId);
            }
        } else {
            // In single-class mode the passed class id is the only filter besides the search text.
            params.put("classId", cId);
        }

        if (!Utils.isEmpty(query)) {
            params.put("query", query);
        }
        // Page number and page size go in the path, the filters in the form body, and the stored
        // login token in the header.
        OkGo.<String>post("https://edu.example/studentapi"
                + "/rewardsPenalties" + "/getStudent/" + pn
                + "/" + Constant.PAGESIZE).headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .params(params).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // Closes the dialog and the refresh or load-more indicator before parsing, so they
                // close even when the body fails to parse.
                requestComplete();
                if (response.body() != null) {
                    try {
                        JSONObject objectList = new JSONObject(response.body());
                        if (Utils.isOk(objectList)) {
                            // A success without a "data" object is read as an empty page.
                            if (objectList.optJSONObject("data") == null) objectList.put("data", new JSONObject("{\"records\":[]}"));
                            JSONObject optJson = objectList.optJSONObject("data");
                            // Page 1 replaces the list; later pages append to it.
                            if (pn == 1) {
                                data.clear();
                            }

                            total = optJson
                                    .optInt("total");
                            ArrayList<StudentBean> listData =
                                            Utils.getGson().fromJson(optJson.optString("records"),
                                                    new TypeToken<List<StudentBean>>() {
                                                    }.getType());
                            // Example: chosen ids {5, 9} against a page with ids {3, 5, 7}: only
                            // the row with id 5 is set to 1, and 9 matches no row. The inner loop
                            // stops at the first row with the chosen id.
                            if (listData != null && listData.size() != 0) {
//                                遍历这些学生是否已选中
                                if (chooseData != null) {
                                    for (int i = 0; i < chooseData.size(); i++) {
                                        int chosenId = chooseData.get(i).getId();
                                        for (int j = 0; j < listData.size(); j++) {
                                            if (listData.get(j).getId() == chosenId) {
                                                listData.get(j).setSelect(1);
                                                break;
                                            }
                                        }
                                    }
                                }
                                data.addAll(listData);
                                llNoData.setVisibility(View.GONE);
                            } else {
                                // An empty later page keeps earlier rows on screen; the no-data
                                // view appears only when nothing has been loaded at all.
                                if (data.size() == 0) {
                                    llNoData.setVisibility(View.VISIBLE);
                                }
                            }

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
                // Steps pn back so the next load-more asks for the page that failed rather than
                // skipping it.
                if (pn > 1) pn--;
                Utils.OkGoError(response);
                super.onError(response);
                if (data.size() == 0) {
                    llNoData.setVisibility(View.VISIBLE);
                } else {
                    llNoData.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Which indicator closes depends on isRefresh, which the refresh and load-more listeners set
     * before calling getData.
     */
    private void requestComplete() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (isRefresh) {
            refreshLayout.finishRefresh();
        } else {
            refreshLayout.finishLoadMore();
        }
    }


    private void event() {
        findViewById(R.id.ivBack).setOnClickListener(this);
        findViewById(R.id.tvRight).setOnClickListener(this);
        tvGrade.setOnClickListener(this);
        tvClass.setOnClickListener(this);
        tvSearch.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                isRefresh = true;
                pn = 1;
                getData(false);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshlayout) {
                isRefresh = false;
                // Uses PAGESIZE (10) per page. With total 25, pages 1–3 load (10<25, 20<25), then
                // 30<25 fails and loading stops.
                if (pn * Constant.PAGESIZE < total) {
                    pn++;
                    getData(false);
                } else {
                    // At the end of the list no request is made; the footer is closed after 1000
                    // ms so the load-more indicator does not stay open.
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


    /**
     * Fills gradeBeans and optionsGrade in the same order, so a picker index maps to the matching
     * GradeBean; the picker opens only when the grade button is tapped.
     */
    private void getGradeList() {
        OkGo.<String>get("https://edu.example/studentapi" + "/rewardsPenalties" + "/getGrade/")
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                progressDialog.dismiss();
                if (response.body() != null) {
                    try {
                        JSONObject object = new JSONObject(response.body());
                        if (Utils.isOk(object)) {
                            LogUtils.e(object.toString());
                            gradeBeans = gson.fromJson(object.optString("data"), new TypeToken<
                                    List<GradeBean>>() {
                            }.getType());
                            // optionsGrade stays null if parsing yields nothing, and showPv then
                            // shows an empty picker.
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

    /**
     * 获取班级
     */
    private void getClassList() {
        // Puts the current gradeId in the path and opens the class picker only after the classes
        // arrive, so the list it shows belongs to that grade.
        OkGo.<String>get(
                "https://edu.example/studentapi" + "/rewardsPenalties" +
                        "/getClass/"
                        + gradeId).headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                progressDialog.dismiss();
                if (response.body() != null) {
                    try {
                        JSONObject object = new JSONObject(response.body());
                        if (Utils.isOk(object)) {
                            LogUtils.e(object.toString());
                            classChooseBeans = gson.fromJson(object.optString("data"), new TypeToken<
                                    List<ClassChooseBean>>() {
                            }.getType());
                            if (classChooseBeans != null) {
                                optionsClass = new ArrayList<>();
                                for (int i = 0; i < classChooseBeans.size(); i++) {
                                    optionsClass.add(classChooseBeans.get(i).getClassName());

                                }
                            }
                            // Opens the picker in class mode, so status is 1 when the user
                            // confirms.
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
     * Built once and reused for grades and classes; showPv swaps the title and the list before
     * each show.
     */
    private void initOptions() {
        pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                // Grades not loaded (or failed) and a grade without classes leave nothing to choose.
                if (Utils.isListEmpty(status == 0 ? optionsGrade : optionsClass)) return;
                // Picking a grade clears the class text and classId, so a class from the previous
                // grade is not sent with the new gradeId. Neither choice reloads the list; it
                // takes effect on the next search or refresh.
                if (status == 0) {
                    tvGrade.setText(optionsGrade.get(options1));
                    gradeId = gradeBeans.get(options1).getGradeId();
                    tvClass.setText("");
                    classId = 0;
                } else {
                    tvClass.setText(optionsClass.get(options1));
                    classId = classChooseBeans.get(options1).getClassId();
                }

            }
        })

                .setCancelText("取消")//取消按钮文字
                .setSubmitText("确定")//确定按钮文字
                .setSubCalSize(14)//确定和取消文字大小
                .setCancelColor(Color.parseColor("#333333"))//取消按钮文字颜色
                .setSubmitColor(Color.parseColor("#11A8ED"))//确定按钮文字颜色
                .setTitleSize(15)//标题文字大小
                .setOutSideCancelable(false)//点击屏幕，点在控件外部范围时，是否取消显示
                .setTitleColor(Color.BLACK)
                .setSubmitColor(Color.parseColor("#157DCD"))//确定按钮文字颜色
                .setCancelColor(Color.parseColor("#999999"))//取消按钮文字颜色

                .setTitleBgColor(Color.parseColor("#ffffff"))//标题背景颜色
                .setBgColor(Color.parseColor("#ffffff"))//滚轮背景颜色
                .isCenterLabel(false)//是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .isDialog(false)//是否开启弹窗功能
                .build();
    }

    /**
     * The status field must be set before show, because the select listener reads the field, not
     * this parameter, when the user confirms.
     */
    private void showPv(int status) {
        this.status = status;
        pvOptions.setTitleText(status == 0 ? "选择年级" : "选择班级");
        //选项1
        if (status == 0) {
            // A list that has not loaded yet gives an empty picker.
            if (optionsGrade == null) {
                ArrayList<String> zero = new ArrayList<>();
                pvOptions.setPicker(zero);
            } else {
                pvOptions.setPicker(optionsGrade);
            }
        } else {
            if (optionsClass == null) {
                ArrayList<String> zero = new ArrayList<>();
                pvOptions.setPicker(zero);
            } else {
                pvOptions.setPicker(optionsClass);
            }
        }

        pvOptions.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finishT();
                break;
            case R.id.tvGrade:
                showPv(0);
                break;
            case R.id.tvClass:
                // Classes are fetched per grade, so a grade must be chosen first.
                if (gradeId == 0) {
                    Utils.toastShort(mContext, "请先选择年级");
                    return;
                }
                getClassList();

                break;
            case R.id.tvSearch:
                // Clears the list and redraws at once so old results vanish while the first new
                // page loads; pn = 1 makes onSuccess replace rather than append.
                query = etSearch.getText().toString().trim();
                pn = 1;
                data.clear();
                adapter.notifyDataSetChanged();
                getData(true);
                break;
            case R.id.tvRight:
                // 选择学生

                if (chooseData.size()==0){//没有选中任何学生
                    Utils.toastShort(mContext,"请先选择学生");
                    return;
                }

                // All of chooseData goes out in one event, including picks made on other pages or
                // under other searches.
                ChooseStudentBean chooseStudentBean = new ChooseStudentBean();
                chooseStudentBean.setData(chooseData);
                EventBus.getDefault().post(chooseStudentBean);
                finishT();
                break;
        }
    }

    @Override
    public void doClick(int position) {
        StudentBean studentBean = data.get(position);
        // Flips select between 0 and 1: |0 - 1| = 1 and |1 - 1| = 0.
        studentBean.setSelect(Math.abs(studentBean.getSelect() - 1));
        if (chooseData != null) {
            //            多选还是单选
            if (Utils.isEmpty(cId)) {
                if (studentBean.getSelect() == 0) {
//                    删除
                    for (int i = 0; i < chooseData.size(); i++) {
                        if (chooseData.get(i).getId() == studentBean.getId()) {
                            chooseData.remove(i);
                            break;
                        }
                    }

                } else {
                    chooseData.add(studentBean);
                }
            } else {
                // Single-select: chooseData keeps only the tapped student, and every row except
                // the one with its id is set to 0. A tap on the row already picked sets it back to
                // 1, so it stays picked.
                chooseData.clear();
                chooseData.add(studentBean);
                for (int i = 0; i < data.size(); i++) {
                    if (data.get(i).getId() == studentBean.getId()) {
                        data.get(i).setSelect(1);
                    } else {
                        data.get(i).setSelect(0);
                    }
                }

            }
        }
        adapter.notifyDataSetChanged();
    }
}
