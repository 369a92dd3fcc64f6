/*
 * Shows the processing steps of a leave request as a vertical timeline. The first row is styled
 * apart from the rest. Each row shows the handling time, the handler name followed by the remark,
 * and a refusal reason only when one is present. setData replaces the list and addData appends to
 * it, and each triggers a refresh.
 */
package com.callevel.eduhadoop.school.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.callevel.eduhadoop.entity.LogListBean;
import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.utils.Utils;

import java.util.ArrayList;

/**
 * description：请假进度
 */
public class LeaveTimelineAdapter extends BaseAdapter {
    private ArrayList<LogListBean> data;
    private Context context;

    public LeaveTimelineAdapter(Context context) {
        this.context = context;
        this.data = new ArrayList<>();
    }

    public ArrayList<LogListBean> getData() {
        return data;
    }

    /**
     * The caller's list becomes the adapter's list itself, so a later addData appends into that
     * same list.
     */
    public void setData(ArrayList<LogListBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void addData(ArrayList<LogListBean> data) {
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
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_leace_timeline, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.setData(position);
        return view;
    }

    class ViewHolder {
        private LinearLayout ll;
        private View line, circle;
        private TextView tvDate, tvContent, tvReason;

        public ViewHolder(View view) {
            ll = view.findViewById(R.id.ll);
            line = view.findViewById(R.id.line);
            circle = view.findViewById(R.id.circle);
            tvDate = view.findViewById(R.id.tvDate);
            tvContent = view.findViewById(R.id.tvContent);
            tvReason = view.findViewById(R.id.tvReason);
        }

        public void setData(int position) {
            // The first row hides its connector view and uses circle_blue, while every later row
            // shows the connector and uses circle_dddddd. Both branches set both views because
            // rows are recycled.
            if (position == 0) {
                line.setVisibility(View.INVISIBLE);
                circle.setBackground(ContextCompat.getDrawable(context, R.drawable.circle_blue));
            } else {
                line.setVisibility(View.VISIBLE);
                circle.setBackground(ContextCompat.getDrawable(context, R.drawable.circle_dddddd));
            }
            LogListBean logListBean = data.get(position);
            tvDate.setText(logListBean.getDealTime());
            // The handler name and the remark are joined with no separator.
            tvContent.setText(logListBean.getDealName() + logListBean.getRemark());
            // When Utils.isEmpty reports no refusal content, the reason view is set to GONE so it
            // takes no space. Otherwise it shows the content after the "原因：" prefix.
            if (Utils.isEmpty(logListBean.getRefuseContent())) {
                tvReason.setVisibility(View.GONE);
            } else {
                tvReason.setVisibility(View.VISIBLE);
                tvReason.setText("原因：" + logListBean.getRefuseContent());
            }
        }
    }
}
