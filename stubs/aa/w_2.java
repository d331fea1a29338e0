// Stand-in for Firebase Crashlytics' settings fetch task (obfuscated aa.w_2): there are no settings
// to fetch.
package aa;

import java.util.concurrent.Callable;

public final class w_2 implements Callable<Object> {
    public w_2(com.google.firebase.crashlytics.internal.common.CrashlyticsCore core,
            com.google.firebase.crashlytics.internal.settings.SettingsProvider settings) {
    }

    @Override
    public final Object call() {
        return null;
    }
}
