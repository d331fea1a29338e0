package app.injection;

public final class ContextFactory implements ad.a_2 {
    public final ComponentHolder holder;

    public ContextFactory(ComponentHolder appComponent) {
        this.holder = appComponent;
    }

    @Override
    public final Object get() {
        // Returns the context stored in the holder at construction, unchanged.
        n9.e_2 context = this.holder.context;
        a3.c_2.b(context);
        return context;
    }
}
