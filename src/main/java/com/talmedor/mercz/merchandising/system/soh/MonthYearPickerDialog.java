/*
 * Shows a dialog with two number pickers for choosing a month and a year, and reports the choice
 * through a callback. The constructor stores the context and listener and takes a Calendar whose
 * year bounds the year picker. Each show call inflates a fresh layout and fills both pickers. OK
 * passes the year and a zero-based month to the listener, and Cancel only closes the dialog.
 */
package com.talmedor.mercz.merchandising.system.soh;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.talmedor.mercz.merchandising.system.R;

import java.util.Calendar;

public class MonthYearPickerDialog {
    private final Context context;
    private final OnDateSetListener listener;
    private final Calendar calendar;

    public MonthYearPickerDialog(Context context, OnDateSetListener listener) {
        this.context = context;
        this.listener = listener;
        this.calendar = Calendar.getInstance();
    }

    public interface OnDateSetListener {
        void onDateSet(int year, int month);
    }

    public void show(int currentYear, int currentMonth) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_month_year_picker, null);
        NumberPicker monthPicker = view.findViewById(R.id.monthPicker);
        NumberPicker yearPicker = view.findViewById(R.id.yearPicker);

        // Set up the month picker
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        // currentMonth is read against the 1 to 12 range set just above, while the listener
        // receives months counted from zero.
        monthPicker.setValue(currentMonth);

        // Set up the year picker
        int currentYearInt = calendar.get(Calendar.YEAR);
        // The bounds come from the calendar's current year, not from currentYear: a current year Y
        // gives choices from Y-1 through Y+100.
        yearPicker.setMinValue(currentYearInt - 1);
        yearPicker.setMaxValue(currentYearInt + 100);
        yearPicker.setValue(currentYear);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view)
                .setTitle("Select Month and Year")
                .setPositiveButton("OK", (dialog, which) -> {
                    // Both values are read only when OK is pressed, so they reflect where the user
                    // left each picker.
                    int selectedYear = yearPicker.getValue();
                    int selectedMonth = monthPicker.getValue();
                    listener.onDateSet(selectedYear, selectedMonth - 1); // Subtract 1 to match Calendar's month format
                })
                .setNegativeButton("Cancel", null)
                .show();

        // Hide the day picker if it exists in the layout
        NumberPicker dayPicker = view.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
        // The identifier lookup may find no such view in this layout, so hiding happens only when
        // one is found.
        if (dayPicker != null) {
            dayPicker.setVisibility(View.GONE);
        }
    }
}
