/*
 * Shows a paged list of messages of one type, taken from the "type" intent extra, which also picks
 * the screen title. On start it requests page 1 and, without waiting for it, sends a second
 * request for the same type; when that one succeeds, an empty MsgBean is posted on the default
 * EventBus. Paging state lives in pn and total: refresh resets pn to 1, load-more raises it only
 * while pn times the page size is below total, and a failed later page steps it back. Page 1
 * replaces the adapter's contents, and later pages are appended to them.
 */
package com.callevel.eduhadoop.school.activity.message;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.blankj.utilcode.util.SPUtils;
import com.garrevex.tonki.utils.DoubleUtils;
import com.garrevex.tonki.view.ProgressDialog;
import com.callevel.eduhadoop.base.BaseActivity;
import com.callevel.eduhadoop.constant.Constant;
import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.adapter.MessageAdapter;
import com.callevel.eduhadoop.school.entity.MsgBean;
import com.callevel.eduhadoop.utils.Utils;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends BaseActivity implements View.OnClickListener {

    private ListView lv;
    private LinearLayout llNoData;
    /**
     * Holds the records parsed from the last successful page reply; it is reassigned only when
     * that reply has a "data" object.
     */
    private ArrayList<MsgBean> data;
    private MessageAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    /**
     * Message category from the intent; it selects the title and is a path segment of both request
     * URLs.
     */
    private String type = "";
    private String studentId = "";
    /**
     * Page number sent to the server, starting at 1; refresh sets it to 1, load-more raises it,
     * and a failed later page lowers it again.
     */
    private int pn = 1;
    /**
     * Record count from the last successful reply; load-more compares against it to decide whether
     * another page exists.
     */
    private int total = 0;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        // Views and the adapter are created here, so this must run before event() attaches
        // listeners to them.
        inits();
        event();
    }

    private void inits() {
        type = getIntent().getStringExtra("type");
        studentId = getIntent().getStringExtra("studentId");
        // A type outside the listed cases matches no branch, and the title is left as it was.
        switch (type) {
            case "1":
                setTitle("系统消息");
                break;
            case "2":
                setTitle("消费推送");
                break;
            case "3":
                setTitle("充值推送");
                break;
            case "4":
                setTitle("缴费推送");
                break;
            case "18":
                setTitle("宿舍考勤异常推送");
                break;
            case "19":
                setTitle("校车考勤推送");
                break;
            case "20":
                setTitle("校门考勤推送");
                break;
            case "21":
                setTitle("宿舍考勤推送");
                break;
            case "22":
                setTitle("校门考勤异常推送");
                break;
        }
        lv = findViewById(R.id.lv);
        refreshLayout = findViewById(R.id.refreshLayout);
        llNoData = findViewById(R.id.llNoData);
        adapter = new MessageAdapter(this);
        lv.setAdapter(adapter);
        progressDialog = new ProgressDialog(this);
        // The footer is an extra row below the messages and is not part of the adapter's data.
        lv.addFooterView(LayoutInflater.from(this).inflate(R.layout.lv_foot_message, null));
        // Both requests are asynchronous and neither depends on the other's result.
        getData();
        upMsgStatus();
    }

    private void upMsgStatus() {
        OkGo.<String>get("https://edu.campus-api.example/systemapi/message/updateMsgStatus/" + type + "/" + 0)
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Only a reply that parses as JSON and passes Utils.isOk leads to the
                        // post; a null body or malformed JSON is logged and dropped.
                        if (response.body() != null) {
                            try {
                                JSONObject object = new JSONObject(response.body());
                                if (Utils.isOk(object)) {
                                    // The posted MsgBean carries no fields and acts only as a
                                    // signal to any subscriber registered for MsgBean events.
                                    EventBus.getDefault().post(new MsgBean());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // Failures go to Utils.OkGoError and nothing on this screen changes.
                        Utils.OkGoError(response);
                        super.onError(response);
                    }
                });
    }

    private void getData() {
        // Both callbacks dismiss the dialog, so each call shows and hides it once.
        progressDialog.show();
        // The URL path carries page number, page size, type and a trailing 0, in that order.
        OkGo.<String>get("https://edu.campus-api.example/systemapi/message/selectMsgList/" + pn + "/" + Constant.PAGESIZE + "/" + type + "/" + 0)
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        progressDialog.dismiss();
                        // pn tells which indicator to stop: page 1 requests close the refresh
                        // indicator, later pages close the load-more indicator.
                        if (pn == 1) {
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishLoadMore();
                        }
                        if (response.body() != null) {
                            try {
                                JSONObject object = new JSONObject(response.body());
                                if (Utils.isOk(object)) {
                                    // A reply without a "data" object counts no records.
                                    total = object.optJSONObject("data") != null ? object.optJSONObject("data").optInt("total") : 0;
                                    if (object.optJSONObject("data") != null) {
                                        // "records" is parsed by Gson as a JSON array; the
                                        // TypeToken keeps the MsgBean element type for the list.
                                        data = Utils.getGson().fromJson(
                                                object.optJSONObject("data").optString("records")
                                                , new TypeToken<ArrayList<MsgBean>>() {}.getType());
                                    }
                                    // Page 1 replaces the list and decides the empty-state view;
                                    // later pages are only appended and leave the empty-state view
                                    // as it is.
                                    if (pn == 1) {
                                        if (data != null) {
                                            adapter.setData(data);
                                            if (data.size() > 0) {
                                                llNoData.setVisibility(View.GONE);
                                            } else {
                                                llNoData.setVisibility(View.VISIBLE);
                                            }
                                        } else {
                                            // A missing list is treated the same as an empty one
                                            // and shows the no-data view.
                                            llNoData.setVisibility(View.VISIBLE);
                                        }
                                    } else {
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
                        // On failure, pn goes back to the last page loaded, so the next load-more
                        // asks for the page that failed again.
                        super.onError(response);
                        Utils.OkGoError(response);
                        progressDialog.dismiss();
                        if (pn == 1) {
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishLoadMore();
                        }
                        if (pn > 1) pn--;
                    }
                });
    }

    private void event() {
        findViewById(R.id.ivBack).setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Refresh always starts over from page 1, and its result replaces the list.
                pn = 1;
                getData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshlayout) {
                // Load the next page only while more records remain
                if (pn * Constant.PAGESIZE < total) {
                    // With a page size of 10 and total 25: on page 2, 20 < 25 so pn becomes 3 and
                    // page 3 is requested; on page 3, 30 is not below 25, so no request is sent.
                    pn++;
                    getData();
                } else {
                    // With nothing left to load no request is made, and the load-more indicator is
                    // closed after a 1000 ms delay so it does not stay open.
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
            }
        });
    }


    @Override
    public void onClick(View v) {
        // The back action runs only when DoubleUtils.INSTANCE.isFastDoubleClick() returns true.
        if (DoubleUtils.INSTANCE.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.ivBack:
                    finishT();
                    break;
            }
        }
    }
}
