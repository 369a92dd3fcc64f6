/*
 * Binds the title, subject, publisher and add time of each HomeWorkBean into item_homework rows,
 * from the list given in the constructor or later through setData. getView reads straight from
 * that list every time a row is shown and sets the red dot from the status.
 */
package com.callevel.eduhadoop.school.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.entity.HomeWorkBean;

import java.util.ArrayList;

/**
 * Homework rows with a red dot while unread (status 0). The list is kept by reference.
 */
public class HomeworkAdapter extends BaseAdapter {
    private Context context;
    /**
     * Must not be null once the list is shown, since getCount calls size on it and the constructor
     * gives no empty default.
     */
    private ArrayList<HomeWorkBean> data;

    public HomeworkAdapter(Context context, ArrayList<HomeWorkBean> data) {
        this.context = context;
        this.data = data;
    }

    public void setData(ArrayList<HomeWorkBean> data) {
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
            view = LayoutInflater.from(context).inflate(R.layout.item_homework, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        HomeWorkBean bean = data.get(i);
        holder.tvTitle.setText(bean.getTitle());
        holder.tvSubject.setText(bean.getSubjectName());
        // Puts the label "发布人：" in front of the publisher's name.
        holder.tvName.setText("发布人：" + bean.getUserName());
        holder.tvDate.setText(bean.getAddTime());
        // Status 0 shows the dot; any other status hides it with INVISIBLE, which keeps its space
        // so the rows stay aligned.
        holder.redFlag.setVisibility(bean.getStatus() == 0 ? View.VISIBLE : View.INVISIBLE);
        return view;
    }

    class ViewHolder {
        private TextView tvTitle;
        private TextView tvSubject;
        private TextView tvName;
        private TextView tvDate;
        private View redFlag;

        ViewHolder(View view) {
            tvTitle = view.findViewById(R.id.tvTitle);
            tvSubject = view.findViewById(R.id.tvSubject);
            tvName = view.findViewById(R.id.tvName);
            tvDate = view.findViewById(R.id.tvDate);
            redFlag = view.findViewById(R.id.redFlag);
        }
    }
}
