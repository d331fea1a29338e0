// Stand-in for Firebase Performance's ConfigResolver (com.google.firebase.perf.config.ConfigResolver).
package com.google.firebase.perf.config;

/**
 * Holds no settings, unlike the SDK's.
 */
public final class ConfigResolver {
    private static final ConfigResolver INSTANCE = new ConfigResolver();

    public static ConfigResolver getInstance() {
        return INSTANCE;
    }
}
