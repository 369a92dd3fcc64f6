/*
 * Shows doorkeepers page by page in a BaseAdapter. setData starts from the given list and addData
 * appends the next page; both redraw. getView fills the head picture, the name, the user number
 * and the school through a ViewHolder kept in the row tag. Row ids are positions.
 */
package com.callevel.eduhadoop.school.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.entity.SecurityBean;
import com.callevel.eduhadoop.utils.Utils;

import java.util.ArrayList;

/**
 * Doorkeepers; setData starts a new list and addData appends the next page.
 */
public class SecurityAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<SecurityBean> data;

    public SecurityAdapter(Context context) {
        this.context = context;
        data = new ArrayList<>();
    }

    public ArrayList<SecurityBean> getData() {
        return data;
    }

    public void setData(ArrayList<SecurityBean> data) {
        // The list is kept by reference, so pages added later also go into the caller's list.
        this.data = data;
        notifyDataSetChanged();
    }

    public void addData(ArrayList<SecurityBean> data) {
        // Appends after the rows already shown; the same beans passed twice would show twice, as
        // nothing removes duplicates.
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
            view = LayoutInflater.from(context).inflate(R.layout.item_security, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        SecurityBean bean = data.get(i);
        holder.tvName.setText(bean.getName());
        // The phone field is filled from userNo.
        holder.tvPhone.setText(bean.getUserNo());
        holder.tvSchool.setText(bean.getSchoolName());
        // Loaded on each bind so a recycled row shows the right doorkeeper's picture.
        Utils.loadHeadPic(context, bean.getHeader(), holder.ivIcon);
        return view;
    }

    class ViewHolder {
        private ImageView ivIcon;
        private TextView tvName, tvPhone, tvSchool;

        ViewHolder(View view) {
            ivIcon = view.findViewById(R.id.ivIcon);
            tvName = view.findViewById(R.id.tvName);
            tvPhone = view.findViewById(R.id.tvPhone);
            tvSchool = view.findViewById(R.id.tvSchool);
        }
    }
}
