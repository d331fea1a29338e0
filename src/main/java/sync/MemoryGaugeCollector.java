package sync;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import perf.logging.PerfLogger;

import model.MemoryMetric;

import proto.MetricsProto;

import util.MemoryUnit;
import util.MemoryUsageSnapshot;
import util.Numbers;

/** Collector of memory metrics. */
public final class MemoryGaugeCollector {
    public static final PerfLogger LOG = PerfLogger.getInstance();

    /* Queue holding collected Memory Gauge metrics samples. */
    public final ConcurrentLinkedQueue<MemoryMetric> samples = new ConcurrentLinkedQueue<>();

    /* Executor that takes memory samples periodically. */
    public final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

    /* Store the ScheduledFuture to be able to stop it if need be. */
    public ScheduledFuture<?> future = null;

    /* Runtime used to read the heap usage. */
    public final Runtime runtime;

    /* Sampling interval for collecting Memory Gauge metrics. */
    public long intervalMillis = -1;

    /** Constructor of MemoryGaugeCollector. */
    public MemoryGaugeCollector() {
        this.runtime = Runtime.getRuntime();
    }

    /*
     * Starts periodic collection of Memory Gauge metrics for the current memory usage.
     *
     * @param intervalMillis Frequency of polling for memory metrics in milliseconds.
     */
    public final synchronized void startCollecting(long intervalMillis, MemoryUsageSnapshot serviceInfo) {
        // The interval is stored even if scheduling is then rejected.
        this.intervalMillis = intervalMillis;
        // A task already scheduled is cancelled first, so only one task takes samples.
        if (future != null) {
            future.cancel(false);
        }

        try {
            // The first sample is taken at once (delay 0). intervalMillis must be greater than
            // zero. Otherwise scheduleAtFixedRate throws IllegalArgumentException, which is not
            // caught here.
            future = executor.scheduleAtFixedRate(
                new MemorySampleTask(this, serviceInfo),
                /* initialDelay= */ 0,
                /* period= */ this.intervalMillis,
                /* unit= */ TimeUnit.MILLISECONDS);
        } catch (RejectedExecutionException e) {
            // Rejection happens once the executor is shut down. It is logged, and future keeps its
            // previous, cancelled value.
            LOG.warn("Unable to start collecting Memory Metrics: " + e.getMessage());
        }
    }

    /**
     *  Collects the current memory usage and returns it.
     *
     *  @param serviceInfo Timing information for the sample.
     *  @return Collected Memory Gauge metric.
     */
    public final MemoryMetric collectSample(MemoryUsageSnapshot serviceInfo) {
        // No snapshot means no sample. Callers skip the null.
        if (serviceInfo == null) {
            return null;
        }

        // Sample time is the snapshot's start plus time elapsed since then, in microseconds. For
        // example, 1,000,000 + 250,000 gives 1,250,000.
        long timeMicros = serviceInfo.timestampMicros + serviceInfo.elapsedMicros();
        MetricsProto.Builder memMetricBuilder = MemoryMetric.newBuilder();
        memMetricBuilder.copyOnWrite();
        MemoryMetric.setTimestamp((MemoryMetric) memMetricBuilder.instance, timeMicros);

        MemoryUnit bytes = MemoryUnit.BYTES;
        // Used heap is total minus free memory. It is scaled by the BYTES size and divided by the
        // KILOBYTES size, giving kilobytes. Multiplying first keeps integer division from losing
        // precision early.
        int usedAppHeap = Numbers.saturatedIntCast(
          (runtime.totalMemory() - runtime.freeMemory()) * bytes.numBytes
            / MemoryUnit.KILOBYTES.numBytes);

        memMetricBuilder.copyOnWrite();
        MemoryMetric.setUsedHeapKb((MemoryMetric) memMetricBuilder.instance, usedAppHeap);

        return (MemoryMetric) memMetricBuilder.build();
    }
}
