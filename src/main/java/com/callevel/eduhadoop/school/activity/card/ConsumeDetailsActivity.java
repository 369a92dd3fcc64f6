/*
 * Shows a list of consumption items passed in as a JSON string, with the total in a view attached
 * at the bottom of the list. inits reads both extras and wires the list and adapter. getData then
 * parses the details into ConsumeDetailBean objects for the adapter and writes the total with a
 * yen sign.
 */
package com.callevel.eduhadoop.school.activity.card;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.garrevex.tonki.utils.DoubleUtils;
import com.callevel.eduhadoop.base.BaseActivity;
import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.adapter.ConsumeAdapter;
import com.callevel.eduhadoop.utils.Utils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class ConsumeDetailsActivity extends BaseActivity implements View.OnClickListener {
    private ListView lv;
    private TextView tvAllPrice;
    private View headView;

    private ConsumeAdapter adapter;
    private ArrayList<ConsumeDetailBean> data;

    private String details;
    private String total;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consume_details);
        inits();
        event();
    }

    private void inits() {
        setTitle("消费详情");
        details = getIntent().getStringExtra("details");
        total = getIntent().getStringExtra("total");
        LogUtils.e("YSF", "details" + details);
        lv = findViewById(R.id.lv);
        headView = LayoutInflater.from(this).inflate(R.layout.lv_head_consume, null);
        tvAllPrice = headView.findViewById(R.id.tvAllPrice);
        // The view is inflated without a parent and added as a footer, so the total sits below the
        // items. It is added before setAdapter, which older ListView versions require.
        lv.addFooterView(headView);
        adapter = new ConsumeAdapter(this);
        lv.setAdapter(adapter);
        getData();
    }

    private void getData() {
        if (!Utils.isEmpty(details)) {
            // Gson returns null for the JSON text null, hence the check before the list is handed
            // to the adapter.
            data = Utils.getGson().fromJson(details, new TypeToken<ArrayList<ConsumeDetailBean>>() {
            }.getType());
            if (data != null) {
                adapter.setData(data);
            }
        }
        // The total is shown as given, prefixed with the yen sign; when Utils.isEmpty rejects it,
        // the footer keeps its layout text.
        if (!Utils.isEmpty(total)) {
            tvAllPrice.setText("￥" + total);
        }
    }

    private void event() {
        findViewById(R.id.ivBack).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (DoubleUtils.INSTANCE.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.ivBack:
                    finishT();
                    break;
            }
        }
    }

    /**
     * Gson fills item, amount and money from JSON keys of the same names; amount and money are
     * ints, so whole numbers are expected for them.
     */
    public class ConsumeDetailBean {

        private String item;
        private int amount;
        private int money;

        public String getItem() {
            return item;
        }

        public void setItem(String item) {
            this.item = item;
        }

        public int getAmount() {
            return amount;
        }

        public void setAmount(int amount) {
            this.amount = amount;
        }

        public int getMoney() {
            return money;
        }

        public void setMoney(int money) {
            this.money = money;
        }
    }
}
