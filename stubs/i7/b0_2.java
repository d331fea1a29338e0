// Stand-in for Play services' TaskOnStopCallback (obfuscated i7.b0_2): t = the listeners that are
// dropped when the activity stops; nothing stops them here.
package i7;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class b0_2 {
    public final List<WeakReference<Object>> t = new ArrayList<>();
    public final e6.g_2 q;

    public b0_2(e6.g_2 fragment) {
        this.q = fragment;
    }
}
