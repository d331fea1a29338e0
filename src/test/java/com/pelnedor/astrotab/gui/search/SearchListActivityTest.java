/*
 * Tests the time-search list screen in mode 0 against a compute service that setUp creates, runs
 * once on its worker looper and binds. Searches are either built in the editor fragment or made
 * directly as SearchSnapshot objects and saved to the Skymap history that SearchListActivity reads
 * when it starts. The tests cover a real aspect search checked against swetest times, listing,
 * editing, deleting and clearing saved searches, going to a found span's middle through
 * ZodiacEventListActivity, the editor's checks, and the help and up items.
 */
package com.pelnedor.astrotab.gui.search;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.pelnedor.astrotab.R;
import com.pelnedor.astrotab.core.services.ZodiaComputeService;
import com.pelnedor.astrotab.core.zodiac.Aspect;
import com.pelnedor.astrotab.core.zodiac.Planet;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.billing.AstroMode;
import app.data.ZodiacEvent;
import app.filter.Criteria;
import app.filter.SearchController;
import app.filter.SearchHistory;
import app.filter.SearchSnapshot;
import app.ui.criteria.AspectCriteriaView;
import app.ui.criteria.DateRangeView;
import app.ui.criteria.SearchEditFragment;

@RunWith(RobolectricTestRunner.class)
public class SearchListActivityTest {
    Application app;
    ZodiaComputeService service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AstroMode.init(app);
        AstroMode.instance.setMode(0);
        // Start id 1 runs the first computation, and idling the worker looper finishes it before
        // any test opens a screen.
        service = Robolectric.buildService(ZodiaComputeService.class).create().startCommand(0, 1).get();
        shadowOf(service.workerLooper).idle(); // it computes on its own thread
        // Later binds to ZodiaComputeService receive this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ZodiaComputeService.class), service.onBind(null));
    }

    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /** The default-zone date whose fields are the given UT wall clock, as the program keeps its dates. */
    static Date ut(int y, int m, int d, int h, int min) {
        // clear zeroes every field, seconds and milliseconds included, so equal arguments give
        // equal Dates; for example ut(2024, 2, 15, 5, 3) is 15 February 2024 05:03:00.000 in the
        // default zone.
        Calendar c = Calendar.getInstance(); c.clear(); c.set(y, m - 1, d, h, min); return c.getTime();
    }

    static void assertNear(Date expected, Date actual, long toleranceMs) {
        // The message shows both dates when the difference exceeds the tolerance.
        assertTrue(expected + " vs " + actual, Math.abs(actual.getTime() - expected.getTime()) <= toleranceMs);
    }

    /** Taps a row, which opens its context menu, and picks the menu item at index. */
    static void contextMenu(android.widget.ListView list, int position, int index) {
        // position is a child index among the laid-out rows, not an adapter position.
        View row = list.getChildAt(position);
        row.performLongClick();
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        idle();
    }

    SearchEditFragment editor(SearchListActivity a) {
        // Idles first so the fragment transaction commits; gives null when no editor is shown.
        idle();
        return (SearchEditFragment) a.getSupportFragmentManager().findFragmentByTag("editSearch");
    }

    static Intent waitForStart(Activity a) throws InterruptedException {
        Intent next = null;
        // Polls up to 2400 times at 50 ms (about two minutes) and gives null if nothing was
        // started.
        for (int i = 0; i < 2400 && next == null; i++) { Thread.sleep(50); idle(); next = shadowOf(a).getNextStartedActivity(); }
        return next;
    }

    /**
     * Holds a date range and an aspect of type 0 between planets 0 and 1, so the two planets
     * differ; the given events go into the cursor as results already found.
     */
    SearchSnapshot snapshot(String text, Date begin, Date end, ZodiacEvent... events) {
        ArrayList<Criteria> criteria = new ArrayList<>();
        criteria.add(new Criteria(begin, end));
        Aspect conj = new Aspect(0, app, false);
        conj.firstPlanet = new Planet(0, app, false);
        conj.secondPlanet = new Planet(1, app, false);
        criteria.add(new Criteria(false, conj));
        SearchSnapshot s = new SearchSnapshot(1, criteria);
        s.text = text;
        for (ZodiacEvent e : events) s.cursor.add(e);
        return s;
    }

    @Test
    public void timeSearchFindsTheConjunctionSwetestGives() throws Exception {
        SearchListActivity a = Robolectric.buildActivity(SearchListActivity.class).setup().get();
        assertTrue(a.list.getChildAt(0).isShown()); // with no saved search, the "new search" row shows
        a.list.performItemClick(a.list.getChildAt(0), 0, 0);
        SearchEditFragment f = editor(a);
        DateRangeView range = (DateRangeView) f.criteriaView.getChildAt(1);
        // The month argument of onDateSet is 0-based, so the range runs from 10 February to 12
        // March 2024.
        range.beginDateListener.onDateSet(null, 2024, 1, 10);
        range.endDateListener.onDateSet(null, 2024, 2, 12);
        f.criteriaView.getChildAt(0).performClick();
        // Item 0 of the add dialog adds an aspect criterion, which starts with type 0 and planet 0
        // first.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        AspectCriteriaView aspect = (AspectCriteriaView) f.criteriaView.getChildAt(2);
        assertEquals(0, aspect.aspect.type);
        assertEquals(0, aspect.firstPlanet.getNumber());
        // Spinner positions and planet numbers differ: position 4 gives planet 2.
        aspect.secondPlanetSpinner.setSelection(4); // Mercury
        idle();
        assertEquals(2, aspect.secondPlanet.getNumber());
        f.storeDisplayButton.performClick();
        Intent next = waitForStart(a);
        assertEquals(ZodiacEventListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("SearchItemPosition", -1));
        // From 10 February to 12 March 2024 is 29 days to 10 March plus 2 more, so 31 steps.
        assertEquals(31, SearchController.getInstance().progressDialog.getMax());
        SearchHistory h = new SearchHistory();
        h.load(app, "Skymap");
        assertEquals(1, h.get(0).cursor.size());
        ZodiacEvent e = h.get(0).cursor.get(0);
        // swetest: Mercury comes within 10 degrees of the Sun on 15.2.2024 5:03 UT and leaves on 10.3. 5:58 UT;
        // the search finds each at the first step past it (steps of about 1 degree of Mercury, under a day)
        assertTrue(e.startDate + "", !e.startDate.before(ut(2024, 2, 15, 5, 3)));
        // Allows one day either way, the most a step can move past the true time.
        assertNear(ut(2024, 2, 15, 5, 3), e.startDate, 86400000);
        assertTrue(e.endDate + "", e.endDate.after(ut(2024, 3, 10, 5, 58)));
        assertNear(ut(2024, 3, 10, 5, 58), e.endDate, 86400000);
        System.out.println("SPAN " + e.startDate + " " + e.endDate);
    }

    @Test
    public void savedSearchesAreListedModifiedDeletedAndCleared() throws Exception {
        SearchHistory h = new SearchHistory();
        // Two saved searches plus the new-search row give the three rows checked below.
        h.add(snapshot("first", ut(2024, 3, 9, 0, 0), ut(2024, 3, 10, 0, 0)));
        h.add(snapshot("second", ut(2024, 3, 10, 0, 0), ut(2024, 3, 11, 0, 0)));
        h.save(app, "Skymap");
        SearchListActivity a = Robolectric.buildActivity(SearchListActivity.class).setup().get();
        assertEquals(3, a.list.getCount());
        idle();
        a.list.getChildAt(0).performLongClick(); // the "new search" row is no search: no menu
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Saved searches follow the new-search row in the order they were added, so row 2 is the
        // second one.
        assertEquals("second", ((android.widget.TextView) a.list.getChildAt(2).findViewById(R.id.text)).getText().toString());

        contextMenu(a.list, 2, 1); // modify the second search
        SearchEditFragment f = editor(a);
        assertEquals("second", f.searchNameEdit.getText().toString());
        assertEquals(3, f.criteriaView.getCount());
        f.searchNameEdit.setText("second changed");
        f.storeOnlyButton.performClick();
        // Waits up to about two minutes for the editor to remove itself after storing.
        for (int i = 0; i < 2400 && f.isAdded(); i++) { Thread.sleep(50); idle(); }
        h.load(app, "Skymap");
        assertEquals("first", h.get(0).text);
        assertEquals("second changed", h.get(1).text);
        // The list adapter must show the new name too, not only the file.
        assertEquals("second changed", a.searchAdapter.getItem(1) == null ? null : ((SearchSnapshot) a.searchAdapter.getItem(1)).text);

        // Row 1 is now "first", and menu item 2 deletes it.
        contextMenu(a.list, 1, 2); // delete the first
        h.load(app, "Skymap");
        assertEquals(1, h.size());
        assertEquals("second changed", h.get(0).text);

        // Menu item 1 asks for confirmation before it removes the history file.
        shadowOf(a).clickMenuItem(1); // clear history
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(new File(app.getFilesDir(), "SearchHistorySkymap").exists());
        // Only the new-search row is left.
        assertEquals(1, a.list.getCount());
        shadowOf(a).clickMenuItem(1); // nothing left to delete
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // With the file already gone, a second clear shows the file error toast.
        assertEquals(app.getString(R.string.search_file_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gotoTheMiddleOfAFoundSpanSetsTheSharedDate() throws Exception {
        ZodiacEvent span = new ZodiacEvent();
        span.type = 3;
        span.startDate = ut(2024, 3, 9, 16, 0);
        span.endDate = ut(2024, 3, 11, 2, 0);
        // The span runs 34 hours, from 9 March 16:00 to 11 March 02:00, so its middle, 17 hours
        // in, is 10 March 09:00.
        span.lastUpdate = ut(2024, 3, 10, 9, 0);
        SearchHistory h = new SearchHistory();
        h.add(snapshot("conjunction", ut(2024, 3, 1, 0, 0), ut(2024, 3, 31, 0, 0), span));
        h.save(app, "Skymap");
        SearchListActivity a = Robolectric.buildActivity(SearchListActivity.class).setup().get();
        contextMenu(a.list, 1, 0); // show
        // Showing a search starts the event list for a result with request code 3.
        org.robolectric.shadows.ShadowActivity.IntentForResult shown = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(3, shown.requestCode);
        ZodiacEventListActivity events = Robolectric.buildActivity(ZodiacEventListActivity.class, shown.intent).setup().get();
        assertEquals(1, events.list.getCount());
        // In the event list's row menu item 0 goes to the span, sets a result and finishes.
        contextMenu(events.list, 0, 0); // goto
        assertTrue(events.isFinishing());
        assertEquals("middle", shadowOf(events).getResultIntent().getStringExtra("where"));

        // The activity stays open here, and the date goes only with the next result.
        shadowOf(a).receiveResult(shown.intent, Activity.RESULT_OK, new Intent()); // no "where": the date stays
        shadowOf(a).receiveResult(shown.intent, Activity.RESULT_OK, shadowOf(events).getResultIntent());
        assertTrue(a.isFinishing());
        Intent start = null;
        // Keeps the last started intent that carries the date extra.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
            if (i.hasExtra("com.pelnedor.AstroTab.services.DateExtra")) start = i;
        // Delivered by hand as start id 2, then run on the worker looper so the shared date is
        // set.
        service.onStartCommand(start, 0, 2);
        shadowOf(service.workerLooper).idle();
        // Allows one minute for rounding of the date carried in the intent.
        assertNear(span.lastUpdate, ZodiaComputeService.sharedDate, 60000);
    }

    @Test
    public void aSearchNeedsACriterionAndTwoDifferentPlanets() {
        SearchListActivity a = Robolectric.buildActivity(SearchListActivity.class).setup().get();
        // Options item 0 opens an editor that holds only the add row and the date range.
        shadowOf(a).clickMenuItem(0); // new search
        SearchEditFragment f = editor(a);
        assertTrue(f.criteriaView.getChildAt(1) instanceof DateRangeView);
        // A date range alone counts as empty: storing shows a toast and the editor stays.
        f.storeOnlyButton.performClick();
        assertEquals(app.getString(R.string.search_edit_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(f.isAdded());

        f.criteriaView.getChildAt(0).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        AspectCriteriaView aspect = (AspectCriteriaView) f.criteriaView.getChildAt(2);
        // Position 2 gives planet 0, the same as the first planet, so the choice is refused and
        // the second planet stays 1.
        aspect.secondPlanetSpinner.setSelection(2); // the Sun, as the first planet
        idle();
        assertEquals(app.getString(R.string.search_criteria_planet_error), ShadowToast.getTextOfLatestToast());
        assertEquals(1, aspect.secondPlanet.getNumber());
    }

    @Test
    public void helpAndUp() {
        SearchListActivity a = Robolectric.buildActivity(SearchListActivity.class).setup().get();
        assertEquals(app.getString(R.string.search_time), a.getSupportActionBar().getTitle().toString());
        // Options item 2 shows the help fragment tagged search.
        shadowOf(a).clickMenuItem(2);
        idle();
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("search"));
        // Up returns true, and the parent declared for the activity is MainActivity.
        assertTrue(shadowOf(a).clickMenuItem(android.R.id.home)); // navigates up to the main screen
        assertEquals(com.pelnedor.astrotab.gui.MainActivity.class.getName(),
                androidx.core.app.NavUtils.getParentActivityIntent(a).getComponent().getClassName());
    }
}
