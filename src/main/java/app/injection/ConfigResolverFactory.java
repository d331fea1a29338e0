/*
 * Hands the dependency graph the ConfigResolver instance, passed through a3.c_2.b before it is
 * returned.
 */
package app.injection;

import com.google.firebase.perf.config.ConfigResolver;

import javax.inject.Provider;

public final class ConfigResolverFactory implements Provider {
    /**
     * Kept from construction; get never reads it.
     */
    public final ComponentHolder holder;

    public ConfigResolverFactory(ComponentHolder appComponent) {
        this.holder = appComponent;
    }

    @Override
    public final Object get() {
        // Each call returns whatever ConfigResolver.getInstance() yields; nothing from the holder is used.
        ConfigResolver resolver = ConfigResolver.getInstance();
        a3.c_2.b(resolver);
        return resolver;
    }
}
