// Stand-in for Android-PickerView (com.bigkoo.pickerview.view.TimePickerView): a wheel for each shown field (year,
// month, day, hour, minute, second) holding only the values inside the range; returnData hands the picked date to the
// OnTimeSelectListener.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class TimePickerView extends BasePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private final OnTimeSelectListener listener;
    private final NumberPicker[] wheels = new NumberPicker[6];
    /** The picked fields, month 1-12, and those of the range ends. */
    private final int[] values;
    private final int[] startValues;
    private final int[] endValues;

    public TimePickerView(Context context, int layoutRes, CustomListener customListener, OnTimeSelectListener listener,
                          boolean[] type, Calendar startDate, Calendar endDate, Calendar date, String[] labels, int textColorCenter) {
        super(context, layoutRes, customListener, "timepicker", textColorCenter);
        this.listener = listener;
        values = fields(date != null ? date : Calendar.getInstance());
        startValues = fields(startDate != null ? startDate : new GregorianCalendar(1900, 0, 1));
        endValues = fields(endDate != null ? endDate : new GregorianCalendar(2100, 11, 31, 23, 59, 59));
        for (int i = 0; i < FIELDS.length; i++) {
            if (type == null || type[i]) {
                final int field = i;
                final String label = labels == null ? "" : labels[i];
                wheels[i] = addWheel();
                wheels[i].setFormatter(value -> (field == 0 ? String.valueOf(value) : String.format(Locale.getDefault(), "%02d", value)) + label);
                wheels[i].setOnValueChangedListener((picker, oldValue, newValue) -> {
                    values[field] = newValue;
                    updateWheels();
                });
            }
        }
        updateWheels();
    }

    private static int[] fields(Calendar calendar) {
        int[] fields = new int[FIELDS.length];
        for (int i = 0; i < FIELDS.length; i++) {
            fields[i] = calendar.get(FIELDS[i]) + (i == 1 ? 1 : 0);
        }
        return fields;
    }

    /** Limits each field to the range, given the fields before it, and shows the limits on the wheels. */
    private void updateWheels() {
        boolean atStart = true;
        boolean atEnd = true;
        for (int i = 0; i < FIELDS.length; i++) {
            int lowest = i == 0 ? startValues[0] : i == 1 || i == 2 ? 1 : 0;
            int highest = i == 0 ? endValues[0] : i == 1 ? 12 : i == 2 ? daysInMonth() : i == 3 ? 23 : 59;
            int min = atStart ? Math.max(lowest, startValues[i]) : lowest;
            int max = atEnd ? Math.min(highest, endValues[i]) : highest;
            values[i] = Math.max(min, Math.min(max, values[i]));
            if (wheels[i] != null) {
                // In the order that keeps the wheel's minimum at most its maximum
                if (min > wheels[i].getMaxValue()) {
                    wheels[i].setMaxValue(max);
                    wheels[i].setMinValue(min);
                } else {
                    wheels[i].setMinValue(min);
                    wheels[i].setMaxValue(max);
                }
                wheels[i].setValue(values[i]);
            }
            atStart &= values[i] == startValues[i];
            atEnd &= values[i] == endValues[i];
        }
    }

    private int daysInMonth() {
        return new GregorianCalendar(values[0], values[1] - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** Hands the picked date to the OnTimeSelectListener. */
    public void returnData() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(values[0], values[1] - 1, values[2], values[3], values[4], values[5]);
        listener.onTimeSelect(calendar.getTime(), contentView);
    }
}
