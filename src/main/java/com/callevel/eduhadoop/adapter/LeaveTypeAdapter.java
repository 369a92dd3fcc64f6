/*
 * Draws LeaveTypeBean tiles and looks up the name view on every bind instead of caching it. The
 * highlight is read from each bean, so a change of selection belongs in the data, followed by
 * notifyDataSetChanged.
 */
package com.callevel.eduhadoop.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callevel.eduhadoop.R;
import com.callevel.eduhadoop.entity.LeaveTypeBean;

import java.util.ArrayList;

/**
 * Leave type tiles; the checked one (isChecked 1) is highlighted.
 */
public class LeaveTypeAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<LeaveTypeBean> data;

    public LeaveTypeAdapter(Context context) {
        this.context = context;
        // The list starts empty so the grid can be shown before setData.
        data = new ArrayList<>();
    }

    public ArrayList<LeaveTypeBean> getData() {
        return data;
    }

    public void setData(ArrayList<LeaveTypeBean> data) {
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
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_leave_type, viewGroup, false);
        }
        TextView tvName = view.findViewById(R.id.tvName);
        LeaveTypeBean bean = data.get(i);
        tvName.setText(bean.getArgName());
        // Only isChecked 1 counts as checked. Checked tiles get white text on blue; 0 or any other
        // value gets dark grey text on light grey.
        boolean checked = bean.getIsChecked() == 1;
        tvName.setTextColor(checked ? Color.WHITE : Color.parseColor("#333333"));
        tvName.setBackgroundColor(Color.parseColor(checked ? "#11A8ED" : "#F2F2F2"));
        return view;
    }
}
