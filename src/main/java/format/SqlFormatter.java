/*
 * An empty location change listener: a picker can always call it, and the calendar and coordinates
 * it gets are dropped.
 */
package format;

import app.location.LocationPickerView;

import java.util.Calendar;

/**
 * Default listener of a LocationPickerView until its owner sets one: it ignores every change.
 */
public final class SqlFormatter implements LocationPickerView.LocationChangeListener {

    @Override
    public void onLocationChanged(Calendar calendar, double latitude, double longitude) {
    }
}
