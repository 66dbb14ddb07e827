/*
 * Robolectric tests of the YI13N analytics client, driven through AnalyticsTestSupport. start
 * initialises YI13N with a buffer type and properties. awaitUploaded and uploaded then find logged
 * events by type and key in what the analytics sink has received. StandIns.received("analytics")
 * gives the raw batches, whose "bp" object holds the batch parameters. The tests cover the event
 * kinds and session boundaries, removing batch parameters, persistence in the SQLite buffer,
 * uncaught-exception reports, and the queue thread uploading on its own when the buffer fills or
 * the timer fires.
 */
package com.yahoo.uda.yi13n;

import static com.yahoo.uda.yi13n.AnalyticsTestSupport.appProperties;
import static com.yahoo.uda.yi13n.AnalyticsTestSupport.awaitUploaded;
import static com.yahoo.uda.yi13n.AnalyticsTestSupport.start;
import static com.yahoo.uda.yi13n.AnalyticsTestSupport.uploaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Properties;

import stubs.StandIns;

@RunWith(RobolectricTestRunner.class)
public class YI13NTest {

    @Test
    public void startedAsTheAppStartsItEveryKindOfEventAndTheSessionsReachTheSinkOnFlush() throws Exception {
        YI13N yi13n = start(YI13N.BufferType.INMEMORY, appProperties());
        assertTrue(yi13n.isInitialized());

        // This event is logged with a null name and empty params; it is checked later for having
        // no _E key in its pp.
        yi13n.logEvent(2143762404L, null, new PageParams());
        PageParams login = new PageParams();
        login.addPair("a_method", "signin_pwd");
        login.addPair("a_nitems", 2);
        // Neither this key nor "_E" may reach the uploaded pp; both are checked as absent below,
        // while the two a_ pairs survive.
        login.addPair("toolongkey", "dropped");
        login.addPair("_E", "dropped");
        yi13n.logScreenview("Login", 2143762401L, login);
        PageParams click = new PageParams();
        click.addPair("a_bind", "y");
        yi13n.logClick(click);
        yi13n.logError("timeout", YI13N.ErrorType.CONNECTION, YI13N.ErrorSeverity.MAJOR, "Login");
        // Starting Settings, stopping it and starting Search produces a SESSION_END between two
        // sessions. Search's sum_sess must be one higher than Settings'.
        yi13n.activityOnStart("Settings");
        yi13n.activityOnStop();
        yi13n.activityOnStart("Search");

        JSONObject search = awaitUploaded(true, "PAGEVIEW", "_sn", "Search");
        assertFalse(uploaded("EVENT", "s", 2143762404L).getJSONObject("pp").has("_E"));
        JSONObject loginPp = uploaded("PAGEVIEW", "_sn", "Login").getJSONObject("pp");
        assertEquals("signin_pwd", loginPp.getString("a_method"));
        assertEquals(2, loginPp.getInt("a_nitems"));
        assertFalse(loginPp.has("toolongkey") || loginPp.has("_E"));
        // The click must carry space id 2143762309, which is not the screenview's 2143762401.
        assertEquals(2143762309L, uploaded("CLICK", "a_bind", "y").getLong("s"));
        JSONObject error = uploaded("EVENT", "_E", "er").getJSONObject("pp");
        assertEquals("timeout|CONNECTION|MAJOR|Login", error.getString("_err_msg") + "|" + error.getString("_err_typ")
                + "|" + error.getString("_err_sev") + "|" + error.getString("_sn"));

        JSONObject settings = uploaded("PAGEVIEW", "_sn", "Settings");
        JSONObject end = uploaded("SESSION_END", "_E", "sess_stop");
        // The session end belongs to the Settings session, so both carry the same _sid.
        assertEquals(settings.getString("_sid"), end.getString("_sid"));
        assertEquals(settings.getInt("sum_sess") + 1, search.getInt("sum_sess"));

        JSONObject batch = new JSONObject(StandIns.received("analytics").get(0)).getJSONObject("bp");
        assertEquals("yhkauction|1.0|1684551579|1", batch.getString("_an") + "|" + batch.getString("_av")
                + "|" + batch.getString("_ywa") + "|" + batch.getInt("prop"));
        // the Wi-Fi MAC here is the placeholder that every device reports, so the id comes from the next source
        assertEquals(3, batch.getInt("_uuidsrc"));
    }

