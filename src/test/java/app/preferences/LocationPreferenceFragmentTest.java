/*
 * Drives the general settings screen. It opens the location mode, then the custom location dialog,
 * searches the GeoNames server from the class rule and picks the second of three places. After OK
 * it checks the locality, country and time zone saved in AppPreferences. It then checks that
 * computation restarted and that the computed chart uses that place's latitude and longitude.
 */
package app.preferences;

import static com.pelnedor.astrotab.gui.preferences.SettingsHost.*;
import static org.junit.Assert.*;

import androidx.preference.PreferenceFragmentCompat;

import com.pelnedor.astrotab.core.zodiac.ZodiaCompute.ComputeBuilder;
import com.pelnedor.astrotab.gui.preferences.GlobalSettingsActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.filter.AppPreferences;
import app.location.GeoNamesPicker;
import app.location.GeoNamesHost;

@RunWith(RobolectricTestRunner.class)
public class LocationPreferenceFragmentTest {
    @ClassRule
    public static final GeoNamesHost geoNames = new GeoNamesHost();

    @Test
    public void theCustomLocationBecomesTheChartsPlace() throws Exception {
        PreferenceFragmentCompat general = open(GlobalSettingsActivity.class, 0, false);
        general.findPreference("LocationMode").performClick();
        LocationPreferenceFragment location = dialog(general, "CustomLocation", LocationPreferenceFragment.class);
        GeoNamesPicker picker = (GeoNamesPicker) location.locationPicker;
        picker.searchField.setText("united kingdom");
        picker.searchButton.performClick();
        // Waits at most 300 × 10 ms for three results, idling so that callbacks get delivered.
        // There is no assertion here, so a timeout shows up only in the checks below.
        for (int i = 0; i < 300 && (picker.locationSpinner.getAdapter() == null || picker.locationSpinner.getCount() < 3); i++) {
            Thread.sleep(10);
            idle();
        }
        picker.locationSpinner.setSelection(1); // London, Edinburgh, Manchester
        idle();
        ok(location);
        // The place picked at index 1 becomes the saved locality, with its country and zone.
        assertEquals("Edinburgh", AppPreferences.getStringSetting("locality"));
        assertEquals("United Kingdom", AppPreferences.getStringSetting("country"));
        assertEquals("Europe/London", AppPreferences.getStringSetting("timeZone"));
        assertRestarted();
        ComputeBuilder chart = compute();
        // The chart's coordinates are the picked place's coordinates, within 1e-4.
        assertEquals(55.95206, chart.latitude, 1e-4);
        assertEquals(-3.19648, chart.longitude, 1e-4);
    }
}
