/*
 * Binds the exam name and add time of each PGradeBean into item_class_score rows; setData swaps in
 * the caller's list and addData appends later pages to whatever list is held at the time.
 */
package com.callevel.eduhadoop.school.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.entity.PGradeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Exams, newest first as the server sends them. setData keeps the given list; addData appends
 * the next page to it.
 */
public class ClassScoreListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Starts empty, so getCount is 0 before the first setData; after setData this field is the
     * caller's list, so addData grows that list as well.
     */
    private ArrayList<PGradeBean> data = new ArrayList<>();

    public ClassScoreListAdapter(Context context) {
        this.context = context;
    }

    public List<PGradeBean> getData() {
        return data;
    }

    public void setData(ArrayList<PGradeBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void addData(ArrayList<PGradeBean> data) {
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
            // Inflated without a parent, so the layout parameters on the row's root are dropped.
            view = LayoutInflater.from(context).inflate(R.layout.item_class_score, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // No sorting happens here: rows appear exactly in list order.
        PGradeBean bean = data.get(i);
        holder.tvTitle.setText(bean.getExamName());
        holder.tvDate.setText(bean.getAddTime());
        return view;
    }

    class ViewHolder {
        private TextView tvTitle;
        private TextView tvDate;

        ViewHolder(View view) {
            tvTitle = view.findViewById(R.id.tvTitle);
            tvDate = view.findViewById(R.id.tvDate);
        }
    }
}
