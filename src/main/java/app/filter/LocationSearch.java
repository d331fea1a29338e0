package app.filter;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import he.a_2;
import he.b_2;
import he.c_2;
import he.d_2;
import he.e_2;
import he.g_2;

/**
 * Looks up locations from coordinates or from a name and stores the
 * selected one in the preferences.
 */
public final class LocationSearch {

    public final Context context;
    /**
     * Set only by saveLocation, to the last location written to preferences.
     */
    public d_2 selectedLocation;
    public double searchLatitude;
    public double searchLongitude;
    /**
     * Replaced by each search and read by toString.
     */
    public ArrayList<d_2> results = new ArrayList<>();

    public LocationSearch(final Context context) {
        this.context = context;
    }

    /**
     * search locations near the given coordinates
     */
    public final List<d_2> searchNear(final double latitude, final double longitude) {
        Log.d("b", "Search for location at " + latitude + " - " + longitude);

        final ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network this returns null rather than an empty list. Callers must handle
        // both.
        if (connManager.getActiveNetworkInfo() == null) {
            return null;
        }

        try {

            g_2.h = 4;
            // identify the application to the service
            g_2.k = "YOUR_SERVICE_USERNAME";
            g_2.i();
            g_2.j();
            // get a list of places near these coordinates, the first one is stored.
            results = g_2.d(latitude, longitude);
            // Side effect: the first result overwrites the stored location in preferences.
            if (results.size() > 0) {
                saveLocation(results.get(0));
            }

            return results;

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception from the lookup also yields null.
        return null;
    }

    /**
     * search locations by name
     */
    public final List<d_2> searchByName(final String name) {
        Log.d("b", "Search for location at " + name);

        final ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager.getActiveNetworkInfo() == null) {
            return null;
        }

        try {
            final e_2 mLocationRequestParams = new e_2();
            mLocationRequestParams.a = name;
            mLocationRequestParams.d = 10;
            mLocationRequestParams.c = 4;
            mLocationRequestParams.b = Locale.getDefault().getLanguage();

            g_2.k = "YOUR_SERVICE_USERNAME";
            g_2.i();
            g_2.j();

            final a_2 locationResult = g_2.h(mLocationRequestParams);
            // If this call throws, results keeps the previous search's list, and that list is
            // returned. Unlike searchNear, this method never returns null after an exception.
            results = locationResult.a;
            if (results.size() > 0) {
                saveLocation(results.get(0));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return results;
    }

    /**
     * Reads back the keys that saveLocation writes. When nothing is stored, it yields 0,0 with
     * empty locality, country and time zone.
     */
    public final d_2 loadSavedLocation() {
        final d_2 location = new d_2();

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        location.j = (double) prefs.getFloat("latitude", 0.0f);
        location.k = (double) prefs.getFloat("longitude", 0.0f);
        location.b = prefs.getString("locality", "");
        location.e = prefs.getString("country", "");

        final c_2 timeZone = new c_2();
        timeZone.a = prefs.getString("timeZone", "");

        location.m = timeZone;

        return location;
    }

    /**
     * true when the coordinates are less than 2 km away from the stored location
     */
    public final boolean isNearStoredLocation(double latitude, double longitude) {
        Location mLocation = new Location("");
        mLocation.setLatitude(latitude);
        mLocation.setLongitude(longitude);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        Location mTargetLocation = new Location("");
        // When nothing is stored, the comparison is made against 0,0.
        mTargetLocation.setLatitude(prefs.getFloat("latitude", 0.0f));
        mTargetLocation.setLongitude(prefs.getFloat("longitude", 0.0f));

        float distanceInMeters = mLocation.distanceTo(mTargetLocation);
        Log.d("b", "Stored location is at " + distanceInMeters + " meters");

        // Strictly less than: exactly 2000 m counts as not near.
        if (distanceInMeters < 2000) {
            return true;
        } else {
            return false;
        }
    }

    public final void saveLocation(final d_2 address) {
        selectedLocation = address;

        final SharedPreferences pm = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor prefs = pm.edit();
        // Coordinates are narrowed to float, which keeps about 7 significant digits. apply()
        // writes to disk asynchronously.
        prefs.putFloat("longitude", (float) selectedLocation.k);
        prefs.putFloat("latitude", (float) selectedLocation.j);
        prefs.putString("locality", selectedLocation.b);
        prefs.putString("country", selectedLocation.e);
        try {
            // If b() throws b_2, the previous timeZone value is kept while the other four keys are
            // still updated.
            prefs.putString("timeZone", selectedLocation.b().a);
        } catch (b_2 e) {
            e.printStackTrace();
        }
        prefs.apply();
    }

    @Override
    public final String toString() {
        final StringBuilder out = new StringBuilder();
        for (final d_2 result : results) {
            out.append(result.b).append(" ").append(result.e).append("\n");
        }
        return out.toString();
    }

}
