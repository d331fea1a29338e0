/*
 * Drives the time search end to end on the test thread. Each call to search puts a fixed date
 * range and the given rules into SearchController's static entries and criteria lists, runs
 * SearchTask, and reads the found spans back from defaultCursor. setUp must run first, so that
 * AstroMode is in mode 0 and the compute service has started before any Planet or ZodiacSign is
 * built. Boundaries are checked only to within one search step after the expected moment, because
 * the search finds them by stepping through time. Probe replaces a real criterion and counts how
 * often it is asked, which shows how the step size depends on the fastest planet.
 */
package app.filter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ProgressDialog;

import com.pelnedor.astrotab.core.services.ZodiaComputeService;
import com.pelnedor.astrotab.core.zodiac.Aspect;
import com.pelnedor.astrotab.core.zodiac.Planet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.billing.AstroMode;
import app.data.ZodiacEvent;
import app.data.ZodiacSign;

/** The time search's rules, run as SearchEditFragment runs them, without the dialogs around it. */
@RunWith(RobolectricTestRunner.class)
public class SearchTaskTest {
    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AstroMode.init(app);
        AstroMode.instance.setMode(0);
        // Idling the worker looper lets the work queued by startCommand finish before any test
        // computes a position.
        shadowOf(Robolectric.buildService(ZodiaComputeService.class).create().startCommand(0, 1).get().workerLooper).idle();
    }

    static Date ut(int d, int h, int min) {
        // clear() zeroes the seconds and milliseconds, so the Date is exact to the minute.
        // Calendar months count from 0, so 2 is the third month. The fields are read in the JVM's
        // default time zone.
        Calendar c = Calendar.getInstance(); c.clear(); c.set(2024, 2, d, h, min); return c.getTime();
    }

    /**
     * The tolerance used by after() is 2 × 3,600,000 ms, which is 7,200,000 ms.
     */
    static final long STEP = 2 * 3600000L; // about 1 degree of the Moon

    /**
     * Passes only when found is at exact or later, and at most STEP later. For example, exact 0:20
     * with found 1:10 passes, because 50 minutes is within 2 h. Found 0:10 fails, because it is
     * earlier.
     */
    static void after(Date exact, Date found) {
        assertTrue(exact + " vs " + found, !found.before(exact) && found.getTime() - exact.getTime() <= STEP);
    }

    /**
     * Builds a planet-in-sign rule for planet id 1 in the given sign index. negated turns it into
     * "not in that sign".
     */
    Criteria moonIn(int sign, boolean negated) {
        return new Criteria(negated, new Planet(1, app, false), new ZodiacSign(sign, app, false));
    }

    /** Runs a search over 10.3.2024 - 14.3.2024 with these criteria; a Criterion given instead of Criteria is used as is. */
    ArrayList<ZodiacEvent> search(Object... rules) {
        SearchController search = SearchController.getInstance();
        // Each search gets a fresh session and a fresh progress dialog. With listener set to null,
        // no callback runs when the search ends.
        search.session = new SearchController.SearchSession(app);
        SearchController.listener = null;
        search.progressDialog = new ProgressDialog(app);
        Criteria range = new Criteria(ut(10, 0, 0), ut(14, 0, 0));
        SearchController.entries.add(range);
        // The range is registered twice: its Criteria goes into entries, and its
        // DateRangeCriterion goes into criteria.
        SearchController.criteria.add(new DateRangeCriterion(range));
        for (Object rule : rules) {
            // A Criteria of type 2 is wrapped as an AspectCriteria. A Criteria of any other type
            // becomes a PlanetCriterion.
            Criterion c = rule instanceof Criterion ? (Criterion) rule : ((Criteria) rule).type == 2
                    ? new AspectCriteria((Criteria) rule) : new PlanetCriterion((Criteria) rule);
            // Each entry is added together with its criterion, so entries and criteria grow in
            // step.
            SearchController.entries.add(c.criteria);
            SearchController.criteria.add(c);
        }
        // run() is called directly rather than started on a thread, so defaultCursor is read only
        // after it returns.
        new SearchTask(search).run();
        return new ArrayList<>(SearchController.defaultCursor);
    }

    @Test
    public void signCriterionIncludedAndExcluded() {
        // swetest: the Moon enters Aries on 11.3.2024 0:20 UT and leaves it on 13.3.2024 0:29 UT
        ArrayList<ZodiacEvent> in = search(moonIn(0, false));
        // Including the sign yields a single span that starts at the entry into the sign and ends
        // at the exit from it.
        assertEquals(1, in.size());
        after(ut(11, 0, 20), in.get(0).startDate);
        after(ut(13, 0, 29), in.get(0).endDate);
        ArrayList<ZodiacEvent> out = search(moonIn(0, true));
        // Negating the sign yields two spans: one from the range start to the entry, and one from
        // the exit to the range end.
        assertEquals(2, out.size());
        after(ut(11, 0, 20), out.get(0).endDate);
        after(ut(13, 0, 29), out.get(1).startDate);
        int moon = 0;
        for (ZodiacEvent e : out.get(1).subEvents) if (e.type == 2) moon++;
        assertEquals(1, moon); // the Moon's event still open at the range end is attached once
    }

    @Test
    public void criteriaMustAllHoldAndANegatedAspectInverts() {
        // swetest: the Moon leaves the 10 degree conjunction with the Sun on 11.3.2024 1:53 UT
        Aspect conj = new Aspect(0, app, false);
        conj.firstPlanet = new Planet(0, app, false);
        conj.secondPlanet = new Planet(1, app, false);
        // Every criterion must hold at once, so the spans are the intersection of the rules. The
        // negated conjunction between planets 0 and 1 pushes the start later, to the end of the
        // conjunction. The end stays at the exit from the sign.
        ArrayList<ZodiacEvent> spans = search(moonIn(0, false), new Criteria(true, conj));
        assertEquals(1, spans.size());
        after(ut(11, 1, 53), spans.get(0).startDate);
        after(ut(13, 0, 29), spans.get(0).endDate);
    }

    /**
     * matches() always returns true, so the number of calls counts the evaluations the search
     * makes, not any match result.
     */
    static final class Probe extends Criterion {
        int calls;
        Probe(Criteria criteria) { super(criteria); }
        @Override public boolean matches() { calls++; return true; }
    }

    @Test
    public void theStepFollowsTheFastestPlanet() {
        Probe sun = new Probe(new Criteria(false, new Planet(0, app, false), new ZodiacSign(11, app, false)));
        search(sun);
        Probe moon = new Probe(moonIn(0, false));
        search(moon);
        // two calls a step: about one step a day with the Sun, one every 2 h with the Moon
        assertTrue(sun.calls + "", sun.calls <= 2 * 8);
        assertTrue(moon.calls + "", moon.calls >= 2 * 40);
    }
}
