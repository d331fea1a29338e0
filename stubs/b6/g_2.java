// Stand-in for Play services auth's Google sign in client (obfuscated b6.g_2). There is no Play services
// here: it connects to nothing.
package b6;

import android.content.Context;
import android.os.Looper;

public final class g_2 implements d6.a_2.e_2 {
    public g_2(Context context, Looper looper, g6.c_2 clientSettings, d6.a_2.c_2 options,
            d6.d_2.a_2 connectionCallbacks, d6.d_2.b_2 connectionFailedListener) {
    }
}
