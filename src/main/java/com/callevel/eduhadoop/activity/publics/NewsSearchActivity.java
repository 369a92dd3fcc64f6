/*
 * Searches news by keyword for one news list type and shows the results in a paged list with
 * pull-to-refresh and load-more. Past keywords are stored through DBAdapter and shown as tappable
 * tags. A typed search, from the search icon or the keyboard's search action, saves the word,
 * rebuilds the tags and starts the search; a tapped tag only fills the field and searches.
 * startSearch resets paging, and getData posts key, pid, schoolType and the page to a path ending
 * in type. The shared fields key, pn, total and isRefresh tie the search, refresh, load-more and
 * completion handling together.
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
import com.blankj.utilcode.util.SPUtils;
import com.garrevex.tonki.utils.DoubleUtils;
import com.garrevex.tonki.view.ClearEditText;
import com.garrevex.tonki.view.CustomDialog;
import com.garrevex.tonki.view.ProgressDialog;
import com.callevel.eduhadoop.R;
import com.callevel.eduhadoop.adapter.NewsAdapter;
import com.callevel.eduhadoop.base.BaseActivity;
import com.callevel.eduhadoop.constant.Constant;
import com.callevel.eduhadoop.constant.HisType;
import com.callevel.eduhadoop.db.DBAdapter;
import com.callevel.eduhadoop.entity.NewsBean;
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

/**
 * Keyword search of the news of one tab of NewsActivity: `type` is the news list kind, `pid` and
 * `schoolType` scope the search as the tab's own list is scoped. Searched words are kept as
 * history (HisType.NEWSTYPE) and shown as tags that search again when tapped.
 */
public class NewsSearchActivity extends BaseActivity implements View.OnClickListener {

