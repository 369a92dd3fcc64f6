/*
 * Collects a leave request: the user picks a leave type from a grid loaded from the server, picks
 * start and end times from one shared picker, and types a reason. Four flags track which of these
 * are filled so the submit button's background can show readiness. The mode comes from the
 * leaveType intent extra. In mode 2 the person is a student chosen in ChooseStudentActivity and
 * delivered back through EventBus, and the form is posted straight to the server; in any other
 * mode the name comes from preferences and the checked fields are packed into a LeaveInfoBean and
 * handed to SchoolStructureActivity. A FinishBean event closes the screen, which lets another
 * screen end this one.
 */
package com.callevel.eduhadoop.school.activity.home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.garrevex.tonki.utils.DoubleUtils;
import com.garrevex.tonki.view.ProgressDialog;
import com.callevel.eduhadoop.adapter.LeaveTypeAdapter;
import com.callevel.eduhadoop.base.BaseActivity;
import com.callevel.eduhadoop.constant.Constant;
import com.callevel.eduhadoop.entity.FinishBean;
import com.callevel.eduhadoop.entity.IdBean;
import com.callevel.eduhadoop.entity.LeaveInfoBean;
import com.callevel.eduhadoop.entity.LeaveTypeBean;
import com.callevel.eduhadoop.entity.ReferLeaveBean;
import com.callevel.eduhadoop.entity.TwoStructureBean;
import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.activity.classs.ChooseStudentActivity;
import com.callevel.eduhadoop.school.entity.ChooseStudentBean;
import com.callevel.eduhadoop.school.entity.StudentBean;
import com.callevel.eduhadoop.utils.Utils;
import com.callevel.eduhadoop.widget.MyGv;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaveActivity extends BaseActivity implements View.OnClickListener{

    private TextView tvName;
    private TextView tvPhone;
    private EditText etReason;
    private TextView tvStartTime;
    private TextView tvEndTime;
    private Button btCommit;
    private TimePickerView pvTime;
    private MyGv gv;
    private ArrayList<LeaveTypeBean> data;
    private LeaveTypeAdapter adapter;
    /**
     * Formats both picked times as year-month-day hour:minute, which matches the picker, since it
     * shows no seconds; these strings are what get submitted.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    /**
     * Set to 1 by the start-time label and to 2 by the end-time label just before the shared
     * picker opens; onTimeSelect treats 1 as start and any other value as end.
     */
    private int timeType;
    private Date startDate;
    private Date endDate;
    /**
     * These four flags record whether the reason, start, end and type are filled; checkAllOk reads
     * only the flags, never the fields themselves.
     */
    private boolean isStartTime = false;
    private boolean isReason = false;
    private boolean isEndTime = false;
    private boolean isType = false;
    private String name = "";
    private String phone = "";
    private String reason = "";
    /**
     * typeId is set when a type is checked in the grid but is not cleared when it is unchecked;
     * submission instead reads argId, which onClick rescans from the checked flags.
     */
    private String typeId = "";
    private String argId;
    private String startTime = "";
    private String endTime = "";
    private ArrayList<TwoStructureBean> twoStructureBeans;
    private ProgressDialog progressDialog;
    /**
     * Student list from the last ChooseStudentBean event; only the first entry supplies the name
     * and studentId, and the whole list is sent back to ChooseStudentActivity when it is reopened.
     */
    private ArrayList<StudentBean> chooseData;
    private String studentId;
    /**
     * Read once from Constant.NOW_CLASS_ID in onCreate and used as the last path segment of the
     * add-leave request.
     */
    private String classId;
    private int leaveType;//leaveType : 1请假 2补填假条
    private LinearLayout llLayout;
    private LinearLayout llTip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave);
        // Registering here pairs with the unregister in onDestroy; the Subscribe methods receive
        // events only between the two calls.
        EventBus.getDefault().register(this);
        // A missing extra defaults to 1, so only an explicit 2 selects the student-form path.
        leaveType = getIntent().getIntExtra("leaveType",1);
        classId = Constant.NOW_CLASS_ID;
        inits();
        event();
    }

    private void inits() {
        setTitle(leaveType == 2 ? "补填假条" :"请假");
        llLayout = findViewById(R.id.llLayout);
        tvName = findViewById(R.id.tvName);
        tvPhone = findViewById(R.id.tvPhone);
        llTip = findViewById(R.id.llTip);
        etReason = findViewById(R.id.etReason);
        tvStartTime = findViewById(R.id.tvStartTime);
        tvEndTime = findViewById(R.id.tvEndTime);
        btCommit = findViewById(R.id.btCommit);
        gv = findViewById(R.id.gv);
        progressDialog = new ProgressDialog(this);
        // In mode 2 the name stays empty until a student is chosen; otherwise it is prefilled from
        // preferences. The phone is prefilled in every mode, even when its row is hidden, so
        // addLeave still sends it.
        if (leaveType != 2){
            tvName.setText(SPUtils.getInstance().getString("name"));
        }
        tvPhone.setText(SPUtils.getInstance().getString("phone"));
        adapter = new LeaveTypeAdapter(this);
        gv.setAdapter(adapter);
        // The type list arrives asynchronously; until it does, data is null and the submit check
        // reports that no type is chosen.
        getData();
        initTimePicker();
        llTip.setVisibility(leaveType == 2 ? View.VISIBLE : View.GONE);
        findViewById(R.id.ivIcon).setVisibility(leaveType == 2 ? View.VISIBLE : View.GONE);
        btCommit.setText(leaveType == 2 ? "提交" : "下一步");
        findViewById(R.id.llPhone).setVisibility(leaveType == 2 ? View.GONE : View.VISIBLE);
    }

    /**
     * Loads leave types for the stored school id, sending the stored token as a header; the
     * adapter gets the list only when it is non-empty.
     */
    private void getData() {
        progressDialog.show();
        OkGo.<String>get("https://api.example/baseapi/common/getLeaveTypeList/3/" + SPUtils.getInstance().getString("schoolId"))
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        progressDialog.dismiss();
                        if (response.body() != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body());
                                // When Utils.isOk returns false, the dialog is dismissed without a
                                // message and the grid stays empty.
                                if (Utils.isOk(jsonObject)){
                                    data = Utils.getGson().fromJson(jsonObject.optString("data"),new TypeToken<ArrayList<LeaveTypeBean>>() {}.getType());
                                    if (data != null && data.size() > 0){
                                        adapter.setData(data);
                                    }else {
                                        ToastUtils.showShort("获取请假类型失败！");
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

    private void initTimePicker() {
        // One picker serves both fields; timeType, set just before show, decides which branch
        // handles the chosen date.
        pvTime = new TimePickerBuilder(LeaveActivity.this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
               if (timeType == 1){
                   // A rejected choice returns before any field changes, so the previous start,
                   // its label and isStartTime stay as they were; the check runs only when an end
                   // already exists.
                   if (endDate != null && Utils.compareDate(date,endDate)){
                       ToastUtils.showShort("开始时间不能大于结束时间");
                       return;
                   }
                   startDate = date;
                   startTime = TimeUtils.date2String(date,simpleDateFormat);
                   tvStartTime.setText(startTime);
                   tvStartTime.setTextColor(Color.parseColor("#333333"));
                   isStartTime = true;
                   checkAllOk();
               } else{
                   // Mirrors the start check with the arguments swapped: the new end is compared
                   // against an existing start, and on rejection endDate and endTime keep their
                   // earlier values.
                   if (startDate != null && Utils.compareDate(startDate,date)){
                       ToastUtils.showShort("结束时间不能小于开始时间");
                       return;
                   }
                   endDate = date;
                   endTime = TimeUtils.date2String(date,simpleDateFormat);
                   tvEndTime.setText(endTime);
                   tvEndTime.setTextColor(Color.parseColor("#333333"));
                   isEndTime = true;
                   checkAllOk();
               }
            }
        })
                .setType(new boolean[]{true, true, true, true, true, false})// 年月日时分，不显示秒
                .setCancelText("取消")//取消按钮文字
                .setSubmitText("确定")//确认按钮文字
                .setSubCalSize(14)//确定和取消按钮文字大小
                .setCancelColor(Color.parseColor("#333333"))//取消按钮文字颜色
                .setSubmitColor(Color.parseColor("#11A8ED"))//确定按钮文字颜色
                .setTitleSize(15)//标题文字大小
                .setTitleText("选择时间")//标题文字
                .setOutSideCancelable(false)//点击屏幕，点在控件外部范围时，是否取消显示
                .isCyclic(true)//是否循环滚动
                .setTitleColor(Color.BLACK)//标题文字颜色
                .setSubmitColor(Color.parseColor("#157DCD"))
                .setCancelColor(Color.parseColor("#999999"))
                .setTitleBgColor(Color.parseColor("#ffffff"))
                .setBgColor(Color.parseColor("#ffffff"))
                .setLabel("年","月","日","时","分","")
                .isCenterLabel(false)
                .isDialog(false)
                .build();
    }

    private void event() {
        findViewById(R.id.ivBack).setOnClickListener(this);
        if (leaveType == 2){
            findViewById(R.id.llStudent).setOnClickListener(this);
        }
        tvStartTime.setOnClickListener(this);
        tvEndTime.setOnClickListener(this);
        btCommit.setOnClickListener(this);
        // Only afterTextChanged does anything: any non-empty text, even only spaces, sets
        // isReason, while the submit check trims the text and so can still reject a blank reason.
        etReason.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                isReason = s.toString().length() > 0;
                checkAllOk();
            }
        });
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selection logic runs only when DoubleUtils.INSTANCE.isFastDoubleClick()
                // returns true; onClick uses the same guard.
                if (DoubleUtils.INSTANCE.isFastDoubleClick()) {
                    // Single choice: clicking an unchecked item checks it and clears all others,
                    // so flags [1,0,0] become [0,0,1] after a click on position 2. Clicking the
                    // checked item clears it and leaves none checked. The loop is bounded by
                    // data.size() but indexes adapter.getData(), so the two lists must be the same
                    // length.
                    if (adapter.getData().get(position).getIsChecked() == 0){
                        for (int i = 0; i < data.size(); i++) {
                            if (i == position){
                                adapter.getData().get(i).setIsChecked(1);
                            }else{
                                adapter.getData().get(i).setIsChecked(0);
                            }
                        }
                        isType = true;
                        typeId = data.get(position).getArgId();
                        checkAllOk();
                    }else{
                        adapter.getData().get(position).setIsChecked(0);
                        isType = false;
                        checkAllOk();
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Only swaps the button background between the two drawables; it never enables or disables the
     * button, so onClick repeats every check.
     */
    private void checkAllOk(){
        LogUtils.e(isReason + "," + isStartTime + "," + isEndTime + "," + isType + ",");
        if (isReason && isStartTime && isEndTime && isType){
            btCommit.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_11a8ed_20));
        }else {
            btCommit.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_8011a8ed_20));
        }
    }

    /**
     * An empty list is ignored, so an empty result from ChooseStudentActivity keeps the previous
     * student.
     */
    @Subscribe
    public void chooseData(ChooseStudentBean bean){
        if (!Utils.isListEmpty(bean.getData())){
            chooseData = bean.getData();
            tvName.setText(chooseData.get(0).getName());
            studentId = chooseData.get(0).getId() + "";
        }
    }

    /**
     * Any FinishBean closes this screen, whichever screen posts it.
     */
    @Subscribe
    public void finish(FinishBean bean){
        finishT();
    }

    @Override
    public void onClick(View v) {
        if (DoubleUtils.INSTANCE.isFastDoubleClick()) {
            switch (v.getId()){
                case R.id.ivBack:
                    finishT();
                    break;
                case R.id.llStudent:
                    // Passes the current class id and the current selection, which is null until
                    // the first ChooseStudentBean event.
                    startActivity(new Intent(mContext,ChooseStudentActivity.class).putExtra("cId",Constant.NOW_CLASS_ID).putExtra("datas",chooseData));
                    break;
                case R.id.tvStartTime:
                    timeType = 1;
                    pvTime.show();
                    KeyboardUtils.hideSoftInput(this);
                    break;
                case R.id.tvEndTime:
                    timeType = 2;
                    pvTime.show();
                    KeyboardUtils.hideSoftInput(this);
                    break;
                case R.id.btCommit:
                    name = tvName.getText().toString().trim();
                    phone = tvPhone.getText().toString().trim();
                    reason = etReason.getText().toString().trim();
                    if (Utils.isListEmpty(data)) {
                        Utils.toastShort(mContext,"请先选择请假类型");
                        return;
                    }
                    // Reset before scanning so that a type unchecked since the last tap is not
                    // reused; if several items were checked, the last one in list order would win.
                    argId = null;
                    for (int i = 0;i < data.size();i++){
                        if (data.get(i).getIsChecked() == 1){
                            argId = data.get(i).getArgId();
                        }
                    }
                    // Checks run in a fixed order and stop at the first failure: student (mode 2
                    // only), type, start, end, then reason, each with its own toast.
                    if (leaveType == 2){
                        if (Utils.isEmpty(studentId)) {
                            Utils.toastShort(mContext,"请先选择学生");
                            return;
                        }
                    }
                    if(Utils.isEmpty(argId)){
                        Utils.toastShort(mContext,"请先选择请假类型");
                        return;
                    }
                    if (!isStartTime){
                        ToastUtils.showShort("请先选择请假开始时间");
                        return;
                    }
                    if (!isEndTime){
                        ToastUtils.showShort("请先选择请假结束时间");
                        return;
                    }
                    // reason was trimmed above, so text made only of spaces fails here even though
                    // isReason was true.
                    if (TextUtils.isEmpty(reason)){
                        ToastUtils.showShort("请先填写请假理由");
                        return;
                    }
                    if (leaveType == 2){
                        addLeave();
                    }else {
                        // Mode 1 makes no server call here; it hands the fields to
                        // SchoolStructureActivity with type 2 and the school id, and this screen
                        // stays open until a FinishBean arrives.
                        LeaveInfoBean bean = new LeaveInfoBean();
                        bean.setArgId(argId);
                        bean.setBeginTime(startTime);
                        bean.setEndTime(endTime);
                        bean.setLinkTel(tvPhone.getText().toString().trim());
                        bean.setName(tvName.getText().toString().trim());
                        bean.setReason(reason);
                        startActivity(new Intent(mContext,SchoolStructureActivity.class).putExtra("title","选择学校部门结构").putExtra("bean",bean).putExtra("type",2).putExtra("schoolId",SPUtils.getInstance().getString("schoolId")));
                    }
                    break;
            }
        }
    }

    private void getStructure(){
        progressDialog.show();
        OkGo.<String>get("https://api.example/baseapi/common/getSchoolDeptTreeList/3")
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        progressDialog.dismiss();
                        if (response.body() != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body());
                                if (Utils.isOk(jsonObject)){
                                    twoStructureBeans = Utils.getGson().fromJson(jsonObject.optString("data"),new TypeToken<ArrayList<TwoStructureBean>>() {}.getType());
                                    if (twoStructureBeans != null) {
                                        twoStructureBeans.size();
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
     * Posts the form for the current class with status 1; the name is sent untrimmed from the
     * label, while phone and reason use the trimmed copies taken in onClick.
     */
    private void addLeave(){
        progressDialog.show();
        OkGo.<String>post("https://api.example/oaapi/app/oa/addStudentLeave/" + classId)
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .params("name", tvName.getText().toString())//请假人
                .params("linkTel", phone)//请假人电话
                .params("argId",argId)//请假类型标签数据ID
                .params("reason",reason)//请假理由
                .params("beginTime",startTime)
                .params("endTime",endTime)
                .params("studentId",studentId)
                .params("status",1)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        progressDialog.dismiss();
                        if (response.body() != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body());
                                // On success a ReferLeaveBean(2) is posted before closing, so
                                // listeners can refresh; a non-ok reply only dismisses the dialog
                                // and leaves the form as it was.
                                if (Utils.isOk(jsonObject)){
                                    EventBus.getDefault().post(new ReferLeaveBean(2));
                                    finishT();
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void structureOk(IdBean bean){
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Must run so the bus stops holding this destroyed activity and stops delivering events to
        // it.
        EventBus.getDefault().unregister(this);
    }
}
