package com.yahoo.uda.yi13n;

import static org.junit.Assert.fail;

import com.gt.yahoo.auctions.AuctionApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import stubs.StandIns;

/**
 * Test support: YI13N, SessionManager and YI13NMetaData are process singletons, and each test has
 * a new application. stop() ends the last test's YI13N through its own shutdown() and forgets the
 * singletons bound to the old application; start() then starts YI13N as the app does, against
 * the stand-ins, whose analytics sink the other methods read.
 */
public final class AnalyticsTestSupport {

    /** Android always has a default handler, which YI13N's handler hands the exception on to. */
    private static final Thread.UncaughtExceptionHandler PLATFORM_HANDLER = new Thread.UncaughtExceptionHandler() {
        // The body is empty, so an exception handed on here is swallowed and never ends the test
        // process.
        @Override
        public void uncaughtException(Thread t, Throwable e) {
        }
    };

    private AnalyticsTestSupport() {
    }

    /** The properties AuctionApplication.initializeYI13NProperties builds from the app's config map. */
    public static Properties appProperties() throws Exception {
        // The method is private, so it is reached by reflection and invoked on the running test
        // application, which must be an AuctionApplication for the call to succeed.
        Method build = AuctionApplication.class.getDeclaredMethod("initializeYI13NProperties");
        build.setAccessible(true);
        return (Properties) build.invoke(RuntimeEnvironment.getApplication());
    }

    public static void stop() throws Exception {
        YI13N yi13n = YI13N.getInstance();
        // shutdown() is called only on an instance that was started; the first test of a run finds
        // nothing to shut down.
        if (yi13n.isInitialized()) {
            Method shutdown = YI13N.class.getDeclaredMethod("shutdown");
            shutdown.setAccessible(true);
            shutdown.invoke(yi13n);
        }
        for (Class<?> c : new Class<?>[] {SessionManager.class, YI13NMetaData.class}) {
            // Clearing the static _instance field makes the next getInstance() build a new
            // singleton bound to the current application.
            Field instance = c.getDeclaredField("_instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // Restoring the empty handler stops a handler installed by the previous start from being
        // the default that the next start finds.
        Thread.setDefaultUncaughtExceptionHandler(PLATFORM_HANDLER);
    }

    /** Starts YI13N on this test's application, as AuctionApplication.onCreate does. */
    public static YI13N start(YI13N.BufferType type, Properties properties) throws Exception {
        stop();
        StandIns.start();
        StandIns.reset();
        YI13N yi13n = YI13N.getInstance();
        yi13n.start(type, properties, RuntimeEnvironment.getApplication());
        // This 1 is the value the batch parameters of each upload report as prop.
        yi13n.setOneTrackProperty(1);
        return yi13n;
    }

    /** The rows of every upload that the analytics sink got since the last start(). */
    public static List<JSONObject> uploadedRows() throws JSONException {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        // Each payload is one upload, a JSON object whose r array holds the rows; the rows keep
        // their upload order.
        for (String payload : StandIns.received("analytics")) {
            JSONArray r = new JSONObject(payload).getJSONArray("r");
            for (int i = 0; i < r.length(); i++) {
                rows.add(r.getJSONObject(i));
            }
        }
        return rows;
    }

    /** The first uploaded row of that type whose key, or page parameter key, has that value. */
    public static JSONObject uploaded(String type, String key, Object value) throws JSONException {
        for (JSONObject row : uploadedRows()) {
            // A key missing at the top level is looked up in pp; a row that has neither the key
            // nor pp throws JSONException.
            Object actual = row.has(key) ? row.get(key) : row.getJSONObject("pp").opt(key);
            // Both sides are compared as strings, so a long such as 4L matches a row holding the
            // int 4 or the text "4".
            if (row.getString("t").equals(type) && String.valueOf(value).equals(String.valueOf(actual))) {
                return row;
            }
        }
        return null;
    }

    /**
     * Waits up to 10 s for that row to reach the sink; with flush, flushes meanwhile as sign-out
     * does (events reach the buffer on its queue thread, so one flush may come too early).
     */
    public static JSONObject awaitUploaded(boolean flush, String type, String key, Object value) throws Exception {
        // 100 rounds of 100 ms give the 10 s limit.
        for (int i = 0; i < 100; i++) {
            if (flush) {
                YI13N.getInstance().flush();
            }
            Thread.sleep(100);
            JSONObject row = uploaded(type, key, value);
            if (row != null) {
                return row;
            }
        }
        // fail throws AssertionError, so the return below only satisfies the compiler.
        fail("no " + type + " with " + key + "=" + value + " uploaded; got " + uploadedRows());
        return null;
    }
}
