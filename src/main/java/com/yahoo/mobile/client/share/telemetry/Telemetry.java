package com.yahoo.mobile.client.share.telemetry;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.yahoo.uda.yi13n.YI13N;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Telemetry builds and logs a JSON telemetry message for network communcation
 * using the YI13N analytics engine.
 *
 */
public class Telemetry {

    /**
     * Logger
     */
    public static final String LOG_TAG = "Telemetry";

    /* keys for YI13N call */
    public static final String KEY_VERSION = "ver";
    public static final String KEY_NAME = "name";
    public static final String KEY_START_TIME = "st";                      // start time in seconds
    public static final String KEY_START_TIME_MS = "stms";                 // start time in milliseconds
    public static final String KEY_DURATION = "dur";                       // duration in milliseconds
    public static final String KEY_URL = "url";
    public static final String KEY_BYTES_RECEIVED = "bytes_recv";
    public static final String KEY_BYTES_SENT = "bytes_sent";
    public static final String KEY_SSL_TIME_MS = "ssl";
    public static final String KEY_HTTP_STATUS = "httpstatus";
    public static final String KEY_RETRIES = "retries";
    public static final String KEY_NETWORK = "nwt";                        // network type
    public static final String KEY_DNS = "dns";                            // dns resolution time in milliseconds
    public static final String KEY_CON = "con";                            // connection time in milliseconds
    public static final String KEY_FB = "fb";                              // first byte response time in milliseconds
    public static final String KEY_UP = "up";                              // upload time in milliseconds
    public static final String KEY_STATUS = "status";
    public static final String KEY_DCACHEHIT = "dcachehit";

    public static final String BLUETOOTH = "bluetooth";
    public static final String ETHERNET = "ethernet";
    public static final String UNKNOWN = "unknown";
    public static final String WIFI = "wifi";
    public static final String WWAN = "wwan";

    public static final String VERSION = "0.1";                            // Telemetry version number
    public static final String ERROR = "Error encoding Telemetry";         // error message string

