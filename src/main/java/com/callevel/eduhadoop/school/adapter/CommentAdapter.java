/*
 * Binds the author name, add time and comment text of each CommentBean into item_comment rows,
 * whose views are cached in a ViewHolder stored in each row's tag. setData replaces the list
 * reference, and addData appends to whichever list is currently held.
 */
package com.callevel.eduhadoop.school.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.entity.CommentBean;

import java.util.ArrayList;

/**
 * Appraisals of a student: who wrote it, when, and the text. setData keeps the given list;
 * addData appends the next page to it.
 */
public class CommentAdapter extends BaseAdapter {
    private Context context;
    /**
     * Empty at first, so the list shows no rows until data arrives; setData expects a non-null
     * list, because getCount calls size on it.
     */
    private ArrayList<CommentBean> data = new ArrayList<>();

    public CommentAdapter(Context context) {
        this.context = context;
    }

    public void setData(ArrayList<CommentBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void addData(ArrayList<CommentBean> data) {
        // Appends into the list that setData last stored, which may be the caller's own list.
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
            view = LayoutInflater.from(context).inflate(R.layout.item_comment, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        CommentBean bean = data.get(i);
        holder.tvName.setText(bean.getName());
        holder.tvDate.setText(bean.getAddTime());
        holder.tvContent.setText(bean.getComment());
        return view;
    }

    class ViewHolder {
        private TextView tvName;
        private TextView tvDate;
        private TextView tvContent;

        ViewHolder(View view) {
            tvName = view.findViewById(R.id.tvName);
            tvDate = view.findViewById(R.id.tvDate);
            tvContent = view.findViewById(R.id.tvContent);
        }
    }
}
