/*
 * Checks the chart engine by setting up the shared ComputeBuilder as the compute service does and
 * comparing positions, houses and aspects with reference values. chart() writes the mode, house
 * system and sidereal flag into the single AppPreferences store. It then re-initializes the
 * primary builder, sets a zero UTC offset and the place, and computes. Aspect candidates are built
 * on a separate thread after the first load, so the aspect tests compute once, join that thread
 * and compute again. Derived planets are defined by birth rules over the Sun and Moon and added to
 * the chart's list before a recompute.
 */
package com.pelnedor.astrotab.core.zodiac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Set;

import app.data.PlanetList;
import app.oblanex.AngleUtil;
import app.filter.AppPreferences;

/**
 * The chart engine through ComputeBuilder, against the positions Debian's swetest prints for
 * 15 June 1990 12:00 UT (swetest -b15.6.1990 -ut12:00 -house...).
 */
@RunWith(RobolectricTestRunner.class)
public class ZodiaComputeTest {
    /**
     * Tolerance in degrees for every longitude compared.
     */
    private static final double EPS = 0.01;

    /** A sky-map chart (mode 0) for the date at a place, as the service computes it. */
    private static ZodiaCompute.ComputeResult chart(String houseSystem, boolean sidereal, double lat, double lon) {
        // Month index 5 is June, since GregorianCalendar counts months from 0.
        return chart(houseSystem, sidereal, lat, lon, new GregorianCalendar(1990, 5, 15, 12, 0));
    }

    private static ZodiaCompute.ComputeResult chart(String houseSystem, boolean sidereal, double lat, double lon, GregorianCalendar ut) {
        Context context = RuntimeEnvironment.getApplication();
        // the settings the engine reads (one store for the whole class, as the app keeps one)
        AppPreferences.getInstance(context);
        AppPreferences.prefs.edit().putInt("mode", 0)
                .putString("house_system", houseSystem).putBoolean("SiderealActivation", sidereal).commit();
        // The builder is static, so each call to chart re-initializes and reuses the same object.
        ZodiaCompute.ComputeBuilder builder = ZodiaCompute.ComputeBuilder.getBuilder(false);
        builder.init(context);
        builder.setDefaultFlags();
        // A zero offset makes the time set below count as UT, the basis of the reference values.
        builder.utcOffset = 0;
        builder.latitude = lat;
        builder.longitude = lon;
        builder.setLocalTime(ut.getTime());
        return builder.computeSingleChart();
    }

    /** The aspect candidates are built on their own thread after the planets are loaded. */
    private static void awaitAspectCandidates() throws InterruptedException {
        // Joins every live thread named buildAspectTask; if none is running, the loop does
        // nothing.
        for (Thread t : Thread.getAllStackTraces().keySet())
            if ("buildAspectTask".equals(t.getName()))
                t.join();
    }

    private static double lon(ZodiaCompute.ComputeResult r, int number) {
        return r.getPlanets().findPlanetById(number).getLongitude();
    }

    private static Aspect aspect(ZodiaCompute.ComputeResult r, int first, int second, int type) {
        for (Aspect a : r.getNatalAspects())
            if (a.type == type && a.connects(r.getPlanets().findPlanetById(first), r.getPlanets().findPlanetById(second)))
                return a;
        return null;
    }

