// Stand-in for Google Mobile Ads' AdLoader (obfuscated e5.d_2) and its Builder (a_2, whose b takes the
// listeners and options). There is no ads service: every load fails with NO_FILL (3).
package e5;

import android.content.Context;

public class d_2 {
    public final a_2.Options q;

    public d_2(a_2.Options options) {
        this.q = options;
    }

    /** loadAd(request): fails at once. */
    public void a(e_2 request) {
        if (q.adListener != null) {
            q.adListener.a.c(new j_2(3, "No fill."));
        }
    }

    public static class a_2 {
        public final Context a;
        public final Options b = new Options();

        public a_2(Context context, String adUnitId) {
            this.a = context;
        }

        /** build(). */
        public d_2 a() {
            return new d_2(b);
        }

        /** The ad loader builder binder: keeps the listeners and options. */
        public static final class Options {
            public p6.q10 nativeListener;
            public k5.k3_2 adListener;
            public p6.zr options;

            public final void D1(p6.q10 listener) throws android.os.RemoteException {
                nativeListener = listener;
            }

            public final void q3(k5.k3_2 listener) throws android.os.RemoteException {
                adListener = listener;
            }

            public final void o2(p6.zr nativeAdOptions) throws android.os.RemoteException {
                options = nativeAdOptions;
            }
        }
    }
}
