/*
 * Wraps android.util.Log with one process-wide minimum level and optional rotating file output.
 * Each level method (v, d, i, w, e) compares sLogLevel with its Android priority, folds any
 * Throwable into the message text, and hands the text to output. output writes to logcat and, when
 * file logging was on at class load, to a lazily created FileHandler. The static initializer runs
 * before any call. It sets sLogLevel from the debug preference or the external config, registers
 * PREFS_LISTENER so later preference changes move the level, and installs a crash handler that
 * logs through wtf before chaining on.
 */
package com.yahoo.mobile.client.share.logging;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.yahoo.mobile.client.share.apps.ApplicationBase;
import com.yahoo.mobile.client.share.debug.DebugHelperBase;
import com.yahoo.mobile.client.share.debug.ExternalConfigLogging;
import com.yahoo.mobile.client.share.storage.FileStorage;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

public class Log {

    private static final String TAG = "Log";

    /**
     * Preference key: when true the threshold becomes ALL, so every message passes; when false it
     * comes from ExternalConfigLogging.logLevel().
     */
    public static final String PREFS_ID_DEBUG_LOGS = "pref_DebugLogs";

    /**
     * Priority constant for the println method; use Log.v.
     */
    public static final int VERBOSE = android.util.Log.VERBOSE;

    /**
     * Priority constant for the println method; use Log.d.
     */
    public static final int DEBUG = android.util.Log.DEBUG;

    /**
     * Priority constant for the println method; use Log.i.
     */
    public static final int INFO = android.util.Log.INFO;

    /**
     * Priority constant for the println method; use Log.w.
     */
    public static final int WARN = android.util.Log.WARN;

    /**
     * Priority constant for the println method; use Log.e.
     */
    public static final int ERROR = android.util.Log.ERROR;

    /**
     * Priority constant for the println method.
     */
    public static final int ASSERT = android.util.Log.ASSERT;

    /**
     * Priority constant for the println method; for controlling all levels.
     */
    public static final int ALL = 0;

    /**
     * Maximum count of rotated files the FileHandler keeps; with the 1 MiB limit set in output,
     * file logs take at most about 50 MiB per folder.
     */
    private static final int MAX_LOGS = 50;

