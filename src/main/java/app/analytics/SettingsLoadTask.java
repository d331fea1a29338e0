/*
 * Callable that, when its flag is set, hands a settings fetch for the given core and provider to
 * the core's executor. When the flag is clear, calling it has no effect.
 */
package app.analytics;

import aa.o0_2;
import aa.w_2;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.crashlytics.internal.common.CrashlyticsCore;
import com.google.firebase.crashlytics.internal.settings.SettingsProvider;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

/** Starts a settings fetch on the Crashlytics core's executor when asked to. */
public final class SettingsLoadTask implements Callable<Object>
{
    /**
     * Decides in call() whether anything is submitted at all.
     */
    public final boolean forceSettingsFetch;
    public final SettingsProvider settingsProvider;
    public final CrashlyticsCore crashlyticsCore;

    public SettingsLoadTask(boolean forceSettingsFetch, CrashlyticsCore crashlyticsCore,
                     SettingsProvider settingsProvider)
    {
        this.forceSettingsFetch = forceSettingsFetch;
        this.crashlyticsCore = crashlyticsCore;
        this.settingsProvider = settingsProvider;
    }

    @Override
    public final Object call() throws Exception {
        // With the flag false nothing runs, and call() returns null at once.
        if (forceSettingsFetch) {
            Executor executor = crashlyticsCore.l;
            w_2 fetchTask = new w_2(crashlyticsCore, settingsProvider);
            TaskCompletionSource completionSource = new TaskCompletionSource<>();
            // The fetch runs on the core's executor, so call() returns before the fetch
            // finishes.
            executor.execute(new o0_2(fetchTask, completionSource));
        }
        // The result is always null, so callers learn nothing about the fetch from it.
        return null;
    }
}
