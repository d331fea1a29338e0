// Stand-in for Google Mobile Ads' logger (obfuscated p6.f70).
package p6;

import android.util.Log;

public final class f70 {
    public static void b(String message) {
        Log.d("Ads", message);
    }

    public static void h(String message, Throwable t) {
        Log.e("Ads", message, t);
    }
}
