package app.analytics;

import aa.o0_2;
import aa.p0_2;
import aa.w_2;
import aa.y_2;

import i7.j_2;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

/** Starts a settings fetch on the settings manager's executor when asked to. */
public final class SettingsLoadTask implements Callable<Object>
{
    public final boolean forceSettingsFetch;
    public final ha.d_2 settingsData;
    public final y_2 settingsManager;

    public SettingsLoadTask(boolean forceSettingsFetch, y_2 firebaseInstanceId,
                     ha.d_2 settingsData)
    {
        this.forceSettingsFetch = forceSettingsFetch;
        this.settingsManager = firebaseInstanceId;
        this.settingsData = settingsData;
    }

    @Override
    public final Object call() throws Exception {
        // Without a forced fetch, the call does nothing and returns null.
        if (forceSettingsFetch) {
            y_2 settingsManager = this.settingsManager;
            ha.d_2 settingsData = this.settingsData;
            Executor executor = settingsManager.l;
            w_2 fetchTask = new w_2(settingsManager, settingsData);
            ExecutorService commonExecutor = p0_2.a;
            j_2 completionSource = new j_2<>();
            // The fetch runs on settingsManager's executor, so call() returns before the fetch
            // finishes.
            executor.execute(new o0_2(fetchTask, completionSource));
        }
        return null;
    }
}
