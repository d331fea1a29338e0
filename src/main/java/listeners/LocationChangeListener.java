/*
 * Each picker change goes to the preference fragment: the dialog title is set from the
 * coordinates, and the offset line from the calendar.
 */
package listeners;

import app.location.LocationPickerView;
import app.preferences.LocationPreferenceFragment;

import java.util.Calendar;

/**
 * Keeps the custom location dialog in step with its picker: the title shows the new place and
 * the offset line the new time zone.
 */
public final class LocationChangeListener implements LocationPickerView.LocationChangeListener {

    public final LocationPreferenceFragment fragment;

    public LocationChangeListener(LocationPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLocationChanged(Calendar calendar, double latitude, double longitude) {
        // The dialog is null while it is not shown; the offset line is still updated in that case.
        if (fragment.getDialog() != null) {
            fragment.getDialog().setTitle(fragment.formatLocation(latitude, longitude));
        }
        fragment.updateOffset(calendar);
    }
}
