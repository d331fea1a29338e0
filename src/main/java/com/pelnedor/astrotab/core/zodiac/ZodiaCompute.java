/*
 * Computes an astrological chart through the native swe library and keeps the output in a shared
 * ComputeResult. Two singleton builders, primary and secondary, each hold one chart's date, place,
 * house system, flags and result. getResult picks a single-chart or per-name computation from the
 * app mode, and both paths end in runComputation. A run sends the date and place to the native
 * engine, loads or creates the twelve signs, computes houses and planets, and then, when
 * completeCompute is set, computes aspects and power. initialize must run, through the builder's
 * init, before any computation; aspect lists are rebuilt on a background thread whenever planets
 * are loaded, replaced or reset.
 */
package com.pelnedor.astrotab.core.zodiac;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.billing.AstroMode;
import app.billing.AstroTime;
import app.billing.DisplayHelper;
import app.billing.SubscriptionManager;
import app.data.AspectCreator;
import app.data.AspectList;
import app.data.ComputedDataList;
import app.data.EventList;
import app.data.NameEntry;
import app.data.NameList;
import app.data.PlanetList;
import app.data.ZodiacSign;
import app.filter.AppPreferences;
import app.filter.ChartRepository;
import geo.Address;
import app.names.SettingsDatabase;

import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Observable;
import java.util.concurrent.atomic.AtomicInteger;

/** The core computation engine for the Pelnedor app, backed by the native swe library.
 *
 * It is driven by a ComputeBuilder and fills the builder's ComputeResult with the
 * computed astronomical data for the builder's date/time and place.
 *
 * Two builders exist, one for the primary chart and one for the secondary chart.
 */
public class ZodiaCompute {
    /**
     * sweInit receives the files directory, the house-system char widened to int, and an ayanamsha
     * index, where -1 keeps the zodiac tropical.
     */
    private native int sweInit(String path, int ah, int aya);
    /**
     * The value returned here is stored as the result's obliquity, unless computeHouses later
     * overwrites it; -1 is passed when no earlier angle is available.
     */
    private native double sweSetEPS(double d);
    private native double sweSetARMC(double d);
    /**
     * Returns 0 on success; setEphemerisData only logs any other value.
     */
    private native int sweSetData(double jd, double lon, double lat, boolean hourly);
    /**
     * Called at the end of every runComputation, still inside both locks.
     */
    private native int sweClose();

