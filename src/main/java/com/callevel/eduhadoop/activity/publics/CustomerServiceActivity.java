/*
 * Shows the customer service contacts fetched from the server in a list and dials a contact's
 * number when its row is tapped. onCreate wires the list to the shared data list through
 * AddressBookAdapter and then calls getData once. The request callback refills that same list in
 * place, so the adapter and the click handler both read what the last accepted reply held. A
 * progress dialog covers the request and is dismissed on success and on error.
 */
package com.callevel.eduhadoop.activity.publics;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.blankj.utilcode.util.SPUtils;
import com.garrevex.tonki.view.ProgressDialog;
import com.callevel.eduhadoop.R;
import com.callevel.eduhadoop.adapter.AddressBookAdapter;
import com.callevel.eduhadoop.base.BaseActivity;
import com.callevel.eduhadoop.entity.ContactBean;
import com.callevel.eduhadoop.utils.Utils;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系客服：从服务器读取客服联系人（名称、电话），点击一行拨打电话
 */
public class CustomerServiceActivity extends BaseActivity {
    private ListView lv;
    private LinearLayout llNoData;
    /**
     * Shared by the adapter and the click handler; getData clears and refills it rather than
     * replacing it, so the adapter keeps seeing the same list object.
     */
    private ArrayList<ContactBean> data;
    private AddressBookAdapter adapter;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_service);
        setTitle("联系客服");
        lv = findViewById(R.id.lv);
        llNoData = findViewById(R.id.llNoData);
        data = new ArrayList<>();
        adapter = new AddressBookAdapter(mContext, data);
        lv.setAdapter(adapter);
        progressDialog = new ProgressDialog(mContext);
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishT();
            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes data directly, and the number dialed is the contact's
                // userNo.
                Utils.callPhone(mContext, data.get(position).getUserNo());
            }
        });
        getData();
    }

    private void getData() {
        progressDialog.show();
        // The token saved in SPUtils under "token" goes in the API-User-Token header; the reply is
        // JSON whose "data" field holds the contact array.
        OkGo.<String>get("https://api.example/systemapi/sys/customer/service")
                .headers("API-User-Token", SPUtils.getInstance().getString("token"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Dismissed before parsing so the dialog closes even when the body is null
                        // or the JSON cannot be parsed.
                        progressDialog.dismiss();
                        if (response.body() != null) {
                            try {
                                JSONObject json = new JSONObject(response.body());
                                // When Utils.isOk rejects the reply, the list and the no-data view
                                // are left as they were.
                                if (Utils.isOk(json)) {
                                    ArrayList<ContactBean> list = Utils.getGson().fromJson(json.optString("data"),
                                            new TypeToken<ArrayList<ContactBean>>() {
                                            }.getType());
                                    data.clear();
                                    // A null parse result leaves the list empty, which then shows
                                    // the no-data view below.
                                    if (list != null)
                                        data.addAll(list);
                                    adapter.notifyDataSetChanged();
                                    // Example: an empty array shows llNoData; three contacts hide
                                    // it and leave the three rows visible.
                                    llNoData.setVisibility(data.size() > 0 ? View.GONE : View.VISIBLE);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        progressDialog.dismiss();
                        // Utils.OkGoError deals with the failed response; the list keeps its
                        // previous contents.
                        Utils.OkGoError(response);
                        super.onError(response);
                    }
                });
    }
}
