// Stand-in for Android-PickerView 4.x com.bigkoo.pickerview.view.TimePickerView: wheels for the date fields chosen by
// setType (year, month, day, hour, minute, second); submit reports the date. Hidden fields keep the date's value.
package com.bigkoo.pickerview.view;

import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Calendar;

public class TimePickerView extends BasePickerView {

    private static final int START_YEAR = 1900;
    private static final int END_YEAR = 2100;
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    /** The date on the wheels; now until setDate or a pick changes it. */
    private final Calendar date = Calendar.getInstance();
    private final NumberPicker[] wheels = new NumberPicker[6];

    public TimePickerView(PickerOptions options) {
        super(options);
    }

    public void setDate(Calendar date) {
        this.date.setTimeInMillis(date.getTimeInMillis());
        for (int i = 0; i < wheels.length; i++) {
            if (wheels[i] != null) {
                setItems(wheels[i], texts(i), date.get(FIELDS[i]) - first(i), mPickerOptions.labels[i]);
            }
        }
    }

    @Override
    protected void initWheels(LinearLayout row) {
        NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                readWheels();
                // The number of days follows the year and month.
                if (wheels[2] != null && (picker == wheels[0] || picker == wheels[1])) {
                    setItems(wheels[2], texts(2), date.get(Calendar.DAY_OF_MONTH) - 1, mPickerOptions.labels[2]);
                }
            }
        };
        for (int i = 0; i < wheels.length; i++) {
            wheels[i] = null;
            if (mPickerOptions.type[i]) {
                wheels[i] = addWheel(row, texts(i), date.get(FIELDS[i]) - first(i), mPickerOptions.labels[i]);
                wheels[i].setOnValueChangedListener(listener);
            }
        }
    }

    @Override
    public void returnData() {
        readWheels();
        date.set(Calendar.MILLISECOND, 0);
        if (mPickerOptions.timeSelectListener != null) {
            mPickerOptions.timeSelectListener.onTimeSelect(date.getTime(), btnSubmit);
        }
    }

    /** Copies the shown wheels into the date, keeping the day within the chosen month. */
    private void readWheels() {
        int day = wheels[2] != null ? wheels[2].getValue() + 1 : date.get(Calendar.DAY_OF_MONTH);
        date.set(Calendar.DAY_OF_MONTH, 1);
        if (wheels[0] != null) {
            date.set(Calendar.YEAR, START_YEAR + wheels[0].getValue());
        }
        if (wheels[1] != null) {
            date.set(Calendar.MONTH, wheels[1].getValue());
        }
        date.set(Calendar.DAY_OF_MONTH, Math.min(day, date.getActualMaximum(Calendar.DAY_OF_MONTH)));
        for (int i = 3; i < wheels.length; i++) {
            if (wheels[i] != null) {
                date.set(FIELDS[i], wheels[i].getValue());
            }
        }
    }

    /** The calendar value of a wheel's first row. */
    private int first(int wheel) {
        return wheel == 0 ? START_YEAR : wheel == 2 ? 1 : 0;
    }

    private String[] texts(int wheel) {
        int count;
        switch (wheel) {
            case 0:
                count = END_YEAR - START_YEAR + 1;
                break;
            case 1:
                count = 12;
                break;
            case 2:
                count = date.getActualMaximum(Calendar.DAY_OF_MONTH);
                break;
            case 3:
                count = 24;
                break;
            default:
                count = 60;
        }
        // Months are shown from 1 though Calendar counts them from 0.
        int shownFirst = wheel == 1 ? 1 : first(wheel);
        String[] texts = new String[count];
        for (int i = 0; i < count; i++) {
            texts[i] = String.valueOf(shownFirst + i);
        }
        return texts;
    }
}
