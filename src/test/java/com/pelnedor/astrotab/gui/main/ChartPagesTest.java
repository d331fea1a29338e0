/*
 * Robolectric tests that start MainActivity through a ChartHost and check each page of its pager
 * against the planet list from the primary ZodiaCompute builder. A test gets its page either from
 * the activity's pagerAdapter fragments or by passing a new instance to host.show. It then reads
 * views and adapters directly, taps or draws them, and changes the sort order through options menu
 * items 0, 1 and 2. Sort clicks reorder the shared planets list in place, so the assertions read
 * that same field. The tap and draw helpers are package-visible so UnlockedChartTest can reuse
 * them.
 */
package com.pelnedor.astrotab.gui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnedor.astrotab.R;
import com.pelnedor.astrotab.core.zodiac.Aspect;
import com.pelnedor.astrotab.core.zodiac.House;
import com.pelnedor.astrotab.core.zodiac.Planet;
import com.pelnedor.astrotab.core.zodiac.ZodiaCompute;
import com.pelnedor.astrotab.gui.MainActivity;
import com.pelnedor.astrotab.gui.details.DetailPagerActivity;
import com.pelnedor.astrotab.gui.utils.OrderedPlanetView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.chart.ChartHost;
import app.chart.ZodiacWheelView;
import app.data.PlanetList;
import app.data.ZodiacSign;

/** Each page of the main pager on the sky-map chart of 15 June 1990 12:00 UT over Paris. */
@RunWith(RobolectricTestRunner.class)
public class ChartPagesTest {
    /**
     * JUnit makes a new instance for every test method, so each test gets its own host and a
     * freshly started activity.
     */
    private final ChartHost host = new ChartHost(0);
    /**
     * Field initializers run in order, so host is already built when start is called.
     */
    private final MainActivity activity = host.start();
    /**
     * The pages show these same Planet objects, so assertSame can compare a selection or a row
     * with an entry of this list.
     */
    private final PlanetList planets = ZodiaCompute.ComputeBuilder.getBuilder(false).getPlanets(true);

    /**
     * Builds every row from the adapter with no recycled view, so the result has one string per
     * adapter item in adapter order, whether or not the ListView has laid that row out.
     */
    private static List<String> texts(ListView list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        return out;
    }

