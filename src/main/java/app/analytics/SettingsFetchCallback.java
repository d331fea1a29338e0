/*
 * Logs the fetch error whenever the settings task failed, and does nothing on success.
 */
package app.analytics;

import android.util.Log;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

/** Logs an error when fetching the settings failed. */
public final class SettingsFetchCallback implements Continuation<Void, Object>
{
    @Override
    public final Object then(Task<Void> task) throws Exception {
        if (!task.isSuccessful()) {
            Log.e("FirebaseCrashlytics", "Error fetching settings.", task.getException());
        }
        // Null is returned in both cases, so a chained task continues whether or not the fetch
        // succeeded.
        return null;
    }
}
