/*
 * Sets up a fixed sky through the compute service and opens DetailPagerActivity as the list pages
 * do, then checks each kind of page. sky binds the service and computes the chart of the date into
 * the primary builder. transits then computes 1 January 2000 into the secondary builder, so it
 * must run after sky. open builds the intent and settles the looper; page finds the fragment on
 * screen, text flattens a view into its strings, and header reads which drawable the header shows.
 * The aspect grid test reuses sky.
 */
package com.pelnedor.astrotab.gui.details;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.data.ComputedPoint;
import app.detail.AspectDetailFragment;
import app.detail.AspectDetailSection;
import app.detail.HouseDetailFragment;
import app.detail.PlanetDetailFragment;
import app.detail.PlanetDetailFragment2;
import com.google.android.material.tabs.TabLayout;
import com.pelnedor.astrotab.Launcher;
import com.pelnedor.astrotab.R;
import com.pelnedor.astrotab.core.services.ZodiaComputeService;
import com.pelnedor.astrotab.core.zodiac.Aspect;
import com.pelnedor.astrotab.core.zodiac.ZodiaCompute;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/** The detail pager as the list pages open it, over the sky of 15 June 1990 12:00 UT at Paris. */
@RunWith(RobolectricTestRunner.class)
public class DetailPagerActivityTest {

    /** Binds the compute service and has it compute the sky of the date at Paris in the given mode. */
    public static ZodiaComputeService sky(int mode) throws InterruptedException {
        // With UTC as the default zone, the GregorianCalendar below means 12:00 UT rather than
        // local noon.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // commit writes at once, before the service is bound below.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("mode", mode).commit();
        app.billing.AstroMode.instance.mode = mode; // the preference it read first may be an earlier test's
        Launcher.bindComputeService();
        ZodiaCompute.ComputeBuilder builder = ZodiaCompute.ComputeBuilder.getBuilder(false);
        // Paris, in degrees north and east.
        builder.latitude = 48.85;
        builder.longitude = 2.35;
        for (int i = 0; i < 2; i++) { // the aspect candidates are built on their own thread once the planets are loaded
            // The date is set again on each pass; month 5 is June, since Calendar months start at
            // 0.
            Launcher.service.currentDate = new GregorianCalendar(1990, 5, 15, 12, 0).getTime();
            // false computes the primary chart; the second argument is false in every call in this
            // test.
            Launcher.service.computeChart(false, false);
            // Joins every live thread named buildAspectTask, so the aspects are complete before
            // the next pass or before the caller reads them.
            for (Thread t : Thread.getAllStackTraces().keySet())
                if ("buildAspectTask".equals(t.getName())) t.join();
        }
        return Launcher.service;
    }

    /** Has the secondary builder compute the transits of 1 January 2000 over the sky of the date. */
    public static void transits() throws InterruptedException {
        for (int i = 0; i < 2; i++) { // the transit aspect candidates are built on their own thread too
            // Month 0 is January.
            Launcher.service.currentDate = new GregorianCalendar(2000, 0, 1, 12, 0).getTime();
            // true computes into the secondary builder and leaves the 1990 sky as the primary
            // chart.
            Launcher.service.computeChart(true, false);
            for (Thread t : Thread.getAllStackTraces().keySet())
                if ("buildAspectTask".equals(t.getName())) t.join();
        }
    }

    /** Starts the pager with the intent a list page builds. */
    public static ActivityController<DetailPagerActivity> open(String action, int index) {
        return open(action, index, false);
    }

    static ActivityController<DetailPagerActivity> open(String action, int index, boolean secondary) {
        // The extras are those a list page sets: the pager title, the index of the first page
        // shown, and whether the pages read the secondary chart.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailPagerActivity.class).setAction(action)
                .putExtra("title", "Chart").putExtra("index", index).putExtra("secondary", secondary);
        ActivityController<DetailPagerActivity> controller = Robolectric.buildActivity(DetailPagerActivity.class, intent).setup();
        // Advancing a second runs the page setup posted after creation, including delayed header
        // changes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return controller;
    }

