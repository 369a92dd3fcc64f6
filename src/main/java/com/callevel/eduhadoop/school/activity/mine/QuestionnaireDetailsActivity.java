/*
 * Loads one survey by the id passed in the intent, draws it as a list of questions, and submits
 * the chosen options. getData fetches the survey and parses its data into bean. Only when bean and
 * its question list exist does setUiData build the views. Each question's OptionAdapter works on
 * that question's own answer beans, so submit reads the choices straight from bean and sends them
 * as JSON through post. A successful submit closes this screen and opens the result page with type
 * 10.
 */
package com.callevel.eduhadoop.school.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.garrevex.tonki.utils.DoubleUtils;
import com.garrevex.tonki.view.ProgressDialog;
import com.callevel.eduhadoop.base.BaseActivity;
import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.activity.publics.OkActivity;
import com.callevel.eduhadoop.school.adapter.OptionAdapter;
import com.callevel.eduhadoop.school.entity.QdBean;
import com.callevel.eduhadoop.utils.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 填写问卷：按 id 读取问卷，逐题单选或多选（OptionAdapter），每题都答后提交，成功到结果页（type 10）
 */
public class QuestionnaireDetailsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The survey id from the intent; it is used both in the detail request path and as surveyId in
     * the submitted body.
     */
    private String id;
    private TextView tvTitle;
    private LinearLayout llQuestion;
    private Button btSub;
    /**
     * Null until the detail request succeeds; while it is null the submit button does nothing.
     */
    private QdBean bean;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questionnaire_details);
        setTitle("问卷调查");
        id = getIntent().getStringExtra("id");
        tvTitle = findViewById(R.id.tvTitle);
        llQuestion = findViewById(R.id.llQuestion);
        btSub = findViewById(R.id.btSub);
        progressDialog = new ProgressDialog(this);
        findViewById(R.id.ivBack).setOnClickListener(this);
        btSub.setOnClickListener(this);
        getData();
    }

    private void getData() {
        progressDialog.show();
        OkGo.<String>get("https://edu.campus-api.example/questionapi/question/surveyDetail/" + id)
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        progressDialog.dismiss();
                        if (response.body() != null) {
                            try {
                                JSONObject object = new JSONObject(response.body());
                                if (Utils.isOk(object)) {
                                    // The data field is read as a string and parsed with the
                                    // shared Gson. A null bean or a missing question list leaves
                                    // the page blank rather than failing.
                                    bean = Utils.getGson().fromJson(object.optString("data"), QdBean.class);
                                    if (bean != null && bean.getQuesList() != null) {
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
                        progressDialog.dismiss();
                        Utils.OkGoError(response);
                        super.onError(response);
                    }
                });
    }

    /**
     * One block per question; each option list is bound to the question's own answer beans, so
     * the choices made through OptionAdapter are read back from bean on submit.
     */
    private void setUiData() {
        tvTitle.setText(bean.getTitle());
        // Clearing first keeps a repeated call from stacking a second copy of every question.
        llQuestion.removeAllViews();
        for (int i = 0; i < bean.getQuesList().size(); i++) {
            QdBean.QuesListBean ques = bean.getQuesList().get(i);
            // llQuestion is passed as parent only for layout params and not attached, because
            // addView below attaches the block.
            View view = LayoutInflater.from(this).inflate(R.layout.item_qd_question, llQuestion, false);
            ((TextView) view.findViewById(R.id.tvQuestion)).setText((i + 1) + ". " + ques.getQuestion()
                    + "    " + (bean.getType() == 1 ? "[单选]" : "[多选]"));
            ListView lv = view.findViewById(R.id.lv);
            // The survey type is shared by every question and is passed to each adapter. Type 1
            // labels every question single-choice; any other value labels it multiple-choice.
            OptionAdapter adapter = new OptionAdapter(this, bean.getType());
            lv.setAdapter(adapter);
            // A question with no answer list still gets a block, but its option list is empty, so
            // submit will stop at that question.
            if (ques.getAnswerList() != null)
                adapter.setData(ques.getAnswerList());
            llQuestion.addView(view);
        }
    }

    @Override
    public void onClick(View v) {
        if (DoubleUtils.INSTANCE.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.ivBack:
                    finishT();
                    break;
                case R.id.btSub:
                    // Before the survey has loaded there is nothing to submit, so the tap is
                    // ignored.
                    if (bean == null || bean.getQuesList() == null) {
                        return;
                    }
                    submit();
                    break;
            }
        }
    }

    /**
     * Body: {"surveyId":id,"answerInfo":[{"questionId":..,"option":"A,C"}]}, options in list order.
     */
    private void submit() {
        JSONArray answers = new JSONArray();
        try {
            // Questions are processed in survey order. The first one with no chosen option stops
            // the whole submit, so nothing is sent until every question has an answer.
            for (int i = 0; i < bean.getQuesList().size(); i++) {
                QdBean.QuesListBean ques = bean.getQuesList().get(i);
                StringBuilder options = new StringBuilder();
                if (ques.getAnswerList() != null) {
                    for (QdBean.QuesListBean.AnswerListBean answer : ques.getAnswerList()) {
                        // Any nonzero status counts as chosen. For options A, B, C and D with
                        // statuses 0, 1, 0 and 1 the string becomes "B,D"; a comma is added only
                        // before the second and later picks.
                        if (answer.getStatus() != 0) {
                            if (options.length() > 0)
                                options.append(",");
                            options.append(answer.getOption());
                        }
                    }
                }
                if (options.length() == 0) {
                    // The number shown is one-based to match the numbering drawn in setUiData; for
                    // example, i = 2 reports question 3.
                    ToastUtils.showShort("请先回答第" + (i + 1) + "题");
                    return;
                }
                JSONObject answer = new JSONObject();
                answer.put("questionId", ques.getId());
                answer.put("option", options.toString());
                answers.put(answer);
            }
            JSONObject body = new JSONObject();
            body.put("surveyId", id);
            body.put("answerInfo", answers);
            post(body.toString());
        } catch (JSONException e) {
            // A failure while building the JSON only prints the trace, and nothing is sent.
            e.printStackTrace();
        }
    }

    private void post(String json) {
        progressDialog.show();
        // The body is sent as a raw JSON string through upJson, with the same token header as the
        // detail request.
        OkGo.<String>post("https://edu.campus-api.example/questionapi/question/submitSurvey")
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .upJson(json)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        progressDialog.dismiss();
                        if (response.body() != null) {
                            try {
                                JSONObject object = new JSONObject(response.body());
                                if (Utils.isOk(object)) {
                                    // Finishing before the result page opens keeps the filled form
                                    // out of the back stack.
                                    finishT();
                                    startActivityT(new Intent(mContext, OkActivity.class)
                                            .putExtra("type", 10));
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
