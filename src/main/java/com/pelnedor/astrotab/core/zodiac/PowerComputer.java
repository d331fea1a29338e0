/*
 * Scores a chart in three steps that each subclass wires to shared helpers: computeHousePower,
 * computePlanetPower and applyFinal. The helpers add aspect strengths and setting bonuses into
 * each planet's accumulated power, add those powers into the lastIndex of each house a planet
 * occupies, boost the ruler of a stellium's sign, let signs compute scores, and rescale everything
 * to percentages. addHousePowers reads accumulated, so house totals reflect only the planet power
 * added before it runs. chart must be assigned before any method is called.
 */
package com.pelnedor.astrotab.core.zodiac;

import android.util.Log;

import app.data.PlanetList;
import app.data.ZodiacSign;

import app.filter.AppPreferences;

import java.util.ArrayList;

public abstract class PowerComputer {
    /**
     * Fetched once, when the class is initialized, and shared by every subclass.
     */
    public static final AppPreferences settings = AppPreferences.getInstance(null);
    /**
     * Public and unset by the constructors, so the caller assigns it before running any step.
     */
    public ZodiaCompute.ComputeResult chart;

    public abstract void computeHousePower();

    public abstract void computePlanetPower();

    public abstract void applyFinal();

    /**
     * Adds to lastIndex without resetting it, so each call adds the planet powers again. A planet
     * counts toward every house for which isInHouses is true.
     */
    public final void addHousePowers() {
        for (final House house : chart.getHouses()) {
            for (final Planet planet : chart.getPlanets()) {
                if (planet.isInHouses(house)) {
                    house.lastIndex += planet.accumulated;
                }
            }
        }
        // The stellium's house is the house of the first planet in the cluster. Flooring that
        // house's fraction gives the sign whose ruler receives the NatalStellium bonus.
        final PlanetList cluster = chart.getPlanets().findCluster();
        if (cluster != null) {
            final int startHouse = cluster.get(0).getHouseIndex();
            final House stellum = chart.getHouses().get(startHouse);
            ZodiacSign sign = new ZodiacSign((int) Math.floor(stellum.fraction), null, false);
            Planet planet = chart.getPlanets().findPlanetById(sign.rulerIndex());
            planet.accumulate(settings.getIntSetting("NatalStellium"));
        }
    }

    public final void addPlanetBonuses() {
        final Planet mc;
        // The chart lock is held only while reading the field; the planet itself is used after the
        // lock is released.
        synchronized (chart) {
            mc = chart.midheavenPoint;
        }
        final Planet asc;
        synchronized (chart) {
            asc = chart.ascendantPoint;
        }

        for (final Planet planet : chart.getPlanets()) {
            // Planets numbered 69 and 70 collect no bonuses, and their power is zeroed.
            if (planet.getNumber() != 69 && planet.getNumber() != 70) {
                // Every natal aspect that involves the planet adds its strength, which is negative
                // when the angle exceeds maxOrb.
                for (final Aspect aspect : chart.getNatalAspects()) {
                    if (aspect.getOtherPlanet(planet) != null) {
                        planet.accumulate(aspect.strength);
                    }
                }

                if (mc != null && asc != null) {
                    final int cardinalBonus = settings.getIntSetting("NatalCardinal");

                    // Only the first of the four points that the planet is near pays the bonus, so
                    // a planet is never paid twice; the +180 checks cover the points opposite MC
                    // and ASC.
                    if (planet.isNear(mc.getLongitude())) {
                        planet.accumulate(cardinalBonus);
                    } else if (planet.isNear(asc.getLongitude())) {
                        planet.accumulate(cardinalBonus);
                    } else if (planet.isNear(mc.getLongitude() + 180)) {
                        planet.accumulate(cardinalBonus);
                    } else if (planet.isNear(asc.getLongitude() + 180)) {
                        planet.accumulate(cardinalBonus);
                    }
                } else {
                    Log.w("PowerComputer", "cannot compute cardinals without ASC or MC");
                }

                // A ruler sign-conjunct with 70 or 69 gets the rulership bonus in place of the
                // domicile bonus. Exaltation is checked separately and can add on top.
                if (planet.isSignConjunctWith(70) && planet.isRuler()) {
                    planet.accumulate(settings.getIntSetting("NatalRulership"));
                } else if (planet.isSignConjunctWith(69) && planet.isRuler()) {
                    planet.accumulate(settings.getIntSetting("NatalRulership"));
                } else if (planet.isRuler()) {
                    planet.accumulate(settings.getIntSetting("NatalDomiciled"));
                }

                if (planet.isExalted()) {
                    planet.accumulate(settings.getIntSetting("NatalExaltation"));
                }
            } else {
                // this planet is irrelevant, null it.
                planet.accumulated = 0;
            }
        }
    }

