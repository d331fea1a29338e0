/*
 * Carries a pending location task from the permission request to its answer. It only stores the
 * task, fixed at construction, for MainActivity to read.
 */
package app.location;

import app.billing.LocationPermissionHelper;

import com.pelnedor.astrotab.core.services.LocationUpdaterService;

/**
 * A location lookup waiting for the location permission. MainActivity hands the permission result
 * to its task.
 */
public final class HouseSelectListener implements LocationPermissionHelper.PermissionCallback {
    public final LocationUpdaterService.LocationTask task;

    public HouseSelectListener(LocationUpdaterService.LocationTask task) {
        this.task = task;
    }
}
