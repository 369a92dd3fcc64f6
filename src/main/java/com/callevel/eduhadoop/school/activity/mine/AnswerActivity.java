/*
 * Loads the answer statistics of one questionnaire, identified by the "id" intent extra, and shows
 * them in an ExpandableListView. inits() builds a header that holds the title and a footer,
 * attaches both, then requests the data. When a reply succeeds, the parsed QdBean is handed to
 * setUiData(), which fills the header, builds an AnswerAdapter over the question list and expands
 * every group. Until that reply arrives, the list has no adapter.
 */
package com.callevel.eduhadoop.school.activity.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.SPUtils;
import com.garrevex.tonki.utils.DoubleUtils;
import com.garrevex.tonki.view.ProgressDialog;
import com.callevel.eduhadoop.base.BaseActivity;
import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.adapter.AnswerAdapter;
import com.callevel.eduhadoop.school.entity.QdBean;
import com.callevel.eduhadoop.utils.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AnswerActivity extends BaseActivity implements View.OnClickListener {

    private String id;
    private TextView tvTitle;
    private ExpandableListView lv;
    private AnswerAdapter adapter;
    private ArrayList<QdBean.QuesListBean> data;
    /**
     * Set from the last successful reply; setUiData() reads it and needs it non-null, which
     * getData() checks before calling it.
     */
    private QdBean bean;
    private View headView;
    private View footView;
    private TextView tvNumber;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer);
        inits();
        event();
    }

    private void inits() {
        setTitle("答案统计");
        id = getIntent().getStringExtra("id");
        tvNumber = findViewById(R.id.tvNumber);
        lv = findViewById(R.id.lv);
        headView = LayoutInflater.from(this).inflate(R.layout.lv_head_answer, null);
        footView = LayoutInflater.from(this).inflate(R.layout.lv_foot_message, null);
        // Recolors the footer's child view with the baseColor resource; the footer layout is the
        // same one the message list screen uses.
        footView.findViewById(R.id.v).setBackgroundColor(
                ContextCompat.getColor(this, R.color.baseColor));
        // Header and footer are attached here, before any adapter is set, which happens only once
        // data arrives.
        lv.addHeaderView(headView);
        lv.addFooterView(footView);
        tvTitle = headView.findViewById(R.id.tvTitle);
        progressDialog = new ProgressDialog(this);
        getData();
    }

    private void getData() {
        progressDialog.show();
        OkGo.<String>get("https://edu.campus-api.example/questionapi/question/answerCentus/" + id)
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        progressDialog.dismiss();
                        if (response.body() != null) {
                            try {
                                JSONObject object = new JSONObject(response.body());
                                if (Utils.isOk(object)) {
                                    // The "data" field is parsed straight into QdBean by Gson; if
                                    // that yields null, setUiData() is skipped and the header
                                    // stays empty.
                                    bean = Utils.getGson().fromJson(object.optString("data"),
                                            QdBean.class);
                                    if (bean != null) {
                                        setUiData();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // On failure the dialog closes, the error goes to Utils.OkGoError, and the
                        // screen stays without an adapter.
                        progressDialog.dismiss();
                        Utils.OkGoError(response);
                        super.onError(response);
                    }
                });
    }

    private void setUiData() {
        // The count line shows only for a positive number of respondents; zero or less hides it.
        if (bean.getPeopleNum() > 0) {
            tvNumber.setText("已有" + bean.getPeopleNum() + "人填写了该问卷，所有结果皆为真实数据。");
        } else {
            tvNumber.setVisibility(View.GONE);
        }
        tvTitle.setText(bean.getTitle());
        // The adapter gets the question list and the questionnaire type from the bean.
        adapter = new AnswerAdapter(this, bean.getQuesList(), bean.getType());
        lv.setAdapter(adapter);
        lv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                return true; // 不能让ListView折叠，故返回true
            }
        });
        // Each group index from 0 to the question count minus one is expanded after the adapter is
        // set, so the answers show without any taps.
        for (int i = 0; i < bean.getQuesList().size(); i++) {
            lv.expandGroup(i); // 展开ExpandableListView
        }
    }

    private void event() {
        findViewById(R.id.ivBack).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // The back action runs only when DoubleUtils.INSTANCE.isFastDoubleClick() returns true.
        if (DoubleUtils.INSTANCE.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.ivBack:
                    finishT();
                    break;
            }
        }
    }
}