    /**
     * intialize the entire compute engine.
     */
    public static void initialize(ZodiaCompute compute, ComputeBuilder cb) {
        // initialize astronomical engine
        AppPreferences settings = AppPreferences.getInstance(cb.context);
        // The app's private files directory is handed to the native engine as its data path.
        String path = cb.context.getFilesDir().getPath();
        char ah = cb.houseSystem;
        String ayanamshaName = settings.prefs.getString("ayanamsha", "FAGAN_BRADLEY");
        // aya stays 0 when the stored name matches none of the first five AYANAMSA_NAMES entries;
        // a name found at index 3 gives aya 3. Later entries are never checked.
        int aya = 0;
        for (int i = 0; i < 5; i++) {
            if (AppPreferences.AYANAMSA_NAMES[i].equals(ayanamshaName)) {
                aya = i;
                break;
            }
        }
        // The zodiac is sidereal only with SiderealActivation: -1, no ayanamsha, keeps it tropical.
        if (!settings.prefs.getBoolean("SiderealActivation", false))
            aya = -1;
        // The returned status is only logged, so an initialization failure does not stop later
        // calls.
        int status = compute.sweInit(path, ah, aya);
        Log.v("swe initialize", "returned : " + status);
    }
    /**
     * Main entry point to trigger computing of current chart data.
     * <br>Sequence of operations takes place within this method.
     * <li> load or create signs
     * <li> compute houses
     * <li> compute planets data
     * <li> compute various aspects
     * <li> attach planet's aspects
     * <li> compute powers
     * <br>
     * @param compute := the engine to use
     * @param cb := the ComputeBuilder to use
     */
    public static ComputeResult runComputation(ZodiaCompute compute, ComputeBuilder cb) {
        // The trace is stopped in the finally block, so it ends even when the computation throws.
        Trace trace = FirebasePerformance.startTrace("Pelnedor");
        try {
            // Holds the result's monitor for the whole run. ComputeResult's synchronized getters
            // lock the same object, so other threads calling them wait until the run ends, while
            // calls made here re-enter the lock.
            // The native engine keeps one chart state for both builders, so one run at a time.
            synchronized (ZodiaCompute.class) { synchronized (cb.primaryResult) {
                // Runs first, so the native engine holds this builder's julian day and place
                // before houses and planets are computed.
                compute.setEphemerisData(cb);
                // Bits 2 to 5 select houses, chart aspects, transit aspects and power, in the
                // order setDefaultFlags sets them; bit 1 is not read here.
                boolean withHouseSys = cb.computeFlags.get(2);
                boolean withChartAspects = cb.computeFlags.get(3);
                boolean withTransitAspects = cb.computeFlags.get(4);
                boolean withPower = cb.computeFlags.get(5);
                //--- retrieve signs
                SettingsDatabase settingsDatabase = new SettingsDatabase(cb.context);
                ArrayList<ZodiacSign> signs = cb.getSigns();
                SettingsDatabase.DatabaseHelper dbh = settingsDatabase.new DatabaseHelper();
                SQLiteDatabase db = dbh.getReadableDatabase();
                // Only the row count of the signs table is used, and the cursor is closed right
                // after reading it.
                Cursor c = db.rawQuery("SELECT * FROM signs", null);
                int count = c.getCount();
                c.close();
                db.close();
                // Exactly 12 stored rows means the signs can be loaded. Any other count, including
                // 0 on first use or a partly filled table, creates twelve new signs, saves them,
                // and then loads them back.
                if(count == 12) {
                    settingsDatabase.loadSigns(signs);
                }else{
                    for(int i = 0; i < 12 ; i++) {
                        ZodiacSign s = new ZodiacSign(i, cb.context, true);
                        signs.add(s);
                    }
                    settingsDatabase.saveSigns(signs);
                    settingsDatabase.loadSigns(signs); // gives the new signs their element/type/polarity codes
                }
                //--- compute houses
                if(withHouseSys){
                    compute.computeHouses(cb);
                }else {
                    // With the house flag cleared, the list is emptied so no houses from an
                    // earlier run remain.
                    cb.primaryResult.getHouses().clear();
                }
                //--- compute planets
                computePlanets(cb);
                //--- compute aspects
                if(cb.completeCompute) {
                    AstroMode.init(cb.context);
                    AstroMode mode = AstroMode.instance;
                    // In dual chart mode both aspect kinds are computed or cleared. In any other
                    // mode only chart aspects are handled, and the transit list is left as it was.
                    if (mode.isDualChartMode()) {
                        if (withChartAspects) {
                            computeNatalAspects(cb);
                        } else {
                            cb.primaryResult.getNatalAspects().clear();
                        }
                        if (withTransitAspects) {
                            computeTransitAspects(cb);
                        } else {
                            cb.primaryResult.getTransitAspects().clear();
                        }
                    } else {
                        if (withChartAspects) {
                            computeNatalAspects(cb);
                        } else {
                            cb.primaryResult.getNatalAspects().clear();
                        }
                    }
                    if (withPower) {
                        AstroMode.init(cb.context);
                        // Modes 1, 2 and 3 pick natal, secondary and basic power. Any other value,
                        // 0 included, uses skymap power.
                        int modeVal = mode.getMode();
                        PowerComputer powerComputer;
                        if (modeVal == 1) {
                            powerComputer = new PowerComputer.NatalPower(0);
                        } else if (modeVal == 2) {
                            powerComputer = new PowerComputer.SecondaryPower(0);
                        } else if (modeVal == 3) {
                            powerComputer = new PowerComputer.BasicPower(0);
                        } else {
                            powerComputer = new PowerComputer.SkymapPower(0);
                        }
                        //--- power calculation: attach the chart and reset previous powers
                        ComputeResult chart = cb.primaryResult;
                        powerComputer.chart = chart;
                        if (chart != null) {
                            for (Planet planet : chart.getPlanets())
                                planet.accumulated = 0;
                            for (House house : powerComputer.chart.getHouses())
                                house.lastIndex = 0;
                        }
                        powerComputer.computePlanetPower();
                        powerComputer.computeHousePower();
                        powerComputer.applyFinal();
                        powerComputer.normalize();
                        Log.d("ZodiaCompute", powerComputer.toString());
                    }
                }
                // Restores the default, so one caller's skip request affects a single run.
                cb.completeCompute = true;
                compute.sweClose();
            } }
        } finally {
            trace.stop();
        }
        // Returns the live result object rather than a copy; the builder's compute methods take
        // their own snapshot with copy.
        return cb.primaryResult;
    }
    //==============================================================================================
    /**
     * Pass the builder's julian day and place to the native engine.
     */
    public void setEphemerisData(ComputeBuilder cb) {
        AppPreferences settings = AppPreferences.getInstance(cb.context);
        double jd = cb.julianDay;
        double lon = cb.longitude;
        double lat = cb.latitude;
        // The EphemerisMode preference, false by default, switches the native engine to hourly
        // mode.
        boolean hourly = settings.prefs.getBoolean("EphemerisMode", false);
        int result = sweSetData(jd, lon, lat, hourly);
        if(result != 0)
            Log.e("ZodiaCompute", "sweSetData returned an error!!" + cb);
    }
    //--- library loading
    static {
        // A load failure is only logged; any native method called afterwards throws
        // UnsatisfiedLinkError.
        try {
            System.loadLibrary("swe");
        } catch (Throwable t) {
            Log.e("loadLibrary", t.toString());
        }
    }
    //==============================================================================================
    // house system
    /**
     * compute and init houses.
     */
    public void computeHouses(ComputeBuilder cb){
        //--- houses
        boolean severalNames = cb.names.size() > 1;
        // severalNames is true only when more than one name is set. Otherwise -1 is passed for both
        // angles, the same value ComputeResult holds for an angle not yet set.
        if (severalNames) {
            try {
                // currentResult is the copy taken after the previous run. Its getAngle(1) is the
                // obliquity and getAngle(2) the ARMC.
                ComputeResult last = cb.currentResult;
                if (last == null)
                    throw new Exception("Not created Zodiacompute object");
                double obliquity = sweSetEPS(last.getAngle(1));
                last = cb.currentResult;
                if (last == null)
                    throw new Exception("Not created Zodiacompute object");
                double armc = sweSetARMC(last.getAngle(2));
                cb.primaryResult.obliquity = obliquity;
                cb.primaryResult.armc = armc;
            }catch (Exception e) {
                double obliquity = sweSetEPS(-1);
                double armc = sweSetARMC(-1);
                cb.primaryResult.obliquity = obliquity;
                cb.primaryResult.armc = armc;
            }
            // These two assignments replace the values returned by the native setters with the
            // primary result's own stored angles.
            cb.primaryResult.obliquity = cb.primaryResult.getAngle(1);
            cb.primaryResult.armc = cb.primaryResult.getAngle(2);
        } else {
            double obliquity = sweSetEPS(-1);
            double armc = sweSetARMC(-1);
            cb.primaryResult.obliquity = obliquity;
            cb.primaryResult.armc = armc;
        }
        // Twelve houses numbered 1 to 12 are created only when the list is empty; later runs reuse
        // the same House objects.
        ArrayList<House> houses = cb.getHouses();
        if (houses.isEmpty())
            for(int i=1;i<=12;i++){
                houses.add(new House(i));
            }
        for(House house: houses){
            // Each house takes the builder's current house system before its cusps are computed,
            // so a change of system reaches houses that already exist.
            if(house.type != cb.houseSystem){
                house.type = cb.houseSystem;
            }
            house.computeCusps();
        }
    }
    //==============================================================================================
    //--- Computes Planets
    public static void computePlanets(ComputeBuilder cb) {
        // With true the list is read through the result's synchronized getter; an empty list is
        // loaded or created, which also starts an aspect rebuild.
        PlanetList planets = cb.getPlanets(true);
        PlanetList p = new PlanetList(planets);

        // Both points are cleared first, so a run in which ASC or MC cannot be computed leaves
        // them null rather than stale.
        cb.primaryResult.midheavenPoint = null;
        cb.primaryResult.ascendantPoint = null;
        // AC/MC positions are computed first so planets can be dispatched in houses later
        AppPreferences settings = AppPreferences.getInstance(null);
        int horizonMode = settings.getHorizonMode();
        // The first pass handles orphan planets, whose positions come from computePosition. The
        // second pass handles the others, which take their house and sign after giveBirth.
        for(Planet planet : p){
            if(planet.orphan) {
                // recalculate is true for single-chart runs and false for named-chart runs, which
                // reset computed values once before their loop.
                if (cb.recalculate)
                    planet.resetComputed();
                // Planet aspects are reset only on runs that go on to recompute aspects.
                if(cb.completeCompute)
                    planet.resetAspects();
                if (planet.computePosition(cb)) {
                    // Point 70 (ASC) becomes ascendantPoint and 69 (MC) midheavenPoint. Flag bit 0 is
                    // cleared, then set for both charts in horizon mode 0, only for the secondary
                    // chart in mode 1 and only for the primary chart in mode 2. Any other mode
                    // leaves it cleared.
                    if(planet.getNumber() == 70 || planet.getNumber() == 69) {
                        planet.flags.set(0, false);
                        switch (horizonMode){
                            case 1 : if(cb.secondary) planet.flags.set(0, true); break;
                            case 2 : if(!cb.secondary) planet.flags.set(0, true); break;
                            case 0 : planet.flags.set(0, true); break;
                        }
                        if (planet.getNumber() == 70)
                            cb.primaryResult.ascendantPoint = planet;
                        if (planet.getNumber() == 69)
                            cb.primaryResult.midheavenPoint = planet;
                    }
                }else{
                    Log.w("Zcompute", "computation for " + planet.name + " not implemented");
                    Log.e("ZodiaCompute", "not able to compute " + (cb.secondary ? "secondary" : "primary") + " planet: " + planet.name);
                }
            }
        }
        // Runs after every orphan planet has been computed. Non-orphan planets always have their
        // aspects reset, and only those for which giveBirth returns true get a house from the
        // primary result's houses and a sign.
        for(Planet planet: p) {
            if(!planet.orphan) {
                if (cb.recalculate)
                    planet.resetComputed();
                planet.resetAspects();
                if (planet.giveBirth()) {
                    planet.computeHouse(cb.primaryResult.getHouses());
                    planet.computeSign();
                }
            }
        }
        // spread planets that are too near to each other
        PlanetList sortedCopy = p.sortedCopy(1, true);
        int lastIndex = sortedCopy.size() - 1;
        // With a single planet lastIndex is 0 and the gaps keep their old values. With an empty
        // list lastIndex is -1, so the loop body never runs.
        if(lastIndex != 0) {
            for (int i = 0; i < sortedCopy.size(); i++) {
                double lon = sortedCopy.get(i).getLongitude();
                double gapToPrevious, gapToNext;
                // The last planet is moved back by 360 degrees. A last planet at 350 and a first
                // at 5 give gapToPrevious 5 - (-10) = 15.
                if (i == 0) {
                    double pLon = sortedCopy.get(lastIndex).getLongitude() - 360;
                    double nLon = sortedCopy.get(1).getLongitude();
                    gapToPrevious = lon - pLon;
                    gapToNext = nLon - lon;
                } else if (i == lastIndex) {
                    double pLon = sortedCopy.get(i - 1).getLongitude();
                    double nLon = sortedCopy.get(0).getLongitude() + 360;
                    gapToPrevious = lon - pLon;
                    gapToNext = nLon - lon;
                } else {
                    double pLon = sortedCopy.get(i - 1).getLongitude();
                    double nLon = sortedCopy.get(i + 1).getLongitude();
                    gapToPrevious = lon - pLon;
                    gapToNext = nLon - lon;
                }
                sortedCopy.get(i).gapToPrevious = gapToPrevious;
                sortedCopy.get(i).gapToNext = gapToNext;
            }
        }

        //--- Actual adjustment attempts, with max 20 iterations
        for(int loopcount = 0; loopcount < 20; loopcount++) {
            boolean changed = false;
            for (int i = 0; i < sortedCopy.size(); i++) {
                double gapToPrevious = sortedCopy.get(i).gapToPrevious;
                // Only displayLongitude moves; the longitude read from getLongitude is left alone,
                // so positions used elsewhere stay exact.
                double lon = sortedCopy.get(i).displayLongitude;
                double gapToNext = sortedCopy.get(i).gapToNext;
                // prev and next wrap around the ends, so the first and last planets adjust each
                // other.
                int prev = i == 0 ? sortedCopy.size() - 1 : i - 1;
                int next = i == sortedCopy.size() - 1 ? 0 : i + 1;
                // Gaps are in degrees; neighbours closer than 10 degrees are pushed apart.
                int minDiff = 10;
                // With gapToNext 6 and gapToPrevious 20, the planet is drawn 1 degree earlier. Its
                // gap to the previous planet becomes 19 on both planets, and its gap to the next
                // becomes 7 on both.
                if (gapToNext < minDiff) {
                    //--- adjust planet position
                    double newDiff = sortedCopy.get(prev).gapToNext = gapToPrevious - 1;
                    sortedCopy.get(i).gapToPrevious = newDiff;
                    sortedCopy.get(i).displayLongitude = lon - 1;
                    //--- adjust next planet position
                    newDiff = sortedCopy.get(i).gapToNext = gapToNext + 1;
                    sortedCopy.get(next).gapToPrevious = newDiff;
                    changed = true;
                }
                // Both branches start from the values read at the top of the iteration. When both
                // gaps are under 10, this branch overwrites the first one: the planet ends at lon
                // + 1, with gaps gapToPrevious + 1 and gapToNext - 1.
                if (gapToPrevious < minDiff) {
                    //--- adjust planet position
                    double newDiff = sortedCopy.get(prev).gapToNext = gapToPrevious + 1;
                    sortedCopy.get(i).gapToPrevious = newDiff;
                    sortedCopy.get(i).displayLongitude = lon + 1;
                    //--- adjust next planet position
                    newDiff = sortedCopy.get(i).gapToNext = gapToNext - 1;
                    sortedCopy.get(next).gapToPrevious = newDiff;
                    changed = true;
                }
            }
            if(!changed)
                break;
        }
    }
    //--- Computes aspects
    public static void computeNatalAspects(ComputeBuilder cb) {
        Log.v("ZodiaCompute", "computeNatalAspects");
        AspectList natalAspects = cb.getNatalAspects();
        AppPreferences settings = AppPreferences.getInstance(cb.context);
        boolean transparency = settings.getBooleanSetting("aspect_transparency");
        PlanetList planets = cb.getPlanets(false);
        // updateFrom pairs the builder's primaryAspectList with the result's natal list, using
        // false for natal; the transit path passes true with the secondary list. The list is then
        // sorted by key 0.
        cb.primaryAspectList.updateFrom(natalAspects, false);
        natalAspects.sortBy(0);
        Log.v("ZodiaCompute", "set aspects to planets");
        // Each aspect is added to the lists of both of its planets. An aspect between A and B
        // reaches A.aspects and B.aspects, and aspects of other planets are skipped.
        for (Planet p : planets) { // set the aspect's list to planets (if it concerns them)
            for (Aspect aspect : natalAspects)
                if (aspect.firstPlanet == p || aspect.secondPlanet == p)
                    p.aspects.addValid(aspect);
        }
        // Strength and deviation are updated only after every aspect has been attached, with the
        // aspect_transparency setting passed to updateStrength.
        for (Aspect aspect : natalAspects) {
            aspect.updateStrength(transparency);
            aspect.computeDeviation();
        }
    }
    public static void computeTransitAspects(ComputeBuilder cb) {
        AspectList secondaryAspects = cb.getTransitAspects();
        AppPreferences settings = AppPreferences.getInstance(cb.context);
        boolean transparency = settings.getBooleanSetting("transit_transparency");
        // reset aspects of the opposite chart's planets
        PlanetList p0s;
        // Transit aspects link planets of both charts, so the opposite chart's planets lose their
        // old aspects first. Any exception here, including a null back link in the opposite
        // result, returns early and leaves the transit aspects untouched.
        try {
            ComputeResult oppRes = cb.getOppositeResult();
            ComputeBuilder oppBuilder = oppRes.builder;
            p0s = oppBuilder.getPlanets(false);
            for (Planet p0 : p0s) {
                if (p0 != null)
                    p0.resetAspects();
            }
        } catch (Exception e) {
            Log.w("ZodiaCompute", "could not get opposite planets");
            return;
        }
        PlanetList p1s = cb.getPlanets(false);
        cb.secondaryAspectList.updateFrom(secondaryAspects, true);
        secondaryAspects.sortBy(0);
        // Attached to this chart's planets and to the opposite chart's planets, after the sort by
        // key 0.
        p1s.attachAspects(secondaryAspects);
        p0s.attachAspects(secondaryAspects);
        // Strength uses the separate transit_transparency setting.
        for (Aspect aspect : secondaryAspects) {
            aspect.updateStrength(transparency);
            aspect.computeDeviation();
        }
    }
    //=========================================
    //--- Inner classses
    //=========================================
    /** A builder that holds the parameters of a chart (primary or secondary),
     * the ZodiaCompute engine and the result it fills.
     */
    public static final class ComputeBuilder {

