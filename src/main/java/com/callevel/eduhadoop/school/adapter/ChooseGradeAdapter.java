/*
 * Shows ChooseGradeBean names as tiles from a list that the caller passes in and the adapter keeps
 * by reference; getView colours each tile by its status, so that a grade with status 1 gets white
 * text on a blue background.
 */
package com.callevel.eduhadoop.school.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callevel.eduhadoop.school.R;
import com.callevel.eduhadoop.school.entity.ChooseGradeBean;

import java.util.ArrayList;

/**
 * Grade tiles of one school stage; the grade last opened (status 1) is highlighted.
 */
public class ChooseGradeAdapter extends BaseAdapter {
    private ArrayList<ChooseGradeBean> data;
    private Context context;

    public ChooseGradeAdapter(ArrayList<ChooseGradeBean> data, Context context) {
        this.data = data;
        this.context = context;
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
        // A reused view gets no holder here, so the TextView is looked up again on every bind.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_choose_grade, viewGroup, false);
        }
        TextView tvName = view.findViewById(R.id.tvName);
        ChooseGradeBean bean = data.get(i);
        tvName.setText(bean.getName());
        // Both the text colour and the background are set on every bind, because a reused tile may
        // still carry the highlight of the grade it showed before.
        boolean selected = bean.getStatus() == 1;
        tvName.setTextColor(selected ? Color.WHITE : Color.parseColor("#333333"));
        tvName.setBackgroundColor(Color.parseColor(selected ? "#11A8ED" : "#F2F2F2"));
        return view;
    }
}
