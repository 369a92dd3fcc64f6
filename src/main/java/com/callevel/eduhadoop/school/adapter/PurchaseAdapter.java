/*
 * Purchase request rows from a list that the caller swaps in with setData or extends with addData.
 * getView turns each request's status code into a label and colour, and shows a red dot whose rule
 * depends on the adapter's mode and the request's read flag. The mode is fixed when the adapter is
 * built.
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
import com.callevel.eduhadoop.school.entity.PurchaseBean;

import java.util.ArrayList;

/**
 * Purchase request rows (title, proposer, date, status). status 1 is the user's own list, where
 * the red dot marks decided requests not yet read; otherwise it marks requests still pending.
 */
public class PurchaseAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<PurchaseBean> data;
    /**
     * List mode from the constructor: 1 uses one rule for the red dot, and any other value uses
     * the other.
     */
    private int status;

    public PurchaseAdapter(Context context, int status) {
        this.context = context;
        this.status = status;
        data = new ArrayList<>();
    }

    public ArrayList<PurchaseBean> getData() {
        return data;
    }

    public void setData(ArrayList<PurchaseBean> data) {
        // Keeps the caller's list, so addData then appends into it and getData returns it.
        this.data = data;
        notifyDataSetChanged();
    }

    public void addData(ArrayList<PurchaseBean> data) {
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
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_purchase, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        PurchaseBean bean = data.get(i);
        holder.tvTitle.setText(bean.getTitle());
        holder.tvName.setText(bean.getUserName());
        holder.tvDate.setText(bean.getAddTime());
        // Codes 0, 1 and 2 map to pending approval, approved and rejected, in orange, blue and
        // red; any other code, for example 3 or -1, shows "已结束" in grey.
        switch (bean.getStatus()) {
            case 0:
                holder.tvStatus.setText("待批准");
                holder.tvStatus.setTextColor(Color.parseColor("#ED9D11"));
                break;
            case 1:
                holder.tvStatus.setText("已通过");
                holder.tvStatus.setTextColor(Color.parseColor("#11A8ED"));
                break;
            case 2:
                holder.tvStatus.setText("已拒绝");
                holder.tvStatus.setTextColor(Color.parseColor("#EF5253"));
                break;
            default:
                holder.tvStatus.setText("已结束");
                holder.tvStatus.setTextColor(Color.parseColor("#999999"));
                break;
        }
        // In mode 1 the dot needs a decided request (status not 0) with readFlag 0, so status 2
        // unread shows it; in any other mode it needs status 0 with readFlag 0, so a decided
        // request never shows a dot there.
        if (status == 1) {
            holder.redFlag.setVisibility(bean.getStatus() != 0 && bean.getReadFlag() == 0 ? View.VISIBLE : View.INVISIBLE);
        } else {
            holder.redFlag.setVisibility(bean.getStatus() == 0 && bean.getReadFlag() == 0 ? View.VISIBLE : View.INVISIBLE);
        }
        return view;
    }

    class ViewHolder {
        private TextView tvTitle;
        private TextView tvName;
        private TextView tvDate;
        private TextView tvStatus;
        private View redFlag;

        ViewHolder(View view) {
            tvTitle = view.findViewById(R.id.tvTitle);
            tvName = view.findViewById(R.id.tvName);
            tvDate = view.findViewById(R.id.tvDate);
            tvStatus = view.findViewById(R.id.tvStatus);
            redFlag = view.findViewById(R.id.redFlag);
        }
    }
}
