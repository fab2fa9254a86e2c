/*
 * Shows a date picker dialog that opens on today's date and passes the chosen date to a registered
 * listener, converting the month from the picker's zero-based value to 1 to 12.
 */
package com.lorrotec.coach.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment implements
        DatePickerDialog.OnDateSetListener {
    private OnDatePickerDismissListener dismissListener;

    public interface OnDatePickerDismissListener {
        public void getDate(int year, int monthOfYear, int dayOfMonth);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int monthOfYear = calendar.get(Calendar.MONTH);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        return new DatePickerDialog(getActivity(), this, year, monthOfYear,
                dayOfMonth);
    }
    public void setOnDatePickerDismissListener(OnDatePickerDismissListener listener) {
        this.dismissListener = listener;
    }
    public void onDateSet(DatePicker view, int year, int monthOfYear,
            int dayOfMonth) {
        // A listener must be set before the user confirms a date; a picker month of 0 (January) is
        // delivered as 1.
        dismissListener.getDate(year, monthOfYear + 1, dayOfMonth);
    }
}
