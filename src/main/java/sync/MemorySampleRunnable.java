package sync;

import model.MemoryMetric;

import util.MemoryUsageSnapshot;

/**
 * Memory metric sampling task.
 *
 */
public final class MemorySampleRunnable implements Runnable {
    public final MemoryGaugeCollector memoryCollector;
    public final MemoryUsageSnapshot serviceInfo;

    /**
     * Constructor.
     *
     * @param memoryCollector Memory collector collecting data.
     * @param serviceInfo Timing information for the sample.
     */
    public MemorySampleRunnable(MemoryGaugeCollector memoryCollector, MemoryUsageSnapshot serviceInfo) {
        this.memoryCollector = memoryCollector;
        this.serviceInfo = serviceInfo;
    }

    /*
     * Runnable entry point. Collects a sample and queues it.
     */
    @Override
    public final void run() {
        // Runs on the collector's executor thread. samples is a ConcurrentLinkedQueue, so adding
        // needs no extra lock.
        MemoryGaugeCollector memoryCollector = this.memoryCollector;
        // The result is null when serviceInfo is null. Nothing is queued then, so the queue holds
        // only non-null samples.
        MemoryMetric sample = memoryCollector.collectSample(serviceInfo);
        if (sample != null) {
            memoryCollector.samples.add(sample);
        }
    }
}
