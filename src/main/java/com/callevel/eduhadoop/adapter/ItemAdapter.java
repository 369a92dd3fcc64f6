/*
 * Binds ItemBean rows into a list, and each bind reads the icon, texts, red flag and can-do flag
 * from the bean. Rows change only when the caller edits the beans or calls setData. ViewHolder
 * caches the five views of each row view.
 */
package com.callevel.eduhadoop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callevel.eduhadoop.R;
import com.callevel.eduhadoop.entity.ItemBean;

import java.util.ArrayList;

/**
 * Label/value rows over the caller's list: an optional icon, a red dot, and an arrow for rows that
 * can be tapped.
 */
public class ItemAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ItemBean> data;

    public ItemAdapter(Context context, ArrayList<ItemBean> data) {
        this.context = context;
        this.data = data;
    }

    public ArrayList<ItemBean> getData() {
        return data;
    }

    public void setData(ArrayList<ItemBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so setData(null) shows no rows instead of failing here.
        return data == null ? 0 : data.size();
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
            // Inflating against viewGroup with attachToRoot false keeps the row's layout
            // parameters and leaves adding the row to the list.
            view = LayoutInflater.from(context).inflate(R.layout.item_item, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        ItemBean bean = data.get(i);
        // A resource id of 0 means no icon, and the icon is then GONE. Both branches set
        // visibility because a recycled row may still carry the other state.
        if (bean.getResId() != 0) {
            holder.ivIcon.setVisibility(View.VISIBLE);
            holder.ivIcon.setImageResource(bean.getResId());
        } else {
            holder.ivIcon.setVisibility(View.GONE);
        }
        holder.tvName.setText(bean.getName());
        holder.tvDesc.setText(bean.getDesc());
        // Visibility is set for both outcomes for the same reason; a row with isCanDo false shows
        // no arrow.
        holder.vRed.setVisibility(bean.isShowRedFlag() ? View.VISIBLE : View.GONE);
        holder.tvArrow.setVisibility(bean.isCanDo() ? View.VISIBLE : View.GONE);
        return view;
    }

    class ViewHolder {
        private ImageView ivIcon;
        private TextView tvName, tvDesc, tvArrow;
        private View vRed;

        ViewHolder(View view) {
            ivIcon = view.findViewById(R.id.ivIcon);
            tvName = view.findViewById(R.id.tvName);
            tvDesc = view.findViewById(R.id.tvDesc);
            tvArrow = view.findViewById(R.id.tvArrow);
            vRed = view.findViewById(R.id.vRed);
        }
    }
}
