/*
 * Holds a label, metric name and unit fixed at construction, plus start and end times set
 * afterwards; toString reports the span between the two times.
 */
package com.yahoo.mobile.client.share.metrics;

/**
 * One timed stretch of a StopWatch, in milliseconds since the epoch.
 */
public class StopWatchSplit {
    private final String label;
    private final String metricName;
    private final MetricsUnit unit;
    private long start;
    private long end;

    public StopWatchSplit(String label, String metricName, MetricsUnit unit) {
        this.label = label;
        this.metricName = metricName;
        this.unit = unit;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    @Override
    public String toString() {
        // Prints end minus start: start 1000 and end 1250 give "label [metric, none]: 250 ms",
        // while an end that was never set (0) gives a negative span.
        return label + " [" + metricName + ", " + unit + "]: " + (end - start) + " ms";
    }
}
