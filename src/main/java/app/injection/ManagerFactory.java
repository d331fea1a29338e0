package app.injection;

public final class ManagerFactory implements ad.a_2 {
    public final ComponentHolder holder;

    public ManagerFactory(ComponentHolder appComponent) {
        this.holder = appComponent;
    }

    @Override
    public final Object get() {
        // Each call returns whatever bb.a_2.e() yields; nothing from the holder is used.
        bb.a_2 resolver = bb.a_2.e();
        a3.c_2.b(resolver);
        return resolver;
    }
}