    /**
     * The signs reference is read under the chart lock, but the scoring loop runs outside it.
     */
    public final void applyModifiers() {
        final ArrayList<ZodiacSign> signs;
        synchronized (chart) {
            signs = chart.signs;
        }
        for (final ZodiacSign sign : signs) {
            sign.computeScore(chart.getPlanets());
        }
    }

    /**
     * Rescales planets and houses separately so each group sums to about 100; for example, powers
     * 10 and 30 become 25 and 75. A total of 0 leaves values unchanged, which avoids dividing by
     * zero.
     */
    public final void normalize() {
        int total = 0;
        for (final Planet planet : chart.getPlanets()) {
            total += planet.accumulated;
        }
        if (total != 0) {
            for (final Planet planet : chart.getPlanets()) {
                planet.accumulated = 100 * planet.accumulated / total;
            }
        }

        total = 0;
        for (final House house : chart.getHouses()) {
            total += house.lastIndex;
        }
        if (total != 0) {
            for (final House house : chart.getHouses()) {
                house.lastIndex = 100 * house.lastIndex / total;
            }
        }
    }

    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append(chart.builder.secondary ? "Secondary" : "Primary").append(" Power computations :");
        for (final House house : chart.getHouses()) {
            sb.append("\r\n");
            sb.append(house.romanNumeral).append(" ");
            sb.append(" contains").append(" [");
            for (final Planet planet : chart.getPlanets()) {
                if (planet.isInHouses(house) && !planet.hasNumber(70) && !planet.hasNumber(69)) {
                    sb.append(" ").append(planet.name).append(" : ").append(planet.accumulated);
                }
            }
            sb.append("]").append(" power = ").append(house.lastIndex);
        }
        return sb.toString();
    }

    /**
     * Runs all three shared steps with the Natal settings.
     */
    public static final class NatalPower extends PowerComputer {

        public NatalPower(int mode) {
        }

        @Override
        public void computeHousePower() {
            addHousePowers();
        }

        @Override
        public void computePlanetPower() {
            addPlanetBonuses();
        }

        @Override
        public void applyFinal() {
            applyModifiers();
        }
    }

    /**
     * A primary chart runs the natal steps. A secondary chart skips the house and sign steps and
     * only blends in transit aspects.
     */
    public static final class SecondaryPower extends PowerComputer {

        public SecondaryPower(int mode) {
        }

        @Override
        public void computeHousePower() {
            if (!chart.builder.secondary) {
                addHousePowers();
            }
        }

        @Override
        public void computePlanetPower() {
            if (!chart.builder.secondary) {
                addPlanetBonuses();
            } else {
                for (final Planet planet : chart.getPlanets()) {
                    if (planet.getNumber() != 69 && planet.getNumber() != 70) {
                        for (final Aspect aspect : chart.getTransitAspects()) {
                            if (aspect.getOtherPlanet(planet) != null) {
                                // Only aspects where this planet is the second end count. Each one
                                // halves the sum again, so a power of 40 with strength 10 gives
                                // 25, and a second aspect of strength 25 then gives 25.
                                if (aspect.secondPlanet.equals(planet)) {
                                    planet.accumulated = (planet.accumulated + aspect.strength) / 2; // average this exact aspect with the planet power
                                }
                            }
                        }
                    } else {
                        // this planet is irrelevant, null it.
                        planet.accumulated = 0;
                    }
                }
            }
        }

        @Override
        public void applyFinal() {
            if (!chart.builder.secondary) {
                applyModifiers();
            }
        }
    }

    /**
     * Runs the same three shared steps as NatalPower.
     */
    public static final class BasicPower extends PowerComputer {

        public BasicPower(int mode) {
        }

        @Override
        public void computeHousePower() {
            addHousePowers();
        }

        @Override
        public void computePlanetPower() {
            addPlanetBonuses();
        }

        @Override
        public void applyFinal() {
            applyModifiers();
        }
    }

    /**
     * Follows the natal steps but reads the Skymap settings for the stellium, cardinal, rulership,
     * domicile and exaltation bonuses.
     */
    public static final class SkymapPower extends PowerComputer {

        public SkymapPower(int mode) {
        }

        @Override
        public void computeHousePower() {
            // Like addHousePowers, this adds to lastIndex without resetting it.
            for (final House house : chart.getHouses()) {
                for (final Planet planet : chart.getPlanets()) {
                    if (planet.isInHouses(house)) {
                        house.lastIndex += planet.accumulated;
                    }
                }
            }
            final PlanetList cluster = chart.getPlanets().findCluster();
            if (cluster != null) {
                final int startHouse = cluster.get(0).getHouseIndex();
                final House stellum = chart.getHouses().get(startHouse);
                ZodiacSign sign = new ZodiacSign((int) Math.floor(stellum.fraction), null, false);
                Planet planet = chart.getPlanets().findPlanetById(sign.rulerIndex());
                planet.accumulate(settings.getIntSetting("SkymapStellium"));
            }
        }

        @Override
        public void computePlanetPower() {
            final Planet mc;
            synchronized (chart) {
                mc = chart.midheavenPoint;
            }
            final Planet asc;
            synchronized (chart) {
                asc = chart.ascendantPoint;
            }

            for (final Planet planet : chart.getPlanets()) {
                if (planet.getNumber() != 69 && planet.getNumber() != 70) {
                    // Natal aspects are used here as well, with each one's strength added to both
                    // of its planets.
                    for (final Aspect aspect : chart.getNatalAspects()) {
                        if (aspect.getOtherPlanet(planet) != null) {
                            planet.accumulate(aspect.strength);
                        }
                    }

                    if (mc != null && asc != null) {
                        final int cardinalBonus = settings.getIntSetting("SkymapCardinal");

                        if (planet.isNear(mc.getLongitude())) {
                            planet.accumulate(cardinalBonus);
                        } else if (planet.isNear(asc.getLongitude())) {
                            planet.accumulate(cardinalBonus);
                        } else if (planet.isNear(mc.getLongitude() + 180)) {
                            planet.accumulate(cardinalBonus);
                        } else if (planet.isNear(asc.getLongitude() + 180)) {
                            planet.accumulate(cardinalBonus);
                        }
                    } else {
                        Log.w("PowerComputer", "cannot compute cardinals without ASC or MC");
                    }

                    if (planet.isSignConjunctWith(70) && planet.isRuler()) {
                        planet.accumulate(settings.getIntSetting("SkymapRulership"));
                    } else if (planet.isSignConjunctWith(69) && planet.isRuler()) {
                        planet.accumulate(settings.getIntSetting("SkymapRulership"));
                    } else if (planet.isRuler()) {
                        planet.accumulate(settings.getIntSetting("SkymapDomiciled"));
                    }

                    if (planet.isExalted()) {
                        planet.accumulate(settings.getIntSetting("SkymapExaltation"));
                    }
                } else {
                    // this planet is irrelevant, null it.
                    planet.accumulated = 0;
                }
            }
        }

        @Override
        public void applyFinal() {
            applyModifiers();
        }
    }
}
