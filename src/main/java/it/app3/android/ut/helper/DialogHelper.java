package it.app3.android.ut.helper;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.widget.DatePicker;

import it.app3.mercury.helper.mercury.MercuryDialogHelper;

import java.util.Calendar;
import java.util.Date;

/**
 * The app's dialogs: the showDialog variants are MercuryDialogHelper's (alert_layout, app name as
 * title, non-cancelable), inherited under this name; showDateDialog adds a date picker.
 */
public class DialogHelper extends MercuryDialogHelper {

    public interface OnDateListener {
        void onDate(Date date);
    }

    /**
     * Opens a date picker on date. The chosen day replaces date's year, month and day and keeps its
     * time of day; the listener gets the result only when the user confirms.
     */
    public static void showDateDialog(Activity ctx, Date date, final OnDateListener onDateListener) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        new DatePickerDialog(ctx, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                calendar.set(year, month, dayOfMonth);
                onDateListener.onDate(calendar.getTime());
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }
}
