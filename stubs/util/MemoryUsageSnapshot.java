// Stand-in for Firebase Performance's Timer as its gauges use it: the wall-clock start in
// microseconds and the time elapsed since then.
package util;

public final class MemoryUsageSnapshot {
    public final long timestampMicros;
    private final long startNanos;

    public MemoryUsageSnapshot() {
        this.timestampMicros = System.currentTimeMillis() * 1000L;
        this.startNanos = System.nanoTime();
    }

    public final long elapsedMicros() {
        return (System.nanoTime() - startNanos) / 1000L;
    }
}
