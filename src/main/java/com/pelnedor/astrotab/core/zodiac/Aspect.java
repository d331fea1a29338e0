/*
 * Models one aspect between two planets, where type indexes ASPECT_ANGLES and setType derives
 * label, symbol, colour category and, for types 15 to 18, a maxOrb of 5. As an Observer of its
 * planets, update holds the first planet's notification and waits for a second one from another
 * planet (or any sidereal planet). It then recomputes angle as the absolute distance from the
 * exact aspect angle. When the builder status is 1 it stores that angle in a time-sorted trail and
 * notifies its own observers. updateStrength turns angle and maxOrb into strength and alpha, and
 * getColor and createPaint turn category and alpha into a drawing paint. firstPlanet and
 * secondPlanet must be assigned before most methods run.
 */
package com.pelnedor.astrotab.core.zodiac;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.util.Log;

import com.pelnedor.astrotab.R;

import app.oblanex.AngleUtil;

import app.billing.AstroMode;
import app.billing.DisplayHelper;

import app.data.ComputedDataList;
import app.data.NameList;

import app.filter.AppPreferences;

import app.symbols.SymbolTable;

import java.io.Serializable;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

public final class Aspect extends Observable implements Cloneable, Serializable, Observer {
    /**
     * Indexed by type, so type 0 maps to 0 degrees and type 2 to 120 degrees; it has 15 entries,
     * covering types 0 to 14.
     */
    public static final int[] ASPECT_ANGLES = new int[]{
            0, 180, 120, 90, 60, 150, 30, 45, 135, 72, 144, 51, 102, 40, 80
    };
    /**
     * category holds the colour group 15, 16 or 17 chosen in setType. alpha stays in 0 to 255 and
     * is rewritten by updateStrength.
     */
    public int category, type = 0, alpha = 255;
    /**
     * Not serialized; a color of 0 counts as unset, so getColor fills in the category default.
     */
    public transient int color, strength = 0;
    /**
     * After update this is the absolute distance in degrees from the exact aspect angle, not the
     * aspect's own angle.
     */
    public double angle = 180;
    /**
     * Signed distance from computeDeviation, measured on longitudes shifted back by the planets'
     * speeds.
     */
    public transient double deviation;
    /**
     * setType only writes 5 here for types 15 to 18; for any other type the previous value stays.
     */
    public int maxOrb = 0;
    public String symbol, label = "";
    public boolean synastry;
    public Planet firstPlanet, secondPlanet;
    /**
     * Holds the planet whose notification arrived first; update clears it after a recompute.
     */
    public transient Planet pendingPlanet;
    /**
     * Created on first use by getTrail or update; it holds the angle over time.
     */
    public transient ComputedDataList trail;

    /**
     * setType needs the context to read the label arrays from resources.
     */
    public Aspect(final int type, final Context context, final boolean synastry) {
        setType(context, type);
        this.synastry = synastry;
    }

    /**
     * If the name matches no label, setType is never called, and type, label and category keep
     * their defaults.
     */
    public Aspect(final Context context, final String aspect, final boolean synastry) {
        setTypeByName(context, aspect);
        this.synastry = synastry;
    }

    /**
     * Leaves both planets null, so they must be assigned before any method that reads them.
     */
    public Aspect() {
    }

    /**
     * Subtracts each planet's speed from its longitude and measures the distance from the aspect
     * angle. In synastry only the first planet is shifted, because the second position is taken as
     * it stands.
     */
    public void computeDeviation() {
        final float diffjplus = firstPlanet.getSpeed();
        final float diffjminus = secondPlanet.getSpeed();

        if (synastry) {
            deviation = AngleUtil.deviationFrom(firstPlanet.getLongitude() - diffjplus, secondPlanet.getLongitude(), ASPECT_ANGLES[type]);
        } else {
            deviation = AngleUtil.deviationFrom(firstPlanet.getLongitude() - diffjplus, secondPlanet.getLongitude() - diffjminus, ASPECT_ANGLES[type]);
        }
    }

