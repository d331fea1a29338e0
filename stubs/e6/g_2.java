// Stand-in for Play services' LifecycleFragment (obfuscated e6.g_2): f = getCallbackOrNull; no
// callbacks are kept, so a new one is made each time.
package e6;

import android.app.Activity;

public class g_2 {
    public final Activity q;

    public g_2(Activity activity) {
        this.q = activity;
    }

    public final Object f(Class<?> callbackClass, String tag) {
        return null;
    }
}
