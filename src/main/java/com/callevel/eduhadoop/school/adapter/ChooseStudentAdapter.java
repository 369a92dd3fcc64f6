/*
 * Lists StudentBean rows with name, student number and a tick image, reading the caller's list
 * directly. getView attaches a click listener that reports only the row position; the caller then
 * changes the select flag and refreshes, and the next bind redraws the tick from that flag.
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

import java.util.ArrayList;

/**
 * Students to pick from, each with a tick drawn from its select flag. A row tap is handed to the
 * listener, which toggles the flag in the caller's list and calls notifyDataSetChanged.
 */
public class ChooseStudentAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<StudentBean> data;
    /**
     * Optional: while it is unset, taps on a row do nothing.
     */
    private ChooseListener listener;

    public interface ChooseListener {
        void doClick(int position);
    }

    public ChooseStudentAdapter(Context context, ArrayList<StudentBean> data) {
        this.context = context;
        this.data = data;
    }

    public void setListener(ChooseListener listener) {
        this.listener = listener;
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
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            // Inflated with no parent, so the layout parameters on the root of item_choose_student
            // are not applied to the row.
            view = LayoutInflater.from(context).inflate(R.layout.item_choose_student, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        StudentBean bean = data.get(i);
        holder.tvName.setText(bean.getName());
        holder.tvNo.setText(bean.getStudentNo());
        // A select value of 1 shows the ticked box, and any other value shows the empty box.
        holder.ivSelect.setImageResource(bean.getSelect() == 1 ? R.mipmap.box_seleted : R.mipmap.n_box_seleted);
        // A new listener is set on every bind so that the captured position matches the row's
        // current item, since reused views move between positions.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.doClick(i);
                }
            }
        });
        return view;
    }

    class ViewHolder {
        private TextView tvName;
        private TextView tvNo;
        private ImageView ivSelect;

        ViewHolder(View view) {
            tvName = view.findViewById(R.id.tvName);
            tvNo = view.findViewById(R.id.tvNo);
            ivSelect = view.findViewById(R.id.ivSelect);
        }
    }
}