        /**
         * Accessor for this builder
         */
        public static ComputeBuilder getBuilder(boolean opposite) {
            // false gives the primary builder and true the secondary one; getOppositeResult
            // inverts this builder's own flag to reach the other one.
            if (!opposite)
                return PrimaryBuilderHolder.instance;
            return SecondaryBuilderHolder.instance;
        }

        /**
         * Each singleton is created when its holder class is first initialized, which the JVM does
         * once, so both builders live for the whole process.
         */
        public static final class PrimaryBuilderHolder {
            public final static ComputeBuilder instance = new ComputeBuilder(false);
        }

        public static final class SecondaryBuilderHolder {
            public final static ComputeBuilder instance = new ComputeBuilder(true);
        }

        /**
         * chart parameters:
         * julian day
         * longitude | latitude
         * local time | utc time & offset
         * house system
         * planets settings
         * some flags
         */
        public Date localTime;
        /**
         * utcTime is localTime shifted back by utcOffset hours; julianDay is derived from it.
         */
        public Date utcTime;
        /**
         * An offset in hours that may be fractional, for example 5.5.
         */
        public float utcOffset;
        public double julianDay;
        public double longitude, latitude;
        public char houseSystem = House.defaultType;
        /**
         * Cleared by every setter that changes date, place or planets, and set again by both
         * compute methods.
         */
        public boolean computed = false;
        public boolean completeCompute = true; // false skips aspects and power computation once
        public ComputedDataList settings = new ComputedDataList();
        public final boolean secondary;
        public boolean recalculate; // reset computed planet values before computing
        public final AspectList primaryAspectList = new AspectList();
        public final AspectList secondaryAspectList = new AspectList();
        /**
         * Bits 1 to 5 are set by setDefaultFlags and cleared with clearFlags; runComputation reads
         * bits 2 to 5.
         */
        public final BitSet computeFlags = new BitSet(8);
        public final ZodiaCompute engine;
        public final ComputeResult primaryResult;
        /**
         * The copy of the most recent run. computeHouses reads its angles when several names are
         * set, and setPlanets clears it.
         */
        public ComputeResult currentResult;
        public NameList names = new NameList();
        public ChartRepository dataSource;
        public Context context = null;
        public Address location;
        public int status;
        public int elapsedMillis;
        public AspectList primaryAspectConfig;
        public AspectList secondaryAspectConfig;
        /**
         * false suppresses observer notification for the next computation only, since both compute
         * methods set it back to true.
         */
        public boolean notifyListeners = true;
        public Thread aspectTask; // the latest aspect rebuild: only it may fill the aspect lists
        /**
         * Constructor
         */
        public ComputeBuilder(boolean secondary){
            this.secondary = secondary;
            // Every builder creates its own engine object, while runComputation locks the class
            // because the native state is shared.
            engine = new ZodiaCompute();
            primaryResult = new ComputeResult();
        }

