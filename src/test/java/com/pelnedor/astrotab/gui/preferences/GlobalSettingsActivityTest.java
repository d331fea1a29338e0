/*
 * Two tests of GlobalSettingsActivity that use the SettingsHost helpers open, dialog, idle,
 * assertRestarted and compute. The first changes compute settings and reads the Sun's longitude
 * after each restart of the compute service. The second checks the about page's version item and
 * the activity its click starts. NAME_ASCENDING runs the compute test first, as the class comment
 * requires.
 */
package com.pelnedor.astrotab.gui.preferences;

import static com.pelnedor.astrotab.gui.preferences.SettingsHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceDialogFragmentCompat;
import androidx.preference.PreferenceFragmentCompat;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The compute settings test runs first: the program reads them through a singleton bound to the first test's application. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GlobalSettingsActivityTest {

    /** The Sun of the chart the compute service gives once the program has restarted it. */
    static double sun() throws Exception {
        // Every call also asserts that the settings change restarted the service before the Sun is
        // read from the primary result.
        assertRestarted();
        return compute().primaryResult.getPlanets().findPlanetById(0).getLongitude();
    }

    @Test
    public void computeSettingsChangeTheChartAndTheSiderealZodiacIsPaid() throws Exception {
        // Opened with false, the house_system and SiderealActivation items are disabled; the same
        // page opened with true below lets SiderealActivation be clicked.
        PreferenceFragmentCompat compute = open(GlobalSettingsActivity.class, 1, false);
        assertFalse(compute.findPreference("house_system").isEnabled());
        assertFalse(compute.findPreference("SiderealActivation").isEnabled());
        compute.findPreference("EphemerisMode").performClick();
        assertEquals(280.3689, sun(), 0.01); // tropical: swetest -b1.1.2000 -ut12:00
        ListPreference ayanamsha = (ListPreference) compute.findPreference("ayanamsha");
        ListView choices = ((AlertDialog) dialog(compute, "ayanamsha", PreferenceDialogFragmentCompat.class).getDialog()).getListView();
        // Choosing entry 1 stores LAHIRI, and the summary shows that entry's text.
        choices.performItemClick(choices.getChildAt(1), 1, 1);
        idle();
        assertEquals("LAHIRI", ayanamsha.getValue());
        assertEquals(ayanamsha.getEntries()[1], ayanamsha.getSummary());
        // The Sun is unchanged, so choosing the ayanamsha alone does not shift the chart while the
        // sidereal switch is off.
        assertEquals(280.3689, sun(), 0.01);
        assertFalse(open(ModeSettingsActivity.class, 0, false).findPreference("planets").isEnabled());

        compute = open(GlobalSettingsActivity.class, 1, true);
        compute.findPreference("SiderealActivation").performClick();
        // With the sidereal zodiac on, the Sun moves back by 280.3689 − 256.5157 = 23.8532
        // degrees.
        assertEquals(256.5157, sun(), 0.01); // swetest -b1.1.2000 -ut12:00 -sid1 (Lahiri)
    }

    @Test
    public void theAboutPageShowsTheVersionAndOpensTheStore() throws Exception {
        Preference version = open(GlobalSettingsActivity.class, 3, false).findPreference("versionPref");
        assertEquals("Version: 1.0", version.getSummary());
        version.performClick();
        // The click starts an activity whose data string is checked.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.pelnedor.astrotab", store.getDataString());
    }
}
