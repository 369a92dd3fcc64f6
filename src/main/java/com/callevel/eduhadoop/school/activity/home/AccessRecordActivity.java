/*
 * Lists student gate entry and exit records for a class chosen through a grade-then-class picker,
 * with pull-to-refresh and paging. The grade list is fetched when the screen is created. Tapping
 * the grade field opens a single picker filled with grade names; tapping the class field fetches
 * that grade's classes and opens the same picker with them. The shared status field tells the
 * picker callback which list the chosen index belongs to. Choosing a class resets to page one and
 * loads records, while refresh and load-more are refused until both a grade and a class are
 * chosen.
 */
package com.callevel.eduhadoop.school.activity.home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.garrevex.tonki.view.ProgressDialog;
import com.callevel.eduhadoop.base.BaseActivity;
import com.callevel.eduhadoop.constant.Constant;
import com.callevel.eduhadoop.entity.ClassChooseBean;
import com.callevel.eduhadoop.entity.GradeBean;
import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.adapter.AccessAdapter;
import com.callevel.eduhadoop.school.entity.AccessBean;
import com.callevel.eduhadoop.utils.Utils;
import com.callevel.eduhadoop.widget.SelectView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 出入记录
 * */
public class AccessRecordActivity extends BaseActivity implements View.OnClickListener{

    private LinearLayout llNoData;
    private SelectView tvGrade,tvClass;
    private ListView lv;
    private ProgressDialog progressDialog;
    //年级和班级列表
    private ArrayList<GradeBean> gradeBeans;
    /**
     * Kept in the same order as optionsClass, which is built from it in one loop, so a picker
     * index selects the matching class id.
     */
    private ArrayList<ClassChooseBean> classChooseBeans;

