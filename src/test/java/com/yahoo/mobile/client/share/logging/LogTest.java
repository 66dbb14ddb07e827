/*
 * Writes config.properties into the debug folder, reloads the external config, then logs once at
 * every level and checks which calls reach logcat and the log file. A log level of 4 lets info,
 * warn and error through and drops verbose and debug. With file logging on, the same lines go to a
 * file in a per-run folder under the debug folder. Committing the debug-logs preference afterwards
 * lifts the level limit for later calls.
 */
package com.yahoo.mobile.client.share.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.preference.PreferenceManager;

import com.yahoo.mobile.client.share.debug.DebugHelperBase;
import com.yahoo.mobile.client.share.debug.ExternalConfigBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Log reads the external config once, when its class loads, as at a process start; the listed
 * package gives this test a sandbox of its own, where Log is not loaded yet.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.yahoo.mobile.client.share.logging")
public class LogTest {

    @Test
    public void levelsAndTheLogFileFollowTheExternalConfig() throws Exception {
        // Storage is marked mounted before any path is taken or anything is logged, since the
        // debug folder and the log file depend on it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File debugFolder = new File(DebugHelperBase.getDebugFilePath());
        FileWriter config = new FileWriter(new File(debugFolder, "config.properties"));
        config.write("logLevel=4\nenableFileLogging=true\n");
        config.close();
        // The reload runs before the first Log call, so the class reads logLevel 4 when it loads.
        ExternalConfigBase.reload();

        Log.v("LogTest", "verbose");
        Log.d("LogTest", "debug");
        Log.i("LogTest", "info");
        Log.w("LogTest", "warn");
        Log.e("LogTest", "error");
        // With logLevel=4 only info and the levels above it reach logcat.
        assertEquals("[info, warn, error]", messages().toString());

        // Exactly one run folder is expected, and the file inside it is named after the app id
        // with ".0.log".
        File[] runs = debugFolder.listFiles(File::isDirectory);
        assertEquals(1, runs.length);
        String file = new String(Files.readAllBytes(new File(runs[0], "yhkauction.0.log").toPath()), "UTF-8");
        // Each file line ends with the tag, a colon and a space, and then the message; the absent
        // debug line shows the level filter applies to the file too.
        assertTrue(file, file.contains(":LogTest: info\n") && file.contains(":LogTest: error\n") && !file.contains("debug"));

        // the debug-logs preference opens every level
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(Log.PREFS_ID_DEBUG_LOGS, true).commit();
        Log.v("LogTest", "verbose again");
        assertTrue(messages().contains("verbose again"));
    }

    /**
     * Keeps only this test's tag, so lines logged by other classes don't upset the list
     * comparison.
     */
    private static List<String> messages() {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LogTest")) {
            messages.add(item.msg);
        }
        return messages;
    }
}
