/*
 * Lists homework for the class id passed in the Intent, one page at a time, filtered by a date
 * (today at first) and an optional subject. getData is the single loader: it reads the filters
 * from tvDate and subjectId, requests page pn, and either replaces the list when pn is 1 or
 * appends to it. The date picker, the subject picker, pull-to-refresh, load-more and an EventBus
 * HomeWorkBean event each reset or advance pn and then call it. Subject picker rows sit one ahead
 * of the loaded subject list because row 0 means all subjects.
 */
package com.callevel.eduhadoop.school.activity.classs;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.garrevex.tonki.utils.DoubleUtils;
import com.garrevex.tonki.view.ProgressDialog;
import com.callevel.eduhadoop.base.BaseActivity;
import com.callevel.eduhadoop.constant.Constant;
import com.callevel.eduhadoop.entity.SubjectBean;
import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.adapter.HomeworkAdapter;
import com.callevel.eduhadoop.school.entity.HomeWorkBean;
import com.callevel.eduhadoop.school.entity.RedEvent;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeworkActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvDate, tvSubject;
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    /**
     * date holds the last chosen day as yyyy-MM-dd; the request itself reads tvDate's text, which
     * is set to the same value.
     */
    private String date = "", subject = "";
    private ListView lv;
    private HomeworkAdapter lvAdapter;
    private ArrayList<HomeWorkBean> data;
    private ProgressDialog progressDialog;
    private SmartRefreshLayout refreshLayout;
    /**
     * pn is the 1-based page last requested. total is the record count from the latest response
     * and decides whether another page exists.
     */
    private int pn = 1, total = 0;
    /**
     * Tells requestComplete which indicator to close: true after a pull-to-refresh, false after a
     * load-more. Other loads leave it unchanged.
     */
    private boolean isRefresh;
    private LinearLayout llNoData;
    private TimePickerView pvTime;
    private ArrayList<SubjectBean> list;
    private OptionsPickerView pvOptions;
    /**
     * 0 means no subject filter; any other value is the id of the subject picked.
     */
    private int subjectId;
    private String classId;
    /**
     * Picker rows: 所有科目 (all subjects) at 0, then each subject name, so row k maps to list entry
     * k-1. Null until a non-empty subject list arrives.
     */
    private List<String> optionsData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework);
        // classId is read before inits, because inits calls getData, which puts classId in the
        // request path.
        classId = getIntent().getStringExtra("classId");
        inits();
        event();
        // getSubject runs after inits, so the subject picker it fills has already been built.
        getSubject();
        // Paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
        /**
         * 清除作业红点
         */
        EventBus.getDefault().post(new RedEvent(2, 1));
    }

    /**
     * Any HomeWorkBean posted on the default bus reloads page 1 without the progress dialog.
     * isRefresh is left as it is, so requestComplete closes whichever indicator the last pull or
     * load-more set.
     */
    @Subscribe
    public void refreshData(HomeWorkBean homeWorkBean){
        pn=1;
        getData(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the subscription taken in onCreate, so the bus stops delivering events to this
        // finished activity.
        EventBus.getDefault().unregister(this);
    }

    private void getSubject() {
        OkGo.<String>get("https://edu.example/studentapi/homeWork/getSubjectList/" + classId)
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (response.body() != null) {
                            try {
                                JSONObject json = new JSONObject(response.body());
                                if (Utils.isOk(json)) {
                                    list = Utils.getGson().fromJson(json.optString("data"), new TypeToken<List<SubjectBean>>() {
                                    }.getType());
                                    // With no subjects the picker gets no rows and optionsData
                                    // stays null, which the picker's select callback checks for.
                                    if (list == null || list.size() == 0) {
                                        return;
                                    }
                                    optionsData = new ArrayList<>();
                                    optionsData.add("所有科目");
                                    for (int i = 0; i < list.size(); i++) {
                                        optionsData.add(list.get(i).getSubjectName());
                                    }
                                    pvOptions.setPicker(optionsData);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                    }
                });
    }


    private void inits() {
        setTitle("学生作业");
        setSave("发布作业");
        tvDate = findViewById(R.id.tvDate);
        tvSubject = findViewById(R.id.tvSubject);
        lv = findViewById(R.id.lv);
        refreshLayout = findViewById(R.id.refreshLayout);
        llNoData = findViewById(R.id.llNoData);
        // Today's date seeds tvDate, so the first load lists only today's homework.
        date = TimeUtils.date2String(new Date(), simpleDateFormat);
        tvDate.setText(date);

        data = new ArrayList<>();
        lvAdapter = new HomeworkAdapter(this, data);
        lv.setAdapter(lvAdapter);
        progressDialog = new ProgressDialog(this);

        // Sent before the pickers are built; the request needs only the list, dialog and date set
        // up above.
        getData(true);
        initTimePicker();
        initOptions();
    }

    /**
     * isPro shows the progress dialog unless it is already showing. Pulls and bus events pass
     * false.
     */
    private void getData(boolean isPro) {
        if (isPro && !progressDialog.isShowing()) {
            progressDialog.show();
        }
        HttpParams params = new HttpParams();
        // Filters come from the visible date text and subjectId. An empty date or a subjectId of 0
        // leaves that parameter out of the request.
        String time = tvDate.getText().toString();
        if (!Utils.isEmpty(time)) {
            params.put("addTime", time);
        }
        if (subjectId != 0) {
            params.put("subjectId", subjectId);
        }
        // The path carries the class id, the page number and Constant.PAGESIZE, so each pull or
        // load-more fetches one page of that size.
        OkGo.<String>post("https://edu.example/studentapi/homeWork/getHomeWorkList/" + classId + "/" + pn + "/" + Constant.PAGESIZE)
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Indicators close before parsing, so they close even when the body is
                        // null or is not valid JSON.
                        requestComplete();
                        if (response.body() != null) {
                            try {
                                JSONObject json = new JSONObject(response.body());
                                if (Utils.isOk(json)) {
                                    // A success without a "data" object is read as an empty page.
                                    if (json.optJSONObject("data") == null) json.put("data", new JSONObject("{\"records\":[]}"));
                                    JSONObject listJson = json.optJSONObject("data");
                                    // Page 1 replaces the list, so a new filter or a refresh never
                                    // mixes old rows with new ones; later pages append.
                                    if (pn == 1) {
                                        data.clear();
                                    }
                                    // The record count used by load-more to decide whether pages
                                    // remain.
                                    total = listJson.optInt("total");

                                    ArrayList<HomeWorkBean> listBean = Utils.getGson().fromJson(listJson.optString("records"), new TypeToken<List<HomeWorkBean>>() {
                                    }.getType());
                                    // An empty page keeps the rows already shown. The no-data view
                                    // appears only when the whole list is empty, as with an empty
                                    // page 1.
                                    if (listBean != null && listBean.size() != 0) {
                                        data.addAll(listBean);
                                        llNoData.setVisibility(View.GONE);
                                    } else {
                                        if (data.size() == 0) {
                                            llNoData.setVisibility(View.VISIBLE);
                                        }
                                    }
                                    lvAdapter.setData(data);
                                    lvAdapter.notifyDataSetChanged();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                    }

                    @Override
                    public void onError(Response<String> response) {
                        requestComplete();
                        // Takes back the failed page so the next load-more asks for it again. For
                        // example, a failed page 3 sets pn to 2, the next load-more checks 2 ×
                        // size < total, and page 3 is requested again. pn never drops below 1.
                        if (pn > 1) pn--;
                        Utils.OkGoError(response);
                        super.onError(response);
                        if (data.size() == 0) {
                            llNoData.setVisibility(View.VISIBLE);
                        } else {
                            llNoData.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Closes the dialog if it is open, then closes the pull or load-more indicator chosen by
     * isRefresh.
     */
    private void requestComplete() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // isRefresh starts false, so the first load and picker-driven loads close the load-more
        // indicator.
        if (isRefresh) {
            refreshLayout.finishRefresh();
        } else {
            refreshLayout.finishLoadMore();
        }
    }

    private void initTimePicker() {

        pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // The chosen day is stored and shown as yyyy-MM-dd, and the list restarts at page
                // 1 for that day.
                HomeworkActivity.this.date = TimeUtils.date2String(date, simpleDateFormat);
                tvDate.setText(HomeworkActivity.this.date);
                pn = 1;
                getData(true);
            }
        })
                .setType(new boolean[]{true, true, true, false, false, false})
                .setCancelText("取消")//取消按钮文字
                .setSubmitText("确定")//确认按钮文字
                .setSubCalSize(14)//确定和取消文字大小
                .setCancelColor(Color.parseColor("#333333"))
                .setSubmitColor(Color.parseColor("#11A8ED"))
                .setTitleSize(15)//标题文字大小
                .setTitleText("选择时间")//标题文字
                .setOutSideCancelable(false)//点击屏幕，点外部是否消失
                .isCyclic(true)//是否循环滚动
                .setTitleColor(Color.BLACK)//标题文字颜色
                .setSubmitColor(Color.parseColor("#157DCD"))//确定按钮文字颜色
                .setCancelColor(Color.parseColor("#999999"))//取消按钮文字颜色
                .setTitleBgColor(Color.parseColor("#ffffff"))//标题背景颜色
                .setBgColor(Color.parseColor("#ffffff"))//滚轮背景颜色
                .setLabel("年", "月", "日", "时", "分", "")//默认设置为年月日时分秒
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .isDialog(false)//是否显示为对话框样式
                .build();

    }


    private void initOptions() {
        pvOptions = new OptionsPickerBuilder(HomeworkActivity.this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                if (optionsData == null) return;
                // Row 0 means all subjects and sets subjectId to 0; row k picks list entry k-1, so
                // row 2 gives list.get(1)'s id. Either way, the list reloads from page 1.
                subject = optionsData.get(options1);
                tvSubject.setText(subject);
                if (options1 == 0) {
                    subjectId = 0;
                } else if (list != null && list.size() != 0) {
                    subjectId = list.get(options1 - 1).getSubjectId();
                }
                pn = 1;
                getData(true);
            }
        })

                .setCancelText("取消")//取消按钮文字
                .setSubmitText("确定")//确认按钮文字
                .setSubCalSize(14)//确定和取消文字大小
                .setCancelColor(Color.parseColor("#333333"))
                .setSubmitColor(Color.parseColor("#11A8ED"))
                .setTitleSize(15)//标题文字大小
                .setTitleText("选择科目")//标题文字
                .setOutSideCancelable(false)//点击屏幕，点外部是否消失
                .setTitleColor(Color.BLACK)//标题文字颜色
                .setSubmitColor(Color.parseColor("#157DCD"))//确定按钮文字颜色
                .setCancelColor(Color.parseColor("#999999"))//取消按钮文字颜色
                .setTitleBgColor(Color.parseColor("#ffffff"))//标题背景颜色
                .setBgColor(Color.parseColor("#ffffff"))//滚轮背景颜色
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .isDialog(false)//是否显示为对话框样式
                .build();
    }


    private void event() {
        findViewById(R.id.ivBack).setOnClickListener(this);
        findViewById(R.id.tvRight).setOnClickListener(this);
        tvDate.setOnClickListener(this);
        tvSubject.setOnClickListener(this);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                isRefresh = true;
                pn = 1;
                getData(false);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshlayout) {
                isRefresh = false;
                // Another page exists while the pages so far cover fewer than total records. For
                // example, with total 25 and a page size of 10, pn 1 and pn 2 each load a further
                // page. At pn 3, 30 is not below 25, so no request is sent.
                if ((pn * Constant.PAGESIZE) < total) {
                    pn++;
                    getData(false);
                } else {
                    // With nothing left to load, no request runs to call requestComplete, so the
                    // indicator is closed here after one second.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshlayout.finishLoadMore();
                        }
                    }, 1000);
                }
            }
        });

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // An unread item (status 0) is set to 1 locally and the row is redrawn before the
                // details screen opens with the homework id.
                HomeWorkBean bean = data.get(i);
                if (bean.getStatus() == 0) {
                    bean.setStatus(1);
                }
                lvAdapter.notifyDataSetChanged();

                startActivityT(new Intent(mContext, HomeworkDetailsActivity.class).putExtra("id", bean.getId()));
            }
        });


    }

    @Override
    public void onClick(View view) {
        // Clicks are handled only when DoubleUtils.INSTANCE.isFastDoubleClick() returns true.
        if(DoubleUtils.INSTANCE.isFastDoubleClick()) {
            switch (view.getId()) {
                case R.id.ivBack:
                    finishT();
                    break;
                case R.id.tvRight:
                    // The publish screen gets the same class id this list was loaded for.
                    startActivityT(new Intent(mContext, PublishHomeWorkActivity.class).putExtra("classId", classId));
                    break;
                case R.id.tvDate:
                    // The soft keyboard is closed before the date picker is shown over the screen.
                    KeyboardUtils.hideSoftInput(HomeworkActivity.this);
                    pvTime.show();
                    break;
                case R.id.tvSubject:
                    pvOptions.show();
                    break;
            }
        }
    }
}
