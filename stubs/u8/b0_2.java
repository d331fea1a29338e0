// Stand-in for Play Core's asset module service proxy (obfuscated u8.b0_2): a binder proxy that
// sends nothing here.
package u8;

import android.os.IBinder;

public final class b0_2 extends app.ipc.BinderProxy implements d0_2 {
    public b0_2(IBinder binder) {
        super(binder, "com.google.android.play.core.oblanex.protocol.IAssetModuleService");
    }
}
