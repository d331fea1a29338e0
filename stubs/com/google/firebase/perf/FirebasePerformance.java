// Stand-in for Firebase Performance Monitoring (com.google.firebase.perf.FirebasePerformance):
// traces are made and stopped, nothing is recorded or sent.
package com.google.firebase.perf;

import com.google.android.datatransport.TransportFactory;
import com.google.firebase.FirebaseApp;
import com.google.firebase.inject.Provider;
import com.google.firebase.installations.FirebaseInstallationsApi;
import com.google.firebase.perf.config.ConfigResolver;
import com.google.firebase.perf.config.RemoteConfigManager;
import com.google.firebase.perf.metrics.Trace;
import com.google.firebase.perf.session.SessionManager;
import com.google.firebase.remoteconfig.RemoteConfigComponent;

public class FirebasePerformance {
    /**
     * A fixed instance made without any FirebaseApp; the library's getInstance instead takes the
     * component registered on the default FirebaseApp.
     */
    private static final FirebasePerformance INSTANCE = new FirebasePerformance();

    public FirebasePerformance() {
    }

    /** The component's constructor as the library's injection builds it: the values are kept nowhere. */
    public FirebasePerformance(FirebaseApp app, Provider<RemoteConfigComponent> remoteConfigProvider,
            FirebaseInstallationsApi installations, Provider<TransportFactory> transportFactoryProvider,
            RemoteConfigManager remoteConfigManager, ConfigResolver configResolver, SessionManager sessionManager) {
    }

    public static FirebasePerformance getInstance() {
        return INSTANCE;
    }

    public static Trace startTrace(String name) {
        Trace trace = new Trace(name);
        trace.start();
        return trace;
    }

    public Trace newTrace(String name) {
        return new Trace(name);
    }
}
