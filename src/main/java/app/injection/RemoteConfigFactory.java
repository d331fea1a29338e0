package app.injection;

import com.google.firebase.perf.config.RemoteConfigManager;

public final class RemoteConfigFactory implements ad.a_2 {
    public final ComponentHolder appComponent;

    public RemoteConfigFactory(ComponentHolder remoteConfigComponent) {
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
