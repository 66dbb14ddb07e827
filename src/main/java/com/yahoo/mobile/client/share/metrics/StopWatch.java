package com.yahoo.mobile.client.share.metrics;

/**
 * StopWatch times two things
 * 1. logged globally
 * 2. logged incrementally
 */
public class StopWatch {
    private String label = null;
    private String metricName = null;
    private MetricsUnit metricUnit = MetricsUnit.none;
    private long start;
    private long split;

    public StopWatch(String label, String metricName, MetricsUnit unit) {
        this.metricName = metricName;
        this.label = label;
        this.metricUnit = unit;
    }

    /**
     * starts the timer now. Ignores the previous starts
     */
    public void start() {
        // Both marks take one clock reading, so the first split measures from the same instant as
        // the whole run. Calling start() again discards earlier marks.
        start = split = System.currentTimeMillis();
    }

    /**
     * stop the timer without any more splits
     */
    public void stop() {
        // The total runs from the last start(); split is neither read nor reset. Without a prior
        // start(), start is still 0 and the entry begins at epoch 0.
        StopWatchSplit finalStopWatchSplit = new StopWatchSplit(label, metricName, metricUnit);
        finalStopWatchSplit.setStart(start);
        finalStopWatchSplit.setEnd(System.currentTimeMillis());
        MetricsLogger.logAndTrack(finalStopWatchSplit);
    }

    /**
     * generate a split, and stop the watch.
     *
     * @param label for the split
     */
    public void stop(String label, String metricName, MetricsUnit unit) {
        // One reading ends both the last split and the total, so both entries end on the same
        // millisecond.
        long end = System.currentTimeMillis();
        StopWatchSplit finalStopWatchSplit = new StopWatchSplit(label, metricName, unit);
        finalStopWatchSplit.setStart(split);
        finalStopWatchSplit.setEnd(end);
        MetricsLogger.logAndTrack(finalStopWatchSplit);

        StopWatchSplit totalSplit = new StopWatchSplit(this.label, this.metricName,
                this.metricUnit);
        totalSplit.setStart(start);
        totalSplit.setEnd(end);
        MetricsLogger.logAndTrack(totalSplit);
    }

    /**
     * generate a split, and continue the watch
     *
     * @param label for the split
     */
    public void split(String label, String metricName, MetricsUnit unit) {
        long newSplitStart = System.currentTimeMillis();
        StopWatchSplit endedSplit = new StopWatchSplit(label, metricName, unit);
        endedSplit.setStart(split);
        endedSplit.setEnd(newSplitStart);
        // Moving split to this end makes splits contiguous. For example, start at 1000 with splits
        // at 1300 and 1800 logs 1000–1300 and 1300–1800.
        split = newSplitStart;
        MetricsLogger.logAndTrack(endedSplit);
    }
}
