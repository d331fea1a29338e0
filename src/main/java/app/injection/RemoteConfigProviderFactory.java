package app.injection;

public final class RemoteConfigProviderFactory implements ad.a_2 {
    public final ComponentHolder holder;

    public RemoteConfigProviderFactory(ComponentHolder appComponent) {
        this.holder = appComponent;
    }

    @Override
    public final Object get() {
        // Returns the provider object itself rather than a value obtained from it.
        ra.b_2<p4.g_2> remoteConfigProvider = this.holder.remoteConfigProvider;
        a3.c_2.b(remoteConfigProvider);
        return remoteConfigProvider;
    }
}
