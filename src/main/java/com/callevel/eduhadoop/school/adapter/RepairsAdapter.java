/*
 * Shows repair orders in a BaseAdapter. setData takes the caller's list and redraws. getView fills
 * each row from a RepairsBean. It maps the numeric status to a label and a colour, and shows an
 * unread dot from isRead. Rows are recycled through a ViewHolder in the view tag, and row ids are
 * positions.
 */
package com.callevel.eduhadoop.school.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.entity.RepairsBean;

import java.util.ArrayList;

/**
 * Repair order rows (title, type, place, date, status, red dot while unread). The list given to
 * setData is kept by reference, so the caller may pass the same list again after changing it.
 */
public class RepairsAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<RepairsBean> data;

    public RepairsAdapter(Context context) {
        this.context = context;
        data = new ArrayList<>();
    }

    public void setData(ArrayList<RepairsBean> data) {
        // data must not be null, because getCount reads its size.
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
            // Inflated against the parent but not attached, so the row's layout params come from
            // the ListView.
            view = LayoutInflater.from(context).inflate(R.layout.item_repairs, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        RepairsBean bean = data.get(i);
        holder.tvTitle.setText(bean.getTitle());
        holder.tvType.setText(bean.getArgName());
        holder.tvSite.setText(bean.getAddress());
        holder.tvDate.setText(bean.getAddTime());
        // Every branch sets both the text and the colour, because a recycled row still carries the
        // previous order's values. Statuses 1 (in progress) and 2 (handled) share the same colour.
        // Any value outside 0 to 2, negatives included, falls to the ended label in grey.
        switch (bean.getStatus()) {
            case 0:
                holder.tvStatus.setText("待处理");
                holder.tvStatus.setTextColor(Color.parseColor("#ED9D11"));
                break;
            case 1:
                holder.tvStatus.setText("处理中");
                holder.tvStatus.setTextColor(Color.parseColor("#11A8ED"));
                break;
            case 2:
                holder.tvStatus.setText("已处理");
                holder.tvStatus.setTextColor(Color.parseColor("#11A8ED"));
                break;
            default:
                holder.tvStatus.setText("已结束");
                holder.tvStatus.setTextColor(Color.parseColor("#999999"));
                break;
        }
        // isRead 0 means unread and shows the dot; any other value hides it. INVISIBLE rather than
        // GONE keeps the dot's space, so the row layout does not shift between read and unread
        // orders.
        holder.redFlag.setVisibility(bean.getIsRead() == 0 ? View.VISIBLE : View.INVISIBLE);
        return view;
    }

    class ViewHolder {
        private TextView tvTitle;
        private TextView tvType;
        private TextView tvSite;
        private TextView tvDate;
        private TextView tvStatus;
        private View redFlag;

        ViewHolder(View view) {
            tvTitle = view.findViewById(R.id.tvTitle);
            tvType = view.findViewById(R.id.tvType);
            tvSite = view.findViewById(R.id.tvSite);
            tvDate = view.findViewById(R.id.tvDate);
            tvStatus = view.findViewById(R.id.tvStatus);
            redFlag = view.findViewById(R.id.redFlag);
        }
    }
}
