/*
 * Checks the natal aspects after a planet is removed in the mode settings' planet-list dialog. The
 * aspects are computed at a later date and must list only remaining planets. Each must sit at its
 * true orb, within its allowed orb, and no pair may appear twice. SettingsHost's open, dialog, ok,
 * idle and compute helpers drive the screens. A ZodiaComputeService started with a DateExtra moves
 * the chart date on the same static builder the test then reads.
 */
package com.pelnedor.astrotab.core.zodiac;

import static com.pelnedor.astrotab.gui.preferences.SettingsHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelnedor.astrotab.core.services.ZodiaComputeService;
import com.pelnedor.astrotab.gui.preferences.ModeSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Set;

import app.data.PlanetList;
import app.oblanex.AngleUtil;
import app.preferences.PlanetListFragment2;

/** The listed aspects after the mode settings change the planet list (its own class: the list and builders are static). */
@RunWith(RobolectricTestRunner.class)
public class AspectRebuildTest {

    @Test
    public void afterAPlanetListChangeTheAspectsAreThoseWithinOrbAtTheNextDate() throws Exception {
        PlanetListFragment2 list = dialog(open(ModeSettingsActivity.class, 0, true), "planets", PlanetListFragment2.class);
        assertFalse(ZodiaCompute.ComputeBuilder.getBuilder(false).getNatalAspects().isEmpty());
        list.listView.removeItem(11); // Pluto, after DSLV's remove animation
        // The clock moves one second ahead before idling, so the removal animation can finish and
        // the item is really gone.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        idle();
        // Confirms the dialog, so the shortened list is in effect before the chart is computed.
        ok(list);
        ZodiaCompute.ComputeBuilder builder = compute(); // 2000-01-01 with the new list
        // three days later, as the program sends a date to the compute service
        shadowOf(Robolectric.buildService(ZodiaComputeService.class, new Intent().putExtra("com.pelnedor.AstroTab.services.DateExtra",
                new GregorianCalendar(2000, 0, 4, 12, 0).getTime())).create().startCommand(0, 1).get().workerLooper).idle();
        PlanetList planets = builder.getPlanets(true);
        // findPlanetById returns null for a number that is no longer in the list.
        assertNull(planets.findPlanetById(9));
        Set<String> pairs = new HashSet<>();
        for (Aspect a : builder.getNatalAspects()) {
            Planet p = planets.findPlanetById(a.firstPlanet.getNumber()), q = planets.findPlanetById(a.secondPlanet.getNumber());
            assertTrue(a.toString(), p != null && q != null);
            // deviationFrom measures how far the separation is from the aspect's exact angle; its
            // absolute value must match the stored angle to within 0.01.
            double orb = Math.abs(AngleUtil.deviationFrom(p.getLongitude(), q.getLongitude(), Aspect.ASPECT_ANGLES[a.type]));
            assertEquals(a.toString(), orb, a.angle, 0.01);
            // The allowed orb is maxOrb times the smaller planet size, cut to a whole number: for
            // instance 4 × min(2, 3) = 8, so the orb must stay under 8 degrees.
            assertTrue(a.toString(), orb < (int) (a.maxOrb * Math.min(p.size, q.size)));
            // add returns false on a repeat; keying each pair lowest number first means either
            // order counts as the same pair.
            assertTrue(a.toString(), pairs.add(Math.min(p.getNumber(), q.getNumber()) + "-" + Math.max(p.getNumber(), q.getNumber())));
        }
        assertFalse(pairs.isEmpty());
    }
}