        //==============================================================================================
        // getters & setters
        public ArrayList<House> getHouses() {return primaryResult.getHouses();}
        public AspectList getNatalAspects() {
            return primaryResult.getNatalAspects();
        }
        /** Get the planets, loading or creating them when the list is empty.
         * @param storage : true to use the result's synchronized accessor
         * @return the planets list
         */
        public PlanetList getPlanets(boolean storage) {
            // false reads the field without taking the result's monitor; true goes through the
            // synchronized getter.
            PlanetList planets = !storage ? primaryResult.planets : primaryResult.getPlanets();
            if(planets.size() == 0) {
                // Without a context an empty list is returned as it is, and no load or rebuild
                // happens.
                if (context != null) {
                    boolean opposite = secondary;
                    SettingsDatabase settingsDatabase = new SettingsDatabase(context);
                    int nbPlanets = settingsDatabase.loadPlanets(planets, opposite);
                    int[] tabs = SubscriptionManager.getEnabledTabsFor(context, false);
                    // When the stored count differs from the number of enabled tabs, the default
                    // entries among those tabs (0 to 9, 69 and 70) are appended and the list is
                    // saved. With tabs 0 to 9, 69, 70 and 15, twelve planets are added and 15 is
                    // skipped.
                    if(nbPlanets != tabs.length) {
                        for (int i : tabs) {
                            if (i <= 9 || i == 69 || i == 70) { // only load default planets
                                Planet planet = new Planet(i, context, opposite);
                                planets.add(planet);
                            }
                        }
                        settingsDatabase.savePlanets(planets, opposite);
                    }
                    // Runs on every load from an empty list, whether or not defaults were added.
                    rebuildAspects();
                }
            }
            return planets;
        }
        public ArrayList<ZodiacSign> getSigns() {
            // Locks the result's monitor, so the call waits while a computation run holds it.
            synchronized (primaryResult) {
                return primaryResult.signs;
            }
        }
        public AspectList getTransitAspects() {
            return primaryResult.getTransitAspects();
        }

