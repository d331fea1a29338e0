/*
 * Hands the dependency graph the performance-monitoring RemoteConfigManager, passed through
 * a3.c_2.b before it is returned.
 */
package app.injection;

import com.google.firebase.perf.config.RemoteConfigManager;

import javax.inject.Provider;

public final class RemoteConfigManagerFactory implements Provider {
    /**
     * Named appComponent but set from the remoteConfigComponent argument; get never reads it.
     */
    public final ComponentHolder appComponent;

    public RemoteConfigManagerFactory(ComponentHolder remoteConfigComponent) {
        this.appComponent = remoteConfigComponent;
    }

    @Override
    public final Object get() {
        // RemoteConfigManager.getInstance() returns a process-wide singleton, so every call yields
        // the same instance.
        RemoteConfigManager instance = RemoteConfigManager.getInstance();
        a3.c_2.b(instance);
        return instance;
    }
}
