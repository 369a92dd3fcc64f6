/*
 * Shows one day's lessons in a BaseAdapter. setData supplies the rows and setIsMy chooses the
 * third column; each call redraws. getView writes the section label, the subject, and either the
 * teacher or the grade and class joined. Rows are recycled via a ViewHolder in the view tag, and
 * ids are positions.
 */
package com.callevel.eduhadoop.school.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.entity.ClassTimeTableBean;

import java.util.ArrayList;

/**
 * One day's lessons: section and subject, then the teacher (class timetable) or, with isMy, the
 * class being taught (a teacher's own timetable).
 */
public class TimeTableAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ClassTimeTableBean> data = new ArrayList<>();
    /**
     * false until setIsMy is called, so the class timetable view with teacher names is the
     * default.
     */
    private boolean isMy;

    public TimeTableAdapter(Context context) {
        this.context = context;
    }

    public void setData(ArrayList<ClassTimeTableBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * Redraws so that rows already on screen switch columns at once.
     */
    public void setIsMy(boolean isMy) {
        this.isMy = isMy;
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
            view = LayoutInflater.from(context).inflate(R.layout.item_time_table, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        ClassTimeTableBean bean = data.get(i);
        // Section 3 is shown as 第3节 ("section 3").
        holder.tvSection.setText("第" + bean.getSection() + "节");
        holder.tvSubject.setText(bean.getSubjectName());
        // With isMy the grade and class names are joined with no separator; otherwise the
        // teacher's name is shown.
        holder.tvTeacher.setText(isMy ? bean.getGradeName() + bean.getClassName() : bean.getTeachName());
        return view;
    }

    class ViewHolder {
        private TextView tvSection;
        private TextView tvSubject;
        private TextView tvTeacher;

        ViewHolder(View view) {
            tvSection = view.findViewById(R.id.tvSection);
            tvSubject = view.findViewById(R.id.tvSubject);
            tvTeacher = view.findViewById(R.id.tvTeacher);
        }
    }
}
