/*
 * Feeds a ListView with one row per attendance detail, showing its time, info and status text. The
 * list starts empty, so getCount is 0 until setData supplies one. setData keeps the given list by
 * reference and asks the view to redraw. Rows are reused through the ViewHolder stored in each
 * view's tag.
 */
package com.callevel.eduhadoop.school.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.entity.AttendanceDetailsBean;

import java.util.ArrayList;

/**
 * The records of one day inside an attendance timeline card: time, place and in/out status.
 */
public class AttendanceDetailsAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<AttendanceDetailsBean> data;

    public AttendanceDetailsAdapter(Context context) {
        this.context = context;
        data = new ArrayList<>();
    }

    /**
     * The caller's list itself is kept, so later changes to it appear on the next redraw.
     */
    public void setData(ArrayList<AttendanceDetailsBean> data) {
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
        // A new row is inflated only when there is no recycled one; otherwise the holder saved in
        // the tag avoids repeated findViewById calls.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_attendance_details, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        AttendanceDetailsBean bean = data.get(i);
        holder.tvTime.setText(bean.getTime());
        holder.tvInfo.setText(bean.getInfo());
        holder.tvStatus.setText(bean.getStatus());
        return view;
    }

    class ViewHolder {
        private TextView tvTime;
        private TextView tvInfo;
        private TextView tvStatus;

        ViewHolder(View view) {
            tvTime = view.findViewById(R.id.tvTime);
            tvInfo = view.findViewById(R.id.tvInfo);
            tvStatus = view.findViewById(R.id.tvStatus);
        }
    }
}
