/*
 * Shows a list of card payments in a BaseAdapter: setData swaps in the caller's list and redraws,
 * and getView fills one row per ConsumeBean with the shop, the pay time and the amount. Each row
 * view is inflated once from item_query_consume, and a ViewHolder kept in its tag is reused when
 * the list recycles it. Row ids are the row positions.
 */
package com.callevel.eduhadoop.school.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.entity.ConsumeBean;
import com.callevel.eduhadoop.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Card payments of a month: where, when and how much (payAmt in cents). The list is kept by
 * reference.
 */
public class QueryConsumeAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ConsumeBean> data = new ArrayList<>();

    public QueryConsumeAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns the live list, so a caller who changes it must call notifyDataSetChanged for the
     * rows to follow.
     */
    public List<ConsumeBean> getData() {
        return data;
    }

    /**
     * data must not be null, since getCount calls size() on it.
     */
    public void setData(ArrayList<ConsumeBean> data) {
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
            view = LayoutInflater.from(context).inflate(R.layout.item_query_consume, null);
            holder = new ViewHolder(view);
            // The holder keeps the three TextViews, so a recycled row skips the findViewById
            // lookups.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        ConsumeBean bean = data.get(i);
        holder.tvName.setText(bean.getShopName());
        holder.tvDate.setText(bean.getPayTime());
        // Multiplying by 1.0 makes the division floating point: 1234 cents gives 12.34 rather than
        // 12. The formatted value is shown after a minus and the U+FFE5 currency sign.
        holder.tvMoney.setText("-\uffe5" + Utils.get2DecimalFormat(bean.getPayAmt() * 1.0 / 100));
        return view;
    }

    class ViewHolder {
        private TextView tvName;
        private TextView tvDate;
        private TextView tvMoney;

        ViewHolder(View view) {
            tvName = view.findViewById(R.id.tvName);
            tvDate = view.findViewById(R.id.tvDate);
            tvMoney = view.findViewById(R.id.tvMoney);
        }
    }
}
