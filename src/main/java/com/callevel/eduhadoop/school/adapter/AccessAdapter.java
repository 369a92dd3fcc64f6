package com.callevel.eduhadoop.school.adapter;

import android.content.Context;

import com.callevel.eduhadoop.school.entity.AccessBean;

import java.util.ArrayList;

/** Gate records: the gate, and whether the student went in or out. */
public class AccessAdapter extends AttendanceRecordAdapter<AccessBean> {

    public AccessAdapter(Context context, ArrayList<AccessBean> data) {
        super(context, data, "进校", "离校");
    }

    @Override
    void bind(ViewHolder holder, AccessBean bean) {
        // Type 1 shows 进校 in blue; any other type shows 离校 in orange.
        show(holder, bean.getHeader(), bean.getName(), bean.getGateName(), bean.getAddTime(), bean.getType());
    }
}
