/*
 * Binds the title, sender, add time and read flag of each FileListBean into item_file_list rows.
 * setData stores the caller's list, and getData returns that same list, so changes made through it
 * show after the next notifyDataSetChanged.
 */
package com.callevel.eduhadoop.school.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callevel.eduhadoop.entity.FileListBean;
import com.callevel.eduhadoop.school.R;

import java.util.ArrayList;

/**
 * Received files; an unread file (isRead 0) shows a red dot.
 */
public class FileListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Starts empty, so getCount is 0 before setData is called.
     */
    private ArrayList<FileListBean> data;

    public FileListAdapter(Context context) {
        this.context = context;
        data = new ArrayList<>();
    }

    public ArrayList<FileListBean> getData() {
        return data;
    }

    public void setData(ArrayList<FileListBean> data) {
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
            view = LayoutInflater.from(context).inflate(R.layout.item_file_list, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        FileListBean bean = data.get(i);
        holder.tvTitle.setText(bean.getTitle());
        holder.tvSender.setText(bean.getSendName());
        holder.tvDate.setText(bean.getAddTime());
        // Any isRead value other than 0 hides the dot; INVISIBLE rather than GONE keeps the dot's
        // space, so read and unread rows line up.
        holder.vRed.setVisibility(bean.getIsRead() == 0 ? View.VISIBLE : View.INVISIBLE);
        return view;
    }

    class ViewHolder {
        private TextView tvTitle, tvSender, tvDate;
        private View vRed;

        ViewHolder(View view) {
            tvTitle = view.findViewById(R.id.tvTitle);
            tvSender = view.findViewById(R.id.tvSender);
            tvDate = view.findViewById(R.id.tvDate);
            vRed = view.findViewById(R.id.vRed);
        }
    }
}
