/*
 * Edits the saved place in a preference dialog. onBindDialogView wires the location picker, offset
 * text and DST check box, and seeds the picker's calendar from the stored time zone.
 * onPrepareDialogBuilder then loads the stored coordinates, titles the dialog and shows the UTC
 * offset. On OK, onDialogClosed writes locality, country, coordinates and time-zone ID back and
 * hands the formatted title to the preference's change listener. The view fields are set only in
 * onBindDialogView, so the other callbacks depend on it having run first.
 */
package app.preferences;

import util.StringPad;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceDialogFragmentCompat;

import app.billing.DisplayHelper;
import com.pelnedor.astrotab.R;
import app.filter.AppPreferences;
import app.location.LocationPickerView;
import listeners.LocationChangeListener;

import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;

public class LocationPreferenceFragment extends PreferenceDialogFragmentCompat {

    /**
     * Zero flag read by DstToggleListener, assigned in the static block below.
     */
    public static final int NO_FLAG;

    static {
        NO_FLAG = 0;
    }

    public LocationPickerView locationPicker;
    public AppPreferences prefs;
    public CheckBox dstCheckBox;
    public TextView offsetView;
    public String locationLabel;

    @Override
    public final void onBindDialogView(View view) {
        super.onBindDialogView(view);
        prefs = AppPreferences.getInstance(getContext());
        locationPicker = LocationPickerView.create((FrameLayout) view.findViewById(R.id.locationPicker));
        offsetView = view.findViewById(R.id.offset);
        dstCheckBox = view.findViewById(R.id.DST);
        dstCheckBox.setOnCheckedChangeListener(new DstToggleListener());
        String timeZone = prefs.getStringSetting("timeZone");
        // The picker's calendar uses the stored zone ID; updateOffset later reads that zone to
        // fill the offset text and the DST box.
        locationPicker.setCalendar(Calendar.getInstance(TimeZone.getTimeZone(timeZone)));
        locationPicker.search();
        locationPicker.setOnLocationChangedListener(new LocationChangeListener(this));
    }


    @Override
    public final void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        float lat = prefs.getFloatSetting("latitude");
        float lon = prefs.getFloatSetting("longitude");
        locationPicker.setCoordinates(lat, lon);
        // The title comes from formatLocation, so it shows locality and country when the picker
        // has a locality, and the coordinates otherwise.
        builder.setTitle(formatLocation(lat, lon));
        updateOffset(locationPicker.getCalendar());
    }

    @Override
    public final void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            prefs.setStringSetting("locality", locationPicker.getLocality());
            prefs.setStringSetting("country", locationPicker.getCountry());
            // Latitude and longitude are written with putFloat straight through the shared
            // SharedPreferences, matching the getFloatSetting reads in onPrepareDialogBuilder.
            SharedPreferences.Editor editor = AppPreferences.prefs.edit();
            editor.putFloat("latitude", (float) locationPicker.getLatitude());
            editor.apply();
            SharedPreferences.Editor editor2 = AppPreferences.prefs.edit();
            editor2.putFloat("longitude", (float) locationPicker.getLongitude());
            editor2.apply();
            prefs.setStringSetting("timeZone", locationPicker.getCalendar().getTimeZone().getID());

            Bundle result = new Bundle();
            result.putString("title", formatLocation(locationPicker.getLatitude(), locationPicker.getLongitude()));
            // Fragment 1.0.0 has no setFragmentResult: the result goes to the preference's change listener, which
            // restarts the compute service so that the charts take the new place.
            getPreference().callChangeListener(result);
        }
    }

    public final String formatLocation(double latitude, double longitude) {
        // An empty locality falls back to longitude then latitude; either label is also kept in
        // locationLabel.
        if (locationPicker.getLocality().equals("")) {
            locationLabel = DisplayHelper.formatLongitude(longitude) + ", " +
                    DisplayHelper.formatLatitude(latitude);
        } else {
            locationLabel = locationPicker.getLocality() + ", " + locationPicker.getCountry();
        }
        return locationLabel;
    }

    public final void updateOffset(Calendar calendar) {
        TimeZone timeZone = calendar.getTimeZone();

        int millisDST;
        // DST savings count only when the calendar's current time falls inside daylight time for
        // its zone.
        if (timeZone.inDaylightTime(calendar.getTime())) {
            millisDST = timeZone.getDSTSavings();
        } else {
            millisDST = 0; // no DST in effect
        }

        // Raw and DST offsets are in milliseconds and are converted here to fractional hours.
        float offset = timeZone.getRawOffset() / (float) (1000 * 60 * 60);
        float dstOffset = millisDST / (float) (1000 * 60 * 60);
        float finalOffset = offset + dstOffset;
        // Changing the checked state here fires DstToggleListener.
        dstCheckBox.setChecked(dstOffset > 0);
        double absoluteOffset = Math.abs(finalOffset);
        double offsetRemainder = (absoluteOffset - Math.floor(absoluteOffset)) * 60d;
        // Hours are truncated toward zero and minutes come from the fractional part of the
        // absolute value: -3.5 gives hours -3 and minutes 30, shown as "-3:30", and 5.5 gives
        // "+5:30".
        int hoursPart = (int) (finalOffset < 0 ? Math.ceil(finalOffset) : Math.floor(finalOffset));
        int minutesPart = (int) Math.floor(offsetRemainder);
        // Negative hours already carry their minus sign, so only the other branch adds "+";
        // minutes under 10 go through StringPad.concat with a "0" prefix.
        if (hoursPart < 0) {
            offsetView.setText(hoursPart
                    + ":"
                    + (minutesPart >= 10 ? String.valueOf(minutesPart) : StringPad.concat("0", minutesPart)));
        } else {
            offsetView.setText("+" + hoursPart
                    + ":"
                    + (minutesPart >= 10 ? String.valueOf(minutesPart) : StringPad.concat("0", minutesPart)));
        }
    }
}
