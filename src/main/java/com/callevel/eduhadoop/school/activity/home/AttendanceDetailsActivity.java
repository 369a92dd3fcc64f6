/*
 * Shows one student's attendance for a chosen month: a header with name, class, boarder status,
 * leave flag and avatar, and a list of entry and exit records grouped by day. The intent's "type"
 * picks the records: 1 reads gate logs and 2 reads dormitory logs, both for the intent's
 * studentId. At startup getData(false) loads the header and the records. Picking a month in the
 * time picker writes it into tvDate and calls getData(true), which reloads only the records. The
 * month sent to the server is always read back from tvDate's text, so that view is the single
 * holder of the selected month. Each records response is split into a list of day labels and a
 * parallel list of per-day record groups for the adapter.
 */
package com.callevel.eduhadoop.school.activity.home;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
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
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceDetailsActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvName;
    private TextView tvClassName;
    private TextView tvIdentity;

    private TextView tvDate;

    private ListView lv;
    private AttendanceAdapter adapter;

    private TimePickerView pvTime;
    /**
     * Turns the picked date into "yyyy-MM" text; that same text becomes the month request
     * parameter.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM", Locale.getDefault());
    private String dates = "";
    private ArrayList<String> data;
    /**
     * One inner list per day group, at the same index as its label in the day-label list passed to
     * the adapter.
     */
    private ArrayList<ArrayList<AttendanceDetailsBean>> details;

    // 2 寝室考勤 1 考勤
    private int type;
    private int studentId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_details);
        // A missing extra falls back to 1, the gate logs.
        type = getIntent().getIntExtra("type",1);
        studentId = getIntent().getIntExtra("studentId", 1);
        inits();
        event();

    }

    private TextView tvStatus;

    private void inits() {
        setTitle("考勤详情");
        // progressDialog and ivIcon are assigned here before getData runs, because getData shows
        // the dialog and the header callback loads the avatar into ivIcon.
        ivIcon = findViewById(R.id.ivIcon);
        progressDialog = new ProgressDialog(mContext);
        // The launcher icon, cropped to a circle, is shown until the header response supplies the
        // real avatar.
        Glide.with(this)
                .load(R.mipmap.ic_launcher)
                .apply(RequestOptions.circleCropTransform())
                .into(ivIcon);

        tvName = findViewById(R.id.tvName);
        tvClassName = findViewById(R.id.tvClassName);
        tvIdentity = findViewById(R.id.tvIdentity);
        tvStatus = findViewById(R.id.tvStatus);
        tvDate = findViewById(R.id.tvDate);
        // tvDate must hold a month before getData, because both record requests send its text as
        // the month.
        tvDate.setText(Utils.getMonth());
        lv = findViewById(R.id.lv);
        adapter = new AttendanceAdapter(this);
        lv.setAdapter(adapter);

        getData(false);
        initTimePicker();
    }

    private ImageView ivIcon;

    /**
     * header is true when only the month changed; it skips the header request, which does not
     * depend on the month.
     */
    private void getData(boolean header) {
        if (!header) {
            // The header always comes from the dorm path, whatever the type.
            GetRequest getHeader = OkGo.get("https://edu.example/doorapi/dorm/log/detailHeaderInfo/" + studentId)
                    .headers("API-User-Token", SPUtils.getInstance().getString("token"));
            getHeader.execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    if (response.body() != null) {
                        try {
                            JSONObject json = new JSONObject(response.body());
                            if (Utils.isOk(json)) {
                                JSONObject data = json.optJSONObject("data");
                                tvName.setText(data.optString("name"));
                                // Grade and class names are joined with no separator.
                                tvClassName.setText(data.optString("gradeName") + data.optString("className"));
                                // A "type" of 1 in the header data shows the boarder label and
                                // anything else shows the day-student label; a "leaveFlag" of 1
                                // makes the status view visible.
                                tvIdentity.setText(data.optInt("type") == 1 ? "寄宿生" : "通学生");
                                tvStatus.setVisibility(data.optInt("leaveFlag")==1?View.VISIBLE:View.GONE);

                                String headpic = data.optString("header");
                                Utils.loadHeadPic(mContext,headpic,ivIcon);
                            }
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
        }

        // The dialog covers only the records request; the header callback does not touch it.
        progressDialog.show();
        if (type == 1) {
            // The gate records are posted with the student id and the month text currently in
            // tvDate.
            PostRequest request = OkGo.post("https://edu.example/doorapi/gate/log/logDetail")
                    .params("id", studentId)
                    .params("month", tvDate.getText().toString())
                    .headers("API-User-Token", SPUtils.getInstance().getString("token"));

            request.execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    progressDialog.dismiss();
                    if (response.body() != null) {
                        try {
                            JSONObject json = new JSONObject(response.body());
                            if (Utils.isOk(json)) {
                                List<AttendanceDetailBean> list = Utils.getGson().fromJson(json.optString("data"), new TypeToken<List<AttendanceDetailBean>>() {
                                }.getType());
                                // A missing or empty list resets the adapter to empty lists, so
                                // the previous month's rows disappear.
                                if (list == null || list.size() == 0) {
                                    adapter.setData(new ArrayList<String>(), new ArrayList<ArrayList<AttendanceDetailsBean>>());
                                    return;
                                }
                                // lastData holds the "MM-dd" key of the current group. A record
                                // with the same key is appended to the group, and a different key
                                // opens a new group whose label and list are added in step. For
                                // keys A, A, B, A this gives three groups, A with 2 records, then
                                // B, then A again, so grouping depends on the server returning the
                                // records in day order.
                                String lastData = "";
                                ArrayList<String> sDateList = new ArrayList<>();
                                details = new ArrayList<>();
                                ArrayList<AttendanceDetailsBean> detailsList = null;
                                for (int i = 0; i < list.size(); i++) {
                                    AttendanceDetailBean bean = list.get(i);

                                    if (lastData.equals(removeYear(bean.getAddTime()))) {
                                        AttendanceDetailsBean detail = new AttendanceDetailsBean();
                                        detail.setTime(getTime(bean.getAddTime()));
                                        detail.setInfo(bean.getGateName());
                                        // A record type of 1 is shown as entering the school and
                                        // anything else as leaving.
                                        detail.setStatus(bean.getType() == 1 ? "进校" : "出校");
                                        detailsList.add(detail);
                                    } else {
                                        // 新的一天开始新的一组
                                        detailsList = new ArrayList<>();
                                        lastData = removeYear(bean.getAddTime());

                                        AttendanceDetailsBean detail = new AttendanceDetailsBean();
                                        detail.setTime(getTime(bean.getAddTime()));
                                        detail.setInfo(bean.getGateName());
                                        detail.setStatus(bean.getType() == 1 ? "进校" : "出校");
                                        detailsList.add(detail);
                                        sDateList.add(removeYear(bean.getAddTime()));
                                        details.add(detailsList);
                                    }
                                }
                                adapter.setData(sDateList, details);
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
        }else if(type == 2){
            // Same flow as the gate branch, but it takes the dormitory endpoint, labels each
            // record with its dormitory name and shows the entering-dorm and leaving-dorm
            // statuses.
            PostRequest request = OkGo.post("https://edu.example/doorapi/dorm/log/logDetail")
                    .params("id", studentId)
                    .params("month", tvDate.getText().toString())
                    .headers("API-User-Token", SPUtils.getInstance().getString("token"));

            request.execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    progressDialog.dismiss();
                    if (response.body() != null) {
                        try {
                            JSONObject json = new JSONObject(response.body());
                            if (Utils.isOk(json)) {
                                List<AttendanceDetailBean> list = Utils.getGson().fromJson(json.optString("data"), new TypeToken<List<AttendanceDetailBean>>() {
                                }.getType());
                                if (list == null || list.size() == 0) {
                                    adapter.setData(new ArrayList<String>(), new ArrayList<ArrayList<AttendanceDetailsBean>>());
                                    return;
                                }
                                String lastData = "";
                                ArrayList<String> sDateList = new ArrayList<>();
                                details = new ArrayList<>();
                                ArrayList<AttendanceDetailsBean> detailsList = null;
                                for (int i = 0; i < list.size(); i++) {
                                    AttendanceDetailBean bean = list.get(i);

                                    if (lastData.equals(removeYear(bean.getAddTime()))) {
                                        AttendanceDetailsBean detail = new AttendanceDetailsBean();
                                        detail.setTime(getTime(bean.getAddTime()));
                                        detail.setInfo(bean.getDormName());
                                        detail.setStatus(bean.getType() == 1 ? "进宿舍" : "出宿舍");
                                        detailsList.add(detail);
                                    } else {
                                        // 新的一天开始新的一组
                                        detailsList = new ArrayList<>();
                                        lastData = removeYear(bean.getAddTime());

                                        AttendanceDetailsBean detail = new AttendanceDetailsBean();
                                        detail.setTime(getTime(bean.getAddTime()));
                                        detail.setInfo(bean.getDormName());
                                        detail.setStatus(bean.getType() == 1 ? "进宿舍" : "出宿舍");
                                        detailsList.add(detail);
                                        sDateList.add(removeYear(bean.getAddTime()));
                                        details.add(detailsList);
                                    }
                                }
                                adapter.setData(sDateList, details);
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

    private ProgressDialog progressDialog;

    /**
     * For strings longer than 10 characters this returns characters 5 to 9, which is the "MM-dd"
     * part of a "yyyy-MM-dd HH:mm" style timestamp; shorter strings are returned unchanged and
     * then serve as their own group key.
     */
    private String removeYear(String str) {
        if (str.length() > 10) {
            return str.substring(5, 10);
        } else {
            return str;
        }
    }

    /**
     * Keeps the last 5 characters, which is the "HH:mm" tail of a "yyyy-MM-dd HH:mm" style
     * timestamp; strings of 5 characters or fewer are returned whole.
     */
    private String getTime(String str) {
        if (str.length() > 5) {
            return str.substring(str.length() - 5);
        } else {
            return str;
        }
    }

    private void initTimePicker() {
        //时间选择器
        pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // The picked date is formatted as a month and written into tvDate before
                // getData(true) runs, so the reload sends the new month.
                dates = TimeUtils.date2String(date, simpleDateFormat);
                tvDate.setText(dates);
                getData(true);
            }
        })
                .setType(new boolean[]{true, true, false, false, false, false})
                .setCancelText("取消")
                .setSubmitText("确定")
                .setSubCalSize(14)
                .setCancelColor(Color.parseColor("#333333"))
                .setSubmitColor(Color.parseColor("#11A8ED"))
                .setTitleSize(15)
                .setTitleText("选择时间")
                .setOutSideCancelable(false)
                .isCyclic(true)
                .setTitleColor(Color.BLACK)
                .setSubmitColor(Color.parseColor("#157DCD"))
                .setCancelColor(Color.parseColor("#999999"))
                .setTitleBgColor(Color.parseColor("#ffffff"))
                .setBgColor(Color.parseColor("#ffffff"))
                .setLabel("年", "月", "日", "时", "分", "")
                .isCenterLabel(false).isDialog(false)
                .build();

    }

    private void event() {
        findViewById(R.id.ivBack).setOnClickListener(this);
        tvDate.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Clicks are acted on only when isFastDoubleClick returns true.
        if (DoubleUtils.INSTANCE.isFastDoubleClick()) {

            switch (v.getId()) {
                case R.id.ivBack:
                    finishT();
                    break;
                case R.id.tvDate:
                    // pvTime is built in inits, so it already exists once the click listeners from
                    // event are active.
                    pvTime.show();
                    break;
            }
        }
    }
}