    /* Describes the network type */
    public static String getNetworkType(Context p_context) {
        // A null context yields "unknown" without asking for the connectivity service.
        String netType = UNKNOWN;
        if(p_context == null) {
            return netType;
        }
        final ConnectivityManager cm = (ConnectivityManager)p_context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network can be null when no network is up; networkTypeName maps that to
        // "unknown".
        final NetworkInfo netInfo = cm.getActiveNetworkInfo();
        netType = networkTypeName(netInfo);
        return netType;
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
     */
    public static void logNetworkCommunicationTime(String p_name, long p_startTimeMilliseconds, long p_durationMilliseconds,
                                            String p_url, long p_bytesReceived, String p_httpStatus, int p_retries, String p_networkTypeName) {
        // Every numeric field is stored through String.valueOf, so the payload carries strings
        // such as "1500", not JSON numbers.
        JSONObject json = new JSONObject();

        try {
            json.put(KEY_VERSION, VERSION);

            json.put(KEY_NAME, p_name);

            // call started at
            long startTimeSec = TimeUnit.MILLISECONDS.toSeconds(p_startTimeMilliseconds);
            // toSeconds truncates, so a start of 12345 ms is sent as "12" while "stms" keeps
            // "12345".
            json.put(KEY_START_TIME, String.valueOf(startTimeSec));

            // call started at MS
            json.put(KEY_START_TIME_MS, String.valueOf(p_startTimeMilliseconds));

            // duration
            json.put(KEY_DURATION, String.valueOf(p_durationMilliseconds));

            // org.json drops the key when the value is null, so a null url, status or network type
            // leaves that field out of the message.
            json.put(KEY_URL, p_url);
            json.put(KEY_BYTES_RECEIVED, String.valueOf(p_bytesReceived));
            json.put(KEY_HTTP_STATUS, p_httpStatus);
            json.put(KEY_RETRIES, String.valueOf(p_retries));
            json.put(KEY_NETWORK, p_networkTypeName);

        } catch (JSONException e) {
            // A failed put discards the whole object, so nothing reaches YI13N for this call.
            Log.e(LOG_TAG, ERROR, e);
            return;
        }

        // Both overloads report under the same event type and hand YI13N the payload as a JSON
        // string.
        YI13N.getInstance().logTelemetry(YI13N.TelemetryEventType.TelemetryEventTypeNetworkComm, json.toString());
    }


    /**
     * Logs a network telemetry message to YI13N.
     *
     * @param p_name                         name to be logged.
     * @param p_startTimeMilliseconds        start time.
     * @param p_durationMilliseconds         overall time.
     * @param p_retries                      number of http retries
     * @param p_bytesReceived                bytes downloaded
     * @param p_bytesSent                    bytes uploaded
     * @param p_dnsResolutionMilliseconds    time taken for DNS resolution
     * @param p_connectMilliseconds          time taken to connect
     * @param p_firstByteMilliseconds        time taken for first byte in server response
     * @param p_uploadMilliseconds           upload time in Milliseconds
     * @param p_sslTimeMilliseconds          SSL handshake time in Milliseconds
     */
    public static void logNetworkCommunicationTime(String p_name, long p_startTimeMilliseconds, long p_durationMilliseconds,
                                            String p_url, long p_bytesReceived, long p_bytesSent,  long p_sslTimeMilliseconds, String p_httpStatus,
                                            int p_retries, String p_networkTypeName,
                                            long p_dnsResolutionMilliseconds, long p_connectMilliseconds,
                                            long p_firstByteMilliseconds, long p_uploadMilliseconds) {

        // The same fields as the shorter overload plus bytes_sent, ssl, dns, con, fb and up. The
        // timings are passed through as given and are not checked against "dur".
        JSONObject json = new JSONObject();

        try {
            json.put(KEY_VERSION, VERSION);

            json.put(KEY_NAME, p_name);

            // call started at
            long startTimeSec = TimeUnit.MILLISECONDS.toSeconds(p_startTimeMilliseconds);
            json.put(KEY_START_TIME, String.valueOf(startTimeSec));

            // call started at Ms
            json.put(KEY_START_TIME_MS, String.valueOf(p_startTimeMilliseconds));

            // duration
            json.put(KEY_DURATION, String.valueOf(p_durationMilliseconds));

            json.put(KEY_URL, p_url);
            json.put(KEY_BYTES_RECEIVED, String.valueOf(p_bytesReceived));
            json.put(KEY_BYTES_SENT, String.valueOf(p_bytesSent));
            json.put(KEY_SSL_TIME_MS, String.valueOf(p_sslTimeMilliseconds));
            json.put(KEY_HTTP_STATUS, p_httpStatus);
            json.put(KEY_RETRIES, String.valueOf(p_retries));
            json.put(KEY_NETWORK, p_networkTypeName);

            json.put(KEY_DNS , String.valueOf(p_dnsResolutionMilliseconds));
            json.put(KEY_CON , String.valueOf(p_connectMilliseconds ));
            json.put(KEY_FB  , String.valueOf( p_firstByteMilliseconds));
            json.put(KEY_UP  , String.valueOf( p_uploadMilliseconds ));

        } catch (JSONException e) {
            Log.e(LOG_TAG, ERROR, e);
            return;
        }

        YI13N.getInstance().logTelemetry(YI13N.TelemetryEventType.TelemetryEventTypeNetworkComm, json.toString());
    }


    public static String networkTypeName(NetworkInfo p_netInfo) {
        String name = UNKNOWN;
        // Only a network that is connected or connecting is named; any other state stays
        // "unknown".
        final boolean connected = p_netInfo != null && p_netInfo.isConnectedOrConnecting();

        if (connected) {
            int type = p_netInfo.getType();
            if (type == ConnectivityManager.TYPE_WIFI) {
                name = WIFI;
            } else if (type == ConnectivityManager.TYPE_MOBILE) {
                // Mobile data reports the platform's radio subtype name, such as "LTE", rather
                // than the wwan constant.
                name = p_netInfo.getSubtypeName();
            } else if (type == ConnectivityManager.TYPE_WIMAX) {
                // WiMAX is the only type mapped to "wwan".
                name = WWAN;
            } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                if(type ==  ConnectivityManager.TYPE_BLUETOOTH) {
                    name = BLUETOOTH;
                } else if(type ==  ConnectivityManager.TYPE_ETHERNET) {
                    name =  ETHERNET;
                }
            }
        }
        return name;
    }


}
