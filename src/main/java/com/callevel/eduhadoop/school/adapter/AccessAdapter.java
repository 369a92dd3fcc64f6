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
import com.callevel.eduhadoop.school.entity.AccessBean;
import com.callevel.eduhadoop.utils.Utils;

import java.util.ArrayList;

/**
 * Gate records: head, name, gate and time, and whether the student went in or out. The list is
 * kept by reference.
 */
public class AccessAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<AccessBean> data;

    public AccessAdapter(Context context, ArrayList<AccessBean> data) {
        this.context = context;
        this.data = data;
    }

    public void setData(ArrayList<AccessBean> data) {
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
            view = LayoutInflater.from(context).inflate(R.layout.item_attendance_record, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        AccessBean bean = data.get(i);
        Utils.loadHeadPic(context, bean.getHeader(), holder.ivHead);
        holder.tvName.setText(bean.getName());
        holder.tvPlace.setText(bean.getGateName());
        holder.tvDate.setText(bean.getAddTime());
        holder.tvType.setText(bean.getType() == 1 ? "进校" : "离校");
        holder.tvType.setTextColor(Color.parseColor(bean.getType() == 1 ? "#11A8ED" : "#ED9D11"));
        return view;
    }

    class ViewHolder {
        private ImageView ivHead;
        private TextView tvName;
        private TextView tvPlace;
        private TextView tvDate;
        private TextView tvType;

        ViewHolder(View view) {
            ivHead = view.findViewById(R.id.ivHead);
            tvName = view.findViewById(R.id.tvName);
            tvPlace = view.findViewById(R.id.tvPlace);
            tvDate = view.findViewById(R.id.tvDate);
            tvType = view.findViewById(R.id.tvType);
        }
    }
}
