/*
 * Lists NewsBean items with title, publisher name and add time, reusing row views through a
 * ViewHolder stored in each view's tag.
 */
package com.callevel.eduhadoop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callevel.eduhadoop.R;
import com.callevel.eduhadoop.entity.NewsBean;

import java.util.ArrayList;

/**
 * News and notice rows (title, publisher, date). The list is kept by reference, so a caller that
 * changes its list only needs notifyDataSetChanged.
 */
public class NewsAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<NewsBean> data;

    /**
     * The one-argument constructor starts with its own empty list, which a later setData replaces.
     */
    public NewsAdapter(Context context) {
        this(context, new ArrayList<NewsBean>());
    }

    public NewsAdapter(Context context, ArrayList<NewsBean> data) {
        this.context = context;
        this.data = data;
    }

    /**
     * Replaces the reference and redraws; from then on the adapter shows the new list and ignores
     * later changes to the old one.
     */
    public void setData(ArrayList<NewsBean> data) {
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
        // Only a newly inflated row gets a new ViewHolder. A recycled row reuses the holder in its
        // tag, so the three lookups happen once per row view.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_news, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        NewsBean bean = data.get(i);
        // All three texts are set on every bind because a recycled row still holds the previous
        // item's values.
        holder.tvTitle.setText(bean.getTitle());
        holder.tvName.setText(bean.getName());
        holder.tvDate.setText(bean.getAddTime());
        return view;
    }

    class ViewHolder {
        private TextView tvTitle;
        private TextView tvName;
        private TextView tvDate;

        ViewHolder(View view) {
            tvTitle = view.findViewById(R.id.tvTitle);
            tvName = view.findViewById(R.id.tvName);
            tvDate = view.findViewById(R.id.tvDate);
        }
    }
}