    @Test
    public void computesPlanetsHousesAndAspectsLikeSwissEphemeris() throws InterruptedException {
        // Paris, north and east of Greenwich, Placidus
        ZodiaCompute.ComputeResult r = chart("P", false, 48.85, 2.35);
        assertEquals(84.1295554, lon(r, 0), EPS);
        assertEquals(345.3580401, lon(r, 1), EPS);
        assertEquals(294.0319349, lon(r, 6), EPS);
        assertEquals(176.9852920, r.ascendantPoint.getLongitude(), EPS);
        assertEquals(86.2020664, r.midheavenPoint.getLongitude(), EPS);
        assertEquals(201.1099989, r.getHouses().get(1).mBegin, EPS);
        assertEquals(231.0127856, r.getHouses().get(2).mBegin, EPS);

        awaitAspectCandidates();
        // The first chart started the candidate build; only this second chart, made after the
        // join, lists aspects.
        r = chart("P", false, 48.85, 2.35);
        Aspect trine = aspect(r, 1, 9, 2); // Moon trine Pluto, 0.04 degree from exact
        assertNotNull(trine);
        assertEquals(0.04, trine.angle, 0.01);
        assertNull(aspect(r, 0, 1, 3)); // Sun square Moon is 8.77 from exact, past its orb of 8
        assertNull(aspect(r, 6, 8, 0)); // Saturn conjunct Neptune is 10.31 apart, past 10
        // only the listed aspects observe a planet, those the list turned down (duplicates) do not
        Planet moon = r.getPlanets().findPlanetById(1);
        int listed = 0;
        for (Aspect a : ZodiaCompute.ComputeBuilder.getBuilder(false).primaryAspectList)
            if (a.firstPlanet == moon || a.secondPlanet == moon) listed++;
        for (Aspect a : ZodiaCompute.ComputeBuilder.getBuilder(true).secondaryAspectList)
            if (a.firstPlanet == moon || a.secondPlanet == moon) listed++;
        assertEquals(listed, moon.countObservers());

        // Buenos Aires, south and west of Greenwich, whole signs
        r = chart("W", false, -34.6, -58.38);
        assertEquals(84.1295554, lon(r, 0), EPS);
        assertEquals(97.2520474, r.ascendantPoint.getLongitude(), EPS);
        assertEquals(27.0809932, r.midheavenPoint.getLongitude(), EPS);
        // With whole signs, the ascendant at 97.25 lies in the sign starting at 90, which begins
        // house 1, and the MC at 27.08 puts the tenth house (index 9) at 0.
        assertEquals(90.0, r.getHouses().get(0).mBegin, EPS);
        assertEquals(0.0, r.getHouses().get(9).mBegin, EPS);
        // a house equals the house of that number in any system, in hashed collections too
        assertTrue(new HashSet<>(r.getHouses()).contains(new House('P', 10)));
    }

    @Test
    public void theAscendantAndMidheavenHaveNoNatalAspect() throws InterruptedException {
        // Buenos Aires, 2024-03-20 09:30 local time, whole signs: MC square ASC, 3.90 from exact
        GregorianCalendar ut = new GregorianCalendar(2024, 2, 20, 12, 30);
        chart("W", false, -34.6, -58.38, ut);
        awaitAspectCandidates();
        ZodiaCompute.ComputeResult r = chart("W", false, -34.6, -58.38, ut);
        assertEquals(31.40, r.ascendantPoint.getLongitude(), EPS);
        assertEquals(305.30, r.midheavenPoint.getLongitude(), EPS);
        // every other pair within the orb of a natal aspect is listed, and nothing else
        Set<String> expected = new HashSet<>(), listed = new HashSet<>();
        PlanetList planets = r.getPlanets();
        for (Aspect t : ZodiaCompute.ComputeBuilder.getBuilder(false).primaryAspectConfig)
            for (Planet p : planets)
                for (Planet q : planets)
                    if (t.maxOrb > 0 && p.getNumber() < q.getNumber() && !(p.getNumber() == 69 && q.getNumber() == 70)
                            && Math.abs(AngleUtil.deviationFrom(p.getLongitude(), q.getLongitude(), Aspect.ASPECT_ANGLES[t.type]))
                            < (int) (t.maxOrb * Math.min(p.size, q.size)))
                        expected.add(t.type + ":" + p.getNumber() + "-" + q.getNumber());
        for (Aspect a : r.getNatalAspects())
            listed.add(a.type + ":" + Math.min(a.firstPlanet.getNumber(), a.secondPlanet.getNumber())
                    + "-" + Math.max(a.firstPlanet.getNumber(), a.secondPlanet.getNumber()));
        assertFalse(expected.isEmpty());
        // Comparing the sets catches both a missing aspect and an extra one.
        assertEquals(expected, listed);
    }

