// Stand-in for Play services auth's credentials client (obfuscated t6.v_2). There is no Play services
// here: it connects to nothing.
package t6;

import android.content.Context;
import android.os.Looper;

public final class v_2 implements d6.a_2.e_2 {
    public v_2(Context context, Looper looper, g6.c_2 clientSettings, d6.a_2.c_2 options,
            d6.d_2.a_2 connectionCallbacks, d6.d_2.b_2 connectionFailedListener) {
    }
}
