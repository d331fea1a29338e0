// Stand-in for the Play Billing library's logging helper (obfuscated z6.i_2).
package z6;

import android.os.Bundle;
import android.util.Log;

public final class i_2 {
    /** Warning log. */
    public static void f(String tag, String message) {
        Log.w(tag, message);
    }

    /** Warning log with a throwable. */
    public static void g(Throwable t, String tag, String message) {
        Log.w(tag, message, t);
    }

    /** Response code in a service bundle; 6 (ERROR) when it is missing. */
    public static int a(Bundle bundle, String tag) {
        if (bundle == null) {
            return 6;
        }
        Object code = bundle.get("RESPONSE_CODE");
        // A Long code gives 6 here, where the library converts it, and a missing code is not
        // logged.
        return code instanceof Integer ? (Integer) code : 6;
    }

    /** Debug message in a service bundle; empty when it is missing. */
    public static String d(Bundle bundle, String tag) {
        if (bundle == null) {
            return "";
        }
        String message = bundle.getString("DEBUG_MESSAGE");
        return message == null ? "" : message;
    }
}