    /**
     * Held in a static field so the listener stays strongly reachable, since SharedPreferences
     * keeps registered listeners only weakly. It reacts to PREFS_ID_DEBUG_LOGS alone and rereads
     * the value from the default preferences instead of using the passed-in object.
     */
    private static final SharedPreferences.OnSharedPreferenceChangeListener PREFS_LISTENER = new SharedPreferences.OnSharedPreferenceChangeListener()
    {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if ((key != null) && key.equals(PREFS_ID_DEBUG_LOGS)) {
                final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ApplicationBase.getInstance());
                if (prefs != null) {
                    // Same rule as the static initializer: true gives ALL (0), which passes every
                    // level check; otherwise the externally configured level applies.
                    sLogLevel = prefs.getBoolean(PREFS_ID_DEBUG_LOGS, false) ? ALL : ExternalConfigLogging.logLevel();
                    // Logged at WARN, so this line only appears when the new threshold is WARN or
                    // lower.
                    w(TAG,"NEW LOG LEVEL = " + sLogLevel);
                }
            }
        }
    };

    /**
     * When true, output prefixes each logcat line with the calling thread's id and name; file
     * records never get this prefix.
     */
    private static boolean sShowThreadInfo = false;
    /**
     * Overwritten by the static block below, because static field initializers run first, in
     * textual order, before that block.
     */
    public static int sLogLevel = ApplicationBase.getIntConfig("DEBUG_LEVEL");

    /**
     * Built by the first output call made while file logging is on; volatile and guarded by
     * FILE_LOGGING so only one handler is created.
     */
    private static volatile FileHandler sLogFile = null;
    /**
     * Lock that serializes handler creation and each publish and flush, so records from different
     * threads are not mixed mid-write.
     */
    private static Object FILE_LOGGING = new Object();
    /**
     * Read once at class load; changing the external config afterwards does not switch file
     * logging on or off.
     */
    private static boolean sFileLogging;
    static
    {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ApplicationBase.getInstance());
        prefs.registerOnSharedPreferenceChangeListener(PREFS_LISTENER);
        sFileLogging = ExternalConfigLogging.enableFileLogging();
        sLogLevel = prefs.getBoolean(PREFS_ID_DEBUG_LOGS, false) ? ALL : ExternalConfigLogging.logLevel();

        // Captured before replacement so the new handler can pass each exception on after logging
        // it.
        final Thread.UncaughtExceptionHandler oldHandler = Thread.getDefaultUncaughtExceptionHandler();

        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
        {
            @Override
            public void uncaughtException(Thread thread, Throwable ex)
            {
                // wtf ignores sLogLevel, so crashes are always written; a thread named worker with
                // id 12 gets the tag worker-12.
                Log.wtf(thread.getName()+"-"+thread.getId(), "UNCAUGHT EXCEPTION", ex);
                // Forwarding lets the previously installed handler still run after the log line is
                // written.
                oldHandler.uncaughtException(thread, ex);
            }
        });
    }

    public static int getLogLevel() {
        return sLogLevel;
    }

    /**
     * No range check: lower values admit more levels, e.g. setLogLevel(INFO), which is 4, lets i,
     * w and e through but drops v (2) and d (3).
     */
    public static void setLogLevel(int level) {
        sLogLevel = level;
    }

    /**
     * Show the thread ID in all log messages. Useful for checking which thread is executing the log statement.
     *
     * Debugging only.
     *
     * @param bool  If true, each log message will display the log call's thread ID. If false, thread IDs will not be
     *              shown (this is probably what you want in most cases).
     */
    public static void showThreadInfo(boolean bool)
    {
        sShowThreadInfo = bool;
    }

    ////////////////////////
    // Verbose

    public static void v(String tag, String msg) {
        // Android priorities ascend from VERBOSE (2) to ASSERT (7), so a message passes when the
        // threshold is at or below its priority.
        if(sLogLevel <= VERBOSE) {
            output(VERBOSE, tag, msg);
        }
    }

    public static void v(String tag, Throwable tr) {
        if(sLogLevel <= VERBOSE) {
            // The level is checked before getStackTraceString, so a filtered call never builds the
            // trace; the two-argument v checks again.
            v(tag, android.util.Log.getStackTraceString(tr));
        }
    }

    public static void v(String tag, String msg, Throwable tr) {
        if(sLogLevel <= VERBOSE) {
            // Message and trace are joined by a newline so the trace starts on its own line.
            v(tag, msg + "\n" + android.util.Log.getStackTraceString(tr));
        }
    }

    ////////////////////////
    // Debug

    public static void d(String tag, String msg) {
        if(sLogLevel <= DEBUG) {
            output(DEBUG, tag, msg);
        }

    }

    public static void d(String tag, Throwable tr) {
        if(sLogLevel <= DEBUG) {
            // Same early check as the verbose overloads, so filtered calls skip building the stack
            // trace.
            d(tag, android.util.Log.getStackTraceString(tr));
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if(sLogLevel <= DEBUG) {
            d(tag, msg + "\n" + android.util.Log.getStackTraceString(tr));
        }
    }

    ////////////////////////
    // Info

    public static void i(String tag, String msg) {
        if(sLogLevel <= INFO) {
            output(INFO, tag, msg);
        }
    }

    public static void i(String tag, Throwable tr) {
        if(sLogLevel <= INFO) {
            i(tag, android.util.Log.getStackTraceString(tr));
        }
    }

    public static void i(String tag, String msg, Throwable tr) {
        if(sLogLevel <= INFO) {
            i(tag, msg + "\n" + android.util.Log.getStackTraceString(tr));
        }
    }

    ////////////////////////
    // Warn

    public static void w(String tag, String msg) {
        if(sLogLevel <= WARN) {
            output(WARN, tag, msg);
        }
    }

    public static void w(String tag, Throwable tr) {
        if(sLogLevel <= WARN) {
             w(tag, android.util.Log.getStackTraceString(tr));
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if(sLogLevel <= WARN) {
            w(tag, msg + "\n" + android.util.Log.getStackTraceString(tr));
        }
    }

    ////////////////////////
    // Error

    public static void e(String tag, String msg) {
        if(sLogLevel <= ERROR) {
            output(ERROR, tag, msg);
        }
    }

    public static void e(String tag, Throwable tr) {
        if(sLogLevel <= ERROR) {
            e(tag, android.util.Log.getStackTraceString(tr));
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if(sLogLevel <= ERROR) {
            e(tag, msg + "\n" + android.util.Log.getStackTraceString(tr));
        }
    }

    ////////////////////////
    // Error (what a terrible failure)

    public static void wtf(String tag, String msg) {
        // Unlike e, no threshold check: wtf text always reaches output at ERROR priority, even
        // when the threshold is set above ERROR, such as ASSERT.
        output(ERROR, tag, msg);
    }

    public static void wtf(String tag, Throwable tr) {
        wtf(tag, android.util.Log.getStackTraceString(tr));
    }

    public static void wtf(String tag, String msg, Throwable tr) {
        wtf(tag, msg + "\n" + android.util.Log.getStackTraceString(tr));
    }


    ////////////////////////
    // Custom level print - Don't use unless you really need to control it (only for levels other than V,D,I,W,E)

    public static int println(int priority, String tag, String msg) {
        // Also bypasses sLogLevel; the result is whatever the chosen android.util.Log call in
        // output returns.
        return output(priority, tag, msg);
    }

    /* ************************************************************************************/
    /* Deprecated String Substitution Logging Methods - Only use if trying to debug strange or difficult to find customer issues where the cost of building the string can't be avoided */
    /* ************************************************************************************/

    @Deprecated
    public static void d(String pTag, Object... pMessage) {
        // The check sits before buildString, so arguments are not concatenated when DEBUG is
        // filtered out.
        if(sLogLevel <= DEBUG) {
            d(pTag, buildString(pMessage));
        }
    }

    @Deprecated
    public static void d(String pTag, Throwable pThrowable, Object... pMessage) {
        if(sLogLevel <= DEBUG) {
            // The Throwable comes first in this signature but is passed last to d(String, String,
            // Throwable).
            d(pTag, buildString(pMessage),pThrowable);
        }
    }

    @Deprecated
    public static void i(String pTag, Object... pMessage) {
        if(sLogLevel <= INFO) {
            i(pTag, buildString(pMessage));
        }
    }

    @Deprecated
    public static void i(String pTag, Throwable pThrowable, Object... pMessage) {
        if(sLogLevel <= INFO) {
            i(pTag, buildString(pMessage),pThrowable);
        }
    }

    @Deprecated
    public static void e(String pTag, Object... pMessage) {
        if(sLogLevel <= ERROR) {
            e(pTag, buildString(pMessage));
        }
    }

    @Deprecated
    public static void e(String pTag, Throwable pThrowable, Object... pMessage) {
        if(sLogLevel <= ERROR) {
            e(pTag, buildString(pMessage),pThrowable);
        }
    }

    @Deprecated
    public static void v(String pTag, Object... pMessage) {
        if(sLogLevel <= VERBOSE) {
            v(pTag, buildString(pMessage));
        }
    }

    @Deprecated
    public static void v(String pTag, Throwable pThrowable, Object... pMessage) {
        if(sLogLevel <= VERBOSE) {
            v(pTag, buildString(pMessage),pThrowable);
        }
    }

    @Deprecated
    public static void w(String pTag, Object... pMessage) {
        if(sLogLevel <= WARN) {
            w(pTag, buildString(pMessage));
        }
    }

    @Deprecated
    public static void w(String pTag, Throwable pThrowable, Object... pMessage) {
        if(sLogLevel <= WARN) {
            w(pTag, buildString(pMessage),pThrowable);
        }
    }

    public static String getStackTraceString(Throwable pThrowable)
    {
        return android.util.Log.getStackTraceString(pThrowable);
    }

    /**
     * Delegates to Android's per-tag check, which ignores sLogLevel; a true result does not mean d
     * or v will print.
     */
    public static boolean isLoggable(String pTag, int pLevel)
    {
        return android.util.Log.isLoggable(pTag, pLevel);
    }

    @Deprecated
    public static int println(int pPriority, String pTag, Object... pMessage)
    {
        // Not level-filtered, like println(int, String, String).
        return println(pPriority, pTag, buildString(pMessage));
    }

    /**
     * Joins arguments with no separator and writes null elements as "null": ("count=", 3, null)
     * gives "count=3null". A null array yields only the optional thread prefix.
     */
    private static String buildString(Object[] pMessages)
    {
        StringBuilder lMessageBuilder = new StringBuilder();
        if (sShowThreadInfo)
        {
            // Thread prefix is id, comma, name and a space, e.g. "12,worker ".
            lMessageBuilder.append(Thread.currentThread().getId()).append(',').append(Thread.currentThread().getName())
                    .append(' ');
        }
        if(pMessages != null)
        {
            for(int i = 0; i < pMessages.length; i++)
            {
                lMessageBuilder.append(pMessages[i] != null ? pMessages[i].toString() : "null");
            }
        }

        return lMessageBuilder.toString();
    }

    /**
     * Common sink for every public method; callers have already applied the level filter, so this
     * always writes.
     */
    private static int output(int pLevel, String pTag, String pMsg)
    {
        // Twenty extra chars leave room for the thread prefix; a null pMsg throws
        // NullPointerException here.
        StringBuilder lLogMsgBuilder = new StringBuilder(pMsg.length()+20);
        if(sShowThreadInfo) {
            lLogMsgBuilder.append(Thread.currentThread().getId()).append(',').append(Thread.currentThread().getName())
                    .append(' ');
        }
        lLogMsgBuilder.append(pMsg);

        if(sFileLogging) {
            // Holding the lock makes the null check and handler creation atomic and keeps publish
            // and flush of one record together.
            synchronized (FILE_LOGGING) {
                if (sLogFile == null) {
                    try {
                        // One folder for each handler creation, named by the time to the second,
                        // under the debug file path.
                        final SimpleDateFormat dateFormatter = new SimpleDateFormat("MM.dd.yyyy.HH.mm.ss");
                        final String debugPath = DebugHelperBase.getDebugFilePath() + "/" + dateFormatter.format(new
                                Date());

                        // mkdirs returns false whenever it creates nothing, including when the
                        // folder already exists; then no handler is built and the next call tries
                        // again.
                        final boolean lSuccess = new File(debugPath).mkdirs();
                        if (lSuccess) {
                            // %g is FileHandler's generation number, so files rotate as the app id
                            // plus .0.log, .1.log and so on, each capped at 1024*1024 bytes, up to
                            // MAX_LOGS files.
                            sLogFile = new FileHandler(
                                    new StringBuilder(20)
                                            .append(debugPath)
                                            .append('/').append(ApplicationBase.getStringConfig("APP_ID"))
                                            .append(".%g.log").toString()
                                    , 1024 * 1024, MAX_LOGS);
                            // Level.ALL on the handler and on every record means the handler
                            // filters nothing; filtering already happened against sLogLevel.
                            sLogFile.setLevel(Level.ALL);
                            sLogFile.setFormatter(new LogTimestampFormatter());
                        } else {
                            android.util.Log.e(TAG, "Unable to create directories for output file");
                        }
                    } catch (IOException e) {
                        android.util.Log.e(TAG, "Failed to create log output file", e);
                        // Leaves the handler null so the next file-logging call retries creation.
                        sLogFile = null;
                    }

                }
                if (sLogFile != null) {
                    // The file record is "tag: message" built from pMsg, without the thread
                    // prefix.
                    sLogFile.publish(new LogRecord(Level.ALL, pTag + ": " + pMsg));
                    // Flushing after each record puts the line on disk before the method returns,
                    // even if the process dies right after.
                    sLogFile.flush();
                }
            }
        }

        String lLogMsg = lLogMsgBuilder.toString();
        // Known priorities use their dedicated android.util.Log methods; any other value, such as
        // ASSERT, goes through println with the raw priority.
        switch(pLevel) {
            case VERBOSE:
                return android.util.Log.v(pTag, lLogMsg);
            case DEBUG:
                return android.util.Log.d(pTag, lLogMsg);
            case INFO:
                return android.util.Log.i(pTag, lLogMsg);
            case WARN:
                return android.util.Log.w(pTag, lLogMsg);
            case ERROR:
                return android.util.Log.e(pTag, lLogMsg);
            default:
                return android.util.Log.println(pLevel, pTag, lLogMsg);
        }
    }

    /**
     * Formats file records as [threadId]timestamp:message, one per line; threadId is the id
     * java.util.logging stored in the LogRecord.
     */
    protected static class LogTimestampFormatter extends Formatter {
        /**
         * One instance per formatter; output calls the handler only while holding FILE_LOGGING, so
         * format calls never overlap.
         */
        private SimpleDateFormat dateFormatter = new SimpleDateFormat("d MMM yyyy HH:mm:ss Z");
        @Override
        public String format(LogRecord r) {
            return new StringBuilder(50).append('[').append(r.getThreadID()).append(']')
                    .append(dateFormatter.format(new java.util.Date(r.getMillis()))).append(':').append(r.getMessage())
                    .append('\n').toString();
        }
    }


}
