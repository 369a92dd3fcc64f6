/*
 * Collects a questionnaire on one screen and posts it as JSON to a survey release endpoint. inits
 * builds the list header (title, question type, respondents, start and end date), the footer add
 * row, two bottom dialogs and a delete confirmation, and event routes their clicks to onClick and
 * the adapter callbacks. A question type must be chosen before any question is added, and it is
 * locked while questions exist, so every question in one questionnaire shares it. On submit,
 * onClick checks the header fields and every question and option in order, builds a
 * ReleaseSurveyBean and passes its Gson JSON to releaseSurvey, which closes the screen and opens
 * OkActivity when the reply is accepted.
 */
package com.callevel.eduhadoop.school.activity.mine;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.garrevex.tonki.helper.TonkiDialog;
import com.garrevex.tonki.view.CustomDialog;
import com.garrevex.tonki.view.ProgressDialog;
import com.callevel.eduhadoop.base.BaseActivity;
import com.callevel.eduhadoop.constant.Constant;
import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.activity.publics.OkActivity;
import com.callevel.eduhadoop.school.adapter.IssueAdapter;
import com.callevel.eduhadoop.school.entity.IssueBean;
import com.callevel.eduhadoop.school.entity.Issueoption;
import com.callevel.eduhadoop.school.entity.ReleaseSurveyBean;
import com.callevel.eduhadoop.utils.Utils;
import com.callevel.eduhadoop.widget.MyLv;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class IssueQuestionnaireActivity extends BaseActivity implements View.OnClickListener {

    /**
     * lvHeadView and footView are inflated once and attached to the list as header and footer;
     * dialogView and targetView are the contents of the type dialog and the respondent dialog.
     */
    private View lvHeadView, footView, targetView, dialogView;
    /**
     * llAdd is shown while no question exists and hidden by addData; the issue button refuses to
     * send while it is visible, so its visibility serves as the "has questions" flag.
     */
    private LinearLayout llAddQ, llRespondent, ll1, ll2, llCancel2, llConfirmTarget, llHead, llType,
            llSingle, llMultiple, llCancel, llAdd, tvAdd;
    private Button btIssue;
    private EditText etTitle;
    private TextView tvType, tvRespondent, tvStartTime, tvEndTime;
    private MyLv lv;
    private IssueAdapter adapter;
    /**
     * Staging list: addData clears it and puts one new question in it before handing it to
     * adapter.addData.
     */
    private ArrayList<IssueBean> data;
    private Dialog choiceTypeDialog, choiceTargetDialog;
    private CustomDialog delDialog;
    /**
     * delP is the index the delete confirmation will remove; type stays 0 until a kind is picked,
     * then 1 for single choice or 2 for multiple choice, and is sent as the survey type.
     */
    private int delP, type;
    private ProgressDialog progressDialog;
    /**
     * Respondent checkbox states, toggled in the target dialog; they are kept between openings, so
     * the dialog reopens with the previous ticks.
     */
    private boolean isChoice1, isChoice2;
    private ImageView iv1, iv2;
    /**
     * Stays null until the respondent dialog is confirmed, then holds "1", "2" or "1,2".
     */
    private String target;
    private ReleaseSurveyBean jsonBean;
    private TimePickerView pvTime;
    /**
     * Zero-padded year-month-day pattern; both startTime and endTime are sent in this form.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    /**
     * startTime and endTime start empty, and the issue button treats empty as not yet chosen;
     * title is read from etTitle only at submit.
     */
    private String startTime = "", endTime = "", title;
    /**
     * Date forms of the chosen times, kept so each new pick can be checked against the other end.
     */
    private Date startDate, endDate;
    private int timeType;//选取开始时间还是结束时间的标志，1开始，2结束

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_issue_questionnaire);
        inits();
        event();
    }

    private void inits() {
        setTitle("发起问卷");
        llAdd = findViewById(R.id.llAdd);
        tvAdd = findViewById(R.id.tvAdd);
        btIssue = findViewById(R.id.btIssue);
        initDialog();
        initTimePicker();
        lv = findViewById(R.id.lv);
        lvHeadView = LayoutInflater.from(this).inflate(R.layout.lv_head_issueq, null);
        llHead = lvHeadView.findViewById(R.id.llHead);
        etTitle = lvHeadView.findViewById(R.id.etTitle);
        llType = lvHeadView.findViewById(R.id.llType);
        tvType = lvHeadView.findViewById(R.id.tvType);
        llRespondent = lvHeadView.findViewById(R.id.llRespondent);
        tvRespondent = lvHeadView.findViewById(R.id.tvRespondent);
        tvStartTime = lvHeadView.findViewById(R.id.tvStartTime);
        tvEndTime = lvHeadView.findViewById(R.id.tvEndTime);
        // Deferred until llHead has been laid out, because its height is 0 before then; the top
        // margin then pushes llAdd below the header instead of over it.
        llHead.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) llAdd.getLayoutParams();
                layoutParams.setMargins(0, llHead.getHeight(), 0, 0);
                llAdd.setLayoutParams(layoutParams);
            }
        });
        footView = LayoutInflater.from(this).inflate(R.layout.foot_issue_q, null);
        // Header and footer are added before setAdapter, which older ListView versions require.
        lv.addHeaderView(lvHeadView);
        lv.addFooterView(footView);
        llAddQ = footView.findViewById(R.id.llAddQ);
        adapter = new IssueAdapter(this);
        lv.setAdapter(adapter);
        data = new ArrayList<>();
        // The adapter starts with an empty list, so llAdd, visible at first, is what the user sees
        // as the add entry.
        adapter.setData(data);
        progressDialog = new ProgressDialog(this);
    }

    /**
     * One picker serves both date fields; timeType, set in onClick just before show, tells the
     * callback which one to fill, and any value other than 1 fills the end date.
     */
    private void initTimePicker() {
        // setType keeps only the year, month and day wheels, and outside taps do not close the
        // picker, so only its own buttons end a pick.
        pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                if (timeType == 1) {
                    if (endDate != null){
                        // A start date that conflicts with the chosen end date is rejected.
                        // startDate, the shown text and startTime keep their earlier value.
                        if (Utils.compareDate(date, endDate)) {
                            ToastUtils.showShort("开始时间不能大于结束时间");
                        }else {
                            startDate = date;
                            startTime = TimeUtils.date2String(date, simpleDateFormat);
                            tvStartTime.setText(startTime);
                            tvStartTime.setTextColor(Color.parseColor("#333333"));
                        }
                    }else {
                        // With no end date chosen yet, any start date is accepted.
                        startDate = date;
                        startTime = TimeUtils.date2String(date, simpleDateFormat);
                        tvStartTime.setText(startTime);
                        tvStartTime.setTextColor(Color.parseColor("#333333"));
                    }
                } else {
                    if (startDate != null){
                        // The same check is run from the end side. A rejected end date leaves
                        // endDate, endTime and its label untouched.
                        if (Utils.compareDate(startDate, date)) {
                            ToastUtils.showShort("结束时间不能小于开始时间");
                        }else {
                            endDate = date;
                            endTime = TimeUtils.date2String(date, simpleDateFormat);
                            tvEndTime.setText(endTime);
                            tvEndTime.setTextColor(Color.parseColor("#333333"));
                        }
                    }else {
                        // With no start date chosen yet, any end date is accepted.
                        endDate = date;
                        endTime = TimeUtils.date2String(date, simpleDateFormat);
                        tvEndTime.setText(endTime);
                        tvEndTime.setTextColor(Color.parseColor("#333333"));
                    }
                }
            }
        })
                .setType(new boolean[]{true, true, true, false, false, false})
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
                .setLabel("年", "月", "日", "时", "分", "秒")
                .isCenterLabel(false)
                .isDialog(false)
                .build();
    }

    /**
     * Builds both bottom dialogs once, up front; they are not cancelable, so only their own rows
     * close them, and the views fetched here are wired in event.
     */
    private void initDialog() {
        dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_add_questionnaire, null);
        choiceTypeDialog = TonkiDialog.INSTANCE.builder(this)
                .setContentView(dialogView)
                .setCancelable(false)
                .setGravity(Gravity.BOTTOM)
                .setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_ffffff))
                .setLayoutParamsWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setWindowAnimations(R.style.TonkiDialogAnimation)
                .buildDialog();
        llSingle = dialogView.findViewById(R.id.llSingle);
        llMultiple = dialogView.findViewById(R.id.llMultiple);
        llCancel = dialogView.findViewById(R.id.llCancel);

        targetView = LayoutInflater.from(this).inflate(R.layout.dialog_choice_target, null);
        choiceTargetDialog = TonkiDialog.INSTANCE.builder(this)
                .setContentView(targetView)
                .setCancelable(false)
                .setGravity(Gravity.BOTTOM)
                .setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_ffffff))
                .setLayoutParamsWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setWindowAnimations(R.style.TonkiDialogAnimation)
                .buildDialog();
        ll1 = targetView.findViewById(R.id.ll1);
        ll2 = targetView.findViewById(R.id.ll2);
        iv1 = targetView.findViewById(R.id.iv1);
        iv2 = targetView.findViewById(R.id.iv2);
        llCancel2 = targetView.findViewById(R.id.llCancel2);
        llConfirmTarget = targetView.findViewById(R.id.llConfirmTarget);
        // Confirmation shown from the adapter's delete callback; it reads delP, so the callback
        // must set delP before showing it.
        delDialog = new CustomDialog(this);
        delDialog.setLeftBtnColor(Color.parseColor("#999999"));
        delDialog.setRightBtnColor(ContextCompat.getColor(this, R.color.baseBlue));
        delDialog.getWindow().setWindowAnimations(R.style.TonkiDialogAnimation);
        delDialog.setLeftBtnListener("取消", new CustomDialog.DialogListener() {
            @Override
            public void doClickButton(@NotNull Button button, @NotNull CustomDialog customDialog) {
                delDialog.dismiss();
            }
        });
        delDialog.setRightBtnListener("确定", new CustomDialog.DialogListener() {
            @Override
            public void doClickButton(@NotNull Button button, @NotNull CustomDialog customDialog) {
                // Removing the last question also shows llAdd again, which blocks the issue button
                // and lets the type be changed; with more questions the entry at delP goes, e.g.
                // deleting the second of three removes index 1.
                if (adapter.getData().size() == 1) {
                    adapter.getData().remove(0);
                    llAdd.setVisibility(View.VISIBLE);
                } else {
                    adapter.getData().remove(delP);
                }
                // Refreshes the list so question numbers shift down after a removal.
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Every view click goes through onClick by id; the adapter gets its own listener for per-row
     * delete and add-option actions.
     */
    private void event() {
        findViewById(R.id.ivBack).setOnClickListener(this);
        tvAdd.setOnClickListener(this);
        btIssue.setOnClickListener(this);
        llType.setOnClickListener(this);
        llRespondent.setOnClickListener(this);
        llSingle.setOnClickListener(this);
        llMultiple.setOnClickListener(this);
        llCancel.setOnClickListener(this);
        llAddQ.setOnClickListener(this);
        tvStartTime.setOnClickListener(this);
        tvEndTime.setOnClickListener(this);
        ll1.setOnClickListener(this);
        ll2.setOnClickListener(this);
        llCancel2.setOnClickListener(this);
        llConfirmTarget.setOnClickListener(this);
        adapter.setListener(new IssueAdapter.OnClickAllListener() {
            @Override
            public void onIssueDel(int position) {
                //删除问题
                delDialog.setMessage("确定删除'问题" + (position + 1) + "'吗");
                // Stored before show because the confirm button reads it later, not the position
                // passed here.
                delP = position;
                delDialog.show();
            }

            @Override
            public void onOptionAdd(int position) {
                //选项item中增加一条选项
                adapter.getData().get(position).getOptions().add(new Issueoption(""));
                // The new option starts with an empty answer, so submission stops on it until the
                // user fills it in.
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Creates one question with an empty title, the given type and one empty option, and appends
     * it through the adapter.
     */
    private void addData(int type) {
        data.clear();
        ArrayList<Issueoption> options = new ArrayList<>();
        options.add(new Issueoption(""));
        data.add(new IssueBean("", type, options));
        adapter.addData(data);
        // Hides the empty-state add area once the adapter holds a question, which lets the issue
        // button proceed.
        if (adapter.getData().size() > 0) {
            llAdd.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; the unlabeled cases (list rows, dialog rows, picker fields) all
        // share this single handler.
        switch (v.getId()) {
            case R.id.ivBack:
                finishT();
                break;
            case R.id.tvStartTime:
                // Set before show so the picker callback knows the pick is for the start field;
                // the keyboard is hidden so it does not cover the wheels.
                timeType = 1;
                pvTime.show();
                KeyboardUtils.hideSoftInput(this);
                break;
            case R.id.tvEndTime:
                timeType = 2;
                pvTime.show();
                KeyboardUtils.hideSoftInput(this);
                break;
            case R.id.ll1:
                // Each tap flips the flag and swaps the box icon to match; nothing is applied
                // until the confirm row is pressed.
                isChoice1 = !isChoice1;
                iv1.setImageDrawable(ContextCompat.getDrawable(this, isChoice1 ? R.mipmap.box_seleted : R.mipmap.n_box_seleted));
                break;
            case R.id.ll2:
                isChoice2 = !isChoice2;
                iv2.setImageDrawable(ContextCompat.getDrawable(this, isChoice2 ? R.mipmap.box_seleted : R.mipmap.n_box_seleted));
                break;
            case R.id.llCancel2:
                choiceTargetDialog.dismiss();
                break;
            case R.id.llConfirmTarget:
                // Confirming with no box ticked leaves target and the label as they were and keeps
                // the dialog open.
                if (!isChoice1 && !isChoice2) {
                    ToastUtils.showShort("请至少选择一种调查对象");
                    return;
                }
                target = "";//学校端：1，家长端：2
                // Target and label are rebuilt on each confirm: with both boxes ticked target
                // becomes "1" and then "1,2" and the label "学校端,家长端"; with only the second ticked,
                // the empty-target branch gives "2" and "家长端".
                if (isChoice1) {
                    target = "1";
                    tvRespondent.setText("学校端");
                }
                if (isChoice2) {
                    if (TextUtils.isEmpty(target)){
                        target = "2";
                        tvRespondent.setText("家长端");
                    }else {
                        target = target + ",2";
                        tvRespondent.setText(tvRespondent.getText().toString().trim() + ",家长端");
                    }
                }
                choiceTargetDialog.dismiss();
                break;

            case R.id.llMultiple:
                // Picking a kind only sets type and its label; questions added afterwards take
                // this value.
                type = 2;
                tvType.setText("多选");
                choiceTypeDialog.dismiss();
                break;
            case R.id.llSingle:
                type = 1;
                tvType.setText("单选");
                choiceTypeDialog.dismiss();
                break;
            case R.id.llCancel:
                choiceTypeDialog.dismiss();
                break;
            case R.id.llType:
                KeyboardUtils.hideSoftInput(this);
                // Once any question exists the type cannot change, so all questions in one
                // questionnaire share one type.
                if (adapter.getData().size() > 0) {
                    ToastUtils.showShort("单个问卷只能选择一种问卷类型，请清空问题后再更改问卷类型");
                    return;
                }
                // Skips showing the dialog while the activity is finishing, when its window may
                // already be going away.
                if (!isFinishing()) {
                    choiceTypeDialog.show();
                }
                break;
            case R.id.llRespondent:
                KeyboardUtils.hideSoftInput(this);
                if (!isFinishing()) {
                    choiceTargetDialog.show();
                }
                break;
            case R.id.llAddQ:
                // type 0 means no kind has been picked, and addData would create a question with
                // that value.
                if (type == 0) {
                    ToastUtils.showShort("请先选择问题类型");
                    return;
                }
                addData(type);
                break;
            case R.id.tvAdd:
                if (type == 0) {
                    ToastUtils.showShort("请先选择问题类型");
                    return;
                }
                // The empty-state add row follows the same rule as the footer row.
                addData(type);
                break;
            case R.id.btIssue:
                // No question yet: the button does nothing and shows no message.
                if (llAdd.getVisibility() != View.GONE) {
                    return;
                }
                title = etTitle.getText().toString().trim();
                // Checks run in a fixed order (title, respondents, type, start, end, then each
                // question) and only the first failure is reported.
                if (TextUtils.isEmpty(title)) {
                    ToastUtils.showShort("请先填写问卷标题");
                    return;
                }
                if (TextUtils.isEmpty(target)) {
                    ToastUtils.showShort("请先选择调查对象");
                    return;
                }
                if (type == 0) {
                    ToastUtils.showShort("请先选择问卷类型");
                    return;
                }
                if (TextUtils.isEmpty(startTime)) {
                    ToastUtils.showShort("请先选择问卷开始时间");
                    return;
                }
                if (TextUtils.isEmpty(endTime)) {
                    ToastUtils.showShort("请先选择问卷结束时间");
                    return;
                }
                // Walks questions and their options in order and stops at the first empty title or
                // answer, so the message names the first gap.
                for (int i = 0; i < adapter.getData().size(); i++) {
                    if (TextUtils.isEmpty(adapter.getData().get(i).getTitle())) {
                        ToastUtils.showShort("请先填写'问题" + (i + 1) + "'的题目");
                        return;
                    }
                    for (int e = 0; e < adapter.getData().get(i).getOptions().size(); e++) {
                        if (TextUtils.isEmpty(adapter.getData().get(i).getOptions().get(e).getAnswer())) {
                            // Options before the 26th are named by Constant.ABC at their index;
                            // later ones fall back to their 1-based number, e.g. index 27 is shown
                            // as 28.
                            ToastUtils.showShort("请先填写'问题" + (i + 1) + "'-'选项" + (e < 26 ? Constant.ABC[e] : e + 1) + "'的内容");
                            return;
                        }
                    }
                }
                // Survey-level fields go into SurveyInfoBean, with dates as yyyy-MM-dd strings and
                // target as "1", "2" or "1,2".
                jsonBean = new ReleaseSurveyBean();
                ReleaseSurveyBean.SurveyInfoBean surveyInfoBean = new ReleaseSurveyBean.SurveyInfoBean();
                surveyInfoBean.setTitle(title);
                surveyInfoBean.setType(type);
                surveyInfoBean.setTarget(target);
                surveyInfoBean.setBeginDate(startTime);
                surveyInfoBean.setEndDate(endTime);
                jsonBean.setSurveyInfo(surveyInfoBean);

                ArrayList<ReleaseSurveyBean.QuestionInfoBean> question = new ArrayList<>();
                // Each adapter question becomes a QuestionInfoBean whose answer list keeps option
                // order.
                for (int i = 0; i < adapter.getData().size(); i++) {
                    ReleaseSurveyBean.QuestionInfoBean questionInfoBean = new ReleaseSurveyBean.QuestionInfoBean();
                    questionInfoBean.setQuestion(adapter.getData().get(i).getTitle());
                    ArrayList<ReleaseSurveyBean.QuestionInfoBean.AnswerInfoBean> answer = new ArrayList<>();
                    for (int e = 0; e < adapter.getData().get(i).getOptions().size(); e++) {
                        ReleaseSurveyBean.QuestionInfoBean.AnswerInfoBean answerInfoBean = new ReleaseSurveyBean.QuestionInfoBean.AnswerInfoBean();
                        // Each answer entry carries both the option value and the text the user
                        // typed.
                        answerInfoBean.setOption(adapter.getData().get(i).getOptions().get(e).getOption());
                        answerInfoBean.setAnswer(adapter.getData().get(i).getOptions().get(e).getAnswer());
                        answer.add(answerInfoBean);
                    }
                    questionInfoBean.setAnswerInfo(answer);
                    question.add(questionInfoBean);
                }
                jsonBean.setQuestionInfo(question);
                // Serializes with the shared Gson from Utils and sends the result.
                releaseSurvey(Utils.getGson().toJson(jsonBean));
                break;
        }
    }

    /**
     * The progress dialog is shown before the request and dismissed in both callbacks, so it stays
     * up until a reply or an error arrives.
     */
    private void releaseSurvey(String json) {
        progressDialog.show();
        // The API-User-Token header takes the value stored under "token" in SPUtils, read at send
        // time.
        OkGo.<String>post("https://api.example/questionapi/question/releaseSurvey")
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .upJson(json)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        progressDialog.dismiss();
                        // A null body is ignored; the dialog is already dismissed, and the user
                        // stays on the form with inputs intact.
                        if (response.body() != null) {
                            try {
                                JSONObject obj = new JSONObject(response.body());
                                // When Utils.isOk rejects the reply, nothing more happens here and
                                // the form stays open.
                                if (Utils.isOk(obj)) {
                                    // Closes this screen and opens OkActivity with type 8 as the
                                    // result page.
                                    finishT();
                                    startActivityT(new Intent(mContext, OkActivity.class).putExtra("type", 8));
                                }
                            } catch (JSONException e) {
                                // A body that is not valid JSON is only logged; the user stays on
                                // the form.
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        progressDialog.dismiss();
                        // Error reporting is left to Utils.OkGoError before the default callback
                        // handling runs.
                        Utils.OkGoError(response);
                        super.onError(response);
                    }
                });
    }
}
