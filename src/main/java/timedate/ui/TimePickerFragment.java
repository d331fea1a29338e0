/*
 * Shows a 24-hour time dialog seeded from the hour and minute arguments. The chosen hour and
 * minute are written into the parent fragment's birthDate, and that fragment is then asked to
 * refresh its views.
 */
package timedate.ui;

import app.listeners.NameEditFragment;

import android.app.Dialog;
import android.os.Bundle;
import android.app.TimePickerDialog;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * TimePickerDialog to input the birth time.
 */

public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener
{
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // A missing key reads as 0, so missing arguments open the dialog at midnight.
        int hour = getArguments().getInt("hour");
        int minute = getArguments().getInt("minute");
        return new TimePickerDialog(
                getActivity(),
                this, hour, minute, true);
    }

    @Override
    public final void onTimeSet(TimePicker view, int hourOfDay, int minute)
    {
        // Only hour and minute are set, so the date and seconds already in birthDate stay as they
        // were; the parent must be a NameEditFragment.
        NameEditFragment nameEdit = (NameEditFragment) getParentFragment();
        nameEdit.birthDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
        nameEdit.birthDate.set(Calendar.MINUTE, minute);
        nameEdit.refreshViews();
    }
}