    private String pid;
    private int schoolType;
    private int type;
    private ClearEditText etSearch;
    private ImageView ivSearch;
    private ImageView ivDel;
    private DBAdapter dbAdapter;
    private ArrayList<String> hisList;
    private FlowLayout flowLayout;
    private TextView tvRight;
    private LinearLayout llHistory;
    private LinearLayout llNoData;
    private ListView lv;
    private SmartRefreshLayout refreshLayout;
    private NewsAdapter lvAdapter;
    private ArrayList<NewsBean> newsData;
    private ProgressDialog progressDialog;
    private CustomDialog delDialog;
    /**
     * True for a first-page request (a new search or pull-to-refresh) and false for load-more;
     * requestComplete reads it to close the matching indicator.
     */
    private boolean isRefresh;
    /**
     * The keyword of the current search; refresh and load-more reuse it until another search
     * replaces it.
     */
    private String key = "";
    /**
     * One-based page number sent as "pc"; a value of 1 also makes the next reply replace the list
     * instead of appending to it.
     */
    private int pn = 1;
    /**
     * Total record count reported by the last accepted reply, used to decide whether another page
     * exists.
     */
    private int total = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_search);
        pid = getIntent().getStringExtra("pid");
        // Defaults when the extras are absent: schoolType 1 and type 4.
        schoolType = getIntent().getIntExtra("schoolType", 1);
        type = getIntent().getIntExtra("type", 4);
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
                // Removes every stored keyword of the news history kind, then rebuilds the tags so
                // the emptied history shows at once.
                dbAdapter.delHis(HisType.NEWSTYPE);
                initHistory();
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
        newsData = new ArrayList<>();
        lvAdapter = new NewsAdapter(this, newsData);
        lv.setAdapter(lvAdapter);
        progressDialog = new ProgressDialog(this);
        initHistory();
    }

    private void initHistory() {
        // Rereads the stored keywords on each call and rebuilds all tags from scratch, so adding
        // or clearing history only needs another call here.
        hisList = dbAdapter.getHisList(HisType.NEWSTYPE);
        flowLayout.removeAllViews();
        for (int i = 0; i < hisList.size(); i++) {
            final TextView view = new TextView(this);
            view.setText(hisList.get(i));
            view.setTextColor(Color.parseColor("#999999"));
            view.setTextSize(14);
            // Right and bottom padding, given in dp and converted to pixels, space the tags inside
            // the flow layout.
            view.setPadding(0, 0, ConvertUtils.dp2px(30), ConvertUtils.dp2px(15));
            view.setGravity(Gravity.CENTER);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String s = view.getText().toString();
                    etSearch.setText(s);
                    etSearch.setSelection(s.length());
                    // A tapped tag searches without going through searchInput, so the keyword is
                    // not stored again.
                    startSearch(s);
                }
            });
            flowLayout.addView(view);
        }
    }

    private void event() {
        ivSearch.setOnClickListener(this);
        ivDel.setOnClickListener(this);
        tvRight.setOnClickListener(this);
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled; other actions return false and
                // keep their default behaviour.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchInput();
                    return true;
                }
                return false;
            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The details screen opens only when DoubleUtils.isFastDoubleClick returns true.
                // The bean is passed as "bean" with no "type" extra, so NewsDetailsActivity shows
                // it as news.
                if (DoubleUtils.INSTANCE.isFastDoubleClick()) {
                    startActivityT(new Intent(mContext, NewsDetailsActivity.class).putExtra("bean", newsData.get(position)));
                }
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                isRefresh = true;
                pn = 1;
                getData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshlayout) {
                isRefresh = false;
                // Another page exists while the pages loaded so far hold fewer rows than total.
                // Example: with a page size of 10 and total 25, pn 1 and 2 fetch the next page,
                // but at pn 3 the check 30 < 25 fails.
                if (pn * Constant.PAGESIZE < total) {
                    pn++;
                    getData();
                } else {
                    // With no more pages the footer is still closed, after a one-second delay, so
                    // the load-more indicator does not stay open.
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
        if (DoubleUtils.INSTANCE.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.tvRight:
                    finishT();
                    break;
                case R.id.ivSearch:
                    searchInput();
                    break;
                case R.id.ivDel:
                    // The confirm dialog is shown only when there is history to clear.
                    if (hisList.size() > 0) {
                        delDialog.show();
                    }
                    break;
            }
        }
    }

    /**
     * Searches the typed word and keeps it in the history.
     */
    private void searchInput() {
        String s = etSearch.getText().toString().trim();
        // The keyword is trimmed first, so input of only spaces counts as empty and is neither
        // stored nor searched.
        if (TextUtils.isEmpty(s)) {
            Utils.toastShort(mContext, "请先输入搜索关键字！");
            return;
        }
        dbAdapter.addHis(HisType.NEWSTYPE, s);
        initHistory();
        startSearch(s);
    }

    private void startSearch(String s) {
        // Hides the keyboard and the history panel; nothing in this screen shows the panel again
        // afterwards.
        KeyboardUtils.hideSoftInput(etSearch);
        llHistory.setVisibility(View.GONE);
        key = s;
        // A new search always starts at page 1 as a refresh, so its reply replaces any earlier
        // results.
        isRefresh = true;
        pn = 1;
        progressDialog.show();
        getData();
    }

    private void requestComplete() {
        // Only startSearch shows the progress dialog, so replies to pull-to-refresh and load-more
        // usually find it already closed.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (isRefresh) {
            refreshLayout.finishRefresh();
        } else {
            refreshLayout.finishLoadMore();
        }
    }

    private void getData() {
        HttpParams params = new HttpParams();
        params.put("keyword", key);
        params.put("schoolType", schoolType);
        params.put("pid", pid);
        params.put("pc", pn);
        params.put("ps", Constant.PAGESIZE);
        // type is appended to the path, and the token from SPUtils goes in the API-User-Token
        // header.
        OkGo.<String>post("https://api.campus.example/systemapi/app/sys/getSysNewsList/" + type)
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        requestComplete();
                        if (response.body() != null) {
                            try {
                                JSONObject object = new JSONObject(response.body());
                                if (Utils.isOk(object)) {
                                    JSONObject data = object.optJSONObject("data");
                                    // Page 1 replaces the list; later pages append to it.
                                    if (pn == 1) {
                                        newsData.clear();
                                    }
                                    // A reply without a "data" object sets total to 0 and adds no
                                    // rows, so load-more asks for no further page.
                                    total = data == null ? 0 : data.optInt("total");
                                    ArrayList<NewsBean> items = data == null ? null : Utils.getGson().<ArrayList<NewsBean>>fromJson(data.optString("records"),
                                            new TypeToken<List<NewsBean>>() {
                                            }.getType());
                                    if (items != null) {
                                        newsData.addAll(items);
                                    }
                                    llNoData.setVisibility(newsData.isEmpty() ? View.VISIBLE : View.GONE);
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
                        Utils.OkGoError(response);
                        super.onError(response);
                        // Earlier pages stay on screen after a failed request; the no-data view
                        // appears only when nothing has been loaded.
                        llNoData.setVisibility(newsData.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                });
    }
}
