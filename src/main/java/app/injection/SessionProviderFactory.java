package app.injection;

public final class SessionProviderFactory implements ad.a_2 {
    public final ComponentHolder holder;

    public SessionProviderFactory(ComponentHolder appComponent) {
        this.holder = appComponent;
    }

    @Override
    public final Object get() {
        // Returns the provider object itself rather than a value obtained from it.
        ra.b_2<nb.k_2> sessionProvider = this.holder.sessionProvider;
        a3.c_2.b(sessionProvider);
        return sessionProvider;
    }
}
