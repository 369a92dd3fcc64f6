/*
 * Shows the line items of one payment, one ConsumeDetailsActivity.ConsumeDetailBean per row, from
 * the list given to setData. getView writes the quantity with an x prefix and turns the money
 * field from cents into a yuan amount passed to Utils.get2DecimalFormat.
 */
package com.callevel.eduhadoop.school.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.activity.card.ConsumeDetailsActivity;
import com.callevel.eduhadoop.utils.Utils;

import java.util.ArrayList;

/**
 * The items of one card payment: name, quantity and price (money in cents).
 */
public class ConsumeAdapter extends BaseAdapter {
    private Context context;
    /**
     * Empty until setData replaces it with the caller's list.
     */
    private ArrayList<ConsumeDetailsActivity.ConsumeDetailBean> data = new ArrayList<>();

    public ConsumeAdapter(Context context) {
        this.context = context;
    }

    public void setData(ArrayList<ConsumeDetailsActivity.ConsumeDetailBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_consume, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        ConsumeDetailsActivity.ConsumeDetailBean bean = data.get(i);
        holder.tvItem.setText(bean.getItem());
        // For example, an amount of 3 shows as "x3".
        holder.tvAmount.setText("x" + bean.getAmount());
        holder.tvMoney.setText("\uffe5" + Utils.get2DecimalFormat(bean.getMoney() * 1.0 / 100));
        return view;
    }

    class ViewHolder {
        private TextView tvItem;
        private TextView tvAmount;
        private TextView tvMoney;

        ViewHolder(View view) {
            tvItem = view.findViewById(R.id.tvItem);
            tvAmount = view.findViewById(R.id.tvAmount);
            tvMoney = view.findViewById(R.id.tvMoney);
        }
    }
}
