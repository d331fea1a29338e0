// Stand-in for Firebase Performance's AndroidMemoryReading message (one memory gauge sample): the
// sample time in microseconds and the used heap in kilobytes.
package model;

import proto.MetricsProto;

public final class MemoryMetric extends MetricsProto {
    public long clientTimeUs;
    public int usedAppJavaHeapMemoryKb;

    public static MetricsProto.Builder newBuilder() {
        return new MetricsProto.Builder(new MemoryMetric());
    }

    public static void setTimestamp(MemoryMetric metric, long timeMicros) {
        metric.clientTimeUs = timeMicros;
    }

    public static void setUsedHeapKb(MemoryMetric metric, int kilobytes) {
        metric.usedAppJavaHeapMemoryKb = kilobytes;
    }
}
