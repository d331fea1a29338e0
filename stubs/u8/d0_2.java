// Stand-in for Play Core's asset module service interface (obfuscated u8.d0_2).
package u8;

import android.os.IInterface;

public interface d0_2 extends IInterface {
}
