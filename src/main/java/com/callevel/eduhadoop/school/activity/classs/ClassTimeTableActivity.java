/*
 * Shows the current class's timetable for one weekday. initWeek maps today to num, from 1 for
 * Monday to 7 for Sunday, and loads that day. The top-right text opens MyTimeTableActivity, and
 * tvWeek opens a weekday picker. getData fetches one day and caches the first list parsed for each
 * day in tables, which the picker reuses instead of fetching again. num is the day currently
 * picked and is shared by getData, the picker callback and the reply check, so a late reply for an
 * earlier pick is stored but not shown.
 */
package com.callevel.eduhadoop.school.activity.classs;

import android.content.Intent;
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
import com.callevel.eduhadoop.constant.Constant;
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

/*
班级课表页
 */

public class ClassTimeTableActivity extends BaseActivity implements View.OnClickListener {

    private ProgressDialog progressDialog;
    /**
     * Weekday currently picked, from 1 for Monday to 7 for Sunday; written by initWeek and the
     * picker and read by getData.
     */
    private int num;
    private ListView lv;
    private View lvHead;
    /**
     * Label of the last day chosen in the picker; initWeek writes only tvWeek and does not set
     * this field.
     */
    private String week = "";
    private TimeTableAdapter adapter;
    /**
     * Lesson list from the most recent successful reply, whichever day it belongs to.
     */
    private ArrayList<ClassTimeTableBean> data;
    /**
     * One cached lesson list per weekday at index num - 1; an entry stays null until a fetch for
     * that day parses a list.
     */
    private ArrayList<ClassTimeTableBean> tables[] = new ArrayList[7];
    private TextView tvRight;
    private TextView tvWeek;
    private OptionsPickerView pvOptions;
    private List<String> optionsData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_time_table);
        init();
        event();
        initOptions();
    }

    private void init() {
        setTitle("班级课表");
        lv = findViewById(R.id.lv);
        tvRight = findViewById(R.id.tvRight);
        tvRight.setText("我的课表");
        tvRight.setVisibility(View.VISIBLE);
        tvWeek = findViewById(R.id.tvWeek);
        progressDialog = new ProgressDialog(this);
        initWeek();
    }

    private void initWeek() {
        // TimeUtils.getChineseWeek gives the short weekday form, which this switch turns into num
        // and the longer label shown in tvWeek.
        String week = TimeUtils.getChineseWeek(new Date());
        switch (week){
            case "周一":
                num = 1;
                tvWeek.setText("星期一");
                break;
            case "周二":
                num = 2;
                tvWeek.setText("星期二");
                break;
            case "周三":
                num = 3;
                tvWeek.setText("星期三");
                break;
            case "周四":
                num = 4;
                tvWeek.setText("星期四");
                break;
            case "周五":
                num = 5;
                tvWeek.setText("星期五");
                break;
            case "周六":
                num = 6;
                tvWeek.setText("星期六");
                break;
            case "周日":
                num = 7;
                tvWeek.setText("星期日");
                break;
            // Any other value falls back to Monday.
            default:
                num = 1;
                tvWeek.setText("星期一");
                break;
        }
        // The first fetch is for today.
        getData();
    }

    private void getData(){
        progressDialog.show();
        // day is both the weekday sent to the server and, minus one, the slot in tables; the
        // reply is shown only while that day is still the one picked.
        final int day = num;
        OkGo.<String>get("https://api.campus.example/schoolapi/timeTable/appClassTimeTable/"+Constant.NOW_CLASS_ID+"/"+day).headers("API-User-Token", SPUtils.getInstance().getString("token")).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                progressDialog.dismiss();
                if (response.body() != null){
                    try {
                        JSONObject obj = new JSONObject(response.body());
                        if (Utils.isOk(obj)){
                            data = Utils.getGson().fromJson(obj.optString("data"), new TypeToken<ArrayList<ClassTimeTableBean>>(){}.getType());
                            // Only the first list stored for a day is kept; a later fetch of the
                            // same day is shown but does not replace the cache.
                            if (tables[day - 1] == null){
                                tables[day - 1] = data;
                            }
                            // If Tuesday is picked (num 2) while Monday's fetch is still running,
                            // Monday's reply fills tables[0] but is not shown, because 1 differs
                            // from 2.
                            if (data != null && day == num){
                                // A new adapter is made for each reply that is shown, so the
                                // adapter field always refers to the list's current adapter.
                                adapter = new TimeTableAdapter(mContext);
                                adapter.setData(data);
                                lv.setAdapter(adapter);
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
        tvRight.setOnClickListener(this);
        tvWeek.setOnClickListener(this);
    }

    private void initOptions() {
        optionsData = new ArrayList<>();
        optionsData.add("星期一");
        optionsData.add("星期二");
        optionsData.add("星期三");
        optionsData.add("星期四");
        optionsData.add("星期五");
        optionsData.add("星期六");
        optionsData.add("星期日");
        // options1 is the zero-based index into optionsData; the third entry, 星期三, gives options1
        // 2, num 3 and cache slot tables[2].
        pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                week = optionsData.get(options1);
                num = options1 + 1;
                tvWeek.setText(week);
                // A day stored while another was picked has no adapter to show it in yet, so it is
                // fetched again like a day not loaded.
                if (tables[options1] == null || adapter == null){
                    // The day shown before leaves the list while this day loads, also when it
                    // fails to load.
                    if (adapter != null) adapter.setData(new ArrayList<ClassTimeTableBean>());
                    // getData reads num, which was set just above, so the request is for the day
                    // just picked.
                    getData();
                }else {
                    // Cached days only change the adapter's data; an earlier fetch created the
                    // adapter.
                    adapter.setData(tables[options1]);
                }
            }
        }).setCancelText("取消")//取消按钮文字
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
                .isCenterLabel(false)//是否只显示中间的label
                .isDialog(false)
                .build();
        // Single column only; no second or third level is given.
        pvOptions.setPicker(optionsData, null, null);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ivBack:
                finishT();
                break;
            case R.id.tvRight:
                // Opens the personal timetable; this screen stays on the back stack.
                startActivityT(new Intent(mContext,MyTimeTableActivity.class));
                break;
            case R.id.tvWeek:
                // The picker callback handles the choice, so nothing is fetched until a day is
                // confirmed.
                pvOptions.show();
                break;
        }
    }
}
