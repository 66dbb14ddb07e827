/*
 * Opens and stops each of the four instrumented base activities in turn, then checks the whole
 * uploaded sequence. After a first Auto-Splash pageview, each activity gives its own pageview and
 * a SESSION_END, in a new session each time.
 */
package com.yahoo.uda.yi13n.activities;

import static com.yahoo.uda.yi13n.AnalyticsTestSupport.awaitUploaded;
import static com.yahoo.uda.yi13n.AnalyticsTestSupport.uploadedRows;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.yahoo.uda.yi13n.AnalyticsTestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import stubs.StandIns;

@RunWith(RobolectricTestRunner.class)
public class InstrumentedActivitiesTest {

    /**
     * Home passes its own space id, and its pageview row reports that id instead of the one the
     * other screens share.
     */
    public static class Home extends InstrumentedActivity {
        public Home() {
            super("Home", 2143762401L);
        }
    }

    public static class Results extends InstrumentedListActivity {
        public Results() {
            super("Results");
        }
    }

    public static class Settings extends InstrumentedPreferenceActivity {
        public Settings() {
            super("Settings");
        }
    }

    public static class Tabs extends InstrumentedTabActivity {
        public Tabs() {
            super("Tabs");
        }
    }

    @Test
    public void eachBaseActivityStartsASessionWithItsScreenviewAndEndsItOnStop() throws Exception {
        StandIns.start();
        StandIns.reset();
        for (Class<? extends Activity> screen : Arrays.asList(Home.class, Results.class, Settings.class, Tabs.class)) {
            // setup() then stop() runs each activity from create to stop, which must log its
            // screenview and end its session.
            Robolectric.buildActivity(screen).setup().stop();
        }
        // The SESSION_END with sum_sess 4 closes the fourth and last session, so it is the final
        // row waited for.
        awaitUploaded(true, "SESSION_END", "sum_sess", 4);

        StringBuilder seen = new StringBuilder();
        for (JSONObject row : uploadedRows()) {
            seen.append(row.getString("t")).append(' ').append(row.getLong("s")).append(' ')
                    .append(row.getJSONObject("pp").optString("_sn")).append(' ').append(row.getInt("sum_sess")).append('\n');
        }
        // SESSION_END rows carry no _sn, so optString gives an empty field and the line shows two
        // spaces.
        assertEquals("PAGEVIEW 2143762309 Auto-Splash 1\n"
                + "PAGEVIEW 2143762401 Home 1\nSESSION_END 2143762309  1\n"
                + "PAGEVIEW 2143762309 Results 2\nSESSION_END 2143762309  2\n"
                + "PAGEVIEW 2143762309 Settings 3\nSESSION_END 2143762309  3\n"
                + "PAGEVIEW 2143762309 Tabs 4\nSESSION_END 2143762309  4\n", seen.toString());
    }
}
