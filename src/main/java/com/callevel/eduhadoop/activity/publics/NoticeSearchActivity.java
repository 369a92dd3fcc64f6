/*
 * Lets the user search notices by keyword and page through the results. A search from the
 * keyboard's search action or the ivSearch button stores the keyword in the notice history table
 * through DBAdapter, hides the history panel and calls doSearch, which resets to page 1 and calls
 * getData. Tapping a saved history chip does the same without storing the keyword again. getData
 * posts the keyword, notice type and paging values to the notice list endpoint, and its callback
 * either replaces or extends noticeData, which backs the NoticeAdapter list. Pull-to-refresh and
 * load-more share the pn and isRefresh fields with getData and requestComplete, and tapping a
 * result opens NoticeDetailActivity with that NoticeBean.
 */
package com.callevel.eduhadoop.activity.publics;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPUtils;
import com.garrevex.tonki.utils.DoubleUtils;
import com.garrevex.tonki.view.ClearEditText;
import com.garrevex.tonki.view.CustomDialog;
import com.garrevex.tonki.view.ProgressDialog;
import com.callevel.eduhadoop.R;
import com.callevel.eduhadoop.adapter.NoticeAdapter;
import com.callevel.eduhadoop.base.BaseActivity;
import com.callevel.eduhadoop.constant.Constant;
import com.callevel.eduhadoop.constant.HisType;
import com.callevel.eduhadoop.db.DBAdapter;
import com.callevel.eduhadoop.entity.NoticeBean;
import com.callevel.eduhadoop.utils.Utils;
import com.callevel.eduhadoop.widget.FlowLayout;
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

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeSearchActivity extends BaseActivity implements View.OnClickListener {

    private String pid;
    /**
     * Sent to the server as noticeType; it defaults to 1 when the caller gives none.
     */
    private int schoolType;
    private int type;
    private ClearEditText etSearch;
    private ImageView ivSearch;
    private DBAdapter dbAdapter;
    private ArrayList<String> hisList;
    private FlowLayout flowLayout;
    private TextView tvRight;
    private LinearLayout llHistory;
    private ListView lv;
    private ArrayList<String> lvData;
    private SmartRefreshLayout refreshLayout;
    /**
     * Set by the refresh and load-more listeners so requestComplete knows which indicator to stop.
     * doSearch leaves it unchanged, so a plain search stops whichever kind was last set, which is
     * load-more when neither has run, since the field starts false.
     */
    private boolean isRefresh;
    /**
     * The keyword getData sends. It is written by the search handlers and doSearch, and refresh
     * and load-more reuse it without reading the input box.
     */
    private String key = "";
    /**
     * One-based page number sent as pc; the value 1 makes the next successful response replace the
     * list instead of appending to it.
     */
    private int pn = 1;
    private NoticeAdapter lvAdapter;
    private ArrayList<NoticeBean> noticeData;
    private ProgressDialog progressDialog;
    /**
     * Record count reported by the server, compared with pn times the page size to decide whether
     * another page exists.
     */
    private int total = 0;
    private ImageView ivDel;
    private LinearLayout llNoData;
    private CustomDialog delDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_search);
        pid = getIntent().getStringExtra("pid");
        schoolType = getIntent().getIntExtra("schoolType", 1);
        type = getIntent().getIntExtra("type", 1);
        inits();
        event();
        initDialog();
    }

    private void initDialog() {
        delDialog = new CustomDialog(mContext);
        delDialog.setLeftBtnListener("取消", null);
        delDialog.setMessage("是否清除所有历史记录？");
        delDialog.setRightBtnListener("确定", new CustomDialog.DialogListener() {
            @Override
            public void doClickButton(@NotNull Button btn, @NotNull CustomDialog dialogInterface) {
                // Clears the database rows, the in-memory list and the chips together, so the
                // ivDel check on hisList.size() sees the cleared state and won't offer the dialog
                // again.
                dbAdapter.delHis(HisType.NOTICETYPE);
                hisList.clear();
                flowLayout.removeAllViews();
            }
        });

    }

    private void inits() {
        dbAdapter = new DBAdapter(mContext);
        tvRight = findViewById(R.id.tvRight);
        etSearch = findViewById(R.id.etSearch);
        ivSearch = findViewById(R.id.ivSearch);
        ivDel = findViewById(R.id.ivDel);
        flowLayout = findViewById(R.id.flow_layout);
        llHistory = findViewById(R.id.llHistory);
        lv = findViewById(R.id.lv);
        refreshLayout = findViewById(R.id.refreshLayout);
        llNoData = findViewById(R.id.llNoData);
        noticeData = new ArrayList<>();
        lvAdapter = new NoticeAdapter(this, noticeData);
        lv.setAdapter(lvAdapter);
        progressDialog = new ProgressDialog(this);
        initHistory();
    }

    /**
     * 初始化FlowLayout
     */
    private void initHistory() {
        // History is read only here, during inits, so searches made on this screen add database
        // rows but no chips until the history is loaded again.
        hisList = dbAdapter.getHisList(HisType.NOTICETYPE);
        flowLayout.removeAllViews();
        for (int i = 0; i < hisList.size(); i++) {
            TextView view = new TextView(this);
            view.setText(hisList.get(i));
            view.setTextColor(Color.parseColor("#999999"));
            view.setTextSize(13);
            view.setPadding(0, 0, ConvertUtils.dp2px(30), ConvertUtils.dp2px(15));
            view.setGravity(Gravity.CENTER);
            view.setTextSize(14);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chip's own text becomes the keyword; unlike a typed search, this path
                    // does not call addHis, so the history is left unchanged.
                    String s = view.getText().toString();
                    etSearch.setText(s);
                    // Puts the cursor after the last character of the keyword.
                    etSearch.setSelection(s.length());
                    KeyboardUtils.hideSoftInput(etSearch);
                    llHistory.setVisibility(View.GONE);
                    doSearch(s);
                }
            });
            flowLayout.addView(view);
        }

    }

    /**
     * 事件
     */
    private void event() {
        ivSearch.setOnClickListener(this);
        ivDel.setOnClickListener(this);
        tvRight.setOnClickListener(this);
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    key = etSearch.getText().toString();
                    // Empty input is rejected with a toast, but the action is still reported as
                    // handled; nothing is stored or searched.
                    if (TextUtils.isEmpty(key)) {
                        Utils.toastShort(mContext, "请先输入搜索关键字！");
                        return true;
                    }
                    dbAdapter.addHis(HisType.NOTICETYPE, key);
                    KeyboardUtils.hideSoftInput(etSearch);
                    llHistory.setVisibility(View.GONE);
                    doSearch(key);
                    return true;
                }
                // Other editor actions fall through to default handling.
                return false;
            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the bean as a Serializable extra under "bean", which NoticeDetailActivity
                // requires.
                startActivityT(new Intent(mContext, NoticeDetailActivity.class).putExtra("bean", noticeData.get(position)));
            }
        });
        //刷新加载
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                //刷新
                isRefresh = true;
                // A refresh reloads page 1, which makes the success handler clear noticeData
                // before adding records.
                pn = 1;
                getData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshlayout) {
                //加载
                isRefresh = false;
                // With a page size of 10 and a total of 25: pn 1 gives 10 < 25, so page 2 loads;
                // pn 2 gives 20 < 25, so page 3 loads; pn 3 gives 30, which stops paging.
                if (pn * Constant.PAGESIZE < total) {
                    ++pn;
                    getData();
                } else {
                    // No request is made past the last page, so the load-more indicator is stopped
                    // here after a one-second delay instead of by requestComplete.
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
        // The switch runs only when isFastDoubleClick returns true; otherwise the click is
        // ignored.
        if (DoubleUtils.INSTANCE.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.tvRight:
                    finishT();
                    break;
                case R.id.ivSearch:
                    // Same flow as the keyboard search action: reject empty input, store the
                    // history entry, hide the keyboard and history panel, then search.
                    key = etSearch.getText().toString();
                    if (TextUtils.isEmpty(key)) {
                        Utils.toastShort(mContext, "请先输入搜索关键字！");
                        return;
                    }
                    dbAdapter.addHis(HisType.NOTICETYPE, key);
                    KeyboardUtils.hideSoftInput(etSearch);
                    llHistory.setVisibility(View.GONE);
                    doSearch(key);
                    break;
                case R.id.ivDel:
                    // With no history there is nothing to clear, so the dialog is not shown.
                    if (hisList.size() == 0) {
                        return;
                    }
                    if (delDialog != null) {
                        delDialog.show();
                    }
                    break;
            }
        }
    }

    /**
     * 结束刷新
     */
    private void requestComplete() {
        // Called first in both callbacks, so the progress dialog and refresh indicators stop
        // whatever the response.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // isRefresh picks the indicator to stop, matching the gesture that started the request.
        if (isRefresh) {
            refreshLayout.finishRefresh();
        } else {
            refreshLayout.finishLoadMore();
        }
    }


    /**
     * 获取数据
     */
    private void getData() {
        LogUtils.e("YSF搜索", key);
        HttpParams params = new HttpParams();
        // pc carries the page number pn, ps the page size, and noticeType the schoolType read from
        // the intent.
        params.put("keyword",key);
        params.put("noticeType", schoolType);
        params.put("pc", pn);
        params.put("ps", Constant.PAGESIZE);
        // The stored user token goes in the API-User-Token header of each request.
        OkGo.<String>post("https://school-service.example/systemapi/sys/notice/getSysNoticeList")
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        requestComplete();
                        if (response.body() != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body());
                                if (Utils.isOk(jsonObject)) {
                                    JSONObject data = jsonObject.optJSONObject("data");
                                    // Page 1 means a new search or a refresh, so earlier results
                                    // are dropped before this page is added; later pages append.
                                    if (pn == 1) {
                                        noticeData.clear();
                                    }
                                    // total is updated from every successful response, so the
                                    // load-more check uses the latest count.
                                    total = data.optInt("total");
                                    ArrayList<NoticeBean> noticeBeans = Utils.getGson().fromJson(data.optString("records"),
                                            new TypeToken<List<NoticeBean>>() {
                                            }.getType());
                                    // An empty page shows the no-data view only when the whole
                                    // list is empty; an empty later page leaves earlier results
                                    // visible.
                                    if (noticeBeans == null || noticeBeans.size() == 0) {
                                        if (noticeData.size() == 0) {
                                            llNoData.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        noticeData.addAll(noticeBeans);
                                        llNoData.setVisibility(View.GONE);
                                    }
                                    lvAdapter.notifyDataSetChanged();
                                } else {
                                    // A response that fails Utils.isOk keeps any results already
                                    // shown and shows the no-data view only on an empty list.
                                    if (Utils.isListEmpty(noticeData)) {
                                        llNoData.setVisibility(View.VISIBLE);
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        requestComplete();
                        Utils.OkGoError(response);
                        super.onError(response);
                        // On a network or server error, the no-data view reflects whether any
                        // results are already loaded.
                        if (noticeData.size() == 0) {
                            llNoData.setVisibility(View.VISIBLE);
                        } else {
                            llNoData.setVisibility(View.GONE);
                        }
                    }
                });

    }


    /**
     * 搜索
     */
    private void doSearch(String s) {
        // Resets paging to the first page, so getData replaces the list with the results for the
        // new keyword.
        key = s;
        pn = 1;
        getData();
    }

}
