/*
 * Shows one student's score for one subject of one exam, next to the class and grade maximum,
 * minimum and average. The three ids are stored in the argument Bundle by newInstance and read
 * back in onCreate. onCreateView then binds the text views and calls getData. getData fetches the
 * score with the saved login token and, on a success reply, fills the views through setUiData. A
 * progress dialog stays up for each request and is dismissed on success, on error and when the
 * view is torn down.
 */
package com.callevel.eduhadoop.school.fragment.main;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.SPUtils;
import com.garrevex.tonki.view.ProgressDialog;
import com.callevel.eduhadoop.base.BaseFragment;
import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.entity.SubjectScoreBean;
import com.callevel.eduhadoop.utils.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The layout view is kept in a field and handed back again on later onCreateView calls instead of
 * being inflated anew.
 */
@SuppressLint("ValidFragment")
public class GradeFragment extends BaseFragment{

    /**
     * Filled only from the argument Bundle in onCreate; getData puts them in the request path in
     * the order exam, student, subject.
     */
    private String subjectId;//科目id
    private String examId;//考试id
    private String studentId;//学生id
    private TextView tvNamePrice;//个人分数
    private TextView tvClassTop,tvClassLow,tvClassAverage;//班级分数
    private TextView tvGradeTop,tvGradeLow,tvGradeAverage;//年级分数
    private View view;

    /**
     * Holds the last parsed reply; it is replaced on each successful fetch and is read only by
     * setUiData.
     */
    private SubjectScoreBean scoreBean;//数据model

    private ProgressDialog progressDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are absent when the plain constructor is used instead of newInstance; the ids
        // then keep their null defaults.
        if (getArguments() != null) {

            subjectId = getArguments().getString("subjectId");
            examId = getArguments().getString("examId");
            studentId = getArguments().getString("studentId");
        }
    }

    /**
     * 创建指定科目、考试、学生的成绩fragment
     */
    public static  GradeFragment newInstance(String subjectId,
                                             String examId,
                                             String studentId) {
        GradeFragment fragment = new GradeFragment();
        Bundle args = new Bundle();
        // These keys must match the ones read back in onCreate.
        args.putString("subjectId", subjectId);
        args.putString("examId", examId);
        args.putString("studentId", studentId);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The inflated tree is cached, so a recreated view reuses it. onDestroyView detaches it
        // from its old parent so it can be returned here again.
        if (view == null) {

            view = inflater.inflate(R.layout.fragment_grade, null);
        }

        // inits also starts the request, so every onCreateView fetches the score again, including
        // one that reuses the cached view.
        inits();
        event();
        return view;
    }

    private void inits(){

        tvNamePrice = view.findViewById(R.id.tvNamePrice);

        tvClassTop = view.findViewById(R.id.tvClassTop);
        tvClassLow = view.findViewById(R.id.tvClassLow);
        tvClassAverage = view.findViewById(R.id.tvClassAverage);

        tvGradeTop = view.findViewById(R.id.tvGradeTop);
        tvGradeLow = view.findViewById(R.id.tvGradeLow);
        tvGradeAverage = view.findViewById(R.id.tvGradeAverage);

        // A new dialog is created against the inherited activity on each inits call.
        progressDialog = new ProgressDialog(activity);

        getData();
    }

    //请求数据
    private void getData(){

        // The token saved under "token" is sent in the API-User-Token header; the path ends with
        // exam, student and subject in that order.
        progressDialog.show();
        OkGo.<String>get("https://campus-server.example/studentapi/score/getSubjectScoreInfo/"+examId+"/"+studentId+"/"+subjectId)
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        progressDialog.dismiss();
                        // A null body, or a reply that Utils.isOk rejects, leaves the views
                        // unchanged. A body that fails JSON parsing is only logged.
                        if (response.body() != null) {
                            try {
                                JSONObject object = new JSONObject(response.body());
                                if(Utils.isOk(object)){

                                    // Only the "data" member is mapped by Gson into the bean; a
                                    // null result skips the UI update.
                                    scoreBean = Utils.getGson().fromJson(
                                            object.optString("data"),
                                            SubjectScoreBean.class
                                    );
                                    if(scoreBean != null){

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
                        // Beyond closing the dialog, the failure is passed to Utils.OkGoError and
                        // then to the base callback.
                        Utils.OkGoError(response);
                        super.onError(response);
                    }
                });

    }

    /**
     * Each of studentScore, classScoreInfo and gradeScoreInfo that the response leaves out leaves
     * its values empty.
     */
    private void setUiData(){

        if (scoreBean.getStudentScore() != null) {
            // The personal line is name, " : ", score and the suffix 分; a name X with score 92
            // reads "X : 92分" when getNotEmpty returns both unchanged.
            tvNamePrice.setText(Utils.getNotEmpty(
                    scoreBean.getStudentScore().getName())+" : "+
                    Utils.getNotEmpty(scoreBean.getStudentScore().getScore())+"分");
        }

        if (scoreBean.getClassScoreInfo() != null) {
            tvClassTop.setText(Utils.getNotEmpty(scoreBean.getClassScoreInfo().getMaxScore()));
            tvClassLow.setText(Utils.getNotEmpty(scoreBean.getClassScoreInfo().getMinScore()));
            tvClassAverage.setText(Utils.getNotEmpty(scoreBean.getClassScoreInfo().getAvgScore()));
        }

        if (scoreBean.getGradeScoreInfo() != null) {
            tvGradeTop.setText(Utils.getNotEmpty(scoreBean.getGradeScoreInfo().getMaxScore()));
            tvGradeLow.setText(Utils.getNotEmpty(scoreBean.getGradeScoreInfo().getMinScore()));
            tvGradeAverage.setText(Utils.getNotEmpty(scoreBean.getGradeScoreInfo().getAvgScore()));
        }
    }

    //监听事件
    private void event(){

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A score still loading takes its dialog with the view; the next view asks again.
        progressDialog.dismiss();
        // Detaching the cached view from its container lets the next onCreateView return it as a
        // view with no parent.
        if (view != null) {

            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

}
