// Stand-in for Play Core's binder-to-interface converter (obfuscated u8.f_2): a = asInterface.
package u8;

import android.os.IBinder;

public interface f_2 {
    Object a(IBinder binder);
}
