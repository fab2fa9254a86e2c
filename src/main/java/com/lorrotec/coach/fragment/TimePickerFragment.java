/*
 * Dialog fragment that shows the platform time picker and forwards the chosen hour and minute to a
 * single listener. The owner sets the listener, shows the fragment, and gets the result through
 * getTime.
 */
package com.lorrotec.coach.fragment;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * The fragment is its own OnTimeSetListener, so the picker calls onTimeSet on this fragment.
 */
public class TimePickerFragment extends DialogFragment implements
        TimePickerDialog.OnTimeSetListener {
    /**
     * Must be set before the user picks a time, because onTimeSet calls it without a null check.
     */
    private OnTimePickerDismissListener dismissListener;

    public interface OnTimePickerDismissListener {
        public void getTime(int hourOfDay, int minute);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A fresh Calendar is taken each time the dialog is created, so a recreated dialog also
        // starts from the time at that moment.
        final Calendar calendar = Calendar.getInstance();
        int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        // The dialog opens on the current time, in 24-hour form.
        return new TimePickerDialog(getActivity(), this, hourOfDay, minute, true);
    }

    public void setOnTimePickerDismissListener(OnTimePickerDismissListener listener) {
        this.dismissListener = listener;
    }

    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // hourOfDay runs from 0 to 23 because the dialog is in 24-hour mode, e.g. 14 and 5 for
        // 2:05 in the afternoon.
        dismissListener.getTime(hourOfDay, minute);
    }
}
