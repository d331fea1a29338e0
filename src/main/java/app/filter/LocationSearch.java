/*
 * Looks up places through the GeoNames web service, either near coordinates or by name. It keeps
 * the latest hits in results and saves the first hit into the default SharedPreferences. It uses
 * the same latitude, longitude, locality, country and timeZone keys that AppPreferences reads, and
 * loadSavedLocation and isNearStoredLocation read those keys back. Both searches return null when
 * no network is active or the request throws, and otherwise return the list of hits.
 */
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

import org.geonames.ToponymSearchResult;
import org.geonames.InsufficientStyleException;
import org.geonames.Timezone;
import org.geonames.Toponym;
import org.geonames.ToponymSearchCriteria;
import org.geonames.WebService;

/**
 * Looks up locations from coordinates or from a name and stores the
 * selected one in the preferences.
 */
public final class LocationSearch {

    public final Context context;
    public Toponym selectedLocation;
    public double searchLatitude;
    public double searchLongitude;
    /**
     * Replaced by each search that gets an answer, and listed by toString.
     */
    public ArrayList<Toponym> results = new ArrayList<>();

    public LocationSearch(final Context context) {
        this.context = context;
    }

    /**
     * search locations near the given coordinates
     */
    public final List<Toponym> searchNear(final double latitude, final double longitude) {
        Log.d("b", "Search for location at " + latitude + " - " + longitude);

        final ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null network info means there is no active connection, so no request is made.
        if (connManager.getActiveNetworkInfo() == null) {
            return null;
        }

        try {

            // FULL style asks for complete records, which carry the timezone that saveLocation
            // reads.
            WebService.setDefaultStyle(org.geonames.Style.FULL);
            // identify the application to the service
            WebService.setUserName("YOUR_SERVICE_USERNAME");
            // When the system property astrotab.geonames.url is set, it replaces both the main and
            // the failover server. When it is unset, the current servers are written back
            // unchanged.
            WebService.setGeoNamesServer(System.getProperty("astrotab.geonames.url", WebService.getGeoNamesServer()));
            WebService.setGeoNamesServerFailover(System.getProperty("astrotab.geonames.url", WebService.getGeoNamesServerFailover()));
            // get a list of places near these coordinates, the first one is stored.
            results = new ArrayList<>(WebService.findNearbyPlaceName(latitude, longitude));
            // Saving is a side effect of searching, so any search with hits overwrites the stored
            // location with its first hit.
            if (results.size() > 0) {
                saveLocation(results.get(0));
            }

            return results;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * search locations by name
     */
    public final List<Toponym> searchByName(final String name) {
        Log.d("b", "Search for location at " + name);

        final ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager.getActiveNetworkInfo() == null) {
            return null;
        }

        try {
            final ToponymSearchCriteria mLocationRequestParams = new ToponymSearchCriteria();
            mLocationRequestParams.setQ(name);
            // At most 10 places come back, with names in the device's language.
            mLocationRequestParams.setMaxRows(10);
            mLocationRequestParams.setStyle(org.geonames.Style.FULL);
            mLocationRequestParams.setLanguage(Locale.getDefault().getLanguage());

            WebService.setUserName("YOUR_SERVICE_USERNAME");
            WebService.setGeoNamesServer(System.getProperty("astrotab.geonames.url", WebService.getGeoNamesServer()));
            WebService.setGeoNamesServerFailover(System.getProperty("astrotab.geonames.url", WebService.getGeoNamesServerFailover()));

            final ToponymSearchResult locationResult = WebService.search(mLocationRequestParams);
            // If this call throws, null is returned, as searchNear does, and results keeps the
            // previous search's list.
            results = new ArrayList<>(locationResult.getToponyms());
            if (results.size() > 0) {
                saveLocation(results.get(0));
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return results;
    }

    public final Toponym loadSavedLocation() {
        final Toponym location = new Toponym();

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Unset keys give 0,0 coordinates and empty strings, so a Toponym is returned even when
        // nothing was saved.
        location.setLatitude(prefs.getFloat("latitude", 0.0f));
        location.setLongitude(prefs.getFloat("longitude", 0.0f));
        location.setName(prefs.getString("locality", ""));
        location.setCountryName(prefs.getString("country", ""));

        final Timezone timeZone = new Timezone();
        // The timezone id is used as stored, and it is empty when nothing was saved.
        timeZone.setTimezoneId(prefs.getString("timeZone", ""));

        location.setTimezone(timeZone);

        return location;
    }

    /**
     * true when the coordinates are less than 2 km away from the stored location
     */
    public final boolean isNearStoredLocation(double latitude, double longitude) {
        // The empty provider string is only a label. distanceTo gives the distance between the two
        // points in metres.
        Location mLocation = new Location("");
        mLocation.setLatitude(latitude);
        mLocation.setLongitude(longitude);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        Location mTargetLocation = new Location("");
        // With nothing stored, the comparison is against latitude 0, longitude 0.
        mTargetLocation.setLatitude(prefs.getFloat("latitude", 0.0f));
        mTargetLocation.setLongitude(prefs.getFloat("longitude", 0.0f));

        float distanceInMeters = mLocation.distanceTo(mTargetLocation);
        Log.d("b", "Stored location is at " + distanceInMeters + " meters");

        // The bound is strict, so exactly 2000 metres counts as not near.
        if (distanceInMeters < 2000) {
            return true;
        } else {
            return false;
        }
    }

    public final void saveLocation(final Toponym address) {
        selectedLocation = address;

        final SharedPreferences pm = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor prefs = pm.edit();
        // Coordinates are narrowed to float to match the getFloat reads, which keeps about seven
        // significant digits.
        prefs.putFloat("longitude", (float) selectedLocation.getLongitude());
        prefs.putFloat("latitude", (float) selectedLocation.getLatitude());
        prefs.putString("locality", selectedLocation.getName());
        prefs.putString("country", selectedLocation.getCountryName());
        try {
            // If getTimezone() throws InsufficientStyleException, the previous timeZone value is kept
            // while the other four keys are still updated.
            prefs.putString("timeZone", selectedLocation.getTimezone().getTimezoneId());
        } catch (InsufficientStyleException e) {
            e.printStackTrace();
        }
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read right after this sees the new place.
        prefs.apply();
    }

    @Override
    public final String toString() {
        // Writes one line per result: the name, a space, then the country name.
        final StringBuilder out = new StringBuilder();
        for (final Toponym result : results) {
            out.append(result.getName()).append(" ").append(result.getCountryName()).append("\n");
        }
        return out.toString();
    }

}
