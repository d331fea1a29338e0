// Stand-in for Google Mobile Ads' flags (obfuscated p6.np): b = load the flags; H7 = the background
// initialization flag.
package p6;

import android.content.Context;

public final class np {
    public static final Object H7 = "gads:init:init_on_bg_thread";

    public static void b(Context context) {
    }
}
