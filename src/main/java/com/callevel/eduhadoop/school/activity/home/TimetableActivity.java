/*
 * Shows one class's timetable for a chosen weekday. On creation it builds two option pickers and
 * fetches the grade list. The user then picks a grade, which clears any class choice, and tapping
 * the class row fetches that grade's classes and opens the same picker over them. Choosing a class
 * or a weekday requests the timetable for the current classId and day number and hands the parsed
 * rows to the adapter. The shared picker relies on the status field, set in showPv just before
 * showing, to know whether a selected index refers to grades or classes.
 */
package com.callevel.eduhadoop.school.activity.home;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.garrevex.tonki.view.ProgressDialog;
import com.callevel.eduhadoop.base.BaseActivity;
import com.callevel.eduhadoop.entity.ClassChooseBean;
import com.callevel.eduhadoop.entity.GradeBean;
import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.adapter.TimeTableAdapter;
import com.callevel.eduhadoop.school.entity.ClassTimeTableBean;
import com.callevel.eduhadoop.utils.Utils;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 学校课表
 */
public class TimetableActivity extends BaseActivity implements View.OnClickListener {


    /**
     * 年级
     */
    private TextView tvGrade;
    /**
     * 班级
     */
    private TextView tvClass;
    /**
     * 星期
     */
    private TextView tvWeekDay;
    /**
     * Tappable rows that open the grade, class and weekday pickers; their listeners are attached
     * in event().
     */
    private RelativeLayout rlGrade;
    private RelativeLayout rlClass;
    private RelativeLayout rlWeek;
    private ListView lv;
    private TimeTableAdapter adapter;
    /**
     * Last parsed timetable rows, replaced wholesale on each successful getData response.
     */
    private ArrayList<ClassTimeTableBean> data;
    /**
     * Grades from the server, kept in the same order as optionsGrade so one picker index maps to
     * both.
     */
    private ArrayList<GradeBean> gradeBeans;
    /**
     * 班级数据
     */
    private ArrayList<ClassChooseBean> classChooseBeans;
    /**
     * Shown by getData and dismissed by every request callback.
     */
    private ProgressDialog progressDialog;

    /**
     * 0为年级的选择,1为班级的选择
     */
    private int status;
    /**
     * Picker labels built from gradeBeans and classChooseBeans; each stays null until its request
     * succeeds, and showPv then shows an empty picker instead.
     */
    private ArrayList<String> optionsGrade;
    private ArrayList<String> optionsClass;

    /**
     * Seven weekday labels; index i maps to day number i + 1.
     */
    private List<String> optionsData;
    /**
     * 选择年级和班级的时候需要用到
     */
    private OptionsPickerView pvOptions;
    /**
     * 选择周的时候需要用到
     */
    private OptionsPickerView weekOptions;

