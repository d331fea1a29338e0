/*
 * Hands the dependency graph the transport factory provider held by the holder, passed through
 * a3.c_2.b. A TransportFactory is only obtained when the caller calls get on it.
 */
package app.injection;

import com.google.android.datatransport.TransportFactory;

import javax.inject.Provider;

public final class TransportFactoryProviderFactory implements Provider {
    public final ComponentHolder holder;

    public TransportFactoryProviderFactory(ComponentHolder appComponent) {
        this.holder = appComponent;
    }

    @Override
    public final Object get() {
        // Returns the provider object itself rather than a value obtained from it.
        com.google.firebase.inject.Provider<TransportFactory> transportFactoryProvider = this.holder.transportFactoryProvider;
        a3.c_2.b(transportFactoryProvider);
        return transportFactoryProvider;
    }
}
