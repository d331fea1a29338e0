// Stand-in for Firebase Performance's RemoteConfigManager (com.google.firebase.perf.config): the
// process-wide instance; it holds no config.
package com.google.firebase.perf.config;

public class RemoteConfigManager {
    private static final RemoteConfigManager INSTANCE = new RemoteConfigManager();

    public static RemoteConfigManager getInstance() {
        return INSTANCE;
    }
}
