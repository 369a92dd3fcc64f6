/*
 * Lets the user filter cards by grade, class and keyword, and pages through the results ten at a
 * time. Grades are fetched once at start. Choosing a class requires a grade first; each class tap
 * fetches that grade's classes and opens the same picker. The status field tells the shared
 * selection callback which of the two lists it is filling. The chosen gradeId, classId and the
 * keyword captured at the last search press become optional POST parameters for getData. Its
 * callback replaces the adapter's rows on page 1 and appends them on later pages. Tapping a row
 * opens CardDetailActivity with that card.
 */
package com.callevel.eduhadoop.school.activity.home;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.garrevex.tonki.view.ProgressDialog;
import com.callevel.eduhadoop.base.BaseActivity;
import com.callevel.eduhadoop.entity.ClassChooseBean;
import com.callevel.eduhadoop.entity.GradeBean;
import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.adapter.CardAdapter;
import com.callevel.eduhadoop.school.entity.CardBean;
import com.callevel.eduhadoop.utils.Utils;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CardEnquiryActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout rlGrade, rlClass;
    private Button btSearch;
    private OptionsPickerView pvOptions;
    private ArrayList<String> optionsGrade;
    private ArrayList<String> optionsClass;
    private TextView tvGrade, tvClass;
    private ArrayList<GradeBean> gradeBeans;
    private ProgressDialog progressDialog;
    /**
     * 0 means nothing is chosen. getData sends only ids that are not 0, and the class-row click
     * refuses to open the class picker while gradeId is 0.
     */
    private int gradeId = 0, classId = 0;
    private EditText etSearch;
    private ArrayList<ClassChooseBean> classChooseBeans;
    /**
     * Read from the search box only when the search button is pressed, so typing alone does not
     * change the filter used by refresh or load-more.
     */
    private String keyword;
    private SmartRefreshLayout refreshLayout;
    private CardAdapter adapter;
    private int pn = 1;
    private ListView lv;
    private LinearLayout llNoData;
    /**
     * Record count from the last successful response, compared with pn * 10 in load-more.
     */
    private int total = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_enquiry);
        init();
        event();
    }

    private void init() {
        setTitle("卡务查询");
        rlGrade = findViewById(R.id.rlGrade);
        rlClass = findViewById(R.id.rlClass);
        tvGrade = findViewById(R.id.tvGrade);
        tvClass = findViewById(R.id.tvClass);
        btSearch = findViewById(R.id.btSearch);
        etSearch = findViewById(R.id.etSearch);
        llNoData = findViewById(R.id.llNoData);
        refreshLayout = findViewById(R.id.refreshLayout);
        lv = findViewById(R.id.lv);
        progressDialog = new ProgressDialog(this);
        adapter = new CardAdapter(mContext);
        lv.setAdapter(adapter);
        // The picker has to exist before any click can reach showPv.
        initOptions();
        // The grade list and the first page of cards are requested together. That first page
        // carries no filters, since both ids are still 0 and keyword is null.
        getGradeList();
        getData();

    }

    /**
     * Which list the picker is showing: 0 for grades, 1 for classes. showPv sets it, and the
     * selection callback reads it to decide which text view and id to update.
     */
    private int status;

    private void initOptions() {
        pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                if (status == 0) {
                    // An empty picker (grades not loaded yet) has nothing to pick.
                    if (optionsGrade == null || optionsGrade.isEmpty()) return;
                    tvGrade.setText(optionsGrade.get(options1));
                    // A picked row whose text equals the placeholder label means no grade filter.
                    // Otherwise the index also points into gradeBeans, because optionsGrade was
                    // built from gradeBeans in the same order.
                    if (!optionsGrade.get(options1).equals("选择年级")) {
                        gradeId = gradeBeans.get(options1).getGradeId();
                    } else {
                        gradeId = 0;
                    }
                    // Choosing a grade clears the class choice, since any earlier class belonged
                    // to the previous grade.
                    tvClass.setText("选择班级");
                    classId = 0;
                } else {
                    // Classes follow the same rule: optionsClass and classChooseBeans share
                    // indexes because getClassList builds one from the other in order.
                    tvClass.setText(optionsClass.get(options1));
                    if (!optionsClass.get(options1).equals("选择班级")) {
                        classId = classChooseBeans.get(options1).getClassId();
                    } else {
                        classId = 0;
                    }
                }
            }
        })
                .setCancelText("取消")
                .setSubmitText("确定")
                .setSubCalSize(14)
                .setCancelColor(Color.parseColor("#333333"))
                .setSubmitColor(Color.parseColor("#11A8ED"))
                .setTitleSize(15)
                .setOutSideCancelable(false)
                .setTitleColor(Color.parseColor("#000000"))
                .setSubmitColor(Color.parseColor("#157DCD"))
                .setCancelColor(Color.parseColor("#999999"))
                .setTitleBgColor(Color.parseColor("#ffffff"))
                .setBgColor(Color.parseColor("#ffffff"))
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .isDialog(false)//是否显示为对话框样式
                .build();
    }

    /**
     * Fills gradeBeans and the grade labels but does not open the picker. A grade tap before this
     * answers reaches showPv with optionsGrade still null and gets an empty list.
     */
    private void getGradeList() {
        OkGo.<String>get("https://api.example/studentapi/rewardsPenalties/getGrade")
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Both requests started by init share this one dialog, so whichever
                        // answers first closes it.
                        progressDialog.dismiss();
                        if (response.body() != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body());
                                if (Utils.isOk(jsonObject)) {
                                    ArrayList<GradeBean> gradeBeans = Utils.getGson().fromJson(
                                            jsonObject.optString("data"),
                                            new TypeToken<List<GradeBean>>() {
                                            }.getType()
                                    );
                                    // Stored even when null, replacing any earlier list.
                                    // optionsGrade is rebuilt only when the result is not null.
                                    CardEnquiryActivity.this.gradeBeans = gradeBeans;
                                    if (gradeBeans != null) {
                                        optionsGrade = new ArrayList<>();
                                        for (int i = 0; i < gradeBeans.size(); i++) {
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
     * Runs on every class-row tap and asks for the classes of the current gradeId. The picker
     * opens only when at least one class comes back, after optionsClass holds the fresh names. An
     * empty or missing list shows a toast instead.
     */
    private void getClassList() {
        OkGo.<String>get("https://api.example/studentapi/rewardsPenalties/getClass/" + gradeId)
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        progressDialog.dismiss();
                        if (response.body() != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body());
                                if (Utils.isOk(jsonObject)) {
                                    ArrayList<ClassChooseBean> classChooseBeans = Utils.getGson().fromJson(
                                            jsonObject.optString("data"),
                                            new TypeToken<List<ClassChooseBean>>() {
                                            }.getType()
                                    );
                                    CardEnquiryActivity.this.classChooseBeans = classChooseBeans;
                                    if (classChooseBeans != null && classChooseBeans.size() > 0) {
                                        optionsClass = new ArrayList<>();
                                        for (int i = 0; i < classChooseBeans.size(); i++) {
                                            optionsClass.add(classChooseBeans.get(i).getClassName());
                                        }
                                        showPv(1);
                                    } else {
                                        ToastUtils.showShort("该年级暂无班级信息");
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
     * status is stored before the picker opens, so the selection callback knows which list it is
     * choosing from. A list that has not loaded yet is swapped for an empty one, so setPicker
     * never receives null.
     */
    private void showPv(int status) {
        this.status = status;
        pvOptions.setTitleText(status == 0 ? "选择年级" : "选择班级");
        if (status == 0 && optionsGrade == null) {
            pvOptions.setPicker(new ArrayList<String>());
        } else if (status == 1 && optionsClass == null) {
            pvOptions.setPicker(new ArrayList<String>());
        } else {
            pvOptions.setPicker(status == 0 ? optionsGrade : optionsClass);
        }
        pvOptions.show();
    }

    /**
     * Builds the filters again on each call. A grade or class id of 0, and an empty or null
     * keyword, are left out, so the server only sees active filters. The page size of 10 in the
     * URL is the same 10 that load-more multiplies pn by.
     */
    private void getData() {
        HttpParams httpParams = new HttpParams();
        if (gradeId != 0) {
            httpParams.put("gradeId", gradeId + "");
        }
        if (classId != 0) {
            httpParams.put("classId", classId + "");
        }
        if (!TextUtils.isEmpty(keyword)) {
            httpParams.put("keyword", keyword + "");
        }
        progressDialog.show();
        OkGo.<String>post("https://api.example/cardapi/card/appCardList/" + pn + "/10")
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .params(httpParams)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        progressDialog.dismiss();
                        // pn 1 comes from startup, a search or pull-to-refresh, so the refresh
                        // spinner is finished. A higher pn can only come from load-more.
                        if (pn == 1) {
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishLoadMore();
                        }

                        if (response.body() != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body());
                                if (Utils.isOk(jsonObject)) {
                                    // A success without a "data" object is taken as an empty answer.
                                    total = jsonObject.optJSONObject("data") == null ? 0 : jsonObject.optJSONObject("data").optInt("total");
                                    // data holds only this response's page, not the running list.
                                    // The adapter keeps the accumulated rows, which is why row
                                    // clicks read adapter.getData().
                                    data = null;
                                    if (jsonObject.optJSONObject("data") != null) {
                                        data = Utils.getGson().fromJson(jsonObject.optJSONObject("data").optString("records"), new TypeToken<ArrayList<CardBean>>() {
                                        }.getType());
                                    }
                                    // Page 1 replaces the adapter's rows and decides the no-data
                                    // view. A missing or empty page 1 shows it.
                                    if (pn == 1) {
                                        if (data != null) {
                                            adapter.setData(data);
                                            if (data.size() > 0) {
                                                llNoData.setVisibility(View.GONE);
                                            } else {
                                                llNoData.setVisibility(View.VISIBLE);
                                            }
                                        } else {
                                            llNoData.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        // Later pages are appended. An empty later page adds
                                        // nothing and leaves the no-data view as it was.
                                        if (data != null) {
                                            adapter.addData(data);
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
                        super.onError(response);
                        Utils.OkGoError(response);
                        progressDialog.dismiss();
                        if (pn == 1) {
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishLoadMore();
                        }
                        // Undoes load-more's increment so the same page is retried on the next
                        // attempt. For example, a failed page 3 sets pn back to 2. Page 1 is never
                        // lowered.
                        if (pn > 1) pn--;
                    }
                });
    }

    private ArrayList<CardBean> data;

    private void event() {
        findViewById(R.id.ivBack).setOnClickListener(this);
        rlGrade.setOnClickListener(this);
        rlClass.setOnClickListener(this);
        btSearch.setOnClickListener(this);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Reads from the adapter's list, which holds every loaded page, so index i matches
                // the tapped row. The bean is passed under "bean", the key CardDetailActivity
                // reads.
                startActivityT(new Intent(mContext, CardDetailActivity.class)
                        .putExtra("bean", (Serializable) adapter.getData().get(i)));
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Refresh reloads page 1 with the filters already chosen. The keyword stays what
                // it was at the last search press.
                pn = 1;
                getData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshLayout) {
                // For example, with total 25: at pn 2, 20 < 25, so page 3 is loaded. At pn 3, 30
                // is not below 25, so no request is made.
                if (pn * 10 < total) {
                    pn = pn + 1;
                    getData();
                } else {
                    // With nothing left to load, the spinner is still ended after one second so
                    // the gesture finishes.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.finishLoadMore();
                        }
                    }, 1000);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.rlGrade:
                KeyboardUtils.hideSoftInput(this);
                showPv(0);
                break;
            case R.id.rlClass:
                KeyboardUtils.hideSoftInput(this);
                // Classes are fetched per grade, so no request is sent until a grade is chosen.
                if (gradeId == 0) {
                    Utils.toastShort(mContext, "请先选择年级");
                    return;
                }
                getClassList();
                break;
            case R.id.btSearch:
                // The only place the keyword is read. Trimming means a box holding only spaces
                // sends no keyword at all.
                keyword = etSearch.getText().toString().trim();
                // A new search starts again from page 1, so the adapter's rows are replaced rather
                // than appended to.
                pn = 1;
                getData();
                break;
        }
    }

}
