/*
 * Shows the class attendance menu: it opens the gate or dorm attendance screen, or closes on back.
 * Click listeners are attached in event, after inits has looked up the two row views.
 */
package com.callevel.eduhadoop.school.activity.classs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.garrevex.tonki.utils.DoubleUtils;
import com.callevel.eduhadoop.base.BaseActivity;
import com.callevel.eduhadoop.school.R;

public class AttendanceActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout llGateAttendance;
    private LinearLayout llDormAttendance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance);
        inits();
        event();
    }

    private void inits() {
        setTitle("班级考勤");
        llGateAttendance = findViewById(R.id.llGateAttendance);
        llDormAttendance = findViewById(R.id.llDormAttendance);
    }

    private void event() {
        findViewById(R.id.ivBack).setOnClickListener(this);
        llGateAttendance.setOnClickListener(this);
        llDormAttendance.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A click is handled only when DoubleUtils.INSTANCE.isFastDoubleClick() returns true;
        // otherwise it is ignored.
        if (DoubleUtils.INSTANCE.isFastDoubleClick()) {
            // intent stays null for the back button, so only the two attendance rows start another
            // screen.
            Intent intent = null;
            switch (v.getId()) {
                case R.id.ivBack:
                    finishT();
                    break;
                case R.id.llDormAttendance:
                    intent = new Intent(mContext, DormAttendanceActivity.class);
                    break;
                case R.id.llGateAttendance:
                    intent = new Intent(mContext, GateAttendanceActivity.class);
                    break;
            }
            if (intent != null) {
                startActivityT(intent);
            }

        }
    }
}