    //年级和班级id
    private int gradeId=0;
    /**
     * Zero means no class is chosen; getData then omits the classId parameter, and refresh and
     * load-more are refused.
     */
    private int classId=0;
    //学生出入列表
    private ArrayList<AccessBean> data;
    private AccessAdapter adapter;
    private Gson gson= Utils.getGson();
    private SmartRefreshLayout refreshLayout;
    /**
     * Current page; 1 marks a request that clears and replaces the list.
     */
    private int pn = 1;
    private int total;//总数
    //年级和班级数据
    private ArrayList<String> optionsGrade;
    private ArrayList<String> optionsClass;
    //年级班级选择器
    private OptionsPickerView pvOptions;
    //0选择年级，1选择班级
    private int status;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_access_record);
        init();
        event();
        // Builds the picker after init; showPv needs pvOptions and is reached only from click or
        // network callbacks, which run after onCreate returns.
        initOptions();
    }

    private void init() {
        setTitle("出入记录");
        progressDialog=new ProgressDialog(mContext);
        refreshLayout = findViewById(R.id.refreshLayout);
        llNoData = findViewById(R.id.llNoData);

        tvGrade=findViewById(R.id.tvGrade);
        tvClass=findViewById(R.id.tvClass);

        lv=findViewById(R.id.lv);
        data=new ArrayList<>();
        adapter=new AccessAdapter(mContext,data);
        lv.setAdapter(adapter);

        // Only grades are loaded at start; no record request is made until a class is picked.
        getGradeList();

    }

    /**
     * 获取年级列表
     * */
    private void getGradeList() {
        OkGo.<String>get("https://api.school.example/studentapi/rewardsPenalties/getGrade/")
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        progressDialog.dismiss();
                        if (response.body()!=null){
                            try {
                                JSONObject jb=new JSONObject(response.body());
                                if (Utils.isOk(jb)){
                                    LogUtils.e(jb.toString());
                                    // Grade names are copied into optionsGrade in the same order
                                    // as gradeBeans, so picker indexes map back to grade ids; if
                                    // parsing yields null, optionsGrade stays unset and showPv
                                    // falls back to an empty list.
                                    gradeBeans=gson.fromJson(jb.optString("data"),new TypeToken<List<GradeBean>>(){}.getType());
                                    if (gradeBeans!=null){
                                        optionsGrade=new ArrayList<>();
                                        for (int i=0;i<gradeBeans.size();i++){
                                            optionsGrade.add(gradeBeans.get(i).getGradeName());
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
                        progressDialog.dismiss();
                        Utils.OkGoError(response);
                        super.onError(response);
                    }
                });
    }

    /**
     * 获取班级列表
     * */
    private void getClassList(){
        // Uses the currently chosen gradeId, which is why onClick blocks this call while gradeId
        // is 0.
        OkGo.<String>get("https://api.school.example/studentapi/rewardsPenalties/getClass/"+gradeId)
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        progressDialog.dismiss();
                        if (response.body()!=null){
                            try {
                                JSONObject jb=new JSONObject(response.body());
                                if (Utils.isOk(jb)){
                                    LogUtils.e(jb.toString());
                                    classChooseBeans=gson.fromJson(jb.optString("data"),new TypeToken<List<ClassChooseBean>>(){}.getType());
                                    // A fresh list is made on each fetch, so classes of a
                                    // previously chosen grade are dropped.
                                    optionsClass=new ArrayList<>();
                                    if (classChooseBeans!=null){
                                        for (int i=0;i<classChooseBeans.size();i++){
                                            optionsClass.add(classChooseBeans.get(i).getClassName());
                                        }
                                    }

                                    //获取到班级后，显示班级选择
                                    showPv(1);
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

    private void initOptions() {
        pvOptions= new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //列表为空（年级未加载或该年级无班级）时无可选项
                if (status==0){
                    if (optionsGrade==null||optionsGrade.isEmpty()) return;
                    tvGrade.setText(optionsGrade.get(options1));
                    // options1 indexes both the name list and gradeBeans, which works because both
                    // were filled in the same loop.
                    gradeId=gradeBeans.get(options1).getGradeId();

                    //选择新的年级后，清空班级
                    tvClass.setText("");
                    // Resetting classId makes refresh and load-more refuse until a class of the
                    // new grade is chosen; the rows already shown are not cleared.
                    classId=0;
                }else {
                    if (optionsClass==null||optionsClass.isEmpty()) return;
                    tvClass.setText(optionsClass.get(options1));
                    classId=classChooseBeans.get(options1).getClassId();
                    // A new class always starts from page 1 with the blocking dialog, so getData
                    // clears the previous class's rows.
                    pn=1;
                    getData(true);
                }

            }
        }).setCancelText("取消")
                .setSubmitText("确定")
                .setSubCalSize(14)
                .setCancelColor(Color.parseColor("#333333"))
                .setSubmitColor(Color.parseColor("#11A8ED"))
                .setTitleSize(15)
                .setOutSideCancelable(false)
                .setTitleColor(Color.BLACK)
                .setSubmitColor(Color.parseColor("#157DCD"))
                .setCancelColor(Color.parseColor("#999999"))
                .setTitleBgColor(Color.parseColor("#ffffff"))
                .setBgColor(Color.parseColor("#ffffff"))
                .isCenterLabel(false)
                .isDialog(false)
                .build();
    }

    private void showPv(int status) {
        // Stored so onOptionsSelect knows whether options1 refers to a grade or a class.
        this.status=status;
        pvOptions.setTitleText(status==0?"选择年级":"选择班级");
        // A list that has not loaded yet is replaced with an empty one so the picker still opens;
        // a selection from it is ignored by the isEmpty guard in onOptionsSelect.
        if (status==0&&optionsGrade==null){
            pvOptions.setPicker(new ArrayList());
        }else if (status==1&&optionsClass==null){
            pvOptions.setPicker(new ArrayList());
        }else {
            pvOptions.setPicker(status==0?optionsGrade:optionsClass);
        }
        pvOptions.show();
    }

    private void getData(boolean isShowLoadingDialog) {
        if (isShowLoadingDialog){
            // Only a class pick shows the blocking dialog; refresh and load-more pass false and
            // rely on the refresh layout's own indicator.
            progressDialog.show();
        }
        HttpParams httpParams=new HttpParams();
        // The class filter is sent only once a class has been chosen.
        if (classId!=0){
            httpParams.put("classId",classId);
        }

        // Constant.PAGESIZE here is the same value that the load-more check multiplies by pn.
        OkGo.<String>post("https://api.school.example/doorapi/gate/log/logList/"+pn+"/"+Constant.PAGESIZE).params(httpParams)
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Called before parsing, so the spinner stops even if the body is null,
                        // not ok, or fails to parse.
                        requestComplete();
                        if (response.body() != null) {
                            try {
                                JSONObject jb = new JSONObject(response.body());
                                if (Utils.isOk(jb)) {
                                    JSONObject dataObject=jb.optJSONObject("data");

                                    // Clearing only after an ok response keeps the old rows
                                    // visible when a page-1 request fails.
                                    if (pn==1){
                                        data.clear();
                                    }
                                    total=dataObject.optInt("total");
                                    ArrayList<AccessBean> array=Utils.getGson().fromJson(dataObject.optString("records"),new TypeToken<List<AccessBean>>(){}.getType());
                                    // An empty page shows the empty view only if nothing was
                                    // loaded before; rows from earlier pages stay visible.
                                    if (array==null||array.size()==0){
                                        if (data.size()==0){
                                            llNoData.setVisibility(View.VISIBLE);
                                        }
                                    }else {
                                        data.addAll(array);
                                        llNoData.setVisibility(View.GONE);
                                    }

                                    adapter.setData(data);
                                    adapter.notifyDataSetChanged();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // requestComplete runs before pn is lowered, so it still sees the failed
                        // page number and finishes the load-more gesture rather than the refresh.
                        requestComplete();
                        Utils.OkGoError(response);
                        super.onError(response);
                        // Stepping back lets the next load-more ask for the same page again; for
                        // example, a failed page 3 leaves pn at 2, and the next attempt requests
                        // page 3.
                        if (pn > 1) pn--;
                    }
                });
    }

    private void requestComplete() {
        // Checked because refresh and load-more requests never show the dialog.
        if (progressDialog.isShowing()){
            progressDialog.dismiss();
        }

        // pn tells which gesture started the request: page 1 comes from a refresh or a class pick,
        // higher pages from load-more.
        if (pn == 1) {
            refreshLayout.finishRefresh();
        } else {
            refreshLayout.finishLoadMore();
        }
    }

    private void event() {
        tvGrade.setOnClickListener(this);
        tvClass.setOnClickListener(this);
        findViewById(R.id.ivBack).setOnClickListener(this);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes data, the same list the adapter shows, and type 1 is passed
                // to the detail screen.
                startActivityT(new Intent(mContext,AttendanceDetailsActivity.class).putExtra("type",1).putExtra("studentId",data.get(position).getId()));
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Each guard stops the refresh indicator itself, since no request will run to stop
                // it.
                if (gradeId==0){
                    Utils.toastShort(mContext,"请先选择年级");
                    refreshLayout.finishRefresh();
                    return;
                }

                if (classId==0){
                    Utils.toastShort(mContext,"请先选择班级");
                    refreshLayout.finishRefresh();
                    return;
                }

                pn = 1;
                getData(false);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                if (gradeId==0){
                    Utils.toastShort(mContext,"请先选择年级");
                    refreshLayout.finishLoadMore();
                    return;
                }

                if (classId==0){
                    Utils.toastShort(mContext,"请先选择班级");
                    refreshLayout.finishLoadMore();
                    return;
                }

                // Compares the rows requested so far, pn times PAGESIZE, against the server total;
                // once they reach it no request is made, and the spinner is closed after one
                // second.
                if (pn * Constant.PAGESIZE < total) {
                    pn = pn + 1;
                    getData(false);
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshlayout.finishLoadMore();
                        }
                    }, 1000);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ivBack:
                finish();
                break;
            case R.id.tvGrade:
                showPv(0);
                break;
            case R.id.tvClass:
                // The class list depends on a chosen grade, so tapping the class field first is
                // refused with a toast.
                if (gradeId==0){
                    Utils.toastShort(mContext,"请先选择年级");
                    return;
                }
                // The response to this fetch, not the tap itself, opens the class picker; a failed
                // request opens nothing.
                getClassList();
                break;
        }
    }
}
