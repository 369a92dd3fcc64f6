/*
 * Shows the picked students in a grid, each by name with a delete icon. A tap on the icon reports
 * the row's position to the DelListener set through setListener. The adapter itself removes
 * nothing; changing the list is left to the listener. The list passed to the constructor is used
 * as is, so changes the caller makes to it show on the next redraw.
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
 * Grid of the chosen students, each with a remove mark that is handed to the listener. The list is
 * the caller's own.
 */
public class AwardAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<StudentBean> data;
    private DelListener listener;

    public interface DelListener {
        void doDel(int position);
    }

    public AwardAdapter(Context context, ArrayList<StudentBean> data) {
        this.context = context;
        this.data = data;
    }

    public void setListener(DelListener listener) {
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
            view = LayoutInflater.from(context).inflate(R.layout.item_award_student, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.tvName.setText(data.get(i).getName());
        // The click handler is set again on every bind, so a recycled row reports its current
        // position i rather than the one it was first made for. With no listener set, the tap does
        // nothing.
        holder.ivDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.doDel(i);
                }
            }
        });
        return view;
    }

    class ViewHolder {
        private TextView tvName;
        private ImageView ivDel;

        ViewHolder(View view) {
            tvName = view.findViewById(R.id.tvName);
            ivDel = view.findViewById(R.id.ivDel);
        }
    }
}
