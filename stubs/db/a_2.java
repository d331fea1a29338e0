// Stand-in for Firebase Performance's AndroidLogger (obfuscated db.a_2): d = getInstance, a = debug.
package db;

import android.util.Log;

public final class a_2 {
    private static final a_2 INSTANCE = new a_2();

    public static a_2 d() {
        return INSTANCE;
    }

    /**
     * Always logs, unlike the library's logger, which logs only when its logcat output is enabled.
     */
    public final void a(String message) {
        Log.d("FirebasePerformance", message);
    }
}
