/*
 * Shows the signed-in teacher's timetable for one weekday, starting with today and switching to
 * whichever day the user picks. On creation, init builds the list and adapter and calls initUi,
 * which turns today's weekday into a day number 1 to 7 and immediately fetches that day. The
 * bottom picker built in initOptions and the click handler in onClick share the fields num and
 * tvWeek with getData. Each pick rewrites both fields and fetches again, so the label, the request
 * and the list always refer to the same day.
 */
package com.callevel.eduhadoop.school.activity.classs;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.garrevex.tonki.view.ProgressDialog;
import com.callevel.eduhadoop.base.BaseActivity;
import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.adapter.TimeTableAdapter;
import com.callevel.eduhadoop.school.entity.ClassTimeTableBean;
import com.callevel.eduhadoop.utils.Utils;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 老师课表
 */

public class MyTimeTableActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Label of the day currently shown; tapping it opens the weekday picker.
     */
    private TextView tvWeek;
    /**
     * Day number sent at the end of the request path, 1 for Monday through 7 for Sunday; written
     * by initUi and by the picker before every getData call.
     */
    private int num;
    /**
     * Labels kept in Monday-first order so that a picker index plus one equals the day number used
     * in num.
     */
    private List<String> optionsData;
    private ListView lv;
    private TimeTableAdapter adapter;
    /**
     * Replaced wholesale by each parsed response; it is not appended to.
     */
    private ArrayList<ClassTimeTableBean> data;
    private ProgressDialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_time_table);
        init();
        event();
        initOptions();
    }

    private void init() {
        setTitle("我的课表");
        lv = findViewById(R.id.lv);
        data = new ArrayList<>();
        adapter = new TimeTableAdapter(mContext);
        lv.setAdapter(adapter);
        tvWeek = findViewById(R.id.tvWeek);
        progressDialog = new ProgressDialog(this);
        initUi();
    }

    /**
     * Maps the short weekday string returned by TimeUtils.getChineseWeek, such as 周三, to a day
     * number and a full label, here 3 and 星期三.
     */
    private void initUi() {
        //获取当前的时间 周几
        String chineseWeek = TimeUtils.getChineseWeek(new Date());
        // This local shadows the field. Monday is the default whenever the weekday string matches
        // none of the cases.
        int num = 1;
        String week = "星期一";
        switch (chineseWeek) {
            case "周一":
                num = 1;
                week = "星期一";
                break;
            case "周二":
                num = 2;
                week = "星期二";
                break;
            case "周三":
                num = 3;
                week = "星期三";
                break;
            case "周四":
                num = 4;
                week = "星期四";
                break;
            case "周五":
                num = 5;
                week = "星期五";
                break;
            case "周六":
                num = 6;
                week = "星期六";
                break;
            case "周日":
                num = 7;
                week = "星期日";
                break;
        }
        // Copied into the field only after the switch, so getData reads the final value.
        this.num = num;
        tvWeek.setText(week);
        getData();
    }

    /**
     * Fetches the timetable for the day in num, sending the stored user token as a header, and
     * hands the result to the adapter. The progress dialog is dismissed on both success and error.
     */
    private void getData() {
        progressDialog.show();
        OkGo.<String>get("https://api.example/schoolapi/timeTable/appTeacherTimeTable/" + num)
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        progressDialog.dismiss();
                        if (response.body() != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body());
                                if (Utils.isOk(jsonObject)) {
                                    // The data member is expected to be a JSON array of timetable
                                    // entries. If the response status fails Utils.isOk, the
                                    // adapter keeps whatever it showed before.
                                    data = Utils.getGson().fromJson(jsonObject.optString("data"), new TypeToken<ArrayList<ClassTimeTableBean>>() {
                                    }.getType());
                                    if (data != null && data.size() > 0) {
                                        adapter.setData(data);
                                        adapter.setIsMy(true);
                                    } else {
                                        // A null or empty result still resets the adapter to an
                                        // empty list, so an earlier day's entries do not stay on
                                        // screen.
                                        adapter.setData(new ArrayList<ClassTimeTableBean>());
                                        adapter.setIsMy(true);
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
        tvWeek.setOnClickListener(this);

    }

    private OptionsPickerView pvOptions;

    /**
     * Builds a single-column picker of the seven weekday labels; the picker is only shown when the
     * weekday label is tapped.
     */
    private void initOptions() {
        optionsData = new ArrayList<>();
        optionsData.add("星期一");
        optionsData.add("星期二");
        optionsData.add("星期三");
        optionsData.add("星期四");
        optionsData.add("星期五");
        optionsData.add("星期六");
        optionsData.add("星期日");
        pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // Converts a zero-based index to a day number: picking 星期三 gives index 2 and num
                // 3, matching the scale initUi uses.
                num = (options1 + 1);
                tvWeek.setText(optionsData.get(options1));
                getData();
            }
        })
                .setCancelText("取消")    // 取消按钮文字
                .setSubmitText("确定")    // 确认按钮文字
                .setSubCalSize(14)
                .setCancelColor(Color.parseColor("#333333"))// 取消按钮文字颜色
                .setSubmitColor(Color.parseColor("#11A8ED"))// 确定按钮文字颜色
                .setTitleSize(15)
                .setTitleText("选择星期")
                .setOutSideCancelable(false)
                .setTitleColor(Color.BLACK)// 标题文字颜色
                .setSubmitColor(Color.parseColor("#157DCD"))//确定按钮文字颜色
                .setCancelColor(Color.parseColor("#999999"))//取消按钮文字颜色
                .setTitleBgColor(Color.parseColor("#ffffff"))//标题背景颜色 Night mode
                .setBgColor(Color.parseColor("#ffffff"))//滚轮背景颜色 Night mode
                .isCenterLabel(false)
                .isDialog(false)//是否显示为对话框样式
                .build();
        pvOptions.setPicker(optionsData, null, null);
    }


    @Override
    public void onClick(View v) {
        // The back icon closes the screen; the weekday label opens the picker built in
        // initOptions.
        switch (v.getId()) {
            case R.id.ivBack:
                finishT();
                break;
            case R.id.tvWeek:
                pvOptions.show();
                break;
        }
    }
}
