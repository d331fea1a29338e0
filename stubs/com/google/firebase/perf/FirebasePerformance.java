// Stand-in for Firebase Performance Monitoring (com.google.firebase.perf.FirebasePerformance):
// traces are made and stopped, nothing is recorded or sent.
package com.google.firebase.perf;

import com.google.firebase.perf.metrics.Trace;

public class FirebasePerformance {
    private static final FirebasePerformance INSTANCE = new FirebasePerformance();

    public static FirebasePerformance getInstance() {
        return INSTANCE;
    }

    public static Trace startTrace(String name) {
        Trace trace = new Trace(name);
        trace.start();
        return trace;
    }

    public Trace newTrace(String name) {
        return new Trace(name);
    }
}
