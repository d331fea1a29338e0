package sync;

import model.MemoryMetric;

import util.MemoryUsageSnapshot;

/**
 * Memory metric sampling task.
 *
 */
public final class MemorySampleTask implements Runnable {
    public final MemoryGaugeCollector collector;
    public final MemoryUsageSnapshot serviceInfo;

    /**
     * Constructor.
     *
     * @param collector Memory collector collecting data.
     * @param serviceInfo Timing information for the sample.
     */
    public MemorySampleTask(MemoryGaugeCollector collector, MemoryUsageSnapshot serviceInfo) {
        this.collector = collector;
        this.serviceInfo = serviceInfo;
    }

    /*
     * Runnable entry point. Collects a sample and queues it.
     */
    @Override
    public final void run() {
        // Runs on the executor thread at each scheduled tick, and adds to a ConcurrentLinkedQueue
        // without a lock.
        MemoryGaugeCollector collector = this.collector;
        // A null result from a null serviceInfo is dropped rather than queued.
        MemoryMetric memoryMetric = collector.collectSample(serviceInfo);
        if (memoryMetric != null) {
            collector.samples.add(memoryMetric);
        }
    }
}
