/*
 * Shows the riders of a bus trip in a BaseAdapter. Each row gives the head picture, the name, the
 * grade with the class, the boarding time, and a status label with its colour. The list is taken
 * as given and may be null. setData does not redraw, so the caller must call notifyDataSetChanged
 * afterwards. Rows are recycled through a ViewHolder tag, and row ids are positions.
 */
package com.callevel.eduhadoop.school.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.entity.SchoolBusAttendanceBean;
import com.callevel.eduhadoop.utils.Utils;

import java.util.ArrayList;

/**
 * Riders of one bus trip with their boarding state: status 0 not aboard, 1 aboard, 2 got off.
 */
public class SchoolBusAttendanceAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<SchoolBusAttendanceBean> data;

    public SchoolBusAttendanceAdapter(Context context, ArrayList<SchoolBusAttendanceBean> data) {
        this.context = context;
        // A null list is allowed here; getCount then reports no rows.
        this.data = data;
    }

    /**
     * Only swaps the reference; the view keeps its rows until notifyDataSetChanged is called.
     */
    public void setData(ArrayList<SchoolBusAttendanceBean> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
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
            view = LayoutInflater.from(context).inflate(R.layout.item_school_bus_attendance, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        SchoolBusAttendanceBean bean = data.get(i);
        holder.tvName.setText(bean.getStudentName());
        // A null part becomes an empty string, so a grade with no class shows just the grade name
        // instead of the text "null".
        holder.tvClass.setText((bean.getGradeName() == null ? "" : bean.getGradeName())
                + (bean.getClassName() == null ? "" : bean.getClassName()));
        holder.tvTime.setText(bean.getAboardTime());
        String status;
        String color;
        // Only 1 and 2 have their own labels; 0 and every other value show not aboard in orange.
        switch (bean.getStatus()) {
            case 1:
                status = "已上车";
                color = "#11A8ED";
                break;
            case 2:
                status = "已下车";
                color = "#999999";
                break;
            default:
                status = "未上车";
                color = "#ED9D11";
                break;
        }
        // Text and colour are set on every row because recycled rows keep the last values.
        holder.tvStatus.setText(status);
        holder.tvStatus.setTextColor(Color.parseColor(color));
        // Runs on every bind so a recycled row does not keep the previous rider's picture.
        Utils.loadHeadPic(context, bean.getHeader(), holder.ivIcon);
        return view;
    }

    class ViewHolder {
        private ImageView ivIcon;
        private TextView tvName, tvClass, tvTime, tvStatus;

        ViewHolder(View view) {
            ivIcon = view.findViewById(R.id.ivIcon);
            tvName = view.findViewById(R.id.tvName);
            tvClass = view.findViewById(R.id.tvClass);
            tvTime = view.findViewById(R.id.tvTime);
            tvStatus = view.findViewById(R.id.tvStatus);
        }
    }
}
