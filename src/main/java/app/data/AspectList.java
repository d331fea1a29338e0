/*
 * Holds a concurrent queue of aspects with no duplicates, where a duplicate is the same object or
 * one equal to it. Entries are loaded from the settings database, with defaults from preferences,
 * or copied from another list through updateFrom. updateFrom keeps only in-orb aspects and, for
 * non-transit lists, applies addValid's filters. Index access, planet-pair lookup and re-sorting
 * by angle or strength all walk the queue in order.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.billing.SubscriptionManager;
import app.filter.AppPreferences;
import app.names.SettingsDatabase;

import com.pelnedor.astrotab.core.zodiac.Aspect;
import com.pelnedor.astrotab.core.zodiac.Planet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Extends ConcurrentLinkedQueue, so iteration is weakly consistent and tolerates removal while
 * iterating, and size() counts nodes by walking the queue.
 */
public final class AspectList extends ConcurrentLinkedQueue<Aspect> {
    public AspectList(AspectList aspectList) {
        super(aspectList);
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        // The copy holds the same Aspect objects, not new copies of them.
        return new AspectList(this);
    }

    /**
     * Overrides the queue's add so that every insertion through add skips aspects already present,
     * returning false instead of throwing.
     */
    @Override
    public final boolean add(Aspect aspect) {
        if (containsAspect(aspect)) {
            return false;
        }
        return super.add(aspect);
    }

    public final boolean addValid(Aspect aspect) {
        if (containsAspect(aspect)) {
            return false;
        }
        // z ends up true only when the condition below holds, and true means reject.
        boolean z = true;
        // Rejects a non-synastry aspect between planets 70 and 69 (ASC and MC), in either order.
        // The next check rejects an aspect of a planet with itself.
        int first = aspect.firstPlanet.getNumber();
        if (!(!aspect.synastry && (first == 70 || first == 69)
                && aspect.getOtherPlanet(aspect.firstPlanet).getNumber() == (first == 70 ? 69 : 70))) {
            z = false;
        }
        if (z) {
            return false;
        }
        if (aspect.firstPlanet.equals(aspect.secondPlanet)) {
            return false;
        }
        return super.add(aspect);
    }

    /**
     * Checks only for duplicates, with none of addValid's pair filters; updateFrom uses it for
     * transit lists.
     */
    public final boolean addUnique(Aspect aspect) {
        if (containsAspect(aspect)) {
            return false;
        }
        return super.add(aspect);
    }

