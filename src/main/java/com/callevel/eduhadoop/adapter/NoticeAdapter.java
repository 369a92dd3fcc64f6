/*
 * Binds NoticeBean rows into a list with title, time and, outside the short mode, a 发布人 line. A
 * ViewHolder is kept in each row's tag. The mode is fixed per adapter by the type given to the
 * constructor.
 */
package com.callevel.eduhadoop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callevel.eduhadoop.R;
import com.callevel.eduhadoop.entity.NoticeBean;
import com.callevel.eduhadoop.utils.Utils;

import java.util.ArrayList;

/**
 * 通知列表。type 1 为首页的简表（标题和时间），其余还显示发布人。
 * 列表按引用保存，调用方改动后 notifyDataSetChanged 即可。
 */
public class NoticeAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<NoticeBean> data;
    /**
     * 1 hides the publisher line. The two-argument constructor passes 0, which shows it.
     */
    private int type;

    public NoticeAdapter(Context context, ArrayList<NoticeBean> data) {
        this(context, data, 0);
    }

    public NoticeAdapter(Context context, ArrayList<NoticeBean> data, int type) {
        this.context = context;
        this.data = data;
        this.type = type;
    }

    public void setData(ArrayList<NoticeBean> data) {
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
            // A new row view gets a ViewHolder cached in its tag, so a recycled one skips the
            // three findViewById calls.
            view = LayoutInflater.from(context).inflate(R.layout.item_notice, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        NoticeBean bean = data.get(i);
        holder.tvTitle.setText(bean.getTitle());
        holder.tvTime.setText(bean.getAddTime());
        if (type == 1) {
            holder.tvName.setVisibility(View.GONE);
        } else {
            holder.tvName.setVisibility(View.VISIBLE);
            // Uses the user name and falls back to the organisation name when Utils.isEmpty
            // reports the user name empty: no user name and orgName "Office" gives 发布人:Office.
            holder.tvName.setText("发布人:" + (Utils.isEmpty(bean.getUserName()) ? bean.getOrgName() : bean.getUserName()));
        }
        return view;
    }

    class ViewHolder {
        private TextView tvTitle;
        private TextView tvName;
        private TextView tvTime;

        ViewHolder(View view) {
            tvTitle = view.findViewById(R.id.tvTitle);
            tvName = view.findViewById(R.id.tvName);
            tvTime = view.findViewById(R.id.tvTime);
        }
    }
}
