package app.analytics;

import android.util.Log;

import i7.i_2;

/** Logs an error when fetching the settings failed. */
public final class SettingsFetchCallback implements i7.a_2<Void, Object>
{
    @Override
    public final Object b(i_2<Void> task) throws Exception {
        // Returns null in every case. The outcome is only logged.
        if (!task.p()) {
            Log.e("FirebaseCrashlytics", "Error fetching settings.", task.k());
        }
        return null;
    }
}
