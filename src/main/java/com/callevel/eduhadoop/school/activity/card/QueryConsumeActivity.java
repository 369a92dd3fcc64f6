/*
 * Lists the card's payment records for one month, page by page, with that month's total amount
 * above the list. inits sets the month to the current year-month and then fires two requests:
 * selectTotalAmt for the total and getData for page 1. Choosing a month, or pulling to refresh,
 * resets pn to 1 and repeats both requests. Load-more raises pn only while earlier pages hold
 * fewer rows than the server-reported total. The fields pn, total, month and data are shared
 * across callbacks, and the adapter is handed the data list that later pages append to. Tapping a
 * row opens ConsumeDetailsActivity with that record's details and amount.
 */
package com.callevel.eduhadoop.school.activity.card;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.garrevex.tonki.utils.DoubleUtils;
import com.garrevex.tonki.view.ProgressDialog;
import com.callevel.eduhadoop.base.BaseActivity;
import com.callevel.eduhadoop.constant.Constant;
import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.adapter.QueryConsumeAdapter;
import com.callevel.eduhadoop.school.entity.ConsumeBean;
import com.callevel.eduhadoop.utils.Utils;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryConsumeActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvDate, tvAll;
    private ListView lv;
    private LinearLayout llNoData;
    private SmartRefreshLayout refreshLayout;
    private TimePickerView pvTime;

    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM", Locale.getDefault());
    private String cardId;
    private QueryConsumeAdapter adapter;
    /**
     * pn is the 1-based page number that goes into the request path; total is the record count
     * from the last successful response, and load-more compares against it.
     */
    private int pn = 1, total = 0;
    private ProgressDialog progressDialog;
    /**
     * Stays null until the first successful page-1 response creates it; after that it is cleared
     * on each page-1 load and appended to on later pages.
     */
    private ArrayList<ConsumeBean> data;
    private String month = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_consume);

        inits();
        event();
    }

    private void inits() {
        setTitle("消费明细");
        cardId = getIntent().getStringExtra("cardId");

        tvDate = findViewById(R.id.tvDate);
        tvAll = findViewById(R.id.tvAll);
        lv = findViewById(R.id.lv);
        refreshLayout = findViewById(R.id.refreshLayout);
        llNoData = findViewById(R.id.llNoData);

        adapter = new QueryConsumeAdapter(this);
        lv.setAdapter(adapter);

        progressDialog = new ProgressDialog(this);

        initTimePicker();
        // Uses the same "yyyy-MM" formatter as the picker callback, so the start month and any
        // picked month have the same shape in the request and on screen.
        month = TimeUtils.date2String(new Date(), simpleDateFormat);
        tvDate.setText(month);
        selectTotalAmt();
        getData();
    }

    /**
     * Fetches the month total; the month is read from tvDate's text, which is set together with
     * the month field wherever the month changes.
     */
    private void selectTotalAmt() {
        OkGo.<String>post("https://edu.example/cardapi/card/selectTotalAmt")
                .params("cardId", cardId)
                .params("month", tvDate.getText().toString())
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (response.body() != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body());
                                if (Utils.isOk(jsonObject)) {
                                    // The server value is divided by 100 before two-decimal
                                    // formatting, so 12345 is shown as 123.45 after the prefix; a
                                    // failed status leaves the old label unchanged.
                                    tvAll.setText("总消费：￥" + Utils.get2DecimalFormat(jsonObject.optInt("data") * 1.0 / 100));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        Utils.OkGoError(response);
                        super.onError(response);
                    }
                });
    }

    /**
     * Requests page pn of the records; the page number and Constant.PAGESIZE go in the URL path,
     * while cardId and month go as form params.
     */
    private void getData() {
        progressDialog.show();
        OkGo.<String>post("https://edu.example/cardapi/card/payRecords/" + pn + "/" + Constant.PAGESIZE)
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .params("cardId", cardId + "")
                .params("month", month + "")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        progressDialog.dismiss();
                        // pn is read when the response arrives, so the refresh or load-more
                        // animation that started this request is the one that stops.
                        if (pn == 1) {
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishLoadMore();
                        }
                        if (response.body() != null) {
                            try {
                                JSONObject object = new JSONObject(response.body());
                                if (Utils.isOk(object)) {
                                    total = object.optJSONObject("data").optInt("total");
                                    // Only a page-1 response replaces the list; any later page is
                                    // appended to the rows already shown.
                                    if (pn == 1) {
                                        if (data == null) {
                                            data = new ArrayList<>();
                                        } else {
                                            data.clear();
                                        }
                                    }
                                    if (object.has("data")) {
                                        // The records array under data is parsed with Gson into
                                        // ConsumeBean objects; if it parses to null, the list and
                                        // adapter stay as they were.
                                        ArrayList<ConsumeBean> consumeBeans = Utils.getGson().fromJson(object.optJSONObject("data").optString("records"), new TypeToken<ArrayList<ConsumeBean>>() {
                                        }.getType());
                                        if (consumeBeans != null) {
                                            data.addAll(consumeBeans);
                                            adapter.setData(data);
                                        }
                                    }
                                    // The empty-state view is shown whenever the accumulated list
                                    // is null or empty, including after a month that has no
                                    // records.
                                    if (!Utils.isListEmpty(data)) {
                                        llNoData.setVisibility(View.GONE);
                                    } else {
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
                        super.onError(response);
                        Utils.OkGoError(response);
                        progressDialog.dismiss();
                        // On a failed request the rows already loaded stay visible; the empty view
                        // appears only if nothing was loaded before.
                        if (!Utils.isListEmpty(data)) {
                            llNoData.setVisibility(View.GONE);
                        } else {
                            llNoData.setVisibility(View.VISIBLE);
                        }
                        if (pn == 1) {
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishLoadMore();
                        }
                    }
                });
    }

    /**
     * Builds the month picker once; setType enables only the year and month wheels, and isCyclic
     * lets the wheels wrap around.
     */
    private void initTimePicker() {
        pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                month = TimeUtils.date2String(date, simpleDateFormat);
                tvDate.setText(month);
                // Resetting pn to 1 makes getData replace the list, so rows from the old month are
                // not mixed with the new one.
                pn = 1;
                getData();
                selectTotalAmt();

            }
        }).setType(new boolean[]{true, true, false, false, false, false})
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
                .setLabel("年", "月", "日", "时", "分", "")
                .isCenterLabel(false)
                .isDialog(false)
                .build();
    }

    private void event() {
        findViewById(R.id.ivBack).setOnClickListener(this);
        tvDate.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                selectTotalAmt();
                pn = 1;
                getData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshlayout) {
                // Another page is requested only while pn full pages cover fewer than total rows;
                // with a page size of 10 and a total of 25, pages 2 and 3 load (10 < 25, 20 < 25),
                // then 30 < 25 fails.
                if (pn * Constant.PAGESIZE < total) {
                    pn++;
                    getData();
                } else {
                    // With nothing left to load, the footer is stopped after 1000 ms by a Handler
                    // on the main thread, so the load-more animation does not keep spinning.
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
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The amount is read from the adapter's row and divided by 100 before formatting,
                // so a payAmt of 1250 is passed on as 12.5 formatted.
                startActivityT(new Intent(mContext, ConsumeDetailsActivity.class)
                        .putExtra("details", adapter.getData().get(position).getDetails())
                        .putExtra("total", Utils.get2DecimalFormat(adapter.getData().get(position).getPayAmt() * 1.0 / 100)));
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The switch runs only when isFastDoubleClick returns true; otherwise the click is
        // ignored.
        if (DoubleUtils.INSTANCE.isFastDoubleClick())
            switch (view.getId()) {
                case R.id.ivBack:
                    finishT();
                    break;
                case R.id.tvDate:
                    pvTime.show();
                    break;
            }
    }
}
