/*
 * Feeds card rows to a list view from one list of CardBean; setData swaps in the caller's list,
 * addData appends to whichever list is held, and getView fills a recycled row from the item at the
 * given position.
 */
package com.callevel.eduhadoop.school.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.entity.CardBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Card search results; setData starts a new result and addData appends the next page.
 */
public class CardAdapter extends BaseAdapter {
    private Context context;
    /**
     * After setData this is the caller's own list, so a later addData appends into that same list
     * and getData returns it live rather than a copy.
     */
    private ArrayList<CardBean> data;

    public CardAdapter(Context context) {
        this.context = context;
        data = new ArrayList<>();
    }

    public List<CardBean> getData() {
        return data;
    }

    public void setData(ArrayList<CardBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void addData(ArrayList<CardBean> data) {
        this.data.addAll(data);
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
        // A row view is inflated only when none is passed in for reuse; the ViewHolder kept in its
        // tag saves the findViewById lookups on every later bind.
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_card, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        CardBean bean = data.get(i);
        holder.tvName.setText(bean.getName());
        holder.tvClassName.setText(bean.getClassName());
        holder.tvCardId.setText(bean.getCardId());
        // Status 0 gives "正常" and every other value gives "挂失", then 2 overrides that with "销户";
        // for example, status 1 or 3 shows "挂失" and status 2 shows "销户".
        String status = bean.getCardStatus() == 0 ? "正常" : "挂失";
        if (bean.getCardStatus() == 2) {
            status = "销户";
        }
        holder.tvStatus.setText(status);
        return view;
    }

    class ViewHolder {
        private TextView tvName, tvClassName, tvCardId, tvStatus;

        ViewHolder(View view) {
            tvName = view.findViewById(R.id.tvName);
            tvClassName = view.findViewById(R.id.tvClassName);
            tvCardId = view.findViewById(R.id.tvCardId);
            tvStatus = view.findViewById(R.id.tvStatus);
        }
    }
}
