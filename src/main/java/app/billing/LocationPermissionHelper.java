/*
 * Checks whether the shared activity holds both fine and coarse location permission. When asked,
 * it starts the system request, either directly or behind a rationale snackbar. The snackbar's OK
 * button makes the same request through ViewClickHandler. The activity field must be set first.
 * The return value reports only the current grant; the user's answer arrives later through the
 * activity's permission result callback.
 */
package app.billing;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.pelnedor.astrotab.R;

public final class LocationPermissionHelper {

    public interface PermissionCallback {

    }

    public static final LocationPermissionHelper instance = new LocationPermissionHelper();

    public Activity activity;
    public PermissionCallback callback;

    /**
     * Check to see we have the necessary Permissions for this app, and ask for them if we don't
     * and requestPermission is set.
     */
    public final boolean checkLocationPermission(boolean requestPermission) {
        // Without an activity nothing can be checked, so the call reports no permission.
        if (activity == null) {
            return false;
        }
        // Both permissions must be granted; either one alone counts as missing.
        boolean hasPermission = (androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
                (androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);

        if (!hasPermission) {
            // We don't have permission yet.
            int sdk = Build.VERSION.SDK_INT;
            // Below API 23 the rationale checks are skipped, so older devices always take the
            // direct request path. The snackbar is used only when the system asks for a rationale
            // for at least one of the two permissions.
            if ((sdk < 23 || !androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_COARSE_LOCATION))
                    && (sdk < 23 || !androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION))) {
                // No rationale to show, ask directly.
                if (requestPermission) {
                    androidx.core.app.ActivityCompat.requestPermissions(activity, new String[]{
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION
                    }, 0);
                }
                // Always false here, because this branch is reached only without permission.
                return hasPermission;
            }
            // Display UI and wait for user interaction
            View view = activity.findViewById(R.id.main_content);
            Snackbar snackbar = Snackbar.make(
                    view,
                    view.getResources().getText(R.string.permission_location_rationale),
                    Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(
                    snackbar.getContext().getText(android.R.string.ok),
                    new ViewClickHandler(0, this));
            // With requestPermission false the snackbar is built but never shown, so the call is
            // only a check.
            if (requestPermission) {
                snackbar.show();
            }
        }
        return hasPermission;
    }
}