    /**
     * 0 means no grade has been chosen yet, and onClick refuses the class request while it stays
     * 0.
     */
    private int gradeId = 0;
    /**
     * 0 until a class is picked, and reset to 0 whenever a new grade is picked.
     */
    private int classId = 0;
    /**
     * Weekday number sent with the timetable request, 1 for the first label through 7 for the
     * last; it starts at 1, so picking a class alone already loads that day.
     */
    private int num = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timetable);
        init();
        event();
    }

    /**
     * Views and the adapter must exist before initOptions and getGradeList, because the picker and
     * network callbacks write to them.
     */
    private void init() {
        setTitle("学校课表");
        rlGrade = findViewById(R.id.rlGrade);
        rlClass = findViewById(R.id.rlClass);
        rlWeek = findViewById(R.id.rlWeek);
        tvGrade = findViewById(R.id.tvGrade);
        tvClass = findViewById(R.id.tvClass);
        tvWeekDay = findViewById(R.id.tvWeekDay);
        lv = findViewById(R.id.lv);
        data = new ArrayList<>();
        adapter = new TimeTableAdapter(mContext);
        lv.setAdapter(adapter);
        progressDialog = new ProgressDialog(TimetableActivity.this);
        initOptions();
        getGradeList();
    }

    /**
     * Builds both pickers once: pvOptions serves grades and classes, with items supplied later by
     * showPv, while weekOptions gets its fixed list here.
     */
    private void initOptions() {
//        年级/班级
        pvOptions = new OptionsPickerBuilder(TimetableActivity.this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // status 0 means the picker showed optionsGrade, so options1 indexes gradeBeans.
                // Picking a grade clears classId and the class label, since the old class belongs
                // to another grade, and no timetable is fetched until a class is chosen.
                if (status == 0) {
                    tvGrade.setText(optionsGrade.get(options1));
                    gradeId = gradeBeans.get(options1).getGradeId();
                    tvClass.setText("选择班级");
                    classId = 0;
                } else {
                    // Otherwise options1 indexes optionsClass and classChooseBeans, which were
                    // built in the same order, and the timetable loads right away for the current
                    // weekday.
                    tvClass.setText(optionsClass.get(options1));
                    classId = classChooseBeans.get(options1).getClassId();
                    getData();
                }
            }
        })
                .setCancelText("取消")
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
//        星期
        optionsData = new ArrayList<>();
        optionsData.add("星期一");
        optionsData.add("星期二");
        optionsData.add("星期三");
        optionsData.add("星期四");
        optionsData.add("星期五");
        optionsData.add("星期六");
        optionsData.add("星期日");
        weekOptions = new OptionsPickerBuilder(TimetableActivity.this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // Example: the third entry has options1 = 2, so num = 3. The request uses the
                // current classId, which is still 0 if no class has been picked.
                num = options1 + 1;
                tvWeekDay.setText(optionsData.get(options1));
                getData();
            }
        })
                .setCancelText("取消")
                .setSubmitText("确定")
                .setSubCalSize(14)
                .setCancelColor(Color.parseColor("#333333"))
                .setSubmitColor(Color.parseColor("#11A8ED"))
                .setTitleSize(15)
                .setTitleText("选择星期")
                .setOutSideCancelable(false)
                .setTitleColor(Color.BLACK)
                .setSubmitColor(Color.parseColor("#157DCD"))
                .setCancelColor(Color.parseColor("#999999"))
                .setTitleBgColor(Color.parseColor("#ffffff"))
                .setBgColor(Color.parseColor("#ffffff"))
                .isCenterLabel(false)
                .isDialog(false)
                .build();
        // Only the first column is filled, so option2 and options3 go unused in the listener.
        weekOptions.setPicker(optionsData, null, null);
    }

    /**
     * 请求年级列表
     */
    private void getGradeList() {
        // Called once from init. The token saved under "token" in the default SPUtils store is
        // sent in the API-User-Token header, as in the other requests here.
        OkGo.<String>get("https://edu.example/studentapi/rewardsPenalties/getGrade")
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        progressDialog.dismiss();
                        if (response.body() != null) {
                            try {
                                JSONObject object = new JSONObject(response.body());
                                if (Utils.isOk(object)) {
                                    gradeBeans = Utils.getGson().fromJson(object.optString("data"), new TypeToken<List<GradeBean>>() {
                                    }.getType());
                                    // optionsGrade is rebuilt only when the parsed list is
                                    // non-null; otherwise it stays null and the grade picker opens
                                    // empty.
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
     * 请求班级列表
     */
    private void getClassList() {
        // gradeId is appended as a path segment; onClick only calls this when it is non-zero.
        OkGo.<String>get("https://edu.example/studentapi/rewardsPenalties/getClass/" + gradeId)
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        progressDialog.dismiss();
                        if (response.body() != null) {
                            try {
                                JSONObject object = new JSONObject(response.body());
                                if (Utils.isOk(object)) {
                                    classChooseBeans = Utils.getGson().fromJson(object.optString("data"), new TypeToken<List<ClassChooseBean>>() {
                                    }.getType());
                                    // An empty or missing class list shows a toast instead of
                                    // opening the picker, so status and optionsClass keep their
                                    // previous values.
                                    if (classChooseBeans != null && classChooseBeans.size() > 0) {
                                        optionsClass = new ArrayList<>();
                                        for (int i = 0; i < classChooseBeans.size(); i++) {
                                            optionsClass.add(classChooseBeans.get(i).getClassName());
                                        }
                                        showPv(1);
                                    } else {
                                        ToastUtils.showShort("该年级暂无班级信息");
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
     * i is 0 for grades and 1 for classes. status must be set here, before show(), so the
     * selection listener reads the right list.
     */
    private void showPv(int i) {
        status = i;
        pvOptions.setTitleText(i == 0 ? "选择年级" : "选择班级");
        // A list that is still null, because its request has not succeeded, is swapped for an
        // empty one so the picker still opens.
        if (i == 0 && optionsGrade == null) {
            pvOptions.setPicker(new ArrayList<String>());
        } else if (i == 1 && optionsClass == null) {
            pvOptions.setPicker(new ArrayList<String>());
        } else {
            pvOptions.setPicker(i == 0 ? optionsGrade : optionsClass);
        }
        pvOptions.show();
    }

    /**
     * 请求课表
     */
    private void getData() {
        progressDialog.show();
        // Example: classId 12 and num 3 give the path .../appClassTimeTable/12/3.
        OkGo.<String>get("https://edu.example/schoolapi/timeTable/appClassTimeTable/" + classId + "/" + num)
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        progressDialog.dismiss();
                        if (response.body() != null) {
                            try {
                                JSONObject object = new JSONObject(response.body());
                                if (Utils.isOk(object)) {
                                    data = Utils.getGson().fromJson(object.optString("data"), new TypeToken<ArrayList<ClassTimeTableBean>>() {
                                    }.getType());
                                    // A null or empty result gives the adapter an empty list,
                                    // clearing rows left from a previous class or day.
                                    if (data != null && data.size() > 0) {
                                        adapter.setData(data);
                                    } else {
                                        adapter.setData(new ArrayList<ClassTimeTableBean>());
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

    private void event() {
        findViewById(R.id.ivBack).setOnClickListener(this);
        rlGrade.setOnClickListener(this);
        rlClass.setOnClickListener(this);
        rlWeek.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.rlClass:
                // The class list is fetched again on every tap, so it always belongs to the
                // current gradeId.
                if (gradeId == 0) {
                    Utils.toastShort(mContext, "请先选择年级");
                } else {
                    getClassList();
                }
                break;
            case R.id.rlGrade:
                showPv(0);
                break;
            case R.id.rlWeek:
                if (weekOptions != null)
                    weekOptions.show();
                break;
        }
    }

}