    /**
     * Strength is (maxOrb - angle) scaled by (v + 1) / (v * k + 1), where v is a speed and k a
     * preference. Example: maxOrb 8, angle 2, v 1 and k 0.5 give 6 * 2 / 1.5 = 8. With k 1 the
     * factor is 1, and an angle past maxOrb gives a negative strength. A mode outside 0 to 3 keeps
     * the previous strength.
     */
    public void updateStrength(boolean transparency) {
        AppPreferences set = AppPreferences.getInstance(null);
        float s = strength;
        // strength grows as the orb closes, damped by the planets' speed
        switch (AstroMode.instance.getMode()) {
            // Mode 0 averages the two speeds and damps with SkymapSpeed; modes 1 to 3 use
            // NatalSpeed for non-synastry aspects.
            case 0: {
                final float diffj = (firstPlanet.getSpeed() + secondPlanet.getSpeed()) / 2;
                final float log = Math.abs(diffj);
                s = (maxOrb - (float) angle) * ((log + 1) / (log * set.getFloatSetting("SkymapSpeed") + 1));
                break;
            }
            case 1: {
                final float diffj = (firstPlanet.getSpeed() + secondPlanet.getSpeed()) / 2;
                final float log = Math.abs(diffj);
                s = (maxOrb - (float) angle) * ((log + 1) / (log * set.getFloatSetting("NatalSpeed") + 1));
                break;
            }
            // In synastry only the second planet's speed damps the value, and the first planet's
            // weight then scales it.
            case 2:
                if (synastry) {
                    boolean retrograde = secondPlanet.getSpeed() < 0;
                    final float log = Math.abs(secondPlanet.getSpeed());
                    s = (maxOrb - (float) angle) * ((log + 1) / (log * set.getFloatSetting("TransitSpeed") + 1));
                    // Planets numbered 70 or 69 multiply by a fixed 20 instead of their
                    // accumulated power; an accumulated value of 0 leaves s unchanged.
                    if (firstPlanet.hasNumber(70) || firstPlanet.hasNumber(69)) {
                        s *= 20;
                    } else if (firstPlanet.accumulated != 0) {
                        s *= firstPlanet.accumulated;
                    }
                    // The setting is in tenths: 15 multiplies a retrograde second planet's
                    // strength by 1.5, and 0 turns the rule off.
                    if (set.getIntSetting("Retrograde") != 0 && retrograde) {
                        s *= (float) set.getIntSetting("Retrograde") / 10;
                    }
                    // If the first planet already has a non-synastry aspect to the same second
                    // planet, the strength is scaled by SameAspect tenths, for example 5 halves
                    // it.
                    if (set.getIntSetting("SameAspect") != 0) {
                        Planet first = firstPlanet;
                        boolean duplicate = false;
                        for (Aspect aspect : first.getAspects()) {
                            if (!aspect.synastry) {
                                if (aspect.getOtherPlanet(first).equals(secondPlanet)) {
                                    duplicate = true;
                                    break;
                                }
                            }
                        }
                        if (duplicate) {
                            s *= (float) set.getIntSetting("SameAspect") / 10;
                        }
                    }
                } else {
                    final float diffj = (firstPlanet.getSpeed() + secondPlanet.getSpeed()) / 2;
                    final float log = Math.abs(diffj);
                    s = (maxOrb - (float) angle) * ((log + 1) / (log * set.getFloatSetting("NatalSpeed") + 1));
                }
                break;
            // Both planets' accumulated values multiply in here, so if either one is 0 the
            // strength is 0.
            case 3:
                if (synastry) {
                    final float log = Math.abs(secondPlanet.getSpeed());
                    s = (maxOrb - (float) angle) * firstPlanet.accumulated * secondPlanet.accumulated * ((log + 1) / (log * set.getFloatSetting("SynastrySpeed") + 1));
                } else {
                    final float diffj = (firstPlanet.getSpeed() + secondPlanet.getSpeed()) / 2;
                    final float log = Math.abs(diffj);
                    s = (maxOrb - (float) angle) * ((log + 1) / (log * set.getFloatSetting("NatalSpeed") + 1));
                }
                break;
            default:
                break;
        }
        // Math.round of a float gives an int; for example 7.5 becomes 8.
        strength = Math.round(s);

        if (transparency) {
            // Alpha falls linearly with the orb: angle 2 and maxOrb 8 give 255 - 63.75, truncated
            // to 191. From maxOrb on (or with no maxOrb) it stays at 0.
            alpha = Math.max(0, (int) (255 - 255 * angle / maxOrb));
        } else {
            alpha = 255;
        }
        // replace the alpha of the current color, the category default while none is set
        final int current = getColor();
        color = Color.argb(alpha, Color.red(current), Color.green(current), Color.blue(current));
    }

