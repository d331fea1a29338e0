// Stand-in for Play services auth's auth proxy client (obfuscated s6.a_2). There is no Play services
// here: it connects to nothing.
package s6;

import android.content.Context;
import android.os.Looper;

public final class a_2 implements d6.a_2.e_2 {
    public a_2(Context context, Looper looper, g6.c_2 clientSettings, d6.a_2.c_2 options,
            d6.d_2.a_2 connectionCallbacks, d6.d_2.b_2 connectionFailedListener) {
    }
}
