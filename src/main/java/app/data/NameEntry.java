/*
 * Stores one person's birth record: name, gender flag, categories, birth date with an offset in
 * hours, coordinates and place names, plus natal, transit and shared flags. It converts to and
 * from JSON using matching keys. It fills in coordinates or place names through LocationSearch and
 * reads calendar fields from the birth date shifted by birthOffset. Equality goes by name alone,
 * which NameList relies on to reject duplicates.
 */
package app.data;

import android.content.Context;
import android.util.Log;

import app.billing.AstroTime;
import app.billing.DisplayHelper;
import app.filter.LocationSearch;

import org.geonames.InsufficientStyleException;
import org.geonames.Toponym;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Locale;

public final class NameEntry implements Serializable {
    /**
     * Shared by toJson and the JSON constructor, so a written birth_date parses back with the same
     * pattern.
     */
    public static final transient SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    public String admin;
    public Date birthDate;
    public float birthOffset;
    public transient boolean cached;
    /**
     * Transient, so it is lost on Java serialization; getCategories and addCategories create it on
     * demand.
     */
    public transient ArrayList<String> categories;
    public String country;
    public boolean female;
    public double latitude;
    public String locality;
    public double longitude;
    /**
     * natal and transit mark the entry as selected for each chart kind; NameList filters and
     * clears entries by them.
     */
    public boolean natal;
    public String name;
    public boolean shared;
    public boolean transit;

    public NameEntry() {
    }

    /**
     * Takes one of two paths. With both coordinates nonzero, it looks up place names only if
     * locality or country is empty. Otherwise it searches the place text by name and takes the
     * coordinates from the result. Example: latitude 0.0 with longitude 30.0 takes the name path.
     * locality and country must be non-null.
     */
    public final void resolveLocation(Context context) {
        LocationSearch locationSearch = new LocationSearch(context);
        Toponym address = null;
        if (this.latitude != 0.0d && this.longitude != 0.0d) {
            // coordinates are known: only look up the place names when some are missing
            if (this.locality.equals("") || this.country.equals("")) {
                double latitude = this.latitude;
                double longitude = this.longitude;
                // A point near the stored location reuses that location and also makes it the
                // search's selected location; otherwise a nearby search is run.
                if (locationSearch.isNearStoredLocation(latitude, longitude)) {
                    address = locationSearch.loadSavedLocation();
                    locationSearch.selectedLocation = address;
                } else if (locationSearch.searchNear(latitude, longitude) != null) {
                    address = locationSearch.selectedLocation;
                }
                if (address != null) {
                    try {
                        this.locality = address.getName();
                        this.admin = address.getAdminName1();
                        this.country = address.getCountryName();
                        // The offset is recomputed from the found place and birthDate. If a getter
                        // throws, the fields assigned before it keep their new values.
                        this.birthOffset = AstroTime.getOffsetHours(address, this.birthDate);
                    } catch (InsufficientStyleException e) {
                        Log.w("NameEntry", "unable to set location", e);
                    }
                }
            }
        } else {
            // Searches with locality, admin and country joined by spaces.
            if (locationSearch.searchByName(this.locality + " " + this.admin + " " + this.country) != null) {
                address = locationSearch.selectedLocation;
            }
            if (address != null) {
                // Coordinates are set before the try, so they stay even if a name getter then
                // throws.
                this.latitude = address.getLatitude();
                this.longitude = address.getLongitude();
                try {
                    this.locality = address.getName();
                    this.admin = address.getAdminName1();
                    this.country = address.getCountryName();
                    this.birthOffset = AstroTime.getOffsetHours(address, this.birthDate);
                } catch (InsufficientStyleException e2) {
                    Log.w("NameEntry", "unable to set location", e2);
                }
            }
        }
    }

    /**
     * Never returns null; the returned list is the live field, so changing it changes the entry.
     */
    public final ArrayList<String> getCategories() {
        if (this.categories == null) {
            this.categories = new ArrayList<>();
        }
        return this.categories;
    }

