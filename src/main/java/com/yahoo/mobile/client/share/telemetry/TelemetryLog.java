package com.yahoo.mobile.client.share.telemetry;

import com.yahoo.mobile.client.share.apps.ApplicationBase;

import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * TelemetryLog enable tracking of network communcation time for performance monitoring.
 * To turn on telemetry, the ENABLE_TELEMETRY configuration key need to be turned on by hosting
 * application, and tracking must be enabled through enableTracking.
 */
public class TelemetryLog {
    /**
     * Singleton implementation of TelemetryLog.
     */
    private static class TelemetryLogHolder {
        /**
         * The holder class is initialized on the first getInstance call, which gives lazy,
         * thread-safe creation without locking.
         */
        public static final TelemetryLog mInstance = new TelemetryLog();
    }

    /**
     * Joins name and postfix, so "signin" with postfix "auth" becomes "signin_auth".
     */
    private final String NAME_SEPERATOR = "_";      // to seperate eventname and postfix

    /**
     * Enable telemetry if true. Off by default; turned on through enableTracking
     * when the configuration allows it.
     */
    private boolean mTrack = false;

    /**
     * Mapping of event postfix and URL substring
     */
    private Map<String, String> mEventTable = null;

    /**
     * mNetworkType is the network type associated with the entire Wrapper session.  a more detailed network
     * type can be set in logNetworkTime
     */
    private String mNetworkType = Telemetry.UNKNOWN;

    private Executor mExecutor = null;

    private TelemetryLog() {
        // One worker thread builds and sends every event off the caller's thread, one at a time
        // and in submission order.
        mExecutor = Executors.newSingleThreadExecutor();
    }

    /**
     * Returns an instance of TelemetryLog class.
     *
     * @return TelemetryLog.
     */
    public static TelemetryLog getInstance() {
        return TelemetryLogHolder.mInstance;
    }

    /**
     * Set the network type for Telemetry.
     * @param p_networkType Network type.
     */
    public void setNetworkType(String p_networkType) {
        // Null is stored as given. Calls that fall back to it then pass null on, and the "nwt"
        // field is left out.
        mNetworkType = p_networkType;
    }

    /**
     * Sets the table mapping event name postfixes to URL substrings.
     * @param p_eventTable - Mapping of postfix and URL substring, or null.
     *
     */
    public void setEventTable(Map<String, String> p_eventTable) {
        // The map is kept by reference and read on the worker thread when each queued event runs.
        // Changes made after logNetworkTime return can therefore still change the names of pending
        // events.
        mEventTable = p_eventTable;
    }

    /**
     * Returns the mapping of event name postfixes and URL substrings.
     */
    public Map<String, String> getEventTable() {
        return mEventTable;
    }

    /**
     * Enable tracking of Telemetry. Note that we will track only when
     * the configuration allow telemery to turn on.
     *
     * @param p_tracking - Enable tracking for telemetry ad performance monitoring.
     */
    public void enableTracking(boolean p_tracking) {
        // The config is read again on every call, and tracking is on only when both the config key
        // and the argument are true. Passing false always turns it off.
        mTrack = ApplicationBase.getBooleanConfig("ENABLE_TELEMETRY");
        mTrack = mTrack && p_tracking;
    }

    /**
     * Returns TRUE if tracking is enabled, FALSE otherwise.
     */
    public boolean isTracking() {
        return mTrack;
    }

    /**
     * Logs a network telemetry message to YI13N.
     *
     * @param p_name                        name to be logged.
     * @param p_startTimeMilliseconds       start time.
     * @param p_durationMilliseconds        overall time.
     * @param p_retries                     number of http retries
     * @param p_bytesReceived               bytes downloaded
     * @param p_url                         url used
     * @param p_networkType                 network type, or null for the session network type
     *
     */
    public void logNetworkTime(String p_name, long p_startTimeMilliseconds, long p_durationMilliseconds,
                                            String p_url, long p_bytesReceived, String p_httpStatus,
                                            int p_retries, String p_networkType) {
        // With tracking off, nothing is queued and the arguments are ignored.
        if(mTrack) {
            if(p_networkType == null) {
                // The fallback happens on the caller's thread, so the session type in effect at
                // this call is used, not the one current when the task runs.
                p_networkType = mNetworkType;
            }

            // static for anonymous class
            final String name = p_name;
            final long startTimeMilliseconds = p_startTimeMilliseconds;
            final long durationMilliseconds = p_durationMilliseconds;
            final long bytesReceived = p_bytesReceived;
            final String url = p_url;
            final String httpStatus = p_httpStatus;
            final int retries = p_retries;
            final String networkType = p_networkType;

            mExecutor.execute(new Runnable() {
                public void run() {
                    // The postfix is chosen on the worker thread from the table current at run
                    // time.
                    String eventName = appendEventName(name, url);
                    Telemetry.logNetworkCommunicationTime(
                        eventName, startTimeMilliseconds, durationMilliseconds,
                                url, bytesReceived, httpStatus, retries, networkType);
                }
            });
        }
    }


