/*
 * Lists messages in one of two modes chosen at construction. In mode 1 each row shows the sender,
 * content and time along with a reply action. In any other mode the row shows a name, the consult
 * text, the reply and the consult time in the reply area. setData replaces the list and addData
 * appends to it, and each triggers a refresh.
 */
package com.callevel.eduhadoop.school.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.entity.LeaveMsgBean;

import java.util.ArrayList;

/**
 * description：留言适配器
 */
public class LeaveMsgAdapter extends BaseAdapter {
    private ArrayList<LeaveMsgBean> data;
    private Context context;
    private int type;//1:显示发送人  其他：显示回复

    /**
     * This is the only constructor, and it starts with an empty list owned by the adapter.
     */
    public LeaveMsgAdapter(Context context, int type) {
        this.context = context;
        this.type = type;
        this.data = new ArrayList<>();
    }

    public ArrayList<LeaveMsgBean> getData() {
        return data;
    }

    /**
     * The caller's list is adopted as is, so a later addData appends into that same list.
     */
    public void setData(ArrayList<LeaveMsgBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void addData(ArrayList<LeaveMsgBean> data) {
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
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_leave_msg, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.setData(position);
        return view;
    }

    class ViewHolder {
        private TextView tvRole, tvName, tvStatus, tvLeaveMsg, tvDate, tvReply, tvDoReply;
        private LinearLayout llReply;


        public ViewHolder(View view) {
            tvDoReply = view.findViewById(R.id.tvDoReply);
            tvRole = view.findViewById(R.id.tvRole);
            tvName = view.findViewById(R.id.tvName);
            tvStatus = view.findViewById(R.id.tvStatus);
            tvLeaveMsg = view.findViewById(R.id.tvLeaveMsg);
            tvReply = view.findViewById(R.id.tvReply);
            tvDate = view.findViewById(R.id.tvDate);
            llReply = view.findViewById(R.id.llReply);
        }

        public void setData(int position) {
            // Visibility is reset on every bind because recycled rows may have been bound in the
            // other mode.
            if (type == 1) {
                llReply.setVisibility(View.GONE);
                tvStatus.setVisibility(View.GONE);
                tvRole.setText("发  送  人:");
                tvDoReply.setVisibility(View.VISIBLE);
            } else {
                llReply.setVisibility(View.VISIBLE);
                tvStatus.setVisibility(View.VISIBLE);
                tvRole.setText("回  复  人:");
                tvDoReply.setVisibility(View.GONE);
            }

            // Mode 1 leaves tvReply unset, since its container llReply is hidden above.
            if (type == 1) {
                tvName.setText(data.get(position).getSender());
                tvLeaveMsg.setText(data.get(position).getContent());
                tvDate.setText(data.get(position).getAddTime());
            } else {
                tvName.setText(data.get(position).getName());
                tvLeaveMsg.setText(data.get(position).getConsultInfoContent());
                tvReply.setText(data.get(position).getConsultReplyContent());
                tvDate.setText(data.get(position).getConsultTime());
                // The status view ends up GONE in both branches, because this overrides the
                // VISIBLE set above.
                tvStatus.setVisibility(View.GONE);
            }
        }
    }
}
