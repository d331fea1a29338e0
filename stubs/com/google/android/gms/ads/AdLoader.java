// Stand-in for Google Mobile Ads' AdLoader (com.google.android.gms.ads.AdLoader) and its Builder,
// whose field b (the builder binder) takes the listeners and options. There is no ads service:
// every load fails with NO_FILL (3).
package com.google.android.gms.ads;

import android.content.Context;

public class AdLoader {
    public final Builder.Options q;

    public AdLoader(Builder.Options options) {
        this.q = options;
    }

    /** Fails at once. */
    public void loadAd(AdRequest request) {
        // Reports failure synchronously on the caller's thread and ignores the request, unlike
        // Google Mobile Ads, which loads in the background and calls back later.
        if (q.adListener != null) {
            q.adListener.a.onAdFailedToLoad(new LoadAdError(3, "No fill."));
        }
    }

    public static class Builder {
        public final Context a;
        public final Options b = new Options();

        public Builder(Context context, String adUnitId) {
            this.a = context;
        }

        public AdLoader build() {
            return new AdLoader(b);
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
