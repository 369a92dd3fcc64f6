/*
 * Shows survey results as an expandable list. Each group is a question, numbered from 1 and tagged
 * single or multiple choice by the adapter-wide type. Its children are the answer options. Each
 * child computes its option's share of all respondents for that question and shows it as a
 * percentage with a head count. It also draws a bar sized to that share of the row's width.
 */
package com.callevel.eduhadoop.school.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callevel.eduhadoop.constant.Constant;
import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.entity.QdBean;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class AnswerAdapter extends BaseExpandableListAdapter {
    private Context context;
    private ArrayList<QdBean.QuesListBean> data;
    /**
     * Only 1 yields the single-choice tag in group titles; every other value yields the
     * multiple-choice tag, for every question alike.
     */
    private int type;

    public AnswerAdapter(Context context, ArrayList<QdBean.QuesListBean> data, int type) {
        this.context = context;
        this.data = data;
        this.type = type;
        notifyDataSetChanged();
    }

    public void setData(ArrayList<QdBean.QuesListBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return data.size();
    }

    @Override
    public int getChildrenCount(int i) {
        // Each question's answer list must be non-null, since its size is taken directly.
        return data.get(i).getAnswerList().size();
    }

    @Override
    public Object getGroup(int i) {
        return data.get(i);
    }

    @Override
    public Object getChild(int i, int i1) {
        return data.get(i).getAnswerList().get(i1);
    }

    @Override
    public long getGroupId(int i) {
        return i;
    }

    @Override
    public long getChildId(int i, int i1) {
        return i1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int i, boolean b, View view, ViewGroup viewGroup) {
        GroupViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_answer_group, null);
            holder = new GroupViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (GroupViewHolder) view.getTag();
        }
        holder.setData(i);
        return view;
    }

    @Override
    public View getChildView(int i, int i1, boolean b, View view, ViewGroup viewGroup) {
        ChildViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_answer_child, null);
            holder = new ChildViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ChildViewHolder) view.getTag();
        }
        holder.setData(i, i1);
        return view;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        // Answer rows are display only and cannot be selected.
        return false;
    }

    class GroupViewHolder {
        private TextView tvTitle;

        public GroupViewHolder(View rootView) {
            tvTitle = rootView.findViewById(R.id.tvTitle);
        }

        public void setData(int position) {
            // Numbering is position plus one, e.g. position 0 gives "1. " followed by the
            // question, four spaces and the choice tag.
            tvTitle.setText((position + 1) + ". " + data.get(position).getQuestion() + "    " + (type == 1 ? "[单选]" : "[多选]"));
        }
    }

    class ChildViewHolder {
        private TextView tvTitle;
        private TextView tvNumber;
        /**
         * These values are rewritten on every bind, so nothing carries over from the row this
         * holder showed before.
         */
        private int all = 0;
        private float ratio = 0f;
        private int allWidth = 0;
        private LinearLayout llAll;
        private View vBar;

        public ChildViewHolder(View rootView) {
            tvTitle = rootView.findViewById(R.id.tvTitle);
            tvNumber = rootView.findViewById(R.id.tvNumber);
            llAll = rootView.findViewById(R.id.llAll);
            vBar = rootView.findViewById(R.id.vBar);
        }

        public void setData(int position1, int position2) {
            // Indexes below 26 take their prefix from Constant.ABC; from 26 on, the one-based
            // number is used instead, e.g. index 26 gives "27. ".
            tvTitle.setText((position2 < 26 ? Constant.ABC[position2] : (position2 + 1)) + ". " + data.get(position1).getAnswerList().get(position2).getAnswer());
            all = 0;
            ratio = 0;
            // The total counts people across every option of the same question and is recomputed
            // for each child row.
            for (QdBean.QuesListBean.AnswerListBean b : data.get(position1).getAnswerList()) {
                all += b.getPeopleNum();
            }
            if (all != 0) {
                // Locale.ROOT keeps the decimal separator a dot, which Float.parseFloat requires.
                // The ".00" pattern rounds the share to two decimals, e.g. 1 of 3 gives 0.333,
                // formatted ".33", parsed 0.33.
                DecimalFormat df = new DecimalFormat(".00", DecimalFormatSymbols.getInstance(Locale.ROOT));
                ratio = Float.parseFloat(df.format((float) data.get(position1).getAnswerList().get(position2).getPeopleNum() / all));
                // The rounded ratio is turned into a whole percent, e.g. 0.33 times 100 rounds to
                // 33, shown as "33% / 1人".
                tvNumber.setText(Math.round(ratio * 100) + "% / " + data.get(position1).getAnswerList().get(position2).getPeopleNum() + "人");

                // Posting waits until llAll has been laid out, so its width is real. The bar then
                // gets width times ratio, e.g. 300 px times 0.33 gives 99 px.
                llAll.post(new Runnable() {
                    @Override
                    public void run() {
                        allWidth = llAll.getWidth();
                        vBar.getLayoutParams().width = (int) (allWidth * ratio);
                        vBar.requestLayout();
                    }
                });
            } else {
                // With no respondents the share would divide by zero, so both the text and the bar
                // are set to zero directly without waiting for layout.
                tvNumber.setText("0% / 0人");
                vBar.getLayoutParams().width = 0;
                vBar.requestLayout();
            }
        }
    }
}
