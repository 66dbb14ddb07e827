/*
 * Registers a YI13NTracking subscriber with the Tracking publisher, sends one page view and one
 * event through it, and reads back what was uploaded to StandIns' analytics endpoint.
 * AnalyticsTestSupport.stop runs first so that this run's analytics starts on its own. The onStop
 * and unregister calls end the session, and the uploads are only checked after the SESSION_END
 * record arrives.
 */
package com.yahoo.mobile.client.android.tracking.publisher;

import static com.yahoo.uda.yi13n.AnalyticsTestSupport.appProperties;
import static com.yahoo.uda.yi13n.AnalyticsTestSupport.awaitUploaded;
import static com.yahoo.uda.yi13n.AnalyticsTestSupport.uploaded;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.yahoo.mobile.client.android.tracking.PageParameters;
import com.yahoo.mobile.client.android.tracking.subscriber.YI13NTracking;
import com.yahoo.uda.yi13n.AnalyticsTestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StandIns;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    @Test
    public void theYI13NSubscriberStartsYI13NAndLogsWhatThePublisherHandsIt() throws Exception {
        AnalyticsTestSupport.stop();
        StandIns.start();
        StandIns.reset();
        Context context = RuntimeEnvironment.getApplication();
        YI13NTracking subscriber = new YI13NTracking();
        // The 20 given here comes back as bp.prop in the first upload.
        subscriber.initialize(context, appProperties(), 20);
        Tracking tracking = Tracking.getInstance();
        tracking.register(subscriber);

        PageParameters params = new PageParameters();
        params.put("a_method", "signin_pwd");
        // The page id 2143762401 becomes the "s" field of the Login PAGEVIEW, and the event id
        // 2143762404 becomes the "s" field of the EVENT.
        tracking.onStart(context, "Login", 2143762401, null);
        tracking.logEvent(2143762404, "asdk_signin", params);
        tracking.onStop(context);
        tracking.unregister(subscriber);

        // Uploads happen asynchronously; waiting for the session-end record means the page view
        // and event before it are in too.
        awaitUploaded(true, "SESSION_END", "_E", "sess_stop");
        assertEquals(2143762401L, uploaded("PAGEVIEW", "_sn", "Login").getLong("s"));
        JSONObject event = uploaded("EVENT", "_E", "asdk_signin");
        assertEquals(2143762404L, event.getLong("s"));
        assertEquals("signin_pwd", event.getJSONObject("pp").getString("a_method"));
        // received("analytics").get(0) is the body of the first upload.
        assertEquals(20, new JSONObject(StandIns.received("analytics").get(0)).getJSONObject("bp").getInt("prop"));
    }
}