    public static <T extends Fragment> T page(DetailPagerActivity activity, Class<T> type) {
        // The pager can keep neighbouring fragments alive, so only the fragment whose user-visible
        // hint is set counts as the page on screen; the method returns null if no fragment of that
        // type is showing.
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(f) && f.getUserVisibleHint()) return type.cast(f);
        return null;
    }

    public static String text(View view) {
        // Each TextView adds its text and a newline, so a check can span adjacent views, as in
        // "with this planet:\nTrine Pluto".
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder s = new StringBuilder();
        // Recurses in child order; views that are neither text nor groups add nothing.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) s.append(text(((ViewGroup) view).getChildAt(i)));
        return s.toString();
    }

    static int header(DetailPagerActivity activity) {
        // The resource id the header drawable was created from, so the tests can compare it with
        // R.drawable ids.
        return shadowOf(activity.headerImage.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void planetPageShowsItsPlanetAndTheMoonPhase() throws Exception {
        sky(0);
        DetailPagerActivity activity = open("DetailPagerActivity.PLANET", 3).get();
        assertEquals("Chart", activity.getTitle().toString());
        TabLayout tabs = activity.findViewById(R.id.toolbarTabs);
        assertEquals(12, tabs.getTabCount()); // Ascendant, Midheaven, Sun to Pluto
        // Index 3 from the intent selects the fourth tab.
        assertEquals(3, tabs.getSelectedTabPosition());
        assertEquals("Moon", tabs.getTabAt(3).getText().toString());
        PlanetDetailFragment moon = page(activity, PlanetDetailFragment.class);
        // Tab 3 holds planet number 1, so planet numbers run two behind tab positions.
        assertEquals(1, moon.planet.getNumber());
        String shown = text(moon.getView());
        assertTrue(shown, shown.contains("The Moon stands for feelings"));
        assertTrue(shown, shown.contains("Moon is in a sign ruled by Neptune")); // Pisces
        // The count, the newline between views and the signed orb must all match exactly.
        assertTrue(shown, shown.contains("4 with this planet:\nTrine Pluto (-0°02')"));
        assertTrue(shown, shown.contains("Moon in Pisces"));
        assertNull(moon.settingsView); // settings need access level 3
        assertEquals(R.drawable.moon_18, header(activity)); // 22 days after the new moon
        // Moving to tab 2 must change the header along with the page.
        activity.pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(R.drawable.sun_p, header(activity));
    }

    @Test
    public void moonPictureFollowsItsPhase() throws Exception {
        sky(0);
        DetailPagerActivity activity = open("DetailPagerActivity.PLANET", 2).get();
        // The builder's julianDay is changed directly while the pager stays open.
        ZodiaCompute.ComputeBuilder builder = ZodiaCompute.ComputeBuilder.getBuilder(false);
        // January 2000: new moon on the 6th at 18:14, first quarter on the 14th, full moon on the 21st at 04:40
        double[] days = {2451550.3, 2451551.5, 2451558.0, 2451564.7, 2451578.0};
        int[] pictures = {R.drawable.moon_1, R.drawable.moon_2, R.drawable.moon_7, R.drawable.moon_12, R.drawable.moon_23};
        for (int i = 0; i < days.length; i++) {
            builder.julianDay = days[i];
            // Paging to tab 2 and back to the Moon's tab 3 makes the header redraw for the new
            // day.
            for (int item = 2; item <= 3; item++) {
                activity.pager.setCurrentItem(item);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
            // The message names the day that failed.
            assertEquals("day " + days[i], pictures[i], header(activity));
        }
    }

    @Test
    public void houseSignAndAspectPagesShowTheirItem() throws Exception {
        sky(0);
        DetailPagerActivity activity = open("DetailPagerActivity.HOUSE", 3).get();
        // HOUSE with index 3 opens house IV.
        HouseDetailFragment house = page(activity, HouseDetailFragment.class);
        assertEquals("IV", house.house.romanNumeral);
        String shown = text(house.getView());
        assertTrue(shown, shown.contains("House IV is ruled by Jupiter")); // cusp in Sagittarius
        assertTrue(shown, shown.contains("Saturn in house IV") && shown.contains("Neptune in house IV"));
        // House pages have no header image at all.
        assertNull(activity.headerImage);

        // The same index 3 on the sign pager opens Cancer, the fourth sign.
        activity = open("DetailPagerActivity.SIGN", 3).get();
        PlanetDetailFragment2 sign = page(activity, PlanetDetailFragment2.class);
        shown = text(sign.getView());
        assertTrue(shown, shown.startsWith("Cancer: water, cardinal\nCancer is caring"));
        assertTrue(shown, shown.contains("Jupiter in Cancer"));
        assertEquals(R.drawable.background_cancer, header(activity));

        activity = open("DetailPagerActivity.ASPECT", 1).get();
        AspectDetailFragment aspect = page(activity, AspectDetailFragment.class);
        // getAspect(1) is the second aspect in the pager's list, matching index 1.
        Aspect second = activity.pagerAdapter.aspects.getAspect(1);
        assertSame(second, aspect.aspect);
        assertEquals(second.label, ((TabLayout) activity.findViewById(R.id.toolbarTabs)).getTabAt(1).getText().toString());
        shown = text(aspect.getView());
        assertTrue(shown, shown.startsWith(second.getDescription(activity, 0)));
        assertTrue(shown, shown.contains("Orb over time"));
    }

    @Test
    public void aspectGraphPlotsTheTrailAndFollowsTheService() throws Exception {
        ZodiaComputeService service = sky(0);
        // The flag is set only while the window task runs and cleared again before the page opens.
        ZodiaComputeService.animating = true;
        service.shortWindowTask.run(); // the hourly window the service computes while animating
        ZodiaComputeService.animating = false;
        AspectDetailFragment page = page(open("DetailPagerActivity.ASPECT", 0).get(), AspectDetailFragment.class);
        AspectGraphView graph = ((AspectDetailSection) page.graphSection).aspectGraph;
        com.androidplot.xy.XYSeries series = graph.getRegistry().getSeriesList().get(0);
        // One point for each of the 24 hours of the window.
        assertEquals(24, series.size());
        ComputedPoint first = (ComputedPoint) page.aspect.getTrail().get(0);
        // The series must match the aspect's trail point for point, with x in epoch milliseconds
        // and y the value.
        assertEquals(first.time.getTime(), series.getX(0).longValue());
        assertEquals(first.value, series.getY(0).floatValue(), 0);
        // The vertical marker stands at the shared date, and the horizontal marker at the aspect's
        // exact angle.
        assertEquals(ZodiaComputeService.getSharedDate().getTime(), graph.getXValueMarkers().get(0).getValue().longValue());
        assertEquals(page.aspect.angle, graph.getYValueMarkers().get(0).getValue().doubleValue(), 1e-9);

        service.currentDate = new GregorianCalendar(1990, 5, 15, 13, 0).getTime();
        service.computeChart(false, false); // tells its clients, the page among them
        shadowOf(Looper.getMainLooper()).idle();
        // An hour later the date marker has moved with the recomputed chart, without reopening the
        // page.
        assertEquals(service.currentDate.getTime(), graph.getXValueMarkers().get(0).getValue().longValue());
    }

    @Test
    public void theFirstPageShowsItsHeaderToo() throws Exception {
        sky(0);
        // Index 0 is the first tab, so its header must be set when the pager opens, with no page
        // change.
        DetailPagerActivity activity = open("DetailPagerActivity.PLANET", 0).get();
        assertEquals(R.drawable.mc_asc, header(activity)); // the Ascendant
    }

    @Test
    public void aTapOnTheGraphClicksOnce() throws Exception {
        sky(0);
        DetailPagerActivity activity = open("DetailPagerActivity.ASPECT", 0).get();
        AspectGraphView graph = ((AspectDetailSection) page(activity, AspectDetailFragment.class).graphSection).aspectGraph;
        // A one-element array lets the lambda count the clicks.
        int[] clicks = {0};
        graph.setOnClickListener(v -> clicks[0]++);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // All three events share one point and one time, so the move is no drag and the
            // gesture counts as a tap.
            graph.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
        }
        // Exactly one click: the tap is neither lost nor counted twice.
        assertEquals(1, clicks[0]);
    }

    @Test
    public void recreatedSecondaryPagesKeepTheirChart() throws Exception {
        // Mode 2, followed by transits, gives the secondary builder a chart to show.
        sky(2);
        transits();
        StringBuilder secondary = new StringBuilder();
        for (String action : new String[]{"PLANET", "HOUSE", "SIGN", "ASPECT"}) {
            // recreate destroys and rebuilds the activity, so the pages are restored from saved
            // state.
            DetailPagerActivity activity = open("DetailPagerActivity." + action, 1, true).recreate().get();
            shadowOf(Looper.getMainLooper()).idle();
            // Passing Fragment.class returns whichever fragment is visible.
            Fragment page = page(activity, Fragment.class);
            // The public secondary field is read by reflection because the four page classes
            // differ.
            secondary.append(action).append(' ').append(page.getClass().getField("secondary").getBoolean(page)).append('|');
        }
        assertEquals("PLANET true|HOUSE true|SIGN true|ASPECT true|", secondary.toString());
    }
}
