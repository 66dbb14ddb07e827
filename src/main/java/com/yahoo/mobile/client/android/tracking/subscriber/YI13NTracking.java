/*
 * Bridges the app's tracking observer interface to the YI13N singleton. initialize starts YI13N
 * with a SQLite buffer; if that fails with a SQLite error, it retries with an in-memory buffer,
 * and either start tags batches with the property id. Every logging and lifecycle method then
 * forwards straight to YI13N.getInstance(), turning PageParameters into PageParams on the way. The
 * context, properties and property id that initialize stores are required later by enableSSL, so
 * initialize must run first; the logging calls do not check this themselves.
 */
package com.yahoo.mobile.client.android.tracking.subscriber;

import android.content.Context;
import android.database.sqlite.SQLiteException;

import com.yahoo.mobile.client.android.tracking.CookieJar;
import com.yahoo.mobile.client.android.tracking.ITrackingObserver;
import com.yahoo.mobile.client.android.tracking.PageParameters;
import com.yahoo.mobile.client.share.logging.Log;
import com.yahoo.mobile.client.share.util.Util;
import com.yahoo.uda.yi13n.InvalidConfigurationException;
import com.yahoo.uda.yi13n.PageParams;
import com.yahoo.uda.yi13n.YI13N;

import java.util.Map;
import java.util.Properties;

/**
 * Yahoo Instrumentation console implementation Subscriber class
 */
public class YI13NTracking implements ITrackingObserver {

    /**
     * Also returned by getName, so renaming the class changes the name this observer reports.
     */
    private static final String TAG = YI13NTracking.class.getSimpleName();

    /**
     * The yahoo_cookie_T_key
     */
    public static final String T_COOKIE_KEY = "T";
    /**
     * The yahoo_cookie_Y_key
     */
    public static final String Y_COOKIE_KEY = "Y";

    /**
     * The page parameter key for property id
     */
    public static final String PAGE_PARAM_OT_PROP_ID = "prop";

    /**
     * These are set by initialize and read again only by enableSSL; a propertyId of -1 means
     * initialize has not stored an id yet.
     */
    private Properties properties = null;
    private Context context = null;
    private int propertyId = -1;
    private Map<Integer, String> spaceIdMap = null;

    @Override
    public void setSpaceIdMap(Map<Integer, String> spaceIdMap) {
        // Rejects null, so after any call the field holds a caller-supplied map.
        if (spaceIdMap == null) {
            throw new IllegalArgumentException("The space id Map object can not be null.");
        }
        this.spaceIdMap = spaceIdMap;
    }

    /**
     * Initializes the YI13N tracking library, falling back to the in-memory buffer if the SQLite buffer can not be started.
     *
     * @param context context object
     * @param properties properties object
     * @param propertyId property id
     */
    public void initialize(final Context context, final Properties properties, final Integer propertyId) {
        // Stored before the null checks, so a null Integer fails here on unboxing with a
        // NullPointerException, and a later IllegalArgumentException leaves the id set while
        // context or properties stay unset.
        this.propertyId = propertyId;

        if (context == null) {
            throw new IllegalArgumentException("The Context object can not be null.");
        }

        this.context = context;

        if (properties == null) {
            throw new IllegalArgumentException("The Properties object can not be null.");
        }

        this.properties = properties;

        try {
            // startYI13N returns false only when a SQLiteException is raised, so any other failure
            // skips the fallback; the result of the in-memory attempt is ignored.
            if (!startYI13N(context, YI13N.BufferType.SQLITE, this.properties, propertyId)) {
                // Each log call is guarded by a level check, so the message string is not built
                // when that level is filtered out.
                if (Log.sLogLevel <= Log.ERROR) {
                    Log.e(TAG, "Attempting to start YI13N instrumentation system using the INMEMORY buffer fallback.");
                }
                startYI13N(context, YI13N.BufferType.INMEMORY, properties, propertyId);
            }
        } catch (InvalidConfigurationException e) {
            if (Log.sLogLevel <= Log.ERROR) {
                Log.e(TAG, "Unable to start YI13N instrumentation system: " + e);
            }
        }

    }

    @Override
    public String getName() {
        return TAG;
    }

    /**
     * Log an event for a specific space ID.
     *
     * @param pageSpaceId the space id of the page
     * @param event the name of the event
     * @param pageParams a hash map of the page parameters where the key is the name of the page parameter and the value is a string representation of the parameters value.
     */
    @Override
    public void logEvent(final int pageSpaceId, final String event, final PageParameters pageParams) {
        YI13N.getInstance().logEvent(pageSpaceId, event, convertToPageParams(pageParams));
    }

    /**
     * Logs a screenview parameterized with the given screen name, space id and pageParams.
     *
     * @param screenName the name of the screen to be sent to the server
     * @param pageSpaceId the space id of the page
     * @param pageParams a hash map of the page parameters where the key is the name of the page parameter and the value is a string representation of the parameters value.
     */
    @Override
    public void logScreenview(final String screenName, final int pageSpaceId, final PageParameters pageParams) {
        YI13N.getInstance().logScreenview(screenName, pageSpaceId, convertToPageParams(pageParams));

    }

    /**
     * Logs a pageview parameterized with the given property and pageParams.
     * @deprecated use {@link #logScreenview(String, int, PageParameters)}
     * @param pageSpaceId the space id of the page
     * @param pageParams a hash map of the page parameters where the key is the name of the page parameter and the value is a string representation of the parameters value.
     */
    @Override
    @Deprecated
    public void logPageview(final int pageSpaceId, final PageParameters pageParams) {
        // The deprecated pageview path is sent as a screenview with the fixed screen name
        // "unknown".
        YI13N.getInstance().logScreenview("unknown", pageSpaceId, convertToPageParams(pageParams));
    }

