/*
 * Lists bus-escort records, each showing its car number, its added time and a status label. A null
 * list counts as zero rows. Rows are reused through the ViewHolder kept in each view's tag.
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
import com.callevel.eduhadoop.school.entity.CarRecordsBean;

import java.util.ArrayList;

/**
 * Bus-escort records; a record with status 0 is the trip under way.
 */
public class CarRecordsAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<CarRecordsBean> data;

    public CarRecordsAdapter(Context context, ArrayList<CarRecordsBean> data) {
        this.context = context;
        this.data = data;
    }

    /**
     * Only swaps the list reference; this method does not itself ask the view to redraw.
     */
    public void setData(ArrayList<CarRecordsBean> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the adapter can be attached before any records
        // arrive; getItem and getView are reached only when the count is positive.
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
            view = LayoutInflater.from(context).inflate(R.layout.item_car_records, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        CarRecordsBean bean = data.get(i);
        holder.tvCarNum.setText(bean.getCarNum());
        holder.tvDate.setText(bean.getAddTime());
        // Only status 0 counts as under way. For example, status 0 shows 进行中 in #11A8ED, while 1
        // or any other value shows 已结束 in #999999.
        boolean running = bean.getStatus() == 0;
        holder.tvStatus.setText(running ? "进行中" : "已结束");
        holder.tvStatus.setTextColor(Color.parseColor(running ? "#11A8ED" : "#999999"));
        return view;
    }

    class ViewHolder {
        private TextView tvCarNum, tvDate, tvStatus;

        ViewHolder(View view) {
            tvCarNum = view.findViewById(R.id.tvCarNum);
            tvDate = view.findViewById(R.id.tvDate);
            tvStatus = view.findViewById(R.id.tvStatus);
        }
    }
}
