/*
 * Keeps name entries unique by name and checks each entry on add: it must have a name and a birth
 * date in range, and a missing location only draws a warning. The natal and transit selection
 * flags drive filterSelected, countSelected and clearSelection. mergeEntry replaces an entry by
 * name while keeping its categories and flags, then re-sorts. The list also serializes to JSON and
 * reloads from the names database when the row count differs.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.names.NamesDbManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;

public final class NameList extends ArrayList<NameEntry> {
    /**
     * The entry most recently accepted by add; rejected entries leave it unchanged.
     */
    public NameEntry last;

    @Override
    public final boolean add(NameEntry nameEntry) {
        boolean z;
        // accept only named entries whose birth date lies between year 1 and 2032
        if (!nameEntry.name.equals("")) {
            Date date = nameEntry.birthDate;
            z = true;
            // Month 1 is February, so the bounds are 1 February of year 1 and, after the year is
            // set, 1 February 2032, both at midnight local time. Example: a birth in March 2032 is
            // rejected. name must be non-null.
            Calendar calendar = new GregorianCalendar(1, 1, 1);
            if (!date.before(calendar.getTime())) {
                calendar.set(Calendar.YEAR, 2032);
                if (!date.after(calendar.getTime())) {
                    // Missing location only logs a warning, and the entry is still accepted.
                    if (nameEntry.latitude == 0.0d && nameEntry.longitude == 0.0d && nameEntry.locality.equals("") && nameEntry.country.equals("")) {
                        Log.w("NameEntry", "there is no localization!!");
                    }
                } else {
                    z = false;
                }
            } else {
                z = false;
            }
        } else {
            z = false;
        }
        // contains uses NameEntry.equals, so a second entry with the same name is rejected.
        if (!z || contains(nameEntry)) {
            return false;
        }
        this.last = nameEntry;
        return super.add(nameEntry);
    }

    /**
     * Exact, case-sensitive match on getName; a miss is logged and returns null.
     */
    public final NameEntry findByName(String str) {
        Iterator it = iterator();
        while (it.hasNext()) {
            NameEntry nameEntry = (NameEntry) it.next();
            if (nameEntry.getName().equals(str)) {
                return nameEntry;
            }
        }
        Log.w("NameList", "oupss!! " + str + " not exist in the list, null is returned!!");
        return null;
    }

    /**
     * Returns distinct categories in first-seen order; getCategories gives each entry a list if it
     * had none.
     */
    public final String[] getAllCategories() {
        ArrayList arrayList = new ArrayList();
        Iterator it = iterator();
        while (it.hasNext()) {
            Iterator<String> it2 = ((NameEntry) it.next()).getCategories().iterator();
            while (it2.hasNext()) {
                String next = it2.next();
                if (!arrayList.contains(next)) {
                    arrayList.add(next);
                }
            }
        }
        return (String[]) arrayList.toArray(new String[0]);
    }

    /**
     * transit keeps transit-selected entries, otherwise natal-selected ones. Entries pass through
     * add, so its checks apply again.
     */
    public final NameList filterSelected(boolean transit) {
        NameList nameList = new NameList();
        Iterator it = iterator();
        while (it.hasNext()) {
            NameEntry nameEntry = (NameEntry) it.next();
            if (!transit && nameEntry.natal) {
                nameList.add(nameEntry);
            } else if (transit && nameEntry.transit) {
                nameList.add(nameEntry);
            }
        }
        return nameList;
    }

    /**
     * Counts natal flags when transit is false and transit flags when it is true; unlike
     * filterSelected, it does not apply add's checks.
     */
    public final int countSelected(boolean transit) {
        Iterator it = iterator();
        int i = 0;
        while (it.hasNext()) {
            NameEntry nameEntry = (NameEntry) it.next();
            if (transit || !nameEntry.natal) {
                if (transit && nameEntry.transit) {
                    i++;
                }
            } else {
                i++;
            }
        }
        return i;
    }

    /**
     * Wraps the entries as {"names": [...]}, and returns null if a JSONException occurs.
     */
    public final JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            Iterator it = iterator();
            while (it.hasNext()) {
                jsonArray.put(((NameEntry) it.next()).toJson());
            }
            jsonObject.put("names", jsonArray);
            return jsonObject;
        } catch (JSONException e) {
            Log.e("NameList", "unable to format json", e);
            return null;
        }
    }

    /**
     * Joins names with ", "; an empty list gives "".
     */
    public final String joinNames() {
        if (size() == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder(get(0).getName());
        if (size() > 1) {
            for (int i = 1; i < size(); i++) {
                sb.append(", ");
                sb.append(get(i).getName());
            }
        }
        return sb.toString();
    }

    /**
     * The replaced entry's categories and natal and transit flags carry over to the new entry,
     * which then goes through add's checks before the list is re-sorted by name, ignoring case.
     */
    public final void mergeEntry(NameEntry nameEntry) {
        NameEntry findByName = findByName(nameEntry.getName());
        if (findByName != null && remove(findByName)) {
            nameEntry.addCategories(findByName.joinCategories());
            nameEntry.natal = findByName.natal;
            nameEntry.transit = findByName.transit;
        }
        add(nameEntry);
        Collections.sort(this, new NameComparator());
    }

    public final void syncWithDatabase(Context context) {
        NamesDbManager namesDbManager = new NamesDbManager(context);
        SQLiteDatabase readableDatabase = namesDbManager.new DbHelper().getReadableDatabase();
        Cursor rawQuery = readableDatabase.rawQuery("SELECT  * FROM names", null);
        // Only the row count is compared, so equal counts with different rows do not trigger a
        // reload.
        int count = rawQuery.getCount();
        rawQuery.close();
        readableDatabase.close();
        if (count != size()) {
            new NamesDbManager(context).loadNames(this, true);
        }
    }

    /**
     * filterSelected returns a new list holding the same entry objects, so clearing flags there
     * changes the entries in this list.
     */
    public final void clearSelection(boolean transit) {
        NameList filterSelected = filterSelected(transit);
        Iterator it = filterSelected.iterator();
        while (it.hasNext()) {
            NameEntry nameEntry = (NameEntry) it.next();
            if (transit) {
                nameEntry.transit = false;
            } else {
                nameEntry.natal = false;
            }
        }
    }
}
