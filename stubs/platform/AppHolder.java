// Stand-in for Firebase's default-app holder (FirebaseApp) as called by prefs.PrefsStore: no app
// is initialised here unless a test sets one, so getInstance() throws IllegalStateException.
package platform;

import android.content.Context;

public class AppHolder {
    public static AppHolder instance;
    public Context context;

    public static AppHolder getInstance() {
        if (instance == null)
            throw new IllegalStateException("Default AppHolder is not initialized");
        return instance;
    }

    public void init() {
    }
}
