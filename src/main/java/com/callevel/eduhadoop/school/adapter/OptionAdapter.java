/*
 * Shows the answer options of one question as single-choice (type 1) or multiple-choice (type 2).
 * An option's status is 0 when unselected and any other value when selected, and the icon is
 * chosen from it. A row click updates the statuses in the list, then a refresh redraws every icon,
 * so the list alone holds the selection. setData copies the given items into the adapter's own
 * list and addData appends to it.
 */
package com.callevel.eduhadoop.school.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.entity.QdBean;

import java.util.ArrayList;

/**
 * description：答题选项
 */
public class OptionAdapter extends BaseAdapter {
    private ArrayList<QdBean.QuesListBean.AnswerListBean> data;
    private Context context;
    private int type;//1:单选  2：多选

    public OptionAdapter(Context context, int type) {
        this.context = context;
        this.type = type;
        data = new ArrayList<>();
    }

    public ArrayList<QdBean.QuesListBean.AnswerListBean> getData() {
        return data;
    }

    /**
     * The list is cleared before copying, so passing the list returned by getData() leaves it
     * empty.
     */
    public void setData(ArrayList<QdBean.QuesListBean.AnswerListBean> data) {
        this.data.clear();
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    public void addData(ArrayList<QdBean.QuesListBean.AnswerListBean> data) {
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
            view = LayoutInflater.from(context).inflate(R.layout.item_qd_option, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.setData(position);
        return view;
    }

    class ViewHolder {
        private TextView tvOption;
        private LinearLayout ll;
        private ImageView ivIcon;

        public ViewHolder(View view) {
            ll = view.findViewById(R.id.ll);
            ivIcon = view.findViewById(R.id.ivIcon);
            tvOption = view.findViewById(R.id.tvOption);
        }

        public void setData(final int position) {
            // Shows the option label and the answer text joined by "、".
            tvOption.setText(data.get(position).getOption() + "、" + data.get(position).getAnswer());
            if (type == 1) {
                // Status 0 gets the unselected icon and any other value gets the selected icon, in
                // round style for single choice and box style otherwise.
                ivIcon.setImageDrawable(ContextCompat.getDrawable(context, data.get(position).getStatus() == 0 ? R.mipmap.n_selected : R.mipmap.selected));
            } else {
                ivIcon.setImageDrawable(ContextCompat.getDrawable(context, data.get(position).getStatus() == 0 ? R.mipmap.n_box_seleted : R.mipmap.box_seleted));
            }

            // The listener is set again on each bind, so it holds the position currently shown by
            // this recycled row.
            ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (type == 1) {
                        //单选
                        for (QdBean.QuesListBean.AnswerListBean obj : data) {
                            obj.setStatus(0);
                            data.get(position).setStatus(1);
                        }
                        notifyDataSetChanged();
                    } else if (type == 2) {
                        //多选
                        data.get(position).setStatus(data.get(position).getStatus() == 0 ? 1 : 0);
                        notifyDataSetChanged();
                    }
                }
            });
        }
    }
}
