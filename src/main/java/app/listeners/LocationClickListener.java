/*
 * Handles a tap in one of two ways, chosen by mode: 0 opens a location picker for a name edit
 * dialog, and any other value starts a search on a search edit screen, passing false where the
 * cancel listener passes true. Unlike the other click listeners here, the constructor takes the
 * host first and the mode second.
 */
package app.listeners;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.pelnedor.astrotab.R;

import java.util.Calendar;

import app.ui.criteria.SearchEditFragment;
import app.location.LocationPickerFragment;

/**
 * Click listener that shows the location picker of {@link NameEditFragment},
 * or starts the search of {@link SearchEditFragment} with parameter false.
 */
public final class LocationClickListener implements View.OnClickListener {
    public final DialogFragment host;
    public final int mode;
    public LocationClickListener(DialogFragment host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                NameEditFragment fragment = (NameEditFragment)host;
                Calendar timeMark = fragment.birthDate;
                double centralLongitude = fragment.longitude;
                double centralLatitude = fragment.latitude;

                LocationPickerFragment locPicker = new LocationPickerFragment();

                // The birth calendar is stored under the key year, the longitude under month and
                // the latitude under day.
                Bundle args = new Bundle();
                args.putSerializable("year", timeMark);
                args.putDouble("month", centralLongitude);
                args.putDouble("day", centralLatitude);
                locPicker.setArguments(args);

                locPicker.show(fragment.getChildFragmentManager(), "locationPicker");
                break;

            default:
                SearchEditFragment searchEditFragment = (SearchEditFragment)host;
                // As in CancelClickListener, a count of 2 or less shows the empty-search toast.
                if (searchEditFragment.criteriaView.getCount() <= 2) {
                    Toast.makeText(searchEditFragment.getContext(), R.string.search_edit_empty, Toast.LENGTH_LONG).show();
                } else {
                    searchEditFragment.startSearch(false);
                }
        }
    }
}
