/*
 * Supplies FirebasePerformance instances to dependency injection. The constructor keeps seven
 * providers, one per constructor argument of FirebasePerformance. get() resolves each of them and
 * passes the results on in order. The seven factories come from the app.injection package and are
 * held only through their Provider interface.
 */
package app.perf;

import app.injection.TransportFactoryProviderFactory;
import app.injection.FirebaseAppFactory;
import app.injection.RemoteConfigComponentFactory;
import app.injection.InstallationsFactory;
import app.injection.RemoteConfigManagerFactory;
import app.injection.ConfigResolverFactory;
import app.injection.SessionManagerFactory;

import com.google.android.datatransport.TransportFactory;
import com.google.firebase.FirebaseApp;
import com.google.firebase.installations.FirebaseInstallationsApi;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.config.ConfigResolver;
import com.google.firebase.perf.config.RemoteConfigManager;
import com.google.firebase.perf.session.SessionManager;
import com.google.firebase.remoteconfig.RemoteConfigComponent;

import javax.inject.Provider;

/**
 * Implemented as a raw javax.inject Provider, so get() is typed Object and callers must cast the
 * result.
 */
public final class PerfComponentFactory implements Provider {
    public final Provider<FirebaseApp> appProvider;

    /**
     * Yields a Firebase Provider rather than the component, so FirebasePerformance receives the
     * wrapper unresolved.
     */
    public final Provider<com.google.firebase.inject.Provider<RemoteConfigComponent>> remoteConfigComponentProvider;

    public final Provider<FirebaseInstallationsApi> installationsProvider;

    /**
     * Likewise yields a Firebase Provider of the TransportFactory, not the factory itself.
     */
    public final Provider<com.google.firebase.inject.Provider<TransportFactory>> transportFactoryProvider;

    public final Provider<RemoteConfigManager> remoteConfigManagerProvider;

    public final Provider<ConfigResolver> configResolverProvider;

    public final Provider<SessionManager> sessionManagerProvider;

    /**
     * Parameters are stored by position, so reordering arguments changes the wiring.
     */
    public PerfComponentFactory(FirebaseAppFactory firebaseAppFactory, RemoteConfigComponentFactory remoteConfigComponentFactory, InstallationsFactory installationsFactory, TransportFactoryProviderFactory transportFactoryProviderFactory, RemoteConfigManagerFactory remoteConfigManagerFactory, ConfigResolverFactory configResolverFactory, SessionManagerFactory sessionManagerFactory) {
        // No argument is checked for null here; a null factory fails only when get() calls it.
        this.appProvider = firebaseAppFactory;
        this.remoteConfigComponentProvider = remoteConfigComponentFactory;
        this.installationsProvider = installationsFactory;
        this.transportFactoryProvider = transportFactoryProviderFactory;
        this.remoteConfigManagerProvider = remoteConfigManagerFactory;
        this.configResolverProvider = configResolverFactory;
        this.sessionManagerProvider = sessionManagerFactory;
    }

    @Override
    public final Object get() {
        // Every call builds a new FirebasePerformance, calling each provider's get() once; the
        // argument order must match the FirebasePerformance constructor.
        return new FirebasePerformance(this.appProvider.get(), this.remoteConfigComponentProvider.get(), this.installationsProvider.get(), this.transportFactoryProvider.get(), this.remoteConfigManagerProvider.get(), this.configResolverProvider.get(), this.sessionManagerProvider.get());
    }
}
