/*
 * Logs one network timing through Telemetry with analytics started on an in-memory buffer. It then
 * waits for the flushed TELEMETRY row and checks the row's type and every field of its data
 * object.
 */
package com.yahoo.mobile.client.share.telemetry;

import static com.yahoo.uda.yi13n.AnalyticsTestSupport.appProperties;
import static com.yahoo.uda.yi13n.AnalyticsTestSupport.awaitUploaded;
import static com.yahoo.uda.yi13n.AnalyticsTestSupport.start;
import static org.junit.Assert.assertEquals;

import com.yahoo.uda.yi13n.AnalyticsTestSupport;
import com.yahoo.uda.yi13n.YI13N;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TelemetryTest {

    @Test
    public void networkTimeIsUploadedAsATelemetryEvent() throws Exception {
        start(YI13N.BufferType.INMEMORY, appProperties());
        Telemetry.logNetworkCommunicationTime("search", 12345L, 1500L, "https://hk.api.auctions.yahoo.com/search",
                2048L, "200", 1, Telemetry.WIFI);

        // flush is true because events reach the buffer on the queue thread, so a single early
        // flush could miss this one; the row is found by its s value.
        JSONObject telemetry = awaitUploaded(true, "TELEMETRY", "s", 2143762309L).getJSONObject("_telemetry");
        assertEquals(YI13N.TelemetryEventType.TelemetryEventTypeNetworkComm.getVal(), telemetry.getInt("type"));
        JSONObject data = telemetry.getJSONObject("data");
        // The fields are joined into one string so that one assertion shows every mismatch at
        // once. st is the start time of 12345 ms in whole seconds, 12, while stms keeps the
        // milliseconds.
        assertEquals("search|12|12345|1500|2048|200|1|wifi", data.getString("name") + "|" + data.getString("st")
                + "|" + data.getString("stms") + "|" + data.getString("dur") + "|" + data.getString("bytes_recv")
                + "|" + data.getString("httpstatus") + "|" + data.getString("retries") + "|" + data.getString("nwt"));
    }
}
