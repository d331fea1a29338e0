/*
 * Opens a picker in one of two ways, chosen by mode: 0 starts a date picker at the birth date of a
 * name edit dialog, and any other value opens the time and date dialog of a remoteView host. Both
 * dialogs are shown on the host's child fragment manager, so they are nested under the host
 * fragment.
 */
package app.listeners;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.pelnedor.astrotab.gui.time.remoteView;

import java.util.Calendar;

import timedate.ui.DatePickerFragment;
import timedate.ui.TimeDateFragment;

/**
 * Click listener that shows the date picker of {@link NameEditFragment},
 * or the time and date dialog of {@link remoteView}.
 */
public final class DateClickListener implements View.OnClickListener {
    public final Fragment host;
    public final int mode;
    public DateClickListener(int mode, Fragment fragment) {
        this.mode = mode;
        this.host = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                NameEditFragment fragment = (NameEditFragment)host;
                int year = fragment.birthDate.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based, so a March birth date passes 2.
                int month = fragment.birthDate.get(Calendar.MONTH);
                int day = fragment.birthDate.get(Calendar.DAY_OF_MONTH);

                DatePickerFragment datePicker = new DatePickerFragment();

                Bundle args = new Bundle();
                args.putInt("year", year);
                args.putInt("month", month);
                args.putInt("day", day);
                datePicker.setArguments(args);

                datePicker.show(fragment.getChildFragmentManager(), "datePicker");
                break;

            default:
                remoteView remote = (remoteView)host;
                // No arguments are passed in this mode.
                TimeDateFragment timeDate = new TimeDateFragment();
                timeDate.show(remote.getChildFragmentManager(), "timeDate");
        }
    }
}
