// Stand-in for Firebase Performance's URL instrumentation
// (com.google.firebase.perf.network.FirebasePerfUrlConnection): hands the connection back unchanged.
package com.google.firebase.perf.network;

import java.net.URLConnection;

public class FirebasePerfUrlConnection {
    public static URLConnection instrument(URLConnection connection) {
        return connection;
    }
}