    /**
     * Notify the yi13n lib that the current activity started.
     *
     * @param context activity context.
     */
    @Override
    public void onStart(Context context) {
        // The context argument is not passed on.
        YI13N.getInstance().activityOnStart();
    }

    /**
     * Notify the yi13n lib that the current activity started.
     *
     * @param context activity context
     * @param screenName the name of the screen to be sent to the server
     * @param spaceId the space id
     * @param pageParams a hash map of the page parameters where the key is the name of the page parameter and the value is a string representation of the parameters value.
     */
    @Override
    public void onStart(Context context, String screenName, int spaceId, PageParameters pageParams) {
        YI13N.getInstance().activityOnStart(screenName, spaceId, convertToPageParams(pageParams));
    }

    /**
     * Notify the yi13n lib that the current activity stopped.
     *
     * @param context Activity Context
     */
    @Override
    public void onStop(final Context context) {
        YI13N.getInstance().activityOnStop();
    }

    /**
     * @deprecated use {@link #flush()}
     */
    @Override
    @Deprecated
    public void shutdown() {
        // Does exactly what flush does.
        YI13N.getInstance().flush();
    }

    /**
     * Flushes the buffered events.
     */
    @Override
    public void flush() {
        YI13N.getInstance().flush();
    }

    @Override
    public void enableSSL(boolean pEnableSSL) {
        // Each check fails if initialize has not got far enough; because of the -1 sentinel, an id
        // must also have been stored.
        if (context == null) {
            throw new IllegalStateException("The Context object is null.");
        }

        if (properties == null) {
            throw new IllegalStateException("The Properties object is null.");
        }

        if (propertyId == -1) {
            throw new IllegalStateException("The property id has not been set.");
        }

        // Writes "true" or "false" into the same Properties object that was passed to start, and
        // also switches the running instance, so both agree.
        properties.setProperty("use_https", String.valueOf(pEnableSSL));
        YI13N.getInstance().setUseHTTPS(pEnableSSL);
    }

    private static PageParams convertToPageParams(final PageParameters pPageParams) {
        PageParams result = new PageParams();
        // A null argument yields an empty PageParams rather than null, so callers may pass null
        // page parameters.
        if (pPageParams != null) {
            for (String key : pPageParams.keySet()) {
                result.addPair(key, pPageParams.get(key));
            }
        }
        return result;
    }

    private boolean startYI13N(final Context context, final YI13N.BufferType bufferType, final Properties properties, final Integer propertyId)
            throws InvalidConfigurationException {
        if (context == null) {
            throw new IllegalArgumentException("The Context object can not be null.");
        }

        if (properties == null) {
            throw new IllegalArgumentException("The Properties object can not be null.");
        }

        // Only a SQLiteException from start or setBatchParam turns this to false; other
        // exceptions, including InvalidConfigurationException, reach the caller.
        boolean success = true;

        try {
            YI13N.getInstance().start(bufferType, properties, context);
            // Runs after every start that does not throw, attaching the property id as a batch
            // parameter under the "prop" key.
            YI13N.getInstance().setBatchParam(PAGE_PARAM_OT_PROP_ID, propertyId);
            if (Log.sLogLevel <= Log.VERBOSE) {
                Log.v(TAG, "Started YI13N instrumentation system using the " + bufferType.toString() + " buffer.");
            }
        } catch (SQLiteException e) {
            success = false;
            if (Log.sLogLevel <= Log.ERROR) {
                Log.e(TAG, "Unable to start YI13N instrumentation system using the " + bufferType.toString() + " buffer: ", e);
            }
        }

        return success;
    }

    @Override
    public void updateCookieJar(CookieJar cookieJar) {
        // Missing or empty cookies are only logged at verbose level, and the jar is handed to
        // YI13N in every case; a null jar fails here with a NullPointerException.
        if (!cookieJar.containsKey(Y_COOKIE_KEY)
                || Util.isEmpty(cookieJar.get(Y_COOKIE_KEY))) {
            if (Log.sLogLevel <= Log.VERBOSE) {
                Log.v(TAG, "The " + Y_COOKIE_KEY + " cookie is null or empty.");
            }
        }

        if (!cookieJar.containsKey(T_COOKIE_KEY)
                || Util.isEmpty(cookieJar.get(T_COOKIE_KEY))) {
            if (Log.sLogLevel <= Log.VERBOSE) {
                Log.v(TAG, "The " + T_COOKIE_KEY + " cookie is null or empty.");
            }
        }

        YI13N.getInstance().setCookieJar(cookieJar);
        if (Log.sLogLevel <= Log.VERBOSE) {
            Log.v(TAG, "Updating the YI13N cookie jar.");
        }
    }
    @Override
    public void onRetainNonConfigurationInstance() {
        // Forwards the activity's retain-non-configuration-instance event to YI13N without keeping
        // any state here.
        YI13N.getInstance().trackActivityRetainNonConfigurationInstance();
    }

    public void setDownloadPartner(String partnerName){
        YI13N.getInstance().setDownloadPartner(partnerName);
    }
    /**
     * Sets an arbitrary String batch parameter directly on YI13N, unlike the property id, which
     * startYI13N sets as an Integer under the "prop" key.
     */
    public void setBatchParam(String key, String value){
        YI13N.getInstance().setBatchParam(key, value);
    }
}
