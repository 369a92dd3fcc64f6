/*
 * Publishes a praise or criticism note for one or more chosen students. Students arrive through an
 * EventBus ChooseStudentBean posted after the choosing screen, and can be removed one by one
 * through the adapter's delete callback. Both paths edit the same data list and then re-run
 * checkCanSub, which keeps the submit button enabled only with at least one student and non-blank
 * text. Submitting posts the comma-joined ids, the text and the type. On success it announces the
 * result with a PrizeInfoBean event and closes the screen.
 */
package com.callevel.eduhadoop.school.activity.classs;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.garrevex.tonki.view.ProgressDialog;
import com.callevel.eduhadoop.base.BaseActivity;
import com.callevel.eduhadoop.entity.PrizeInfoBean;
import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.adapter.AwardAdapter;
import com.callevel.eduhadoop.school.entity.ChooseStudentBean;
import com.callevel.eduhadoop.school.entity.StudentBean;
import com.callevel.eduhadoop.utils.Utils;
import com.callevel.eduhadoop.widget.MyGv;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布奖惩
 */

public class PublishAwardActivity extends BaseActivity implements View.OnClickListener, AwardAdapter.DelListener {

    private LinearLayout llChooseStudent;
    private MyGv gv;
    private AwardAdapter adapter;
    /**
     * Selected students, given to the adapter at construction and edited in place by chooseStudent
     * and doDel before each notifyDataSetChanged.
     */
    private ArrayList<StudentBean> data;
    private TextView tvPraise;
    private TextView tvCriticism;
    private Button btSub;
    private EditText etContent;

    private int status;//0 表扬 1 批评
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_award);
        init();
        event();
        // Registered after init so that data and adapter exist before any ChooseStudentBean event
        // can arrive.
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void chooseStudent(ChooseStudentBean bean) {
        data.clear();
        data.addAll(bean.getData());
        adapter.notifyDataSetChanged();
        checkCanSub();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistered here to match the registration in onCreate.
        EventBus.getDefault().unregister(this);
    }

    private void init() {
        setTitle("发布奖惩");
        progressDialog = new ProgressDialog(mContext);
        llChooseStudent = findViewById(R.id.llChooseStudent);
        gv = findViewById(R.id.gv);
        data = new ArrayList<>();
        adapter = new AwardAdapter(mContext, data);
        adapter.setListener(this);
        gv.setAdapter(adapter);
        tvPraise = findViewById(R.id.tvPraise);
        tvCriticism = findViewById(R.id.tvCriticism);
        btSub = findViewById(R.id.btSub);
        etContent = findViewById(R.id.etContent);
    }

    private void event() {
        findViewById(R.id.ivBack).setOnClickListener(this);
        tvPraise.setOnClickListener(this);
        llChooseStudent.setOnClickListener(this);
        tvCriticism.setOnClickListener(this);
        btSub.setOnClickListener(this);
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkCanSub();
            }
        });
    }

    /**
     * Enables submit only when at least one student is selected and the trimmed content is
     * non-empty; whitespace alone keeps it disabled.
     */
    private void checkCanSub() {
        if (data.size() == 0 || etContent.getText().toString().trim().length() == 0) {
            btSub.setEnabled(false);
        } else {
            btSub.setEnabled(true);
        }
    }


    private void setBg(int type) {
        // Re-selecting the current type does nothing. Because status starts at 0, a first tap on
        // praise leaves the views as the layout drew them.
        if (status == type) {
            return;
        }
        status = type;
        tvPraise.setTextColor(Color.parseColor(type == 0 ? "#ffffff" : "#11A8ED"));
        tvCriticism.setTextColor(Color.parseColor(type == 1 ? "#ffffff" : "#11A8ED"));
        tvPraise.setBackgroundResource(type == 0 ? R.drawable.soild_baseblue_2 : R.drawable.baseblue_2);
        tvCriticism.setBackgroundResource(type == 1 ? R.drawable.soild_baseblue_2 : R.drawable.baseblue_2);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finishT();
                break;
            case R.id.llChooseStudent:
                // The current selection is passed along so the choosing screen can start from it.
                startActivityT(new Intent(mContext, ChooseStudentActivity.class).putExtra("datas", data));
                break;
            case R.id.tvPraise:
                setBg(0);
                break;
            case R.id.tvCriticism:
                setBg(1);
                break;
            case R.id.btSub:
                // The click re-checks both conditions and shows a toast if either fails.
                if (data.size() == 0) {
                    Utils.toastShort(mContext, "请先选择学生");
                    return;
                }
                String content = etContent.getText().toString().trim();
                if (Utils.isEmpty(content)) {
                    Utils.toastShort(mContext, "请先输入奖惩内容");
                    return;
                }

                // Joins the student ids with commas and no trailing separator: ids 5, 8 and 13
                // give 5,8,13.
                String ids = "";
                for (int i = 0; i < data.size(); i++) {
                    if (i == 0) {
                        ids = data.get(i).getId() + "";
                    } else {
                        ids = ids + "," + data.get(i).getId();
                    }
                }

                LogUtils.e("YSF11", ids + "&&" + content);
                progressDialog.show();
                // The type parameter is status plus one, so praise is sent as 1 and criticism as
                // 2.
                OkGo.<String>post("https://api.example/studentapi/rewardsPenalties/addRewardsPenalties")
                        .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                        .params("studentIds", ids)
                        .params("content", content)
                        .params("type", status + 1)
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                progressDialog.dismiss();
                                if (response.body() != null) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(response.body());
                                        if (Utils.isOk(jsonObject)) {
                                            Utils.toastShort(mContext, "发布成功");
                                            // The PrizeInfoBean event is posted before the screen
                                            // closes, so subscribers hear of the new record.
                                            EventBus.getDefault().post(new PrizeInfoBean());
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
                break;
        }
    }

    @Override
    public void doDel(int position) {
        data.remove(position);
        adapter.notifyDataSetChanged();
        checkCanSub();
    }
}
