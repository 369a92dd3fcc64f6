/*
 * Lists surveys in a BaseAdapter whose action label depends on a type fixed at construction.
 * setData replaces the list and addData appends a further batch; both redraw. getView reuses a
 * ViewHolder stored in each row's tag and fills the title, the date range and the action text. Row
 * ids are the row positions.
 */
package com.callevel.eduhadoop.school.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.entity.QuestionnaireBean;

import java.util.ArrayList;

/**
 * Survey rows: title and the dates it runs. type 1 lists surveys to answer (action "去答题"),
 * type 2 the published ones whose results can be seen (action "查看结果").
 */
public class QuestionnaireAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<QuestionnaireBean> data;
    /**
     * Only the value 1 gives the answer action; any other value gives the view-results label.
     */
    private int type;

    public QuestionnaireAdapter(Context context, int type) {
        this.context = context;
        this.type = type;
        data = new ArrayList<>();
    }

    public ArrayList<QuestionnaireBean> getData() {
        return data;
    }

    public void setData(ArrayList<QuestionnaireBean> data) {
        // Keeps the caller's list itself, so a later addData also grows that list.
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * Appends to whatever list is current, so it works both before and after setData.
     */
    public void addData(ArrayList<QuestionnaireBean> data) {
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
            // Passing the parent with false gives the row its layout params without attaching it,
            // because the ListView attaches rows itself.
            view = LayoutInflater.from(context).inflate(R.layout.item_questionnaire, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        QuestionnaireBean bean = data.get(i);
        holder.tvTitle.setText(bean.getTitle());
        // Joins the two dates with 至 ("to"), for example a begin date and an end date separated by
        // it; no date format is applied here.
        holder.tvDate.setText(bean.getBeginDate() + " 至 " + bean.getEndDate());
        holder.tvDo.setText(type == 1 ? "去答题" : "查看结果");
        return view;
    }

    class ViewHolder {
        private TextView tvTitle;
        private TextView tvDate;
        private TextView tvDo;

        ViewHolder(View view) {
            tvTitle = view.findViewById(R.id.tvTitle);
            tvDate = view.findViewById(R.id.tvDate);
            tvDo = view.findViewById(R.id.tvDo);
        }
    }
}
