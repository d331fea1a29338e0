// Stand-in for Firebase Performance's NetworkRequestMetric message (obfuscated lb.h_2): X = has a
// response time; E sets it; y clears it.
package lb;

public final class h_2 {
    public long timeToResponseInitiatedUs = -1;

    public final boolean X() {
        return timeToResponseInitiatedUs >= 0;
    }

    public static void E(h_2 metric, long micros) {
        metric.timeToResponseInitiatedUs = micros;
    }

    public static void y(h_2 metric) {
        metric.timeToResponseInitiatedUs = -1;
    }
}