        /**
         * Synchronized on the builder. Old aspects are removed as observers of their planets
         * before the lists are cleared, so discarded aspects stop receiving planet updates.
         */
        public synchronized void rebuildAspects(){
            boolean opposite = secondary;
            AtomicInteger aspectCount = new AtomicInteger();
            if(!opposite) {
                for (Aspect a : primaryAspectList) {
                    a.firstPlanet.deleteObserver(a);
                    a.secondPlanet.deleteObserver(a);
                }
                primaryAspectList.clear();
                // The field, not the synchronized getter: a computation holding the result's lock
                // may be waiting for this builder's lock.
                primaryResult.natalAspects.clear();
            }else{
                for (Aspect a : secondaryAspectList) {
                    a.firstPlanet.deleteObserver(a);
                    a.secondPlanet.deleteObserver(a);
                }
                secondaryAspectList.clear();
                primaryResult.transitAspects.clear();
            }
            // AspectCreator fills the lists on a new thread, so callers return before the aspects
            // exist. aspectTask is assigned after start and records the newest task.
            Runnable r = new AspectCreator(this, opposite, aspectCount);
            Thread t = new Thread(r);
            t.setName("buildAspectTask");
            t.start();
            aspectTask = t;
        }
        public ComputeResult getOppositeResult() throws Exception {
            ComputeResult res;
            // The opposite builder is the other singleton, chosen by inverting this builder's
            // secondary flag.
            ComputeBuilder builder  = ComputeBuilder.getBuilder(!secondary);
            if(builder != null){
                res = builder.primaryResult;
                if(res == null)
                    throw new Exception("Not Zodiacompute result");
            }else{
                throw new Exception("No opposite Zodiacompute builder");
            }
            return res;
        }


