/*
 * Routes messages to logcat and optionally to rotating files under a threshold kept in logLevel,
 * which starts at ERROR. Level methods compare logLevel with their Android priority and pass the
 * text to output. output adds a fixed prefix to every line, writes the result to logcat, and,
 * whenever the external config enables file logging, publishes it to a lazily created FileHandler.
 * The static initializer installs a crash handler that logs through wtf and then delegates to the
 * handler installed before it.
 */
package com.yahoo.mobile.client.share.logging;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.gt.yahoo.auctions.AuctionApplication;
import com.yahoo.mobile.client.share.debug.DebugHelperBase;
import com.yahoo.mobile.client.share.debug.ExternalConfigLogging;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

public class Log_old {
    /**
     * Starts true, so the thread prefix is added until showThreadInfo(false) is called.
     */
    private static boolean SHOW_THREAD_INFO = true;

    /**
     * Default threshold ERROR (6) lets through only e, plus wtf and println, which skip the check,
     * until the level is changed.
     */
    private static int logLevel = Log_old.ERROR;

    public static int getLogLevel() {
        return logLevel;
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void showThreadInfo(boolean showThreadInfo) {
        SHOW_THREAD_INFO = showThreadInfo;
    }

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

    ////////////////////////
    // Verbose

    public static void v(String tag, String msg) {
        if(logLevel <= VERBOSE) {
            output(VERBOSE, tag, msg);
        }
    }

    public static void v(String tag, Throwable tr) {
        // Builds the stack-trace string before any level check; filtering happens only in
        // v(String, String).
        v(tag, android.util.Log.getStackTraceString(tr));
    }

    public static void v(String tag, String msg, Throwable tr) {
        v(tag, msg + "\n" + android.util.Log.getStackTraceString(tr));
    }

    ////////////////////////
    // Debug

    public static void d(String tag, String msg) {
        if(logLevel <= DEBUG) {
            output(DEBUG, tag, msg);
        }
        
    }
    
    public static void d(String tag, Throwable tr) {
        // As with v, the trace is built first and the threshold is applied in d(String, String).
        d(tag, android.util.Log.getStackTraceString(tr));
    }
    
    public static void d(String tag, String msg, Throwable tr) {
        d(tag, msg + "\n" + android.util.Log.getStackTraceString(tr));
    }

    ////////////////////////
    // Info

    public static void i(String tag, String msg) {
        if(logLevel <= INFO) {
            output(INFO, tag, msg);
        }
    }

    public static void i(String tag, Throwable tr) {
        i(tag, android.util.Log.getStackTraceString(tr));
    }

    public static void i(String tag, String msg, Throwable tr) {
        i(tag, msg + "\n" + android.util.Log.getStackTraceString(tr));
    }
    
    ////////////////////////
    // Warn

    public static void w(String tag, String msg) {
        if(logLevel <= WARN) {
            output(WARN, tag, msg);
        }
    }

    public static void w(String tag, Throwable tr) {
        w(tag, android.util.Log.getStackTraceString(tr));
    }
    
    public static void w(String tag, String msg, Throwable tr) {
        w(tag, msg + "\n" + android.util.Log.getStackTraceString(tr));
    }

    ////////////////////////
    // Error

    public static void e(String tag, String msg) {
        if(logLevel <= ERROR) {
            output(ERROR, tag, msg);
        }
    }

    public static void e(String tag, Throwable tr) {
        e(tag, android.util.Log.getStackTraceString(tr));
    }
    
    public static void e(String tag, String msg, Throwable tr) {
        e(tag, msg + "\n" + android.util.Log.getStackTraceString(tr));
    }
    
    ////////////////////////
    // Error (what a terrible failure)
    
    public static void wtf(String tag, String msg) {
        // Skips the threshold and always writes at ERROR priority.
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
        return output(priority, tag, msg);
    }

    /* ************************************************************************************/
    /* Deprecated String Substitution Logging Methods - Only use if trying to debug strange or difficult to find customer issues where the cost of building the string can't be avoided */
    /* *************************************************************************************/

    public static void d(String pTag, Object... pMessage) {
        // Here the check guards buildString, so filtered calls skip the concatenation.
        if(logLevel <= DEBUG) {
            d(pTag, buildString(pMessage));
        }
    }

    public static void d(String pTag, Throwable pThrowable, Object... pMessage) {
        if(logLevel <= DEBUG) {
            d(pTag, buildString(pMessage),pThrowable);
        }
    }

    public static void i(String pTag, Object... pMessage) {
        if(logLevel <= INFO) {
            i(pTag, buildString(pMessage));
        }
    }

    public static void i(String pTag, Throwable pThrowable, Object... pMessage) {
        if(logLevel <= INFO) {
            i(pTag, buildString(pMessage),pThrowable);
        }
    }

    public static void e(String pTag, Object... pMessage) {
        if(logLevel <= ERROR) {
            e(pTag, buildString(pMessage));
        }
    }

    public static void e(String pTag, Throwable pThrowable, Object... pMessage) {
        if(logLevel <= ERROR) {
            e(pTag, buildString(pMessage),pThrowable);
        }
    }

    public static void v(String pTag, Object... pMessage) {
        if(logLevel <= VERBOSE) {
            v(pTag, buildString(pMessage));
        }
    }

    public static void v(String pTag, Throwable pThrowable, Object... pMessage) {
        if(logLevel <= VERBOSE) {
            v(pTag, buildString(pMessage),pThrowable);
        }
    }

    public static void w(String pTag, Object... pMessage) {
        if(logLevel <= WARN) {
            w(pTag, buildString(pMessage));
        }
    }

    public static void w(String pTag, Throwable pThrowable, Object... pMessage) {
        if(logLevel <= WARN) {
            w(pTag, buildString(pMessage),pThrowable);
        }
    }

    public static String getStackTraceString(Throwable pThrowable)
    {
        return android.util.Log.getStackTraceString(pThrowable);
    }

    public static boolean isLoggable(String pTag, int pLevel)
    {
        return android.util.Log.isLoggable(pTag, pLevel);
    }

    public static int println(int pPriority, String pTag, Object... pMessage)
    {
        return println(pPriority, pTag, buildString(pMessage));
    }

    private static String buildString(Object[] pMessages)
    {
        StringBuilder lMessageBuilder = new StringBuilder();
        if (SHOW_THREAD_INFO)
        {
            // String.format renders the prefix as id, comma, name and a space, e.g. "12,worker ".
            lMessageBuilder.append(String.format("%s,%s ", Thread.currentThread().getId(),Thread.currentThread().getName()));
        }
        if(pMessages != null)
        {
            for(int i = 0; i < pMessages.length; i++)
            {
                // Null elements print as "null"; elements are joined with no separator.
                lMessageBuilder.append(pMessages[i] != null ? pMessages[i].toString() : "null");
            }
        }

        return lMessageBuilder.toString();
    }

    /**
     * Created lazily by output; stays null after a failed creation, so the next call retries.
     */
    private static FileHandler logFile = null;
    /**
     * At most 50 rotated files of 1 MiB each.
     */
    private static final int MAX_LOGS = 50;
    private static final String TAG = "Log";
    private static int output(int level, String tag, String msg)
    {
        StringBuilder logMsg = new StringBuilder();
        if(SHOW_THREAD_INFO) {
            logMsg.append(String.format("%s,%s ", Thread.currentThread().getId(), Thread.currentThread().getName()));
        }
        // Each line gets the fixed prefix: "a\nb" becomes prefix+"a\n"+prefix+"b", so every line
        // of a multi-line stack trace carries it in logcat.
        String s = "yahoo.log.Auction: " + msg;

        s = s.replace("\n", "\nyahoo.log.Auction: ");
        logMsg.append(s);

        // The external config is read on every call, so file logging can start or stop after class
        // load.
        if (ExternalConfigLogging.enableFileLogging()) {
            if (logFile == null) {
                try {
                    final SimpleDateFormat dateFormatter = new SimpleDateFormat("MM.dd.yyyy.HH.mm.ss");
                    // Folder named by the creation time to the second; the mkdirs result is not
                    // used, and a folder that cannot be opened surfaces as the IOException below.
                    final String debugPath = DebugHelperBase.getDebugFilePath() + "/" + dateFormatter.format(new Date());
                    new File(debugPath).mkdirs();
                    // %g is the generation number, giving numbered files .0.log, .1.log and so on,
                    // each capped at 1 MiB.
                    logFile = new FileHandler(debugPath + "/Auction.%g.log", 1024 * 1024, MAX_LOGS);
                    logFile.setLevel(Level.ALL);
                    logFile.setFormatter(new LogTimestampFormatter());
                } catch (IOException e) {
                    android.util.Log.e(TAG, "Failed to create log output file", e);
                    logFile = null;
                }

            }
            if (logFile != null) {
                // The file record uses the prefixed text s with the tag in front.
                logFile.publish(new LogRecord(Level.ALL, tag + ": " + s));
                logFile.flush();
            }

        }


        // Known priorities use the matching android.util.Log method; other values go through
        // println with the raw priority.
        switch(level) {
            case VERBOSE:
                return android.util.Log.v(tag, s);
            case DEBUG:
                return android.util.Log.d(tag, s);
            case INFO:
                return android.util.Log.i(tag, s);
            case WARN:
                return android.util.Log.w(tag, s);
            case ERROR:
                return android.util.Log.e(tag, s);
            default:
                return android.util.Log.println(level, tag, s);
        }
    }

    /**
     * Writes "[threadId] timestamp: message" per line, with a space after the bracket and after
     * the colon.
     */
    protected static class LogTimestampFormatter extends Formatter {
        private SimpleDateFormat dateFormatter = new SimpleDateFormat("d MMM yyyy HH:mm:ss Z");
        @Override
        public String format(LogRecord r) {
            return "[" + r.getThreadID() + "] " + dateFormatter.format(new java.util.Date(r.getMillis())) + ": " + r.getMessage() + "\n";
        }
    }

    /**
     * Sets the threshold to VERBOSE when the debug preference is true and otherwise to the
     * external config level, then logs the new value at ERROR so it shows under any threshold up
     * to ERROR.
     */
    private static final SharedPreferences.OnSharedPreferenceChangeListener prefListener = new SharedPreferences.OnSharedPreferenceChangeListener()
    {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if ((key != null) && key.equals("pref_DebugLogs")) {
                // Rereads the value from the application's default preferences instead of using
                // the passed-in object.
                final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AuctionApplication.getInstance());
                if (prefs != null) {
                    logLevel = prefs.getBoolean("pref_DebugLogs", false) ? VERBOSE : ExternalConfigLogging.logLevel();
                    Log_old.e(TAG,"NEW LOG LEVEL = " + logLevel);
                }
            }
        }
    };

    static
    {
        // Saved so each uncaught exception can be passed on after it is logged.
        final Thread.UncaughtExceptionHandler oldHandler = Thread.getDefaultUncaughtExceptionHandler();

        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
        {
            @Override
            public void uncaughtException(Thread thread, Throwable ex)
            {
                // Tag is thread name and id joined by a dash; wtf writes regardless of logLevel.
                Log_old.wtf(thread.getName()+"-"+thread.getId(), "UNCAUGHT EXCEPTION", ex);
                oldHandler.uncaughtException(thread, ex);
            }
        });

    }
}
