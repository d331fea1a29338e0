// Stand-in for Play services' Api (com.google.android.gms.common.api.Api, obfuscated d6.a_2) with
// its AbstractClientBuilder (a_3), ApiOptions (c_2), Client (e_2) and ClientKey (f_2).
package d6;

import android.content.Context;
import android.os.Looper;

public final class a_2<O extends a_2.c_2> {
    public final String c;
    public final a_3<?, O> a;
    public final f_2<?> b;

    public <C extends e_2> a_2(String name, a_3<C, O> clientBuilder, f_2<C> clientKey) {
        this.c = name;
        this.a = clientBuilder;
        this.b = clientKey;
    }

    public interface c_2 {
    }

    public interface e_2 {
    }

    public static final class f_2<C extends e_2> {
    }

    public abstract static class a_3<T extends e_2, O> {
        /** buildClient. */
        public abstract e_2 a(Context context, Looper looper, g6.c_2 clientSettings, c_2 apiOptions,
                d_2.a_2 connectionCallbacks, d_2.b_2 connectionFailedListener);
    }
}
