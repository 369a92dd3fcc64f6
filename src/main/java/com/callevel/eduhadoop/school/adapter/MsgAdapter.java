/*
 * Lists message categories, each row with a title chosen by the message's type code, an
 * unread-count badge and the content text. The adapter keeps its own list: setData copies the
 * given items into it and addData appends to it, and each triggers a refresh.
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
 * description：消息列表
 */
public class MsgAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<MsgBean> data;

    public MsgAdapter(Context context) {
        this.context = context;
        data = new ArrayList<>();
    }

    public ArrayList<MsgBean> getData() {
        return data;
    }

    /**
     * The adapter's own list is cleared before the new items are copied in. Passing the list
     * returned by getData() therefore leaves it empty, because clear runs before addAll.
     */
    public void setData(ArrayList<MsgBean> data) {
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
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.msg_item, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.setData(position);
        return view;
    }

    class ViewHolder {
        private TextView tvContent, tvName, tvCount;

        public ViewHolder(View view) {
            tvContent = view.findViewById(R.id.tvContent);
            tvName = view.findViewById(R.id.tvName);
            tvCount = view.findViewById(R.id.tvCount);
        }

        public void setData(int position) {
            // Type codes not listed below keep this default title.
            String name = "消息";
            MsgBean msgBean = data.get(position);
            switch (msgBean.getType()) {
                case "1":
                    name = "系统消息";
                    break;
                case "2":
                    name = "消费推送";
                    break;
                case "3":
                    name = "充值推送";
                    break;
                case "4":
                    name = "缴费推送";
                    break;
                case "18":
                    name = "宿舍考勤异常推送";
                    break;
                case "19":
                    name = "校车考勤推送";
                    break;
                case "22":
                    name = "校门考勤异常推送";
                    break;
            }
            tvName.setText(name);
            // The badge shows only for a count above zero. Otherwise it is INVISIBLE, which keeps
            // its space so the row layout does not shift.
            if (data.get(position).getCount() > 0) {
                tvCount.setVisibility(View.VISIBLE);
                tvCount.setText(data.get(position).getCount() + "");
            } else {
                tvCount.setVisibility(View.INVISIBLE);
            }
            tvContent.setText(Utils.getNotEmpty(data.get(position).getContent()));
        }
    }
}