        //==============================================================================================
        // internal routines
        /**
         * compute a new result regarding the current mode, or return the last one
         */
        public ComputeResult getResult() {
            // The primary builder runs a single chart in mode 0 and named charts in modes 1 to 3.
            // The secondary one runs a single chart in mode 2 and named charts in mode 3. Any
            // other mode returns the last result unchanged.
            if(!secondary){
                AstroMode.init(context);
                int mode = AstroMode.instance.getMode();
                switch (mode){
                    case 0 : return computeSingleChart();
                    case 1 :
                    case 2 :
                    case 3 : return computeNamedCharts();
                }
            }else{
                AstroMode.init(context);
                int mode = AstroMode.instance.getMode();
                switch (mode){
                    case 2 : return computeSingleChart();
                    case 3 : return computeNamedCharts();
                }
            }
            return primaryResult;
        }

        /**
         * force the single chart computing, update observers
         * @return a computed ComputeResult
         */
        public ComputeResult computeSingleChart(){
            long startTime = System.currentTimeMillis();
            // recalculate true makes every orphan planet reset its computed values during the run.
            recalculate = true;
            primaryResult.builder = this;
            // The copy is taken after the run, inside the result's lock, and becomes currentResult
            // for the next run's house angles.
            currentResult = ZodiaCompute.runComputation(engine, this).copy();
            computed = true;
            // Wall-clock duration in milliseconds, narrowed to int.
            elapsedMillis = (int) (System.currentTimeMillis() - startTime);
            if(notifyListeners)
                ComputeResult.notifyChanged(primaryResult);
            notifyListeners = true;
            return primaryResult;
        }

        /**
         * compute the chart of every name set for this builder, one after the other
         * @return a computed ComputeResult, or null if no name is set
         */
        public ComputeResult computeNamedCharts(){
            // Returns null when no name is selected, before any computation or notification
            // happens.
            if(names.isEmpty()) return null;
            long startTime = System.currentTimeMillis();
            if(names.size() == 0)
                names = dataSource.getDatabase().filterSelected(secondary);
            recalculate = false;
            primaryResult.builder = this;
            currentResult = null;
            // reset planets if any
            PlanetList planets = primaryResult.getPlanets();
            for (Planet p : planets)
                p.resetComputed();
            // Each name overwrites date and place and triggers a full run. With names A and B, A's
            // run finds currentResult null and passes -1 as its angles, while B's run passes the
            // angles stored in the copy of A's run. primaryResult ends holding B's chart.
            for (NameEntry name : names){
                applyName(name);
                currentResult = ZodiaCompute.runComputation(engine, this).copy();
            }
            computed = true;
            elapsedMillis = (int) (System.currentTimeMillis() - startTime);
            if(notifyListeners)
                ComputeResult.notifyChanged(primaryResult);
            notifyListeners = true;
            return primaryResult;
        }