    @Test
    public void aNewAspectIsDrawnInItsCategoryColour() {
        ZodiaCompute.ComputeResult r = chart("P", false, 48.85, 2.35);
        Aspect trine = new Aspect(2, RuntimeEnvironment.getApplication(), false);
        trine.firstPlanet = r.getPlanets().findPlanetById(1);
        trine.secondPlanet = r.getPlanets().findPlanetById(9);
        trine.updateStrength(false);
        // A new aspect takes its colour only after updateStrength, here fully opaque red 0, green
        // 180, blue 180.
        assertEquals(Color.argb(255, 0, 180, 180), trine.getColor());
    }

    @Test
    public void siderealPositionsDifferByTheAyanamsha() {
        double tropical = lon(chart("P", false, 48.85, 2.35), 0);
        ZodiaCompute.ComputeResult r = chart("P", true, 48.85, 2.35);
        assertEquals(59.5190502, lon(r, 0), EPS); // swetest -sid0 (Fagan/Bradley)
        // The difference is the tropical Sun minus the sidereal one: 84.1295554 − 59.5190502 =
        // 24.6105052.
        assertEquals(24.6105052, tropical - lon(r, 0), EPS);
        assertEquals(152.3747868, r.ascendantPoint.getLongitude(), EPS);
    }

    @Test
    public void derivedPlanetsFollowTheirParents() throws IOException {
        ZodiaCompute.ComputeResult r = chart("P", false, 48.85, 2.35);
        PlanetList planets = r.getPlanets();
        Planet sun = planets.findPlanetById(0), moon = planets.findPlanetById(1);

        Planet midpoint = new Planet(false); // Sun, then the average with the Moon
        Planet.BirthRules.BirthCondition always = midpoint.birthRules.getOrAddCondition(0, 0);
        always.addInfluence(sun, 0);
        always.addInfluence(moon, 2);
        Planet difference = new Planet(false); // Moon - 30, then minus the Sun
        always = difference.birthRules.getOrAddCondition(0, 30);
        always.addInfluence(moon, 1);
        always.addInfluence(sun, 1);
        Planet dayOnly = new Planet(false); // the Sun is above the horizon: only the day rule applies
        dayOnly.birthRules.getOrAddCondition(1, 0).addInfluence(moon, 0);
        dayOnly.birthRules.getOrAddCondition(2, 90).addInfluence(sun, 0);
        Planet pastAries = new Planet(false); // Moon + 20 crosses 0 degrees into house VII
        pastAries.birthRules.getOrAddCondition(0, 20).addInfluence(moon, 0);
        for (Planet p : new Planet[] {midpoint, difference, dayOnly, pastAries}) {
            assertTrue(p.assignFreeNumber(planets)); // numbers 90..99, as the composite editor gives
            planets.add(p);
        }

        r = chart("P", false, 48.85, 2.35);
        // The average takes the shorter arc: from the Moon at 345.358 to the Sun at 84.130 is
        // 98.77 degrees across 0, so halfway is 345.358 + 49.386 = 394.744, which is 34.744 and
        // not 214.744.
        assertEquals(34.7438, midpoint.getLongitude(), EPS);
        // 345.358 − 30 = 315.358, and minus the Sun's 84.130 gives 231.228.
        assertEquals(231.2285, difference.getLongitude(), EPS);
        // The Sun's 84.1296 plus the 90 of the rule that applied gives 174.1296.
        assertEquals(174.1296, dayOnly.getLongitude(), EPS);
        // 345.358 + 20 = 365.358, which wraps to 5.358.
        assertEquals(5.3580, pastAries.getLongitude(), EPS);
        // house VII runs from 356.99 over 0 to 21.11
        assertTrue(pastAries.isInHouses(r.getHouses().get(6)));
        assertFalse(pastAries.isInHouses(r.getHouses().get(5)));
        // House VII spans 24.12 degrees (3.01 up to 360, then 21.11); 5.358 lies 8.37 degrees into
        // it, and 8.37 / 24.12 ≈ 0.347 gives 7.347.
        assertEquals(7.347, pastAries.getHouse(), EPS);
        assertTrue(pastAries.isNear(359)); // 6.36 degrees away across 0
        // Writing throws NotSerializableException if anything reachable from the planet, such as
        // its birth rules and their influences, cannot be serialized.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(midpoint); // as a detail screen saves it
    }
}