    /**
     * A linear scan that tests identity first and then Aspect.equals, so its cost grows with the
     * list.
     */
    public final boolean containsAspect(Aspect aspect) {
        Iterator it = iterator();
        while (it.hasNext()) {
            Aspect aspect2 = (Aspect) it.next();
            if (aspect2 == aspect) {
                return true;
            }
            if (aspect2.equals(aspect)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks the queue while counting, so index i costs i+1 steps; a negative index, or one at or
     * past the end, throws with size() in the message.
     */
    public final Aspect getAspect(int i) {
        int i2 = 0;
        Iterator it = iterator();
        while (it.hasNext()) {
            Aspect aspect = (Aspect) it.next();
            if (i2 == i) {
                return aspect;
            }
            i2++;
        }
        throw new IndexOutOfBoundsException("Invalid index " + i + ", size is " + size());
    }

    /**
     * A non-synastry aspect matches the pair in either order, but a synastry aspect matches only
     * with planet as firstPlanet and planet2 as secondPlanet. Returns the first match in queue
     * order, or null.
     */
    public final Aspect findAspect(Planet planet, Planet planet2) {
        Iterator it = iterator();
        while (it.hasNext()) {
            Aspect aspect = (Aspect) it.next();
            if (!aspect.synastry) {
                if (aspect.firstPlanet.equals(planet) && aspect.secondPlanet.equals(planet2)) {
                    return aspect;
                }
                if (aspect.firstPlanet.equals(planet2) && aspect.secondPlanet.equals(planet)) {
                    return aspect;
                }
            } else if (aspect.firstPlanet.equals(planet) && aspect.secondPlanet.equals(planet2)) {
                return aspect;
            }
        }
        return null;
    }

    /**
     * Empties the given list of out-of-orb aspects, then copies this list's in-orb aspects into
     * it. transit true skips the addValid filters.
     */
    public final void updateFrom(AspectList aspectList, boolean transit) {
        Iterator it = aspectList.iterator();
        while (it.hasNext()) {
            Aspect aspect = (Aspect) it.next();
            if (!aspect.isWithinOrb()) {
                // Removing from the queue being iterated is allowed, because ConcurrentLinkedQueue
                // iterators are weakly consistent and never throw ConcurrentModificationException.
                aspectList.remove(aspect);
            }
        }
        Iterator it2 = iterator();
        while (it2.hasNext()) {
            Aspect aspect2 = (Aspect) it2.next();
            // In-orb aspects that the target already holds are skipped by the duplicate check in
            // both add paths.
            if (aspect2.isWithinOrb()) {
                if (transit) {
                    aspectList.addUnique(aspect2);
                } else {
                    aspectList.addValid(aspect2);
                }
            }
        }
    }

    /**
     * 0 sorts by angle ascending and 1 by strength descending; any other value copies, clears and
     * re-adds the list with its order unchanged.
     */
    public final void sortBy(int i) {
        ArrayList arrayList = new ArrayList(this);
        if (i == 0) {
            Collections.sort(arrayList, new AspectAngleComparator());
        } else if (i == 1) {
            Collections.sort(arrayList, new AspectOrderComparator());
        }
        clear();
        addAll(arrayList);
    }

    public AspectList() {
        clear();
    }

    /**
     * Loads the stored aspects of the given kind (is_transit), ordered by aspect_id. If their count
     * differs from the enabled tabs, defaults are added and the whole list is saved.
     */
    public AspectList(Context context, boolean transit) {
        SettingsDatabase settingsDatabase = new SettingsDatabase(context);
        SQLiteDatabase readableDatabase = settingsDatabase.new DatabaseHelper().getReadableDatabase();
        clear();
        // is_transit is matched with LIKE against "1" or "0", so only rows of the requested kind
        // are read, ordered by aspect_id.
        Cursor query = readableDatabase.query("aspects", new String[]{"_id", "aspect_id", "color", "max_orb", "is_transit"}, "is_transit LIKE ?", new String[]{String.valueOf(transit ? 1 : 0)}, null, null, "aspect_id ASC");
        while (query.moveToNext()) {
            int aspectType = query.getInt(query.getColumnIndexOrThrow("aspect_id"));
            int color = query.getInt(query.getColumnIndexOrThrow("color"));
            int maxOrb = query.getInt(query.getColumnIndexOrThrow("max_orb"));
            boolean rowTransit = true;
            if (query.getInt(query.getColumnIndexOrThrow("is_transit")) != 1) {
                rowTransit = false;
            }
            Aspect aspect = new Aspect(aspectType, settingsDatabase.context, rowTransit);
            aspect.color = color;
            aspect.maxOrb = maxOrb;
            add(aspect);
        }
        query.close();
        readableDatabase.close();
        int size = size();
        int[] enabledTabs = SubscriptionManager.getEnabledTabs(context);
        // stored aspects are incomplete: rebuild them from the preference defaults and save them
        if (size != enabledTabs.length) {
            AppPreferences instance = AppPreferences.getInstance(context);
            for (int i4 : enabledTabs) {
                Aspect aspect2 = new Aspect(i4, context, transit);
                if (!transit) {
                    // Fifteen natal defaults, each overridden by a stored "AspOrb"+index
                    // preference. Example: enabled tab 2 with no stored preference gets maxOrb 8.
                    int[] iArr = {10, 10, 8, 8, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                    int length = SubscriptionManager.getEnabledTabs(instance.context).length;
                    // The array is sized by the enabled tab count, so each tab value must be below
                    // that count, and the count must be at most 15.
                    int[] iArr2 = new int[length];
                    for (int i5 = 0; i5 < length; i5++) {
                        iArr2[i5] = AppPreferences.prefs.getInt("AspOrb" + i5, iArr[i5]);
                    }
                    aspect2.maxOrb = iArr2[i4];
                } else {
                    // Transit defaults read "TraOrb" keys instead, so the same tab 2 would get 3.
                    int[] iArr3 = {5, 5, 3, 3, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                    int length2 = SubscriptionManager.getEnabledTabs(instance.context).length;
                    int[] iArr4 = new int[length2];
                    for (int i6 = 0; i6 < length2; i6++) {
                        iArr4[i6] = AppPreferences.prefs.getInt("TraOrb" + i6, iArr3[i6]);
                    }
                    aspect2.maxOrb = iArr4[i4];
                }
                add(aspect2);
            }
            // Writes the whole list, loaded rows plus defaults, back for this kind.
            settingsDatabase.saveAspects(this, transit);
        }
    }
}
