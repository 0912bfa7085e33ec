package it.app3.mercury.helper;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;

import java.util.Calendar;
import java.util.Date;

public class DateTimeDialogHelper {

    public interface OnDateTimeListener {
        void onDateTime(Date date);
    }

    /**
     * Asks for a day, then for a time (24 hours), both starting from date, and hands the result to
     * the listener. Seconds keep date's value. Cancelling either dialog hands nothing.
     */
    public static void showDateTimeDialog(final Context context, Date date, final OnDateTimeListener listener) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        new DatePickerDialog(context, (datePicker, year, month, dayOfMonth) -> {
            calendar.set(year, month, dayOfMonth);
            new TimePickerDialog(context, (timePicker, hourOfDay, minute) -> {
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                listener.onDateTime(calendar.getTime());
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }
}