    /**
     * Only fills in a default while color is 0, and builds it with the current alpha; a category
     * other than 15 to 17 returns color unchanged.
     */
    public int getColor() {
        if (category == 15) {
            if (this.color == 0) {
                this.color = Color.argb(alpha, 0, 180, 180);
            }
        } else if (category == 16) {
            if (color == 0) {
                color = Color.argb(alpha, 230, 70, 180);
            }
        } else if (category == 17 && color == 0) {
            color = Color.argb(alpha, 130, 130, 130);
        }
        return color;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        Aspect o;
        try {
            o = (Aspect) super.clone();
        } catch (final CloneNotSupportedException cnse) {
            cnse.printStackTrace();
            o = this;
        }
        return o;
    }

    @Override
    public boolean equals(final Object o) {
        if (o instanceof Aspect) {
            final Aspect aspect = (Aspect) o;
            // a transit aspect never equals a natal one, so both can observe the same natal planet
            if (type != aspect.type || synastry != aspect.synastry) {
                return false;
            } else {
                try {
                    if (synastry) {
                        if (firstPlanet.equals(aspect.firstPlanet) && secondPlanet.equals(aspect.secondPlanet)) {
                            return true;
                        }
                    } else // try both directions
                    {
                        if (firstPlanet.equals(aspect.firstPlanet) && secondPlanet.equals(aspect.secondPlanet)) {
                            return true;
                        }
                        if (secondPlanet.equals(aspect.firstPlanet) && firstPlanet.equals(aspect.secondPlanet)) {
                            return true;
                        }
                        if (firstPlanet.equals(aspect.secondPlanet) && secondPlanet.equals(aspect.firstPlanet)) {
                            return true;
                        }
                    }
                } catch (NullPointerException e) {
                    // comparison of un-initialized aspects get here
                    Log.i("Aspect", "planets not initialized, consider the aspect is equal");
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Strokes 2 px wide and anti-aliased; types 5 to 14 draw dashed, 10 on and 20 off.
     */
    public Paint createPaint() {
        Paint paint = DisplayHelper.tintPaint(getColor());
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(2);
        if (isDashed()) {
            final PathEffect dashPath = new DashPathEffect(new float[]{10, 20}, 0);
            paint.setPathEffect(dashPath);
        }
        return paint;
    }

    /**
     * mode picks the string template. Mode 2 names the second planet first, and mode 3 also names
     * the last entry of the primary and secondary builders' lists, so both lists need at least one
     * entry.
     */
    public String getDescription(final Context context, int mode) {
        switch (mode) {
            case 0:
            case 1:
                return context.getString(R.string.aspect_display, firstPlanet.name, label, secondPlanet.name, formatDeviation());
            case 3: {
                // the last entry of each list is cached on first use
                final NameList primary = ZodiaCompute.ComputeBuilder.getBuilder(true).names;
                if (primary.last == null && primary.size() != 0) {
                    primary.last = primary.get(primary.size() - 1);
                }
                final NameList secondary = ZodiaCompute.ComputeBuilder.getBuilder(false).names;
                if (secondary.last == null && secondary.size() != 0) {
                    secondary.last = secondary.get(secondary.size() - 1);
                }
                return context.getString(R.string.syn_aspect_display, firstPlanet.name, label, secondPlanet.name, formatDeviation(), primary.last.getName(), secondary.last.getName());
            }
            case 2:
                return context.getString(R.string.transit_display, secondPlanet.name, label, firstPlanet.name, formatDeviation());
            default:
                return context.getString(R.string.undef_aspect_display, firstPlanet.name, label, secondPlanet.name, formatDeviation());
        }
    }

    /**
     * The sign compares |angle| with |deviation| using a 0.1 dead band. For example, angle 2.0 and
     * deviation 1.5 give dist 0.5, so "+" is put before the angle formatted to one decimal.
     */
    public String formatDeviation() {
        final double dist = Math.abs(angle) - Math.abs(deviation);
        String s = "";
        if (dist > 0.1f) {
            s = "+";
        } else if (dist < -0.1f) {
            s = "-";
        }
        return s + DisplayHelper.formatCoordinate(angle, 1);
    }

    /**
     * Returns null when the planet is in neither end. firstPlanet is checked first, so if both
     * ends are equal the second one is returned.
     */
    public Planet getOtherPlanet(final Planet planet) {
        if (planet.equals(firstPlanet)) {
            return secondPlanet;
        }
        if (planet.equals(secondPlanet)) {
            return firstPlanet;
        }
        return null;
    }

    /**
     * Sorts on every call, so callers always see the entries in time order.
     */
    public ComputedDataList getTrail() {
        if (trail == null) {
            trail = new ComputedDataList();
        }
        trail.sortByTime();
        return trail;
    }

    public boolean isDashed() {
        return (type >= 5 && type <= 14);
    }

    public boolean connects(final Planet a, final Planet b) {
        // a planet numbered 100 matches any partner of this aspect
        if (a.getNumber() == 100) {
            return (getOtherPlanet(b) != null);
        }
        if (b.getNumber() == 100) {
            return (getOtherPlanet(a) != null);
        }
        // Otherwise a must be one end and b the other, in either order.
        final Planet other = getOtherPlanet(a);
        return other != null && other.equals(b);
    }

    /**
     * The orb is maxOrb scaled by the smaller planet size and then truncated. For example, maxOrb
     * 5 with sizes 1.5 and 0.8 gives 4, so the angle must be below 4.
     */
    public boolean isWithinOrb() {
        final float pSize = Math.min(firstPlanet.size, secondPlanet.size);
        return angle < (int) (maxOrb * pSize);
    }

    @Override
    public void update(Observable o, Object arg) {
        Planet firstUpdate = (Planet) o;
        // wait until the other planet updates too, unless this planet is sidereal
        if ((pendingPlanet == null || pendingPlanet == firstUpdate) && !firstUpdate.sidereal) {
            pendingPlanet = firstUpdate;
            return;
        }
        // A longitude of -1 marks an uncomputed position, and then the previous angle is kept.
        if (firstPlanet.getLongitude() != -1 && secondPlanet.getLongitude() != -1) {
            angle = Math.abs(AngleUtil.deviationFrom(
                    firstPlanet.getLongitude(), secondPlanet.getLongitude(), ASPECT_ANGLES[type]));
        }
        final ZodiaCompute.ComputeBuilder builder = ZodiaCompute.ComputeBuilder.getBuilder(synastry);
        // Only at status 1 does the trail get an entry and the observers get notified; at other
        // statuses the angle changes silently.
        if (builder.status == 1) {
            final Date time = builder.localTime;
            if (trail == null) {
                trail = new ComputedDataList();
            }
            trail.insertSorted(time, (float) angle, builder.status);
            setChanged();
            notifyObservers();
        }
        // Reset so that the next cycle waits for both planets again.
        pendingPlanet = null;
    }

    /**
     * Labels continue from the main array into the extension array. For example, if the main array
     * has 10 labels, type 12 takes extension entry 2, and a type past both arrays gets an empty
     * label. Only types 0 to 4 get a symbol, and type 18 or any unlisted type keeps the previous
     * category.
     */
    public void setType(final Context context, final int aspectType) {
        type = aspectType;
        if (aspectType == 17 || aspectType == 15 || aspectType == 16 || aspectType == 18) {
            maxOrb = 5;
        }
        // update labels
        final Resources resources = context.getResources();
        final String[] labels = resources.getStringArray(R.array.aspects);
        final String[] xlabels = resources.getStringArray(R.array.aspects_extention);
        if (aspectType < labels.length) {
            label = resources.getStringArray(R.array.aspects)[aspectType];
        } else {
            if (aspectType < labels.length + xlabels.length) {
                label = resources.getStringArray(R.array.aspects_extention)[aspectType - labels.length];
            } else {
                label = "";
            }
        }
        // update a symbol, for the ones that have it
        final String[] sSymbols = SymbolTable.symbols;
        if (aspectType < 5) {
            symbol = sSymbols[aspectType];
        } else {
            symbol = "";
        }

        switch (aspectType) {
            case 0:
            case 2:
            case 4:
            case 9:
            case 10:
            case 15:
                category = 15;
                break;
            case 1:
            case 3:
            case 7:
            case 8:
            case 16:
                category = 16;
                break;
            case 5:
            case 6:
            case 11:
            case 12:
            case 13:
            case 14:
            case 17:
                category = 17;
                break;
        }
    }

    /**
     * Every match calls setType, checking the extension labels after the main ones, so the last
     * match wins.
     */
    public void setTypeByName(Context context, String name) {
        final Resources resources = context.getResources();
        final String[] labels = resources.getStringArray(R.array.aspects);
        final String[] xlabels = resources.getStringArray(R.array.aspects_extention);
        for (int i = 0; i < labels.length; i++) {
            if (labels[i].equals(name)) {
                setType(context, i);
            }
        }
        for (int i = 0; i < xlabels.length; i++) {
            if (xlabels[i].equals(name)) {
                setType(context, labels.length + i);
            }
        }
    }

    @Override
    public String toString() {
        return label + " " + firstPlanet.name + "/" + secondPlanet.name + "(" + formatDeviation() + ")";
    }
}
