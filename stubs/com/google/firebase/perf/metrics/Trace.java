// Stand-in for Firebase Performance's Trace (com.google.firebase.perf.metrics.Trace): keeps only its
// name and whether it runs; nothing is recorded or sent.
package com.google.firebase.perf.metrics;

public class Trace {
    private final String name;
    private boolean started;

    public Trace(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }
}
