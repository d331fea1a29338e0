// Stand-in for Play services' handler callback (obfuscated g6.c1_2).
package g6;

import android.os.Handler;

public interface c1_2 extends Handler.Callback {
}
