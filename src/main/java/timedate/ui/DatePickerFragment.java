/*
 * Shows a date dialog seeded from the year, month and day arguments. The picked date is written
 * into the parent fragment's birthDate calendar, and that fragment is then asked to refresh its
 * views.
 */
package timedate.ui;

import app.listeners.NameEditFragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * DatePickerDialog to input the birth date.
 */

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener
{
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // getArguments() must be non-null, and any missing key reads as 0; month is zero-based, as
        // Calendar uses it.
        int year = getArguments().getInt("year");
        int month = getArguments().getInt("month");
        int day = getArguments().getInt("day");
        DatePickerDialog dialog = new DatePickerDialog(getActivity(),
                this, year, month, day);
        // Dates before this fixed minimum, in epoch milliseconds, cannot be picked.
        dialog.getDatePicker().setMinDate(-5364662400000L);
        return dialog;
    }

    @Override
    public final void onDateSet(DatePicker view, int year, int month, int day)
    {
        // The cast throws ClassCastException unless getParentFragment() returns a NameEditFragment.
        NameEditFragment nameEdit = (NameEditFragment) getParentFragment();
        // Only year, month and day are set, so the time fields already in birthDate are kept.
        nameEdit.birthDate.set(Calendar.YEAR, year);
        nameEdit.birthDate.set(Calendar.MONTH, month);
        nameEdit.birthDate.set(Calendar.DAY_OF_MONTH, day);
        nameEdit.refreshViews();
    }
}
