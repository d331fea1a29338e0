package app.perf;

import app.injection.RemoteConfigProviderFactory;
import app.injection.ContextFactory;
import app.injection.SessionProviderFactory;
import app.injection.SettingsFactory;
import app.injection.RemoteConfigFactory;
import app.injection.ManagerFactory;
import app.injection.SessionManagerFactory;

import com.google.firebase.perf.config.RemoteConfigManager;
import com.google.firebase.perf.session.SessionManager;

import n9.e_2;

import nb.k_2;

import p4.g_2;

import sa.f_2;

import app.perf.b_2;

public final class PerfComponentFactory implements ad.a_2 {
    public final ad.a_2<e_2> appProvider;

    public final ad.a_2<ra.b_2<k_2>> settingsProvider;

    public final ad.a_2<f_2> sessionGathererProvider;

    public final ad.a_2<ra.b_2<g_2>> transportFactoryProvider;

    public final ad.a_2<RemoteConfigManager> remoteConfigManagerProvider;

    public final ad.a_2<bb.a_2> configResolverProvider;

    public final ad.a_2<SessionManager> sessionManagerProvider;

    /**
     * Parameters are stored by position, not by name: sessionProviderFactory fills
     * settingsProvider, settingsFactory fills sessionGathererProvider, and so on, so reordering
     * arguments changes the wiring.
     */
    public PerfComponentFactory(ContextFactory contextFactory, SessionProviderFactory sessionProviderFactory, SettingsFactory settingsFactory, RemoteConfigProviderFactory remoteConfigProviderFactory, RemoteConfigFactory remoteConfigFactory, ManagerFactory managerFactory, SessionManagerFactory sessionManagerFactory) {
        this.appProvider = contextFactory;
        this.settingsProvider = sessionProviderFactory;
        this.sessionGathererProvider = settingsFactory;
        this.transportFactoryProvider = remoteConfigProviderFactory;
        this.remoteConfigManagerProvider = remoteConfigFactory;
        this.configResolverProvider = managerFactory;
        this.sessionManagerProvider = sessionManagerFactory;
    }

    @Override
    public final Object get() {
        // Every call builds a new b_2, calling each provider's get() once; the argument order must
        // match the b_2 constructor.
        return new b_2(this.appProvider.get(), this.settingsProvider.get(), this.sessionGathererProvider.get(), this.transportFactoryProvider.get(), this.remoteConfigManagerProvider.get(), this.configResolverProvider.get(), this.sessionManagerProvider.get());
    }
}
