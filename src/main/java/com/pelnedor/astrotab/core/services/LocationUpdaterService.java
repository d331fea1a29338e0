/*
 * Delivers the saved place right away, then may deliver the device position from its own thread,
 * so the callback can be called twice for one start. The first call always uses the stored
 * location. The second comes only when the device has moved away from it. A LocationTask carries
 * the date and an application context. When location permission is missing, the task hands itself
 * to the permission helper and waits for onPermissionResult before running again. The static
 * callback is shared by every start and is read at each delivery.
 */
package com.pelnedor.astrotab.core.services;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import app.billing.AstroTime;
import app.billing.LocationPermissionHelper;
import app.filter.LocationSearch;
import app.location.HouseSelectListener;

import geo.Address;

import org.geonames.Toponym;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Finds the place charts are computed for and hands it, with its UTC offset in hours at the
 * given date (DateExtra), to the callback (the compute service). The stored location is handed
 * at once; unless "LocationMode" (use the custom location) is on, the device's last known position
 * is then looked up on a thread and, when it is away from the stored one, named and stored
 * through LocationSearch and handed over too.
 */
public class LocationUpdaterService extends Service {

    /**
     * Receives the place and its offset. When the position lookup triggers it, it is called on the
     * LocationTask thread, not the main thread.
     */
    public interface LocationCallback {
        void onLocation(Address location, float utcOffset);
    }

    /**
     * Set outside this class; while it is null, deliver still computes the offset but hands
     * nothing over.
     */
    public static LocationCallback callback;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A service restarted with no intent, or started without the extra, falls back to the
        // current time.
        Date date = intent == null ? null : (Date) intent.getSerializableExtra("com.pelnedor.AstroTab.services.DateExtra");
        LocationTask task = new LocationTask(this, date == null ? new Date() : date);
        // The saved place is delivered synchronously before any lookup, so charts get a location
        // even with no fix or no permission.
        task.deliver(new LocationSearch(this).loadSavedLocation());
        if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("LocationMode", false))
            new Thread(task, "LocationTask").start();
        // With START_NOT_STICKY, a killed process does not recreate the service until something
        // starts it again.
        return START_NOT_STICKY;
    }

    /** Looks up the device position; without the location permission it asks for it and waits for onPermissionResult. */
    public static class LocationTask implements Runnable {
        public final Context context;
        public final Date date;

        public LocationTask(Context context, Date date) {
            // Kept as the application context, so a task waiting on a permission result does not
            // hold on to the service.
            this.context = context.getApplicationContext();
            this.date = date;
        }

        @Override
        public void run() {
            // Without permission the task stops here; onPermissionResult starts it again on a new
            // thread once permission is granted.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                LocationPermissionHelper.instance.callback = new HouseSelectListener(this);
                // The request is posted to the main looper because this code runs on the task
                // thread and the permission dialog is UI work.
                new Handler(Looper.getMainLooper()).post(() -> LocationPermissionHelper.instance.checkLocationPermission(true));
                return;
            }
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location fix = null;
            // Takes the first non-null last known fix, in the order the enabled providers are
            // listed; later providers are still iterated but not queried.
            for (String provider : manager.getProviders(true))
                if (fix == null)
                    fix = manager.getLastKnownLocation(provider);
            LocationSearch search = new LocationSearch(context);
            // No fix, or one near the stored location, ends the run, since the stored place was
            // already delivered.
            if (fix == null || search.isNearStoredLocation(fix.getLatitude(), fix.getLongitude()))
                return;
            // Both a search result and a selected location are needed; the place is then delivered
            // and the compute service started again so charts use it.
            if (search.searchNear(fix.getLatitude(), fix.getLongitude()) != null && search.selectedLocation != null) {
                deliver(search.selectedLocation);
                context.startService(new Intent(context, ZodiaComputeService.class));
            }
        }

        public void onPermissionResult(int requestCode, boolean granted) {
            if (granted)
                new Thread(this, "LocationTask").start();
        }

        public void deliver(Toponym place) {
            String zoneId = null;
            try {
                // A missing zone or a lookup error leaves zoneId null, and so does an empty id;
                // either falls back to the device zone below.
                zoneId = place.getTimezone() == null ? null : place.getTimezone().getTimezoneId();
            } catch (Exception e) {
                Log.w("LocationUpdaterService", "no time zone for " + place.getName());
            }
            TimeZone zone = zoneId == null || zoneId.isEmpty() ? TimeZone.getDefault() : TimeZone.getTimeZone(zoneId);
            Calendar local = Calendar.getInstance();
            local.setTime(date);
            float offset = AstroTime.zoneOffset(AstroTime.withZone(local, zone), false);
            if (callback != null)
                callback.onLocation(new Address(place), offset);
        }
    }
}
