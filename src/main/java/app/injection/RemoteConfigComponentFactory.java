/*
 * Hands the dependency graph the remote config component provider from the holder, passed through
 * a3.c_2.b. A RemoteConfigComponent is only obtained when the caller calls get on that provider.
 */
package app.injection;

import com.google.firebase.remoteconfig.RemoteConfigComponent;

import javax.inject.Provider;

public final class RemoteConfigComponentFactory implements Provider {
    public final ComponentHolder holder;

    public RemoteConfigComponentFactory(ComponentHolder appComponent) {
        this.holder = appComponent;
    }

    @Override
    public final Object get() {
        // Returns the provider object itself rather than a value obtained from it.
        com.google.firebase.inject.Provider<RemoteConfigComponent> remoteConfigComponentProvider = this.holder.remoteConfigComponentProvider;
        a3.c_2.b(remoteConfigComponentProvider);
        return remoteConfigComponentProvider;
    }
}
