/*
 * Lists students in a BaseAdapter: setData keeps the given list and redraws, and getView shows
 * each student's head picture, name and number. Row views are reused through a ViewHolder stored
 * in the tag, and item ids equal positions.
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
import com.callevel.eduhadoop.school.entity.StudentBean;
import com.callevel.eduhadoop.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Students of the class; a tap opens the student. setData keeps the given list, so getData
 * returns what is shown.
 */
public class StudentAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<StudentBean> data = new ArrayList<>();

    public StudentAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returned under the List type, but it is the same ArrayList object that backs the rows.
     */
    public List<StudentBean> getData() {
        return data;
    }

    /**
     * data must be non-null, because getCount calls size() on it.
     */
    public void setData(ArrayList<StudentBean> data) {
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
            view = LayoutInflater.from(context).inflate(R.layout.item_student, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        StudentBean bean = data.get(i);
        // The picture is set on every bind so that a recycled row drops the previous student's
        // image.
        Utils.loadHeadPic(context, bean.getHeader(), holder.ivHead);
        holder.tvName.setText(bean.getName());
        // The number follows the label 学号： (student number), after passing through
        // Utils.getNotEmpty.
        holder.tvNo.setText("学号：" + Utils.getNotEmpty(bean.getStudentNo()));
        return view;
    }

    class ViewHolder {
        private ImageView ivHead;
        private TextView tvName;
        private TextView tvNo;

        ViewHolder(View view) {
            ivHead = view.findViewById(R.id.ivHead);
            tvName = view.findViewById(R.id.tvName);
            tvNo = view.findViewById(R.id.tvNo);
        }
    }
}
