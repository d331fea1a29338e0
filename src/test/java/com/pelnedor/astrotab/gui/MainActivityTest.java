/*
 * Starts MainActivity with a place already stored in the default preferences and checks the first
 * screen. It expects the welcome dialog, the sky map page, and a chart set to that place and to
 * the current time. The Sun's longitude from the engine is compared with the mean-longitude
 * formula, and the sign it falls in must appear in the detail text.
 */
package com.pelnedor.astrotab.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.widget.TextView;

import com.pelnedor.astrotab.Launcher;
import com.pelnedor.astrotab.R;
import com.pelnedor.astrotab.core.zodiac.Planet;
import com.pelnedor.astrotab.core.zodiac.ZodiaCompute;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** MainActivity starts as a user starts it and shows the wheel of now at the stored place. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsOnTheWheelOfNowAtTheStoredPlace() {
        // commit writes synchronously, so the values are stored before the activity reads them at
        // start.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putFloat("latitude", 48.85f).putFloat("longitude", 2.35f).putString("locality", "Paris")
                .putString("timeZone", "Europe/Paris").commit();
        MainActivity activity = Launcher.start().get();

        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing()); // welcome, first start of this version
        assertEquals(0, activity.viewPager.getCurrentItem());
        assertTrue(activity.findViewById(R.id.SkymapView).isShown());
        ZodiaCompute.ComputeBuilder chart = ZodiaCompute.ComputeBuilder.getBuilder(false);
        assertEquals(48.85, chart.latitude, 0.01);
        assertEquals(2.35, chart.longitude, 0.01);
        // The chart time must lie within two minutes of the wall clock.
        assertTrue(Math.abs(chart.localTime.getTime() - System.currentTimeMillis()) < 120000);
        // the Sun of the engine lies within 2.5 degrees of its mean longitude today
        double sun = chart.getPlanets(true).findPlanetById(0).getLongitude();
        // Days since the Unix epoch minus 10957.5 gives days since 1 January 2000 12:00 UT (30
        // years of 365 days, plus 7 leap days, plus half a day); the longitude advances 0.9856474
        // degrees a day from 280.46.
        double mean = 280.46 + 0.9856474 * (System.currentTimeMillis() / 86400000.0 - 10957.5);
        // Folds the difference into -180..180 so that wrapping at 0 degrees doesn't count. For
        // example, sun 5 and mean 355 give -350; -350 % 360 = -350, +540 = 190, % 360 = 190, and
        // -180 leaves 10.
        assertTrue(Math.abs(((sun - mean) % 360 + 540) % 360 - 180) < 2.5);
        // Each sign spans 30 degrees, so a longitude of 84.2 indexes entry 2 of the signs array.
        String sign = activity.getResources().getStringArray(R.array.signs)[(int) (sun / 30)];
        assertTrue(((TextView) activity.findViewById(R.id.PrimaryNameDetailDesc)).getText().toString().contains(sign));
    }
}