    public final String joinCategories() {
        ArrayList<String> arrayList = this.categories;
        if (arrayList == null || arrayList.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        Iterator<String> it = this.categories.iterator();
        while (it.hasNext()) {
            sb.append(it.next());
            sb.append(";");
        }
        // Drops the trailing separator: categories ["a", "b"] build "a;b;" and return "a;b".
        return sb.substring(0, sb.length() - ";".length());
    }

    public final String getCountry() {
        String str = this.country;
        return str != null ? str : "";
    }

    public final int getBirthDay() {
        Calendar instance = Calendar.getInstance();
        // ZONE_OFFSET is in milliseconds: a birthOffset of 5.5 h becomes 19,800,000.
        instance.set(Calendar.ZONE_OFFSET, (int) (this.birthOffset * 3.6E6f));
        instance.setTime(this.birthDate);
        return instance.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    public final boolean equals(Object obj) {
        // Compares names only, with null treated as empty, so two entries with the same name but
        // different births are equal.
        if (obj instanceof NameEntry) {
            return ((NameEntry) obj).getName().equals(getName());
        }
        return false;
    }

    /**
     * Each getBirth getter builds a fresh Calendar with ZONE_OFFSET set from birthOffset before
     * setTime, so the fields are read in the birth's local time.
     */
    public final int getBirthHour() {
        Calendar instance = Calendar.getInstance();
        instance.set(Calendar.ZONE_OFFSET, (int) (this.birthOffset * 3.6E6f));
        instance.setTime(this.birthDate);
        return instance.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Writes female under "gender", categories joined with ";", and null text fields as empty
     * strings. On a JSONException the object is returned as far as it was filled.
     */
    public final JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", getName());
            jsonObject.put("gender", this.female);
            jsonObject.put("category", joinCategories());
            // birthDate must be set, since format is given it directly.
            jsonObject.put("birth_date", DATE_FORMAT.format(this.birthDate));
            jsonObject.put("birth_offset", this.birthOffset);
            jsonObject.put("latitude", this.latitude);
            jsonObject.put("longitude", this.longitude);
            jsonObject.put("locality", getLocality());
            String str = this.admin;
            if (str == null) {
                str = "";
            }
            jsonObject.put("admin", str);
            jsonObject.put("country", getCountry());
            jsonObject.put("shared", this.shared);
        } catch (JSONException e) {
            Log.e("NameEntry", "problem with JSON API", e);
        }
        return jsonObject;
    }

    public final String getLocality() {
        String str = this.locality;
        return str != null ? str : "";
    }

    public final int getBirthMinute() {
        Calendar instance = Calendar.getInstance();
        instance.set(Calendar.ZONE_OFFSET, (int) (this.birthOffset * 3.6E6f));
        instance.setTime(this.birthDate);
        return instance.get(Calendar.MINUTE);
    }

    public final int getBirthMonth() {
        Calendar instance = Calendar.getInstance();
        instance.set(Calendar.ZONE_OFFSET, (int) (this.birthOffset * 3.6E6f));
        instance.setTime(this.birthDate);
        // MONTH is zero-based: January gives 0.
        return instance.get(Calendar.MONTH);
    }

    public final String getName() {
        String str = this.name;
        return str != null ? str : "";
    }

    public final int getBirthYear() {
        Calendar instance = Calendar.getInstance();
        instance.set(Calendar.ZONE_OFFSET, (int) (this.birthOffset * 3.6E6f));
        instance.setTime(this.birthDate);
        return instance.get(Calendar.YEAR);
    }

    /**
     * Splits on ";" and appends each part not already present, so "a;b;a" adds a and b once; null
     * or empty input leaves categories untouched.
     */
    public final void addCategories(String str) {
        if (!(str == null || str.equals(""))) {
            if (this.categories == null) {
                this.categories = new ArrayList<>();
            }
            for (String str2 : str.split(";")) {
                if (!this.categories.contains(str2)) {
                    this.categories.add(str2);
                }
            }
        }
    }

    @Override
    public final String toString() {
        // Uses bare carriage returns between lines and prints null place fields as "null".
        StringBuilder sb = new StringBuilder("### ");
        sb.append(getName());
        sb.append(" (");
        sb.append(NameEntry.class.getSimpleName());
        sb.append(") ###\r");
        sb.append(DisplayHelper.formatDate(this.birthDate));
        sb.append("(offset ");
        sb.append(this.birthOffset);
        sb.append("h)\r");
        sb.append(this.locality);
        sb.append(" ");
        sb.append(this.admin);
        sb.append(" ");
        sb.append(this.country);
        sb.append("\r");
        sb.append("shared = ");
        sb.append(this.shared);
        sb.append("\r");
        return sb.toString();
    }

    /**
     * Keeps only year, month, day, hour and minute from calendar, rebuilt in the default time
     * zone, so seconds and milliseconds become zero; null strings become empty.
     */
    public NameEntry(String str, boolean z, Calendar calendar, float f, double d, double d2, String str2, String str3, String str4) {
        if (str == null) {
            this.name = "";
        } else {
            this.name = str;
        }
        this.female = z;
        this.birthDate = new GregorianCalendar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE)).getTime();
        this.birthOffset = f;
        this.latitude = d;
        this.longitude = d2;
        if (str2 == null) {
            this.locality = "";
        } else {
            this.locality = str2;
        }
        if (str3 == null) {
            this.admin = "";
        } else {
            this.admin = str3;
        }
        if (str4 == null) {
            this.country = "";
        } else {
            this.country = str4;
        }
    }

    /**
     * Reads the keys toJson writes; a missing key throws JSONException from getString, getBoolean
     * or getDouble.
     */
    public NameEntry(JSONObject jsonObject) throws JSONException {
        this.name = jsonObject.getString("name");
        this.female = jsonObject.getBoolean("gender");
        addCategories(jsonObject.getString("category"));
        try {
            // A birth_date that fails to parse is printed and thrown as a JSON error, so no entry
            // is built with a null birthDate.
            this.birthDate = DATE_FORMAT.parse(jsonObject.getString("birth_date"));
        } catch (ParseException e) {
            e.printStackTrace();
            throw new JSONException(e.getMessage());
        }
        // birth_offset is read as a double and narrowed to float.
        this.birthOffset = (float) jsonObject.getDouble("birth_offset");
        this.latitude = jsonObject.getDouble("latitude");
        this.longitude = jsonObject.getDouble("longitude");
        this.locality = jsonObject.getString("locality");
        this.admin = jsonObject.getString("admin");
        this.country = jsonObject.getString("country");
        this.shared = jsonObject.getBoolean("shared");
    }
}
