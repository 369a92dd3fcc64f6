/*
 * Shows a class's results for one exam subject: a header with student count, pass count and
 * average score, above a list of student names with their scores. newInstance puts subjectId and
 * examId into the arguments, and onCreate reads them back. onCreateView inflates the layouts,
 * binds views, starts both network requests, wires the sort control and builds the sort picker.
 * The header request runs once, while the list request runs again each time a sort option is
 * picked, with sortOrder appended to its path. Both requests send the saved token header and share
 * one progress dialog.
 */
package com.callevel.eduhadoop.school.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.blankj.utilcode.util.SPUtils;
import com.garrevex.tonki.view.ProgressDialog;
import com.callevel.eduhadoop.adapter.ItemAdapter;
import com.callevel.eduhadoop.base.BaseFragment;
import com.callevel.eduhadoop.constant.Constant;
import com.callevel.eduhadoop.entity.ItemBean;
import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.entity.ClassScoreBean;
import com.callevel.eduhadoop.school.entity.StudentScoreListBean;
import com.callevel.eduhadoop.utils.Utils;
import com.callevel.eduhadoop.widget.SelectView;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassScoreDetailFragment extends BaseFragment {


    private View view;
    private View headerView;
    private ListView lv;
    private ArrayList<ItemBean> data;
    private ItemAdapter adapter;
    private ProgressDialog progressDialog;
    /**
     * Sent as the last path segment of the list request. The picker sets it to the row index plus
     * one, so the first option gives 1 and the second gives 2.
     */
    private int sortOrder = 1;//高到低排序
    /**
     * Copied from Constant.NOW_CLASS_ID in inits, so the fragment uses whichever class is current
     * when its view is created.
     */
    private String classId;
    private String subjectId;
    private String examId;
    private ClassScoreBean classScoreBean;
    /**
     * Holds the last parsed list response; data is rebuilt from it on each successful list
     * request.
     */
    private ArrayList<StudentScoreListBean> subjectScoreBeans;
    private SelectView tvOrder;


    //头部未优化
    private TextView tvTotalNum;
    private TextView tvPassNum;
    private TextView tvAvgScore;

    //排序
    private OptionsPickerView<String> pvOptions;
    /**
     * Picker labels. Their index order must match the sortOrder values, with index 0 giving 1.
     */
    private ArrayList<String> optionsData;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, examId and subjectId stay null, and both request paths then contain
        // the text null in their place.
        if (getArguments() != null) {

            examId = getArguments().getString("examId");
            subjectId = getArguments().getString("subjectId");
        }
    }

    /**
     * Arguments are the only way the ids reach this fragment, so it must be created here for
     * onCreate to find them.
     */
    public static ClassScoreDetailFragment newInstance(String subjectId, String examId) {
        Bundle args = new Bundle();
        ClassScoreDetailFragment fragment = new ClassScoreDetailFragment();
        args.putString("examId", examId);
        args.putString("subjectId", subjectId);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.classscoredetailfragment, null);
        // The header is inflated separately so it can be attached to the ListView instead of
        // sitting in the main layout.
        headerView = inflater.inflate(R.layout.score_lv_head, null);
        inits();
        // event runs before initOptions, which works only because pvOptions is read when the sort
        // control is clicked, not when its listener is set.
        event();
        initOptions();
        return view;
    }


    private void inits() {
        tvTotalNum = headerView.findViewById(R.id.tvTotalNum);
        tvPassNum = headerView.findViewById(R.id.tvPassNum);
        tvAvgScore = headerView.findViewById(R.id.tvAvgScore);
        lv = view.findViewById(R.id.lv);
        // The header takes list position 0, so list positions are one ahead of data indexes.
        lv.addHeaderView(headerView);
        data = new ArrayList<>();
        adapter = new ItemAdapter(getActivity(), data);
        lv.setAdapter(adapter);
        tvOrder = headerView.findViewById(R.id.tvOrder);
        // Built before the two requests below because each shows it at once.
        progressDialog = new ProgressDialog(activity);
        classId = Constant.NOW_CLASS_ID;
        // The header and list requests run side by side; neither waits for the other, and each
        // dismisses the shared dialog when it finishes.
        getClassScoreBean();
        getData();

    }


    private void initOptions() {
        //触发事件
        pvOptions = new OptionsPickerBuilder(getActivity(), new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // options1 is the picked row index, so row 0 gives sortOrder 1 and row 1 gives 2.
                // The label is shown and the list is fetched again in the new order.
                sortOrder = options1 + 1;
                tvOrder.setText(optionsData.get(options1));
                getData();
            }
        })
                .setCancelText("取消")
                .setSubmitText("确定")
                .setSubCalSize(14)
                .setCancelColor(Color.parseColor("#333333"))
                .setSubmitColor(Color.parseColor("#11A8ED"))
                .setTitleSize(15)
                .setTitleText("选择科目")
                .setOutSideCancelable(false)
                .setTitleColor(Color.BLACK)
                .setSubmitColor(Color.parseColor("#157DCD"))
                .setCancelColor(Color.parseColor("#999999"))
                .setTitleBgColor(Color.parseColor("#ffffff"))
                .setBgColor(Color.parseColor("#ffffff"))
                .isCenterLabel(false)
                .isDialog(false)
                .build();
        optionsData = new ArrayList<>();
        //高到低排序
        optionsData.add("高到低排序");
        optionsData.add("低到高排序");

        // A single column: passing null for the second and third levels leaves only this list of
        // labels.
        pvOptions.setPicker(optionsData, null, null);
    }


    private void getClassScoreBean() {
        progressDialog.show();
        // The path is built from examId, classId and subjectId in that order.
        OkGo.<String>get("https://edu-platform.example/studentapi/score/getClassScoreInfo/" + examId + "/" + classId + "/" + subjectId)
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        progressDialog.dismiss();
                        // A null body leaves the header texts as they were.
                        if (response.body() != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body());
                                // When Utils.isOk rejects the response, the header keeps its
                                // previous values.
                                if (Utils.isOk(jsonObject)) {
                                    classScoreBean = Utils.getGson().fromJson(jsonObject.optString("data"), ClassScoreBean.class);
                                    if (classScoreBean != null) {
                                        // Each value goes through Utils.getNotEmpty before
                                        // display. The values come from three nested objects of
                                        // the parsed bean: student count, pass count and score
                                        // info.
                                        tvTotalNum.setText(Utils.getNotEmpty(classScoreBean.getStudentCount().getClassCount()));
                                        tvPassNum.setText(Utils.getNotEmpty(classScoreBean.getPassCount().getPassCount()));
                                        tvAvgScore.setText(Utils.getNotEmpty(classScoreBean.getClassScoreInfo().getAvgScore()));
                                    }
                                }
                            } catch (JSONException e) {
                                // A body that is not JSON is only logged; the dialog was already
                                // dismissed above.
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        progressDialog.dismiss();
                        // Utils.OkGoError handles the failed response; the header stays unchanged.
                        Utils.OkGoError(response);
                        super.onError(response);
                    }
                });

    }

    private void getData() {
        progressDialog.show();
        // Same path as the header request plus sortOrder, so each sort choice asks the server for
        // a freshly ordered list.
        OkGo.<String>get("https://edu-platform.example/studentapi/score/getStudentScoreList/" + examId + "/" + classId + "/" + subjectId + "/" + sortOrder)
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        progressDialog.dismiss();
                        if (response.body() != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body());
                                // data is emptied here, before the isOk check, whenever the body
                                // parses as JSON.
                                if (data != null) {
                                    data.clear();
                                } else {
                                    data = new ArrayList<>();
                                }
                                if (Utils.isOk(jsonObject)) {
                                    Type type = new TypeToken<ArrayList<StudentScoreListBean>>() {
                                    }.getType();
                                    subjectScoreBeans = Utils.getGson().fromJson(jsonObject.optString("data"), type);
                                    // A missing or empty list skips both the loop and setData.
                                    if (subjectScoreBeans != null && subjectScoreBeans.size() > 0) {
                                        for (int i = 0; i < subjectScoreBeans.size(); i++) {
                                            ItemBean itemBean = new ItemBean();
                                            itemBean.setName(subjectScoreBeans.get(i).getName());
                                            itemBean.setCanDo(false);
                                            // Rows are read-only because canDo is false. The score
                                            // gets the 分 suffix, so a score of 95 shows as 95分,
                                            // and the loop index becomes the row id.
                                            itemBean.setDesc(subjectScoreBeans.get(i).getScore() + "分");
                                            itemBean.setId(i);
                                            data.add(itemBean);
                                        }
                                        // Passes the same list object the adapter was built with.
                                        adapter.setData(data);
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





    //事件
    private void event() {



        //修改排序监听
        tvOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the picker built in initOptions; a pick there updates sortOrder and
                // refetches the list.
                pvOptions.show();
            }
        });

    }

}