    /**
     * DOWN and UP share the down time and are 50 ms apart, at the exact center of the rectangle;
     * for Rect(0, 0, 2, 2) that is (1, 1).
     */
    static void tap(View view, Rect at) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at.exactCenterX(), at.exactCenterY(), 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at.exactCenterX(), at.exactCenterY(), 0));
        // Advancing the main looper 500 ms runs the click handling and any posted work before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Drawing into an offscreen bitmap of the view's own size runs its drawing code, which fills
     * the bounds and tooltip that the tests read afterwards; the view needs a nonzero width and
     * height for createBitmap.
     */
    static void draw(View view) {
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void skyMapShowsTheChartAndSelectsWhatIsTapped() throws Exception {
        // The server records the requests it receives, so the purchase flow started by the long
        // click below can be seen in api.calls.
        server.ApiServer api = server.ApiServer.start();
        SkyMapFragment page = (SkyMapFragment) activity.pagerAdapter.fragments.get(0);
        View root = page.getView();
        assertFalse(((TextView) root.findViewById(R.id.NameDesc)).getText().toString().isEmpty());
        assertEquals("Sun sign: Gemini\r\nAscendant: Virgo",
                ((TextView) root.findViewById(R.id.PrimaryNameDetailDesc)).getText().toString());

        SkymapView wheel = root.findViewById(R.id.SkymapView);
        // The wheel is drawn before any bounds are read, so the sign and planet bounds match the
        // current layout.
        draw(wheel);
        for (ZodiacSign sign : wheel.signs) assertTrue(wheel.viewBounds.contains(sign.bounds));
        Planet sun = planets.findPlanetById(0);
        // the icon sits on the primary ring at its angle from the ascendant (left, 9 o'clock)
        double angle = Math.toRadians(sun.displayLongitude - wheel.baseAngle);
        assertEquals(ZodiacWheelView.polarX(angle, wheel.primaryPlanetRadius, wheel.centerX), sun.bounds.centerX(), 2);
        assertEquals(ZodiacWheelView.polarY(angle, wheel.primaryPlanetRadius, wheel.centerY), sun.bounds.centerY(), 2);

        // planets closer than 10 degrees are spread apart on the wheel
        PlanetList byLongitude = planets.sortedCopy(1, true);
        // The check below runs for each adjacent pair closer than 10 degrees; ++close always makes
        // the condition true, so it only counts those pairs.
        int close = 0;
        for (int i = 1; i < byLongitude.size(); i++) {
            Planet a = byLongitude.get(i - 1), b = byLongitude.get(i);
            if (b.getLongitude() - a.getLongitude() < 10 && ++close > 0)
                assertTrue(a.name + "/" + b.name, b.displayLongitude - a.displayLongitude > b.getLongitude() - a.getLongitude());
        }
        // Requiring at least one close pair keeps the spreading check from passing with nothing
        // checked.
        assertTrue(close > 0);

        // The tooltip only exists after a draw, which is why the wheel is drawn again before its
        // first line is read.
        tap(wheel, sun.bounds); // select: the tooltip names the planet
        assertSame(sun, wheel.selectedPlanet);
        draw(wheel);
        assertEquals(sun.name, ZodiacWheelView.Tooltip.TooltipHelper.tooltip.lines.get(0));
        assertFalse(sun.visible);
        tap(wheel, sun.bounds); // a second tap highlights it
        assertTrue(sun.visible);
        Planet moon = planets.findPlanetById(1);
        tap(wheel, moon.bounds);
        tap(wheel, moon.bounds); // the highlighted moon is followed from where it is, not from the sun
        draw(wheel);
        // A zero offset after following the Moon shows the pan comes from the Moon's own position.
        assertEquals(0, wheel.offsetX, 0);
        // Signs are indexed from zero, so index 2 is the third sign. Selecting a sign clears the
        // selected planet.
        ZodiacSign gemini = wheel.signs.get(2);
        tap(wheel, gemini.bounds);
        assertSame(gemini, wheel.selectedSign);
        assertNull(wheel.selectedPlanet);
        House first = wheel.houses.get(0);
        tap(wheel, first.bounds);
        assertSame(first, wheel.selectedHouse);
        // The point (1, 1) is in the corner, outside every house and sign, so the house selection
        // is dropped.
        tap(wheel, new Rect(0, 0, 2, 2)); // nothing there
        assertNull(wheel.selectedHouse);

        wheel.performLongClick(); // zoom needs access level 2: the purchase flow starts instead
        assertFalse(wheel.getZoomMode());
        // The request arrives off the test thread, so api.calls is polled every 50 ms for up to
        // five seconds before the final assertion.
        for (long until = System.currentTimeMillis() + 5000; !api.calls.contains("GET /api/subscription")
                && System.currentTimeMillis() < until; ) Thread.sleep(50);
        assertTrue(api.calls.contains("GET /api/subscription"));
        api.stop();
    }

    @Test
    public void planetListShowsOneRowAPlanetSortsAndOpensTheDetail() {
        PlanetListFragment page = (PlanetListFragment) activity.pagerAdapter.fragments.get(1);
        // The pager page is shown through the host before its list is read.
        host.show(page);
        ListView list = page.planetList;
        assertEquals(planets.size(), list.getAdapter().getCount());
        // This is the Sun's index in the current list order, which is also the order of the rows.
        int sun = planets.indexOf(planets.findPlanetById(0));
        assertEquals("24°07' D", texts(list, R.id.PlanetPosition).get(sun));
        assertEquals("IX", texts(list, R.id.PlanetHouse).get(sun)); // just before the MC at 26 Gemini

        // Each sort reorders the planets field in place. Equal neighbours are allowed: longitude
        // must not decrease, accumulated must not increase, and weight must not decrease.
        shadowOf(activity).clickMenuItem(2); // by longitude
        for (int i = 1; i < planets.size(); i++)
            assertTrue(planets.get(i - 1).getLongitude() <= planets.get(i).getLongitude());
        shadowOf(activity).clickMenuItem(1); // by power
        for (int i = 1; i < planets.size(); i++)
            assertTrue(planets.get(i - 1).accumulated >= planets.get(i).accumulated);
        shadowOf(activity).clickMenuItem(0); // by number (the planet's weight)
        for (int i = 1; i < planets.size(); i++)
            assertTrue(planets.get(i - 1).weight <= planets.get(i).weight);

        // The click comes after the sort by number, so row 1 matches the planet at index 1 in that
        // order. The intent carries index 1, and secondary is false because this is the primary
        // chart.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailPagerActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("DetailPagerActivity.PLANET", detail.getAction());
        assertEquals(1, detail.getIntExtra("index", -1));
        assertFalse(detail.getBooleanExtra("secondary", true));
    }

    @Test
    public void houseListShowsTheCuspsAndSortsByPower() {
        HouseListFragment page = host.show(HouseListFragment.newInstance(activity, false));
        ListView list = page.houseListView;
        assertEquals(12, list.getAdapter().getCount());
        assertEquals("I", texts(list, R.id.HouseNumber).get(0));
        assertEquals("26°59'", texts(list, R.id.HouseBegin).get(0)); // the ascendant, 26 Virgo
        // Rows are indexed from zero, so adapter position 8 is house IX.
        View ninth = list.getAdapter().getView(8, null, list); // the Sun is in house IX
        OrderedPlanetView inNinth = ninth.findViewById(R.id.HousePlanets);
        assertTrue(inNinth.planets.contains(planets.findPlanetById(0)));
        PlanetList shown = new PlanetList(planets);
        inNinth.setContainer(planets.findPlanetById(0)); // shown twice for a planet: the caller's list stays whole
        inNinth.populate(shown, null);
        inNinth.populate(shown, null);
        // Equal sizes after two populate calls show that the list passed in still holds every
        // planet, however often populate runs.
        assertEquals(planets.size(), shown.size());
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.adContainer).getVisibility()); // locked: banner place

        shadowOf(activity).clickMenuItem(1); // by power
        // By power, lastIndex must not increase down the list.
        for (int i = 1; i < 12; i++)
            assertTrue(page.adapter.houses.get(i - 1).lastIndex >= page.adapter.houses.get(i).lastIndex);
        shadowOf(activity).clickMenuItem(0); // by number
        assertEquals("I", texts(list, R.id.HouseNumber).get(0));
        assertEquals("XII", texts(list, R.id.HouseNumber).get(11));
    }

    @Test
    public void signListPutsThePlanetsInTheirSignsAndSortsByPower() {
        SignListFragment page = host.show(SignListFragment.newInstance(activity, false));
        ListView list = page.signList;
        assertEquals(12, list.getAdapter().getCount());
        // Position 2 is the third sign and position 11 the last; the Sun (id 0) must be in the
        // first, and the Moon (id 1) in the last.
        View gemini = list.getAdapter().getView(2, null, list);
        assertTrue(((com.pelnedor.astrotab.gui.utils.OrderedPlanetView) gemini.findViewById(R.id.PrimaryPlanets))
                .planets.contains(planets.findPlanetById(0)));
        View pisces = list.getAdapter().getView(11, null, list);
        assertTrue(((com.pelnedor.astrotab.gui.utils.OrderedPlanetView) pisces.findViewById(R.id.PrimaryPlanets))
                .planets.contains(planets.findPlanetById(1)));

        shadowOf(activity).clickMenuItem(1); // by power
        for (int i = 1; i < 12; i++)
            assertTrue(page.adapter.signs.get(i - 1).dignityScore >= page.adapter.signs.get(i).dignityScore);
        shadowOf(activity).clickMenuItem(0); // by number
        // After the sort by number, the sign at position 2 reports 2 from singleSign, so position
        // and sign index match again.
        assertEquals(2, page.adapter.signs.get(2).singleSign());
    }

    @Test
    public void aspectListShowsTheNatalAspectsByOrbOrPower() {
        AspectListFragment page = host.show(AspectListFragment.newInstance(activity, false));
        ListView list = page.planetList;
        int count = list.getAdapter().getCount();
        // One row for each natal aspect of the primary builder.
        assertEquals(ZodiaCompute.ComputeBuilder.getBuilder(false).getNatalAspects().size(), count);
        Aspect closest = (Aspect) list.getAdapter().getItem(0); // Moon trine Pluto, 0.04 from exact
        assertTrue(closest.connects(planets.findPlanetById(1), planets.findPlanetById(9)));
        assertEquals(2, closest.type);
        // The default order is by angle, not decreasing; the 0.001 slack absorbs floating-point
        // rounding between nearly equal orbs.
        for (int i = 1; i < count; i++)
            assertTrue(((Aspect) list.getAdapter().getItem(i - 1)).angle <= ((Aspect) list.getAdapter().getItem(i)).angle + 0.001);

        shadowOf(activity).clickMenuItem(1); // by power
        for (int i = 1; i < count; i++)
            assertTrue(((Aspect) list.getAdapter().getItem(i - 1)).strength >= ((Aspect) list.getAdapter().getItem(i)).strength);
        // The item is read before the click, from the list already sorted by power.
        Aspect tapped = (Aspect) list.getAdapter().getItem(count - 1); // the weakest: last by power, not by orb
        // The view passed is null, so the click handling works from the position alone.
        list.performItemClick(null, count - 1, count - 1);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        // The detail activity is built from the intent that was started, and idling for one second
        // lets its pages attach. assertSame then shows the detail shows the exact Aspect object
        // from the list.
        DetailPagerActivity pager = org.robolectric.Robolectric.buildActivity(DetailPagerActivity.class, detail).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertSame(tapped, com.pelnedor.astrotab.gui.details.DetailPagerActivityTest.page(pager, app.detail.AspectDetailFragment.class).aspect);
    }

    @Test
    public void aspectTableCrossesEveryPlanetPair() {
        AspectTableFragment page = host.show(AspectTableFragment.newInstance(activity, false));
        app.aspect.AspectGridAdapter grid = (app.aspect.AspectGridAdapter) page.adapter;
        int n = grid.planetCount;
        // One cell for every ordered pair of planets, n × n in all.
        assertEquals(n * n, grid.getCount());
        int moon = grid.planets.indexOf(planets.findPlanetById(1)), pluto = grid.planets.indexOf(planets.findPlanetById(9));
        // Taking the larger index as the row finds the pair in the same half of the grid whichever
        // planet comes first. For example, with Moon at 1, Pluto at 9 and n = 12, item 9 × 12 + 1
        // + 1 = 110 is read.
        int row = Math.max(moon, pluto), column = Math.min(moon, pluto);
        ui.ImageLayer cell = (ui.ImageLayer) grid.getItem(row * n + column + 1);
        assertEquals(1, cell.index);
        assertEquals(2, ((Aspect) cell.tag).type);
    }

    @Test
    public void eachPageUnbindsOnStopAfterTheServiceWentAway() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Before each page is shown, every bound connection is told its service disconnected, so
        // each page stops after losing its service.
        for (androidx.fragment.app.Fragment page : new androidx.fragment.app.Fragment[] {HouseListFragment.newInstance(activity, false),
                SignListFragment.newInstance(activity, false), AspectListFragment.newInstance(activity, false),
                AspectTableFragment.newInstance(activity, false), ChartStatFragment.newInstance(activity),
                InterpretationListFragment.newInstance(activity), SkyMapFragment.newInstance(activity)}) {
            // The loop works on a copy, so connections unbound inside the callback do not disturb
            // it.
            for (ServiceConnection connection : new ArrayList<>(app.getBoundServiceConnections()))
                connection.onServiceDisconnected(null); // the service went away
            host.show(page); // the pages left behind stop
        }
        // Pausing and stopping the activity stops the page still shown; after that, no bound
        // connection may remain.
        host.controller.pause().stop();
        assertTrue(app.getBoundServiceConnections().isEmpty());
    }

    @Test
    public void chartStatShowsPlanetPowersAndTheStrongestAspects() {
        ChartStatFragment page = host.show(ChartStatFragment.newInstance(activity));
        assertEquals(app.billing.DisplayHelper.chartTitle(activity), page.chartLabel.getText().toString());
        assertTrue(page.primaryBarGraph.barContainer.getChildCount() > 0);
        String text = page.textAspectView.aspectText.getText().toString();
        // The aspect text is split on CRLF, and it must hold exactly four lines.
        assertEquals(4, text.split("\r\n").length);
    }

    @Test
    public void interpretationListShowsTheThreeStrongestPlanets() {
        InterpretationListFragment page = host.show(InterpretationListFragment.newInstance(activity));
        androidx.recyclerview.widget.RecyclerView rows = page.getView().findViewById(R.id.interpretation_recycler_view);
        assertEquals(3, rows.getAdapter().getItemCount());
        // The sort is done on a copy, so the shared list keeps its order for other checks.
        PlanetList byPower = new PlanetList(planets);
        byPower.sortBy(4);
        // The rows must hold the very same Planet objects, in the order of the sorted copy.
        for (int i = 0; i < 3; i++)
            assertSame(byPower.get(i), ((app.interpretation.InterpretationItemView) rows.getChildAt(i)).planet);
    }
}
