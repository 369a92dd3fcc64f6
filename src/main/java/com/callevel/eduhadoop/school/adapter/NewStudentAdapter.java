package com.callevel.eduhadoop.school.adapter;

import android.content.Context;

/**
 * Students of the class for picking one whose exam result to open: the same rows as StudentAdapter.
 */
public class NewStudentAdapter extends StudentAdapter {

    /**
     * Adds nothing: rows and data come from StudentAdapter.
     */
    public NewStudentAdapter(Context context) {
        super(context);
    }
}
