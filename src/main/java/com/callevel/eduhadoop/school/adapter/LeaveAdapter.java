/*
 * Lists leave requests, showing name, type, reason, time and a coloured status text. A marker view
 * is shown or hidden according to the status mode given to the constructor. setData replaces the
 * list and addData appends to it, and each triggers a refresh.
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
import com.callevel.eduhadoop.school.entity.LeaveBean;

import java.util.ArrayList;

public class LeaveAdapter extends BaseAdapter {
    private ArrayList<LeaveBean> data;
    private Context context;
    /**
     * Marker mode: 1 flags requests that are approved or refused and still unread; any other value
     * flags requests that are pending.
     */
    private int status;

    /**
     * Starts with its own empty list, so addData can append without setData being called first.
     */
    public LeaveAdapter(Context context, int status) {
        this.context = context;
        this.data = new ArrayList<>();
        this.status = status;
    }

    public LeaveAdapter(Context context, ArrayList<LeaveBean> data, int status) {
        this.context = context;
        this.data = data;
        this.status = status;
    }

    public ArrayList<LeaveBean> getData() {
        return data;
    }

    /**
     * The caller's list becomes the adapter's list itself, so a later addData appends into that
     * same list.
     */
    public void setData(ArrayList<LeaveBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void addData(ArrayList<LeaveBean> data) {
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.data.size();
    }

    @Override
    public Object getItem(int i) {
        return this.data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_leave, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.setData(position);
        return view;
    }

    class ViewHolder {
        private TextView tvName, tvType, tvDate, tvStatus, tvReason;
        private View redFlag;

        public ViewHolder(View view) {
            tvName = view.findViewById(R.id.tvName);
            tvType = view.findViewById(R.id.tvType);
            tvStatus = view.findViewById(R.id.tvStatus);
            tvDate = view.findViewById(R.id.tvDate);
            tvReason = view.findViewById(R.id.tvReason);
            redFlag = view.findViewById(R.id.redFlag);
        }

        public void setData(int position) {
            LeaveBean obj = data.get(position);
            tvName.setText(obj.getName());
            tvType.setText(obj.getArgName());
            tvReason.setText(obj.getReason());
            tvDate.setText(obj.getAddTime());
            // Only statuses 0, 1 and 2 are handled. Any other value leaves the text and colour
            // from whatever row this recycled view showed before.
            switch (obj.getStatus()) {
                case 0:
                    tvStatus.setText("待批准");
                    tvStatus.setTextColor(Color.parseColor("#ED9D11"));
                    break;
                case 1:
                    tvStatus.setText("已批准");
                    tvStatus.setTextColor(Color.parseColor("#11a8ed"));
                    break;
                case 2:
                    tvStatus.setText("已拒绝");
                    tvStatus.setTextColor(Color.parseColor("#EF5253"));
                    break;
            }
            // Example in mode 1: status 2 with readFlag 0 shows the marker, and readFlag 1 hides
            // it. INVISIBLE keeps the marker's space in the layout.
            if (status == 1) {
                redFlag.setVisibility((obj.getStatus() == 1 || obj.getStatus() == 2) && obj.getReadFlag() == 0 ? View.VISIBLE : View.INVISIBLE);
            } else {
                redFlag.setVisibility(obj.getStatus() == 0 ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }
}
