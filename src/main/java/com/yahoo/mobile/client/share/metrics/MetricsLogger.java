/*
 * Static sink for timing splits that writes a split's text at debug level under the "Metrics" tag;
 * nothing is kept beyond the log line.
 */
package com.yahoo.mobile.client.share.metrics;

import com.yahoo.mobile.client.share.logging.Log;

/**
 * Receives the splits of every StopWatch and writes each to the debug log.
 */
public final class MetricsLogger {
    private static final String TAG = "Metrics";

    private MetricsLogger() {
    }

    public static void logAndTrack(StopWatchSplit split) {
        // The level check skips building the split's string when debug logging is off.
        if (Log.sLogLevel <= Log.DEBUG) {
            Log.d(TAG, split.toString());
        }
    }
}
