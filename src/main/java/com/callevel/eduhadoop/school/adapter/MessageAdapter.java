/*
 * Shows MsgBean rows with an optional title, a time and the content in item_message views. setData
 * copies the given entries into the adapter's own list and addData appends further pages, so the
 * caller's list is never held.
 */
package com.callevel.eduhadoop.school.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.entity.MsgBean;
import com.callevel.eduhadoop.utils.Utils;

import java.util.ArrayList;

/**
 * 某类推送消息的列表：标题（可无）、时间、内容
 */
public class MessageAdapter extends BaseAdapter {
    private Context context;
    /**
     * Always the same list object; only its contents change.
     */
    private ArrayList<MsgBean> data;

    public MessageAdapter(Context context) {
        this.context = context;
        data = new ArrayList<>();
    }

    public void setData(ArrayList<MsgBean> data) {
        // Clearing before addAll replaces everything shown so far instead of adding to it.
        this.data.clear();
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    public void addData(ArrayList<MsgBean> data) {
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
            view = LayoutInflater.from(context).inflate(R.layout.item_message, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        MsgBean bean = data.get(i);
        // The title is hidden with GONE, collapsing its space, when Utils.isEmpty reports it
        // empty; visibility is set on every bind, so a reused row does not keep another message's
        // state.
        holder.tvTitle.setVisibility(Utils.isEmpty(bean.getTitle()) ? View.GONE : View.VISIBLE);
        holder.tvTitle.setText(bean.getTitle());
        holder.tvTime.setText(bean.getAddTime());
        holder.tvContent.setText(bean.getContent());
        return view;
    }

    class ViewHolder {
        private TextView tvTitle;
        private TextView tvTime;
        private TextView tvContent;

        ViewHolder(View view) {
            tvTitle = view.findViewById(R.id.tvTitle);
            tvTime = view.findViewById(R.id.tvTime);
            tvContent = view.findViewById(R.id.tvContent);
        }
    }
}
