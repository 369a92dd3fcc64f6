/*
 * Loads the signed-in user's gate entry and exit records for one month and lists them grouped by
 * day, with a month picker for loading another month. The text of tvDate is the only query state:
 * getData reads it as the request parameter, and the picker writes a new "yyyy-MM" value into it
 * before calling getData again. A successful reply is parsed into AttendanceDetailBean records.
 * setUiData turns them into parallel lists of day headers and per-day entries for the adapter and
 * switches the empty view on or off.
 */
package com.callevel.eduhadoop.school.activity.home;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.garrevex.tonki.utils.DoubleUtils;
import com.garrevex.tonki.view.ProgressDialog;
import com.callevel.eduhadoop.base.BaseActivity;
import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.adapter.AttendanceAdapter;
import com.callevel.eduhadoop.school.entity.AttendanceDetailBean;
import com.callevel.eduhadoop.school.entity.AttendanceDetailsBean;
import com.callevel.eduhadoop.utils.Utils;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的考勤：当前用户某月的校门进出记录，按天分组（月份可选）
 */
public class MyAttendanceActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvDate;
    private LinearLayout llNoData;
    private AttendanceAdapter adapter;
    private TimePickerView pvTime;
    private ProgressDialog progressDialog;
    /**
     * Only formats the picked date; it keeps year and month, matching the picker, which shows only
     * those two columns.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM", Locale.getDefault());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_attendance);
        setTitle("我的考勤");
        tvDate = findViewById(R.id.tvDate);
        // The initial month comes from Utils.getMonth(), and the first request sends this text as
        // it stands.
        tvDate.setText(Utils.getMonth());
        llNoData = findViewById(R.id.llNoData);
        ListView lv = findViewById(R.id.lv);
        adapter = new AttendanceAdapter(this);
        lv.setAdapter(adapter);
        progressDialog = new ProgressDialog(this);
        initTimePicker();
        findViewById(R.id.ivBack).setOnClickListener(this);
        tvDate.setOnClickListener(this);
        // Runs after the adapter and initTimePicker are set up, because setUiData and the picker
        // callback use them.
        getData();
    }

    private void getData() {
        progressDialog.show();
        // The month parameter is read from the label at call time, so whatever tvDate shows is
        // what gets queried.
        OkGo.<String>post("https://edu.example/doorapi/gate/log/myLogDetail")
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .params("month", tvDate.getText().toString())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        progressDialog.dismiss();
                        if (response.body() != null) {
                            try {
                                JSONObject json = new JSONObject(response.body());
                                // A non-OK reply or a JSON error leaves the previous month's list
                                // and empty view unchanged.
                                if (Utils.isOk(json)) {
                                    List<AttendanceDetailBean> list = Utils.getGson().fromJson(json.optString("data"),
                                            new TypeToken<List<AttendanceDetailBean>>() {
                                            }.getType());
                                    // A null list, for example when "data" is absent, still
                                    // reaches setUiData, which then shows the empty view.
                                    setUiData(list);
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
     * Records come ordered by time as "yyyy-MM-dd HH:mm"; consecutive records of the same day
     * form one group headed by "MM-dd".
     */
    private void setUiData(List<AttendanceDetailBean> list) {
        // dates and details stay parallel: index i of dates heads the entries in details.get(i).
        ArrayList<String> dates = new ArrayList<>();
        ArrayList<ArrayList<AttendanceDetailsBean>> details = new ArrayList<>();
        if (list != null) {
            String lastDay = "";
            for (AttendanceDetailBean bean : list) {
                // For a full "yyyy-MM-dd HH:mm" string, characters 5 to 9 are the "MM-dd" part; a
                // string of ten characters or fewer is used whole as the day key.
                String day = bean.getAddTime().length() > 10 ? bean.getAddTime().substring(5, 10) : bean.getAddTime();
                // Compares only with the previous record, so records of one day that are not
                // adjacent form two groups with the same header.
                if (!day.equals(lastDay)) {
                    lastDay = day;
                    dates.add(day);
                    details.add(new ArrayList<AttendanceDetailsBean>());
                }
                AttendanceDetailsBean detail = new AttendanceDetailsBean();
                String time = bean.getAddTime();
                // The last five characters of "yyyy-MM-dd HH:mm" are "HH:mm"; shorter strings are
                // shown whole.
                detail.setTime(time.length() > 5 ? time.substring(time.length() - 5) : time);
                detail.setInfo(bean.getGateName());
                // Type 1 is shown as 进校; every other value, not only 2, is shown as 出校.
                detail.setStatus(bean.getType() == 1 ? "进校" : "出校");
                // Targets the group just started or continued above, so details is never empty at
                // this point.
                details.get(details.size() - 1).add(detail);
            }
        }
        adapter.setData(dates, details);
        // The empty view is shown when there is no group, including when the list was null.
        llNoData.setVisibility(dates.size() > 0 ? View.GONE : View.VISIBLE);
    }

    private void initTimePicker() {
        pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // Writes the new month into tvDate before getData, since getData reads its
                // parameter from that label.
                tvDate.setText(TimeUtils.date2String(date, simpleDateFormat));
                getData();
            }
        })
                .setType(new boolean[]{true, true, false, false, false, false})
                .setCancelText("取消")
                .setSubmitText("确定")
                .setTitleText("选择时间")
                .setSubmitColor(Color.parseColor("#157DCD"))
                .setCancelColor(Color.parseColor("#999999"))
                .setLabel("年", "月", "日", "时", "分", "")
                .isCenterLabel(false).isDialog(false)
                .build();
    }

    @Override
    public void onClick(View v) {
        if (DoubleUtils.INSTANCE.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.ivBack:
                    finishT();
                    break;
                case R.id.tvDate:
                    // Only opens the picker; its selection callback performs the reload.
                    pvTime.show();
                    break;
            }
        }
    }
}