    @Test
    public void aBatchParamRemovedBeforeTheFirstSendStaysOut() throws Exception {
        YI13N yi13n = start(YI13N.BufferType.INMEMORY, appProperties());
        // Batch parameters are static on YQLProxy, so they are reset first to keep earlier tests'
        // changes out of this batch.
        YQLProxy.resetBatchParams();

        YQLProxy.removeBatchParam("_dv");
        yi13n.logEvent("sent");

        awaitUploaded(true, "EVENT", "_E", "sent");
        JSONObject batch = new JSONObject(StandIns.received("analytics").get(0)).getJSONObject("bp");
        assertTrue(batch.has("_dm"));
        // Only the removed parameter is missing; _dm, present next to it, shows the other device
        // parameters are still sent.
        assertFalse(batch.has("_dv"));
    }

    @Test
    public void theSqliteBufferKeepsEventsAcrossARestartUntilTheyAreSent() throws Exception {
        // The SQLite buffer writes asynchronously, so the row count is polled every 100 ms for up
        // to about 10 s.
        start(YI13N.BufferType.SQLITE, appProperties()).logEvent("kept");
        for (int i = 0; i < 100 && storedRows("kept") == 0; i++) {
            Thread.sleep(100);
        }
        assertEquals(1, storedRows("kept"));

        // the process ends before any flush; the next start opens the same database
        start(YI13N.BufferType.SQLITE, appProperties());
        awaitUploaded(true, "EVENT", "_E", "kept");
        // Once uploaded, the event's row must be deleted from EventLog.
        assertEquals(0, storedRows("kept"));
    }

    /**
     * Counts EventLog rows whose PAGEPARAMS contains eventName anywhere, through a LIKE pattern.
     * The database is opened read-only and closed in finally, even when the query throws.
     */
    private static long storedRows(String eventName) {
        String path = RuntimeEnvironment.getApplication().getDatabasePath("YI13N").getPath();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        try {
            return DatabaseUtils.queryNumEntries(db, "EventLog", "PAGEPARAMS LIKE ?", new String[] {"%" + eventName + "%"});
        } finally {
            db.close();
        }
    }

    @Test
    public void anUncaughtExceptionIsSentAtOnce() throws Exception {
        start(YI13N.BufferType.INMEMORY, appProperties());
        Thread crashing = new Thread() {
            @Override
            public void run() {
                throw new IllegalStateException("crashed in a test");
            }
        };
        crashing.start();
        // join returns only after the thread has died, so its uncaught exception has already been
        // handed to the handler YI13N installed.
        crashing.join();

        JSONObject pp = awaitUploaded(false, "EXCEPTION", "_err_rs", "crashed in a test").getJSONObject("pp");
        // The stack trace field starts with the exception's toString and then a "|".
        assertTrue(pp.getString("_err_st").startsWith("java.lang.IllegalStateException: crashed in a test|"));
    }

    @Test
    public void theQueueThreadUploadsByItselfOnceTheMemoryBufferIsFull() throws Exception {
        Properties properties = appProperties();
        // A 100-byte limit is small enough that this single event fills the memory buffer.
        properties.setProperty("membuf_max_bytes", "100");
        start(YI13N.BufferType.INMEMORY, properties).logEvent("full");

        awaitUploaded(false, "EVENT", "_E", "full");
    }

    @Test
    public void theQueueThreadUploadsByItselfEveryFlushfreqSeconds() throws Exception {
        Properties properties = appProperties();
        properties.setProperty("flushfreq", "5");
        // The clock is read before start, so the measured wait includes initialisation.
        long started = System.currentTimeMillis();
        start(YI13N.BufferType.INMEMORY, properties).logEvent("timed");

        // Polls every 200 ms and stops after 30 s, so a missing upload fails the range check below
        // instead of hanging.
        while (uploaded("EVENT", "_E", "timed") == null && System.currentTimeMillis() - started < 30000) {
            Thread.sleep(200);
        }
        long waited = System.currentTimeMillis() - started;
        // 5 is raised to the least period, 20 s
        assertTrue("uploaded after " + waited + " ms", waited >= 19000 && waited < 30000);
    }
}
