/*
 * Drives the first start of MainActivity without the location permission. Once the activity has
 * asked for permissions, the test grants exactly what it asked for and reports the grant through
 * onRequestPermissionsResult. It then checks that the title names the place and that the chart
 * builder holds the device position. The class rule sets up GeoNamesHost once for every test in
 * the class.
 */
package com.pelnedor.astrotab.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.widget.TextView;

import com.pelnedor.astrotab.Launcher;
import com.pelnedor.astrotab.R;
import com.pelnedor.astrotab.core.zodiac.ZodiaCompute;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.location.GeoNamesHost;

/** First start: the location task asks for the permission and, granted, names the device position for the chart. */
@RunWith(RobolectricTestRunner.class)
public class FirstStartLocationTest {
    @ClassRule
    public static final GeoNamesHost geoNames = new GeoNamesHost();

    @Test
    public void grantedPermissionPlacesTheChartAtTheDevicePosition() throws Exception {
        Launcher.placeDevice();
        Launcher.createComputeService(); // the permission is not granted; the location task runs once MainActivity is up
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The request comes from a task that starts after setup, so it may not exist yet when
        // setup returns; the test goes on only once a request has been recorded.
        Launcher.await(() -> shadowOf(activity).getLastRequestedPermission() != null);
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // Granting in the application shadow as well as through the callback keeps later
        // permission checks consistent with the result passed below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // Two GRANTED entries, one for each permission the activity is expected to ask for; the
        // request code is 0 as given.
        activity.onRequestPermissionsResult(0, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        TextView title = activity.findViewById(R.id.NameDesc);
        // The title is filled asynchronously after the grant, so the test waits for the locality
        // before asserting on it.
        Launcher.await(() -> title.getText().toString().contains("Lyon, France"));

        assertTrue(title.getText().toString().contains("Lyon, France"));
        // getBuilder(false) is the same builder the other tests read as the main chart, so the
        // located position must have been written there.
        ZodiaCompute.ComputeBuilder chart = ZodiaCompute.ComputeBuilder.getBuilder(false);
        assertEquals("Lyon", chart.location.locality);
        // A tolerance of 0.001 degrees is about 110 m of latitude.
        assertEquals(45.748, chart.latitude, 0.001);
        assertEquals(4.847, chart.longitude, 0.001);
    }
}
