/*
 * Builds and shows an AlertDialog that holds a DatePicker above a 24-hour TimePicker, both started
 * at a given time string. The same format field parses that start string and writes the confirmed
 * choice into a TextView. The text it writes can therefore be fed back in as a later start time.
 * Cancel leaves the TextView untouched, and the method returns the dialog already shown.
 */
package com.brilevia.caoqing.ui.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Date and time picker dialog. Times are read and written as "yyyy年MM月dd日 HH:mm".
 */
public class DateTimePickDialogUtil {

    private Activity activity;
    private String initDateTime;
    /**
     * Each instance has its own formatter, shared by the parse and the write-back.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");

    public DateTimePickDialogUtil(Activity activity, String initDateTime) {
        this.activity = activity;
        this.initDateTime = initDateTime;
    }

    /**
     * Opens the picker at initDateTime (now if it does not parse); confirming writes the chosen
     * time into tvTime.
     */
    public AlertDialog dateTimePicKDialog(final TextView tvTime) {
        Calendar calendar = Calendar.getInstance();
        try {
            // If parsing fails, the calendar keeps the current time, so the pickers open at now.
            calendar.setTime(format.parse(initDateTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        final DatePicker datePicker = new DatePicker(activity);
        // Calendar months and DatePicker months are both zero-based, so the month is passed
        // through unchanged.
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        final TimePicker timePicker = new TimePicker(activity);
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        layout.addView(datePicker);
        layout.addView(timePicker);
        // The raw start string is used as the title even when it failed to parse.
        return new AlertDialog.Builder(activity)
                .setTitle(initDateTime)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Seconds and milliseconds keep the current time's values, but the format
                        // drops them, so only hours and minutes reach the text.
                        Calendar chosen = Calendar.getInstance();
                        chosen.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                        tvTime.setText(format.format(chosen.getTime()));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
