package com.yahoo.uda.yi13n;

import com.gt.yahoo.auctions.ApplicationConfig;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Properties;

/**
 * Test support: YI13N, SessionManager and YI13NMetaData are process singletons, and each test has
 * a new application. stop() ends the last test's YI13N through its own shutdown() and forgets the
 * singletons bound to the old application; start() then starts YI13N as the app does.
 */
public final class AnalyticsTestSupport {

    /** Android always has a default handler, which YI13N's handler hands the exception on to. */
    private static final Thread.UncaughtExceptionHandler PLATFORM_HANDLER = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread t, Throwable e) {
        }
    };

    private AnalyticsTestSupport() {
    }

    /** The properties AuctionApplication.initializeYI13NProperties builds from the app's config map. */
    public static Properties appProperties() {
        HashMap<String, Object> config = ApplicationConfig.sAppConfig;
        Properties p = new Properties();
        p.setProperty("ywaprjid", "1684551579"); // AuctionApplication.PROJECT_ID
        p.setProperty("appspid", String.valueOf(2143762309));
        p.setProperty("appname", (String) config.get("APP_ID"));
        p.setProperty("appvers", "1.0");
        p.setProperty("compress", (String) config.get("YI13N_COMPRESS_DATA"));
        p.setProperty("enbgthread", (String) config.get("YI13N_ENABLE_BACKGROUND_THREAD"));
        p.setProperty("complev", "comp_best");
        p.setProperty("membuf_max_bytes", (String) config.get("YI13N_MEMORYBUFFER_MAX_BYTES"));
        p.setProperty("flushfreq", (String) config.get("YI13N_FLUSH_FREQUENCY"));
        p.setProperty("use_https", "true");
        // IS_RELEASE is false in the app's config
        p.setProperty("devmode", YI13N.DevMode.STAGING.toString());
        p.setProperty("enable_console_logging", "true");
        return p;
    }

    public static void stop() throws Exception {
        YI13N yi13n = YI13N.getInstance();
        if (yi13n.isInitialized()) {
            Method shutdown = YI13N.class.getDeclaredMethod("shutdown");
            shutdown.setAccessible(true);
            shutdown.invoke(yi13n);
        }
        for (Class<?> c : new Class<?>[] {SessionManager.class, YI13NMetaData.class}) {
            Field instance = c.getDeclaredField("_instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Thread.setDefaultUncaughtExceptionHandler(PLATFORM_HANDLER);
    }

    /** Starts YI13N on this test's application, as AuctionApplication.onCreate does. */
    public static YI13N start(YI13N.BufferType type, Properties properties) throws Exception {
        stop();
        YI13N yi13n = YI13N.getInstance();
        yi13n.start(type, properties, RuntimeEnvironment.getApplication());
        yi13n.setOneTrackProperty(1);
        return yi13n;
    }
}
