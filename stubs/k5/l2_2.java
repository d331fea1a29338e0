// Stand-in for Google Mobile Ads' settings manager (MobileAds core, obfuscated k5.l2_2). a/e are its
// locks, c/d the initializing/initialized flags, f the settings binder, g the request configuration.
// There is no ads service: initialization only sets the flags, and no ad is ever shown.
package k5;

import android.content.Context;

public final class l2_2 {
    private static l2_2 instance;

    public final Object a = new Object();
    public boolean c;
    public boolean d;
    public final Object e = new Object();
    public k2_3 f;
    public com.google.android.gms.ads.RequestConfiguration g = new com.google.android.gms.ads.RequestConfiguration(new java.util.ArrayList<String>());

    public static synchronized l2_2 a() {
        if (instance == null) {
            instance = new l2_2();
        }
        return instance;
    }

    /** Connects the settings binder. */
    public final void d(Context context) {
        if (f == null) {
            f = new k2_3();
        }
    }

    /** Finishes initialization. */
    public final void c(Context context) {
        synchronized (a) {
            c = false;
            d = true;
        }
    }

    /** The settings binder: takes the listeners and keeps nothing. */
    public static final class k2_3 {
        public final void Z1(Object initializationListener) throws android.os.RemoteException {
        }

        public final void m4(Object adapterCreator) throws android.os.RemoteException {
        }
    }
}
