/*
 * Binds a list of abnormal-record entries to rows. Each row shows a head picture, a name, the last
 * card time and the anomaly push time, plus a tag whose text, colour and background depend on the
 * entry's type. Rows are recycled through a ViewHolder stored in the view's tag.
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
import com.callevel.eduhadoop.school.entity.AbnormalRecordBean;
import com.callevel.eduhadoop.utils.Utils;

import java.util.ArrayList;

public class AbnormalRecordAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference: the constructor and setData keep the caller's list, and addData appends
     * into that same list, so the caller sees the added items too. A null list would make getCount
     * fail.
     */
    private ArrayList<AbnormalRecordBean> data;

    public ArrayList<AbnormalRecordBean> getData() {
        return data;
    }

    public void setData(ArrayList<AbnormalRecordBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void addData(ArrayList<AbnormalRecordBean> data) {
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    public AbnormalRecordAdapter(Context context, ArrayList<AbnormalRecordBean> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow an entry when the list is replaced or
        // grows.
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        AbnormalRecordBean abean = data.get(i);
        // A new row is inflated only when no recycled view is offered; otherwise the holder saved
        // in the tag is reused and its views are refilled below.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.abnormalrecord_item, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        Utils.loadHeadPic(context, abean.getHeader(), holder.ivHead);
        holder.tvName.setText(abean.getName());
        holder.tvLast.setText("最后刷卡时间：" + abean.getCardTime());
        holder.tvAbnormal.setText("异常推送时间：" + abean.getAnomalyTime());
        // Only type 1 gets the first text, colour and background; any other value, such as 0 or 2,
        // gets the second set. All three lines use the same test, so they stay consistent.
        holder.tvType.setText(abean.getType() == 1 ? "寄宿生" : "通学生");
        holder.tvType.setTextColor(Color.parseColor(abean.getType() == 1 ? "#ED9D11" : "#11A8ED"));
        holder.tvType.setBackgroundResource(abean.getType() == 1 ? R.drawable.ed9d11_2 : R.drawable.shape_11a8ed_2);

        return view;
    }

    class ViewHolder {
        private TextView tvType;
        private TextView tvName;
        private TextView tvAbnormal;
        private TextView tvLast;
        private ImageView ivHead;

        public ViewHolder(View rootView) {
            tvType = rootView.findViewById(R.id.tvType);
            tvName = rootView.findViewById(R.id.tvName);
            tvAbnormal = rootView.findViewById(R.id.tvAbnormal);
            tvLast = rootView.findViewById(R.id.tvLast);
            ivHead = rootView.findViewById(R.id.ivHead);
        }
    }
}