        //==============================================================================================
        // Display string
        @Override public String toString() {
            final String status = computed ? "computed" : "to compute";
            StringBuilder s = new StringBuilder(status + " ==> " + julianDay + " (" + DisplayHelper.formatDate(AstroTime.fromJulianDay(julianDay)) + " (" + utcOffset + "h))");
            s.append("\n").append(" > context = ").append(context).append(" | ").append(secondary ? "secondary" : "primary");
            s.append("\n").append(" > Longitude = ").append(longitude).append(" | Latitude = ").append(latitude);
            s.append("\n").append(" > house system = ").append(houseSystem);
            AstroMode.init(context);
            // Names are listed only outside chart mode.
            if(!AstroMode.instance.isChartMode()) {
                s.append("\n").append(" >> Names ").append(status).append(" :\n - ");
                for (NameEntry name : names)
                    s.append(name.getName()).append(", ");
            }
            s.append("\n").append(" >> Planets ").append(status).append(" :\n - ");
            // Goes through getPlanets(true), so printing can load the planets and start an aspect
            // rebuild when the list is empty.
            for (Planet planet : getPlanets(true))
                s.append(planet.name).append(", ");
            return s.toString();
        }
        //==============================================================================================
        // getters & setters
        public void clearFlags(int...flags){
            for(int f : flags)
                computeFlags.clear(f);
        }

        //==============================================================================================
        // setters
        public void setDefaultFlags() {
            // Bit 1 is set along with the others but is not read by runComputation.
            computeFlags.set(1);
            computeFlags.set(3); // natal aspects
            computeFlags.set(4); // transit aspects
            computeFlags.set(2); // houses
            computeFlags.set(5); // powers
        }
        public void setLocalTime(Date d){
            localTime = d;
            Calendar cal = Calendar.getInstance();
            cal.setTime(localTime);
            // utcOffset must already be set. A local time of 12:00 with an offset of 2 gives
            // 10:00, and julianDay is taken from that.
            cal.setTimeInMillis(cal.getTimeInMillis() - (long) (utcOffset * 3600000.0));
            utcTime = cal.getTime();
            julianDay = AstroTime.toJulianDay(utcTime);
            Log.v("ZodiaCompute.Builder", "local time : " + DisplayHelper.formatDate(localTime) + " / raw time : " + DisplayHelper.formatDate(utcTime));
            computed = false;
        }
        public void setPlanets(PlanetList planets, boolean silent){
            // Reading the saved list first may load planets from the database when the list is
            // empty.
            PlanetList saved = getPlanets(true);
            // A silent call only marks the builder as uncomputed and writes nothing to the
            // database.
            if (silent) {
                computed = false;
            } else {
                // When the lists are equal, each incoming planet replaces its match in the saved
                // list and the existing list object is kept, leaving computed as it is. Otherwise
                // computed is cleared. Either way the list is saved.
                if (saved.equals(planets)) {
                    for (Planet p : planets)
                        saved.set(saved.indexOf(p), p);
                    planets = saved;
                } else {
                    computed = false;
                }
                SettingsDatabase settingsDatabase = new SettingsDatabase(context);
                settingsDatabase.savePlanets(planets, secondary);
            }
            // The swap happens under the result's monitor, so it waits for a running computation
            // to finish.
            synchronized (primaryResult){
                primaryResult.planets = planets;
            }
            // Only a change that clears computed starts an aspect rebuild and drops the last
            // snapshot.
            if(!computed) {
                rebuildAspects();
                currentResult = null;
            }
        }
        public void init(Context context) {
            // The context is stored once, as the application context, and later calls keep it.
            if(this.context == null)
                this.context = context.getApplicationContext();
            AppPreferences settings = AppPreferences.getInstance(this.context);
            char hSys = settings.getHouseSystemCode();
            // Set before initialize, which passes houseSystem to the native engine, so this order
            // matters.
            houseSystem = hSys;
            ZodiaCompute.initialize(engine, this);
            primaryAspectConfig = new AspectList(this.context, false);
            secondaryAspectConfig = new AspectList(this.context, true);
            dataSource = ChartRepository.getInstance(this.context);
            // Loads the names selected for this chart, which getResult then uses in named modes.
            names = dataSource.getDatabase().filterSelected(secondary);
        }
        public void reset(){
            // Empties every list of the result, recreates both aspect configurations, and starts a
            // fresh aspect rebuild.
            getPlanets(false).clear();
            getNatalAspects().clear();
            getTransitAspects().clear();
            getHouses().clear();
            getSigns().clear();
            primaryAspectConfig = new AspectList(context, false);
            secondaryAspectConfig = new AspectList(context, true);
            rebuildAspects();
        }

