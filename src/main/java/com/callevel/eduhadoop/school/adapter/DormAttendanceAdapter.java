package com.callevel.eduhadoop.school.adapter;

import android.content.Context;

import com.callevel.eduhadoop.school.entity.DormAttendanceBean;

import java.util.ArrayList;

/** Dorm records: the dorm, and whether the student came in or went out. */
public class DormAttendanceAdapter extends AttendanceRecordAdapter<DormAttendanceBean> {

    public DormAttendanceAdapter(Context context, ArrayList<DormAttendanceBean> data) {
        // The in and out labels, in that order, for the base class to pick between by the record's
        // type.
        super(context, data, "归寝", "离寝");
    }

    @Override
    void bind(ViewHolder holder, DormAttendanceBean bean) {
        show(holder, bean.getHeader(), bean.getName(), bean.getDormName(), bean.getAddTime(), bean.getType());
    }
}
