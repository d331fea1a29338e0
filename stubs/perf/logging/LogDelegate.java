// Stand-in for Firebase Performance's LogWrapper (the shared log delegate of its logger).
package perf.logging;

public final class LogDelegate {
    public static LogDelegate instance;
}
