/*
 * Fetches the grade list once when the screen is created and builds one titled grid per distinct
 * stage type inside the `ll` container. Stage types are first collected in first-seen order. Each
 * grid then gets its own adapter over the matching entries, and every adapter is also kept in
 * `adapters`. Tapping a grade posts a usage record and opens the video player with that grade's
 * video address. It then sets status 1 on every entry in the shared `list` with the tapped id and
 * 0 on all others, and refreshes every grid so the selection shows everywhere.
 */
package com.callevel.eduhadoop.school.activity.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.callevel.eduhadoop.base.BaseActivity;
import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.adapter.ChooseGradeAdapter;
import com.callevel.eduhadoop.school.entity.ChooseGradeBean;
import com.callevel.eduhadoop.utils.Utils;
import com.callevel.eduhadoop.widget.MyGv;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseGradeActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll;
    private MyGv gvPrimary, gvJuniorHigh, gvHigh;
    private ChooseGradeAdapter primaryAdapter, juniorHighAdapter, highAdapter;
    private ArrayList<ChooseGradeBean> primaryData, juniorHighData, highData;
    /**
     * The full parsed response. Each grid's `data` holds the same bean objects as this list, so
     * status changes made here appear in every grid once its adapter is notified.
     */
    private ArrayList<ChooseGradeBean> list;
    //所有不重复的学段类型
    private ArrayList<Integer> stageTypes;
    //年级适配器
    private ArrayList<ChooseGradeAdapter> adapters;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_grade);
        initView();
        event();
    }


    /**
     * Both lists and `ll` must exist before `getData` runs, because its callback clears
     * `stageTypes`, appends to `adapters` and adds grid views to `ll`.
     */
    private void initView() {
        setTitle("选择年级");
        stageTypes = new ArrayList<>();
        adapters = new ArrayList<>();
        ll = findViewById(R.id.ll);

        getData();
    }

    /**
     * Posts a record of the tapped grade with the stored token, uid and user name. The reply is
     * only checked and logged, so nothing on screen depends on it. A JSON parse error is printed
     * and dropped. A network error dismisses the loading dialog and goes to `Utils.OkGoError`.
     */
    private void addRecord(int type, String gradeName) {
        LogUtils.e("YSFrecord" + type + "&&" + gradeName);
        OkGo.<String>post("https://school.example/oaapi/app/classroom/addRecord").headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .params("uid", SPUtils.getInstance().getString("uid"))
                .params("userName", SPUtils.getInstance().getString("name"))
                .params("type", type)
                .params("gradeName", gradeName)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {

                        if (response.body() != null) {
                            try {
                                JSONObject json = new JSONObject(response.body());
                                if (Utils.isOk(json)) {
                                    LogUtils.e("YSFrecode" + json.toString());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        pictureDialog.dismiss();
                        Utils.OkGoError(response);
                        super.onError(response);
                    }
                });


    }

    /**
     * Shows the loading dialog and requests the grade list. Both the success and error callbacks
     * dismiss the dialog, so it does not stay open after the request ends.
     */
    private void getData() {
        pictureDialog.show();
        OkGo.<String>get("https://school.example/systemapi/sys/class/addr/getClassAddrList")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        pictureDialog.dismiss();
                        if (response.body() != null) {
                            try {
                                JSONObject json = new JSONObject(response.body());
                                if (Utils.isOk(json)) {
                                    LogUtils.e("YSF选择年级" + json.toString());
                                    // Parses the "data" array into `ChooseGradeBean` objects with
                                    // Gson. This replaces `list`, which the click listeners read
                                    // later.
                                    list = Utils.getGson().fromJson(json.optString("data"), new TypeToken<List<ChooseGradeBean>>() {
                                    }.getType());

                                    // A null or empty list adds no grids, so the screen stays
                                    // blank apart from the title.
                                    if (!Utils.isListEmpty(list)) {
                                        stageTypes.clear();
                                        // Collects distinct stage types in first-seen order. For
                                        // example, stage types 2,1,2,3,1 give `stageTypes` =
                                        // [2,1,3], which is also the top-to-bottom order of the
                                        // grids.
                                        for (int k = 0; k < list.size(); k++) {
                                            ChooseGradeBean gradeBean = list.get(k);
                                            if (!hasStageType(gradeBean.getStageType())) {
                                                stageTypes.add(gradeBean.getStageType());
                                            }
                                        }

                                        LayoutInflater inflater = LayoutInflater.from(mContext);
                                        for (int j = 0; j < stageTypes.size(); j++) {

                                            final int stageType = stageTypes.get(j);
                                            View view = inflater.inflate(R.layout.choose_grade_ll_item, null);
                                            MyGv gv = view.findViewById(R.id.gv);
                                            TextView tvName = view.findViewById(R.id.tvName);
                                            // A fresh per-stage sublist captured by this grid's
                                            // click listener, so a grid position maps into this
                                            // stage's entries and not into the full list.
                                            final ArrayList<ChooseGradeBean> data = new ArrayList<>();
                                            for (int i = 0; i < list.size(); i++) {
                                                ChooseGradeBean gradeBean = list.get(i);
                                                if (gradeBean.getStageType() == stageType) {
                                                    data.add(gradeBean);
                                                }
                                            }
                                            // Every collected stage type came from `list`, so each
                                            // sublist has at least one entry. The grid is added
                                            // only after its adapter is set.
                                            if (!Utils.isListEmpty(data)) {
                                                final ChooseGradeAdapter adapter = new ChooseGradeAdapter(data, mContext);
                                                adapters.add(adapter);
                                                gv.setAdapter(adapter);
                                                // The section title comes from the first entry, so
                                                // it relies on all entries of one stage sharing the
                                                // same type name.
                                                tvName.setText(data.get(0).getTypeName());
                                                ll.addView(view);

                                                gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                    @Override
                                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                        // `position` indexes this grid's own sublist. `data`
                                                        // is only read here, so the lookup matches what the
                                                        // adapter shows.
                                                        final ChooseGradeBean bean = data.get(position);

                                                        //添加记录
                                                        addRecord(bean.getType(), bean.getName());
                                                        // The player gets a fixed title, the flag
                                                        // "onceFinish" set to true and this grade's video
                                                        // address as "url".
                                                        startActivity(new Intent(mContext, PlayViedoActivity.class).putExtra("title", "在线课堂").putExtra("onceFinish", true).putExtra("url", bean.getVideoAddr()));


                                                        // Marks the selection by id across all stages. For
                                                        // example, ids [4,7,9] with 7 tapped give statuses
                                                        // [0,1,0].
                                                        if (!Utils.isListEmpty(list)) {
                                                            for (int i = 0; i < list.size(); i++) {
                                                                if (list.get(i).getId() == bean.getId()) {
                                                                    list.get(i).setStatus(1);
                                                                } else {
                                                                    list.get(i).setStatus(0);
                                                                }
                                                            }

                                                        }
                                                        // Refreshes every adapter, not just this grid's,
                                                        // because the previously selected grade may sit in
                                                        // another stage's grid.
                                                        for (int index = 0; index < adapters.size(); index++) {
                                                            adapters.get(index).notifyDataSetChanged();

                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }


                    @Override
                    public void onError(Response<String> response) {
                        pictureDialog.dismiss();
                        Utils.OkGoError(response);
                        super.onError(response);
                    }
                });


    }

    private void openUrl(String videoUrl) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(videoUrl);
        intent.setData(content_url);
        startActivity(intent);
    }

    /**
     * A linear scan over the collected types. `stageTypes.get(i) == stageType` unboxes the
     * `Integer` and compares numbers, not object identity.
     */
    private boolean hasStageType(int stageType) {

        for (int i = 0; i < stageTypes.size(); i++) {
            if (stageTypes.get(i) == stageType) {
                return true;
            }
        }

        return false;
    }


    /**
     * Only the back arrow gets a handler, and it closes the screen through `onClick`.
     */
    private void event() {
        findViewById(R.id.ivBack).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
        }
    }

    private String getNameByType(int type) {
        String name = "";
        switch (type) {
            case 1:
                name = "一年级";
                break;
            case 2:
                name = "二年级";
                break;
            case 3:
                name = "三年级";
                break;
            case 4:
                name = "四年级";
                break;
            case 5:
                name = "五年级";
                break;
            case 6:
                name = "六年级";
                break;
            case 7:
                name = "初一";
                break;
            case 8:
                name = "初二";
                break;
            case 9:
                name = "初三";
                break;
            case 10:
                name = "高一文科";
                break;
            case 11:
                name = "高一理科";
                break;
            case 12:
                name = "高二文科";
                break;
            case 13:
                name = "高二理科";
                break;
            case 14:
                name = "高三文科";
                break;
            case 15:
                name = "高三理科";
                break;


        }
        return name;
    }
}