        /** set the date, place and offset of a name as this builder's parameters;
         * @param name a NameEntry to apply
         * */
        public void applyName(NameEntry name){
            // The month is passed to GregorianCalendar as stored; Calendar months count from 0.
            localTime = new GregorianCalendar(name.getBirthYear(), name.getBirthMonth(), name.getBirthDay(), name.getBirthHour(), name.getBirthMinute()).getTime();
            Calendar cal = Calendar.getInstance();
            // Uses the default time zone with seconds set to 0, and then shifts by the name's
            // offset.
            cal.set(name.getBirthYear(), name.getBirthMonth(), name.getBirthDay(), name.getBirthHour(), name.getBirthMinute(), 0);
            // The offset is turned into whole minutes. An offset of 5.5 gives -330, so 12:00
            // becomes 06:30.
            cal.add(Calendar.MINUTE, -(int)(name.birthOffset * 60));
            utcTime = cal.getTime();
            julianDay = AstroTime.toJulianDay(utcTime);
            utcOffset = name.birthOffset;
            latitude = name.latitude;
            longitude = name.longitude;
            computed = false;
        }

        public void saveLastName(NameEntry aName) {
            // Primary and secondary names are stored under separate preference keys.
            if(secondary){
                AppPreferences settings = AppPreferences.getInstance(context);
                settings.setStringSetting("LastSecondaryName", aName.getName());
            }else{
                AppPreferences settings = AppPreferences.getInstance(context);
                settings.setStringSetting("LastName", aName.getName());
            }
        }

    } // Builder class




    /** A container class for Result of ZodiaCompute.
     * Object of this container are intended to hold values of computed result.
     */
    public final static class ComputeResult extends Observable implements Cloneable {
        public ComputeBuilder builder; // just a back link to what created it
        public Planet ascendantPoint, midheavenPoint;
        /**
         * -1 marks an angle that has not been set; getAngle returns these fields.
         */
        public double obliquity = -1;
        public double vertexAngle = -1;
        public double armc = -1;
        //--- planets
        public PlanetList planets = new PlanetList();

        /**
         * Synchronized getters share the monitor that runComputation holds, so they wait while a
         * run is in progress.
         */
        public synchronized PlanetList getPlanets(){
            return this.planets;
        }

        //--- houses
        public final ArrayList<House> houses = new ArrayList<>(12);
        public synchronized ArrayList<House> getHouses(){
            return houses;
        }
        //--- signs
        public final ArrayList<ZodiacSign> signs = new ArrayList<>(12);
        //--- aspects
        public AspectList natalAspects = new AspectList();
        public synchronized AspectList getNatalAspects(){
            return natalAspects;
        }
        public AspectList transitAspects = new AspectList();
        public synchronized  AspectList getTransitAspects(){
            return transitAspects;
        }
        public EventList aspectGroup = new EventList(0);


        //==============================================================================================
        // getters & setters
        public double getAngle(int type) {
            // 1 is obliquity, 2 ARMC and 3 the vertex angle; any other type returns 0.
            if(type == 2)
                return armc;
            else if(type == 1)
                return obliquity;
            else if(type == 3)
                return vertexAngle;
            return 0;
        }

        /**
         * Shallow clone; returns this object if cloning fails.
         */
        @Override
        public Object clone() throws CloneNotSupportedException {
            // super.clone copies field references, so the clone shares the lists of this result.
            // If cloning fails, this object itself is returned.
            ComputeResult clone;
            synchronized (this) {
                try {
                    clone = (ComputeResult)super.clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                    clone = this;
                }
            }
            return clone;
        }

        /**
         * A copy with cloned houses and planets and copied aspect lists.
         * @return always a copy of the content
         */
        public synchronized ComputeResult copy() {
            // Synchronized, so a copy waits for a running computation to finish. Houses and
            // planets are cloned one by one, the aspect lists are wrapped in new AspectList
            // objects, and the ASC/MC points and builder are shared. Signs are not copied.
            final ComputeResult snapshot = new ComputeResult();
            snapshot.natalAspects = new AspectList(natalAspects);
            for (House h : houses)
                snapshot.houses.add(h.clone());
            for (Planet p : planets)
                snapshot.planets.add(p.clone());
            snapshot.transitAspects = new AspectList(transitAspects);
            snapshot.aspectGroup = (EventList) aspectGroup.clone();
            snapshot.midheavenPoint = this.midheavenPoint;
            snapshot.ascendantPoint = this.ascendantPoint;
            snapshot.builder = this.builder;
            snapshot.obliquity = obliquity;
            snapshot.armc = armc;
            snapshot.vertexAngle = vertexAngle;
            return snapshot;
        }


        public static void notifyChanged(ComputeResult result){
            // setChanged is needed first, because Observable only notifies its observers after a
            // change has been marked.
            result.setChanged();
            result.notifyObservers();
        }

        //==============================================================================================
        // Display
        @Override
        public String toString() {
            StringBuilder s = new StringBuilder("-- ZodiaCompute Result Container --");
            if(builder != null){
                s.append("\n Builder >>>").append(builder.toString()).append("\n <<<Builder");
            }else
                s.append("\n Builder >>>  NULL or not set \n <<<Builder");
            // Reads the lists directly, without taking the result's monitor.
            for(Planet p : planets) s.append("\n >> ").append(p.toString());
            for(House h : houses) s.append("\n >> ").append(h.toString());
            for(ZodiacSign sign : signs) s.append("\n >> ").append(sign.toString());
            return s.toString();
        }
    }

}