    /**
     * Logs a network telemetry message to YI13N.
     *
     * @param p_name                           name to be logged.
     * @param p_startTimeMilliseconds          start time.
     * @param p_durationMilliseconds           overall time.
     * @param p_url                            url that was accessed
     * @param p_retries                        number of http retries
     * @param p_bytesReceived                  bytes downloaded
     * @param p_bytesSent                      bytes uploaded
     * @param p_sslTimeMilliseconds            SSL handshake time in Milliseconds
     * @param p_NetworkTypeName                network type
     * @param p_DNSResolutionTimeMilliseconds  time taken for DNS resolution
     * @param p_ConnectionTimeMilliSeconds     time taken to connect
     * @param p_FirstByteResponseTimeMillisec  time taken for first byte in server response
     * @param p_UploadTimeTimeMilliSeconds     upload time in Milliseconds
     */
    public void logNetworkTime(String p_name, long p_startTimeMilliseconds, long p_durationMilliseconds,
                                            String p_url, long p_bytesReceived, long p_bytesSent, long p_sslTimeMilliseconds,
                                            String p_httpStatus, int p_retries, String p_NetworkTypeName,
                                            long p_DNSResolutionTimeMilliseconds, long p_ConnectionTimeMilliSeconds,
                                            long p_FirstByteResponseTimeMillisec, long p_UploadTimeTimeMilliSeconds) {

        // Unlike the shorter overload, a null network type is not replaced by the session type.
        if(mTrack) {
            // static for anonymous class
            final String name = p_name;
            final long startTimeMilliseconds = p_startTimeMilliseconds;
            final long durationMilliseconds = p_durationMilliseconds;
            final long bytesReceived = p_bytesReceived;
            final long bytesSent = p_bytesSent;
            final String url = p_url;
            final long sslTimeMilliseconds = p_sslTimeMilliseconds;
            final String httpStatus = p_httpStatus;
            final int retries = p_retries;
            final String networkTypeName = p_NetworkTypeName;
            final long dnsResolutionMilliseconds = p_DNSResolutionTimeMilliseconds;
            final long connectMilliseconds = p_ConnectionTimeMilliSeconds;
            final long firstByteMilliseconds =p_FirstByteResponseTimeMillisec;
            final long uploadMilliseconds = p_UploadTimeTimeMilliSeconds;


            mExecutor.execute(new Runnable() {
                public void run() {
                    String eventName = appendEventName(name, url);
                    Telemetry.logNetworkCommunicationTime(
                        eventName, startTimeMilliseconds, durationMilliseconds,
                            url, bytesReceived, bytesSent, sslTimeMilliseconds,
                            httpStatus, retries, networkTypeName,
                            dnsResolutionMilliseconds, connectMilliseconds, firstByteMilliseconds, uploadMilliseconds
                    );
                }
            });
        }
    }

    /**
     * Given the URL of a network event, appends the postfix of the first table entry
     * whose URL substring occurs in the URL, unless the name already contains it.
     *
     * @param p_name - Event name
     * @param p_url - String URL
     * @return Event name with the matching postfix.
     */
    protected String appendEventName(String p_name, String p_url) {
        if(p_name == null) {
            // A null name becomes empty, so a match produces a name like "_auth".
            p_name = "";
        }

        if(mEventTable != null && p_url != null) {
            // When several URL substrings match, the map's iteration order decides which postfix
            // wins.
            for (Map.Entry<String, String> entry : mEventTable.entrySet()) {
                // Values are URL substrings and keys are postfixes. For example, with {"auth" ->
                // "/login"}, name "signin" and URL ".../v1/login", the result is "signin_auth".
                if (p_url.indexOf(entry.getValue()) != -1) {
                    // This is a substring test, so a name already containing "authz" also
                    // suppresses the "auth" postfix.
                    if(p_name.indexOf(entry.getKey()) == -1) {
                        p_name = p_name + NAME_SEPERATOR + entry.getKey();
                    }
                    // The search stops at the first matching URL substring, even when its postfix
                    // was already in the name.
                    break;
                }
            }
        }

        return p_name;
    }
}
