/*
 * One Robolectric test that takes a chart from locked to paid and then into Transit mode. It saves
 * a natal name entry and starts MainActivity through a ChartHost. A long click on the sky map
 * starts the purchase flow, and a Purchase is handed to testPurchase on the object that appears in
 * l2.a_2.last. The test then checks the share and reset-zoom menu items, zoom and pan on the
 * SkymapView, the hidden banner and the share intent's text. Finally it switches the mode spinner
 * and checks that primary planets sit on the primary ring and flagged secondary planets on the
 * secondary ring.
 */
package com.pelnedor.astrotab.gui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.Purchase;
import com.pelnedor.astrotab.R;
import com.pelnedor.astrotab.core.zodiac.Planet;
import com.pelnedor.astrotab.core.zodiac.ZodiaCompute;
import com.pelnedor.astrotab.gui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.GregorianCalendar;

import app.billing.DisplayHelper;
import app.chart.ChartHost;
import app.chart.ZodiacWheelView;
import app.data.NameEntry;
import app.data.NameList;
import app.names.NamesDbManager;

/** The chart pages of a subscriber: bought through the billing stand-in's test entry, then the Transit wheel of two charts. */
@RunWith(RobolectricTestRunner.class)
public class UnlockedChartTest {
    private static Menu menu(MainActivity activity) {
        // Visibility of the menu items is read from the toolbar's own menu.
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    /**
     * Presses at (100, 100), moves by (dx, dy) and lifts there; drag(50, 20) ends at (150, 120).
     * The looper is not idled, so only handling done during dispatch counts.
     */
    private static void drag(View view, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100 + dx, 100 + dy, 0));
    }

    /** The planet's icon sits on the ring of that radius at its angle from the ascendant. */
    private static void assertOnRing(SkymapView wheel, Planet planet, int radius) {
        // The expected point is at displayLongitude minus baseAngle in radians on a circle of the
        // given radius around the wheel center, with a 2 pixel tolerance; the planet's name is the
        // failure message.
        double angle = Math.toRadians(planet.displayLongitude - wheel.baseAngle);
        assertEquals(planet.name, ZodiacWheelView.polarX(angle, radius, wheel.centerX), planet.bounds.centerX(), 2);
        assertEquals(planet.name, ZodiacWheelView.polarY(angle, radius, wheel.centerY), planet.bounds.centerY(), 2);
    }

    @Test
    public void aPurchaseUnlocksShareZoomAndNoBannerThenTransitDrawsBothCharts() throws Exception {
        NameList natal = new NameList(); // Ann is ticked as the natal chart in the name list
        natal.add(new NameEntry("Ann", true, new GregorianCalendar(1980, 4, 17, 8, 30), 2f, 48.85, 2.35, "", "", ""));
        natal.get(0).natal = true;
        // The entry is saved before the host starts, so the activity finds it at launch.
        new NamesDbManager(RuntimeEnvironment.getApplication()).saveNames(natal, true, false);
        new NamesDbManager(RuntimeEnvironment.getApplication()).updateColumns(natal, "primary_selected");
        server.ApiServer api = server.ApiServer.start();
        ChartHost host = new ChartHost(0);
        MainActivity activity = host.start();
        SkyMapFragment sky = (SkyMapFragment) activity.pagerAdapter.fragments.get(0);
        // Before the purchase, reset zoom is hidden.
        assertFalse(menu(activity).findItem(R.id.popup_menu_reset_zoom).isVisible());
        sky.getView().findViewById(R.id.SkymapView).performLongClick(); // locked: the purchase flow starts
        // Waits up to five seconds, idling through ChartHost and sleeping 20 ms each pass, until
        // l2.a_2.last is set.
        for (long until = System.currentTimeMillis() + 5000; l2.a_2.last == null && System.currentTimeMillis() < until; ChartHost.idle())
            Thread.sleep(20);
        l2.a_2.last.testPurchase(new Purchase("{\"orderId\":\"o-1\",\"purchaseToken\":\"pt-1\"}", "sig"));
        // Idling after the purchase lets the unlock handling run before the menu is checked.
        ChartHost.idle();
        api.stop();

        // the page shown follows at once: its share item and "reset zoom" appear
        assertTrue(menu(activity).findItem(R.id.menu_share).isVisible());
        assertTrue(menu(activity).findItem(R.id.popup_menu_reset_zoom).isVisible());
        SkymapView wheel = sky.getView().findViewById(R.id.SkymapView);
        wheel.performLongClick(); // zoom mode: the pager holds still, a drag pans the wheel
        assertTrue(wheel.getZoomMode());
        assertEquals(View.VISIBLE, sky.zoomIndicatorView.getVisibility());
        // In zoom mode the pager is disabled, so a drag pans the wheel instead of paging.
        assertFalse(activity.findViewById(R.id.customViewPager).isEnabled());
        drag(wheel, 50, 20);
        // At zoom 1 the pan follows the finger exactly: a 50 pixel drag gives an offsetX of 50.
        assertEquals(50, wheel.offsetX, 0.1);
        wheel.performLongClick(); // zoom mode off at zoom 1: the pan is neither drawn nor counted in a tap
        ChartPagesTest.draw(wheel);
        Planet sun = ZodiaCompute.ComputeBuilder.getBuilder(false).getPlanets(true).findPlanetById(0);
        ChartPagesTest.tap(wheel, sun.bounds);
        assertSame(sun, wheel.selectedPlanet);
        // Zoom mode goes back on before the reset.
        wheel.performLongClick();
        menu(activity).performIdentifierAction(R.id.popup_menu_reset_zoom, 0);
        // After the reset, the pan is zero and the zoom is 1.
        assertEquals(0, wheel.offsetX, 0);
        assertEquals(1, wheel.zoom, 0);
        wheel.performLongClick(); // zoom mode off
        // Leaving zoom mode enables the pager again.
        assertTrue(activity.findViewById(R.id.customViewPager).isEnabled());

        PlanetListFragment list = host.show((PlanetListFragment) activity.pagerAdapter.fragments.get(1));
        // After the purchase the banner container is GONE, where the locked house page shows it
        // VISIBLE.
        assertEquals(View.GONE, list.getView().findViewById(R.id.adContainer).getVisibility());
        menu(activity).performIdentifierAction(R.id.menu_share, 0); // the chooser with the chart
        // A chooser intent carries the real send intent in EXTRA_INTENT.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(DisplayHelper.chartTitle(activity), sent.getStringExtra(Intent.EXTRA_SUBJECT));
        // Non-breaking spaces become plain spaces, so the contains checks match however the
        // formatted text separates its parts.
        String text = String.valueOf(sent.getCharSequenceExtra(Intent.EXTRA_TEXT)).replace('\u00a0', ' ');
        for (Planet planet : ZodiaCompute.ComputeBuilder.getBuilder(false).getPlanets(true))
            assertTrue(planet.name, text.contains(planet.name + " ") && text.contains(DisplayHelper.formatZodiacDegree(planet.getLongitude())));

        activity.modeSpinner.setSelection(2); // Transit: Ann's chart inside, the sky of the date outside
        ChartHost.idle();
        // Running the services the mode change started computes the second chart before the page
        // is shown.
        host.runStartedServices();
        sky = host.show((SkyMapFragment) activity.pagerAdapter.fragments.get(0));
        assertTrue(((TextView) sky.getView().findViewById(R.id.NameDesc)).getText().toString().startsWith("Transits for Ann, June 15, 1990 12:00"));
        wheel = sky.getView().findViewById(R.id.SkymapView);
        wheel.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(wheel.getWidth(), wheel.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
        assertOnRing(wheel, ZodiaCompute.ComputeBuilder.getBuilder(false).getPlanets(true).findPlanetById(0), wheel.primaryPlanetRadius);
        // The secondary builder's planets are checked only when flagged.
        for (Planet planet : ZodiaCompute.ComputeBuilder.getBuilder(true).getPlanets(true))
            if (planet.isFlagged()) assertOnRing(wheel, planet, wheel.secondaryPlanetRadius);
    }
}
