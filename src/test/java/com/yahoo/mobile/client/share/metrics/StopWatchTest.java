/*
 * Times a start, a split and a stop, with a 20 ms sleep between start and split. Each step must
 * reach the Metrics tag as one line: the name, then the metric key and unit in brackets, then the
 * elapsed milliseconds, with the watch's own total logged last.
 */
package com.yahoo.mobile.client.share.metrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.yahoo.mobile.client.share.logging.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StopWatchTest {

    @Test
    public void splitsAndTheTotalReachTheMetricsLog() throws Exception {
        // The level is set before timing starts, so none of the three metric lines is filtered
        // out.
        Log.setLogLevel(Log.DEBUG);
        StopWatch watch = new StopWatch("page load", "load_time", MetricsUnit.none);
        watch.start();
        Thread.sleep(20);
        watch.split("parse", "parse_time", MetricsUnit.none);
        watch.stop("render", "render_time", MetricsUnit.none);

        List<ShadowLog.LogItem> logged = ShadowLog.getLogsForTag("Metrics");
        assertEquals(3, logged.size());
        assertTrue(logged.get(0).msg, logged.get(0).msg.startsWith("parse [parse_time, none]: "));
        // The regex keeps only the number before " ms"; because the split covers the 20 ms sleep,
        // it can't be below 20.
        assertTrue(Long.parseLong(logged.get(0).msg.replaceAll(".*: (\\d+) ms", "$1")) >= 20);
        assertTrue(logged.get(1).msg.startsWith("render [render_time, none]: "));
        assertTrue(logged.get(2).msg.startsWith("page load [load_time, none]: "));
    }
}
