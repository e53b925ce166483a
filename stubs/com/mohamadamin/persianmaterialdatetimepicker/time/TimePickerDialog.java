// Stand-in for the picker library's TimePickerDialog: an AlertDialog whose view is a
// RadialPickerLayout of two NumberPickers (hour 0..23, minute 0..59) and whose "تایید" button
// reports the chosen time.
package com.mohamadamin.persianmaterialdatetimepicker.time;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.NumberPicker;

public class TimePickerDialog extends DialogFragment {

    public interface OnTimeSetListener {
        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute);
    }

    private OnTimeSetListener listener;
    private int hourOfDay;
    private int minute;
    private boolean is24HourMode;

    public static TimePickerDialog newInstance(OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourMode) {
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.listener = listener;
        dialog.hourOfDay = hourOfDay;
        dialog.minute = minute;
        dialog.is24HourMode = is24HourMode;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Hours always run 0..23 because is24HourMode is stored but never read, unlike the
        // library, which shows a 12-hour face with AM/PM when it is false.
        final NumberPicker hourPicker = picker(0, 23, hourOfDay);
        final NumberPicker minutePicker = picker(0, 59, minute);

        final RadialPickerLayout layout = new RadialPickerLayout(getActivity());
        layout.addView(hourPicker);
        layout.addView(minutePicker);

        return new AlertDialog.Builder(getActivity())
                .setView(layout)
                .setPositiveButton("تایید", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onTimeSet(layout, hourPicker.getValue(), minutePicker.getValue());
                    }
                })
                .create();
    }

    private NumberPicker picker(int min, int max, int value) {
        NumberPicker picker = new NumberPicker(getActivity());
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        return picker;
    }
}
