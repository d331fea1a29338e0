package app.injection;

/**
 * Holds the four values given at construction; each factory below returns one of them or a shared
 * singleton.
 */
public final class ComponentHolder {
    public final n9.e_2 context;

    public final sa.f_2 settings;

    public final ra.b_2<nb.k_2> sessionProvider;

    public final ra.b_2<p4.g_2> remoteConfigProvider;

    public ComponentHolder(n9.e_2 context, sa.f_2 settings, ra.b_2<nb.k_2> sessionProvider, ra.b_2<p4.g_2> remoteConfigProvider) {
        this.context = context;
        this.settings = settings;
        this.sessionProvider = sessionProvider;
        this.remoteConfigProvider = remoteConfigProvider;
    }
}
