/*
 * Opens a time picker preset to the hour (0 to 23) and minute of the name edit dialog's birth
 * date, read in the birth calendar's own zone. The picker is shown on the dialog's child fragment
 * manager.
 */
package app.listeners;

import android.os.Bundle;
import android.view.View;

import java.util.Calendar;

import timedate.ui.TimePickerFragment;

/**
 * Click listener to show the time picker for the birth time of {@link NameEditFragment}.
 */
public final class TimeClickListener implements View.OnClickListener {
    public final NameEditFragment fragment;
    public TimeClickListener(NameEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override public final void onClick(View view) {
        int hour = fragment.birthDate.get(Calendar.HOUR_OF_DAY);
        int minute = fragment.birthDate.get(Calendar.MINUTE);

        TimePickerFragment timePicker = new TimePickerFragment();

        Bundle args = new Bundle();
        args.putInt("hour", hour);
        args.putInt("minute", minute);
        timePicker.setArguments(args);

        timePicker.show(fragment.getChildFragmentManager(), "timePicker");
    }
}
