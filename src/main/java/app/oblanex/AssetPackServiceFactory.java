/*
 * Bundles argument checks, a coroutine exception dispatcher, a binder-to-service converter and a
 * value supplier, reached through two shared instances. handleCoroutineException asks the context
 * for its pd.b_2 handler first. It falls back to pd.c_2.a when no handler is registered or when
 * that handler throws. a(IBinder) uses the binder's local interface when it is already a d0_2 and
 * otherwise wraps the binder in b0_2.
 */
package app.oblanex;

import android.os.IBinder;
import android.os.IInterface;

import e7.u2_2;
import e7.w2_2;
import e7.z;

import java.util.List;

import u8.b0_2;
import u8.c0_2;
import u8.d0_2;
import u8.f_2;

import y6.da_2;

public class AssetPackServiceFactory
        implements u2_2, f_2 {

    public static final AssetPackServiceFactory INSTANCE =
            new AssetPackServiceFactory();
    public static String[] interpolatorNames =
            new String[]{"standard", "accelerate", "decelerate", "linear"};
    public static final AssetPackServiceFactory INSTANCE_FALLBACK =
            new AssetPackServiceFactory();
    public static String[] cachedNames;

    public static void checkArgument(String message, boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void checkNotNull(Object obj) {
        if (obj == null) {
            throw new NullPointerException("Argument must not be null");
        }
    }

    public static final void handleCoroutineException(
            dd.f_2 coroutineContext, Throwable th) {
        try {
            pd.b_2 exceptionHandler = coroutineContext.get(pd.b_2.a_2.a);
            if (exceptionHandler != null) {
                exceptionHandler.handleException(coroutineContext, th);
                return;
            }
        } catch (Throwable th2) {
            // When the handler rethrows the very throwable it was given, that throwable goes on
            // unchanged. Any other failure is wrapped in a RuntimeException whose cause is th2,
            // handed to z.d together with th, and forwarded instead.
            if (th != th2) {
                RuntimeException runtimeException =
                        new RuntimeException(
                                "Exception while trying to handle coroutine exception", th2);
                z.d(runtimeException, th);
                th = runtimeException;
            }
            pd.c_2.a(coroutineContext, th);
            return;
        }
        pd.c_2.a(coroutineContext, th);
    }

    @Override
    public Object a(IBinder iBinder) {
        int ignored = c0_2.q;
        d0_2 assetPackService;
        if (iBinder == null) {
            assetPackService = null;
        } else {
            // queryLocalInterface finds an object only when the binder lives in this process, so a
            // cross-process binder always gets a b0_2 wrapper.
            IInterface queryLocalInterface =
                    iBinder.queryLocalInterface(
                            "com.google.android.play.core.oblanex.protocol" +
                                    ".IAssetModuleService");
            assetPackService =
                    queryLocalInterface instanceof d0_2
                            ? (d0_2) queryLocalInterface
                            : new b0_2(iBinder);
        }
        return assetPackService;
    }

    @Override
    public Object zza_3() {
        // As in RequestMapper, reading w2_2.a forces that class's initialization before the value
        // is fetched from da_2.t.
        List ignored = w2_2.a;
        return da_2.t.zza().i();
    }
}
