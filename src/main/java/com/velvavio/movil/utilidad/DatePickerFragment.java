package com.velvavio.movil.utilidad;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    public TextView dateTextView;
    DatePickerListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        if (activity instanceof DatePickerListener)
            listener = (DatePickerListener) activity;
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the date shown in the text view as the default date in the picker
        Date date = Utilities.parseDate(dateTextView.getText().toString(), "yyyy/MM/dd");
        Calendar c = Calendar.getInstance();
        c.setTime(date);

        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Show the chosen date, set to the end of that day
        Calendar c = Calendar.getInstance();
        c.set(year, month, day);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        String formattedDate = sdf.format(c.getTime());

        formattedDate = Utilities.buildFormattedDate(year, month, day, 23, 59, 59);
        dateTextView.setText(formattedDate);

    }

    /* The activity that creates an instance of this dialog fragment may
         * implement this interface to be kept as the listener. */
    public interface DatePickerListener {
    }
}
