package com.yahoo.mobile.client.share.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.yahoo.mobile.client.share.logging.Log;
import com.yahoo.mobile.client.share.util.Util;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.params.HttpParams;

/**
 * This class is the default implementation of networking operations
 */
public class DefaultNetworkApi implements INetworkApi {

    private String TAG = "DefaultNetworkApi";

    private AbstractHttpClient httpClient = null;
    private IHttpClientProvider httpClientProvider = null;

    /**
     * public constructor
     */
    @Deprecated
    public DefaultNetworkApi() {
    }

    /**
     * public constructor (IHttpClientProvider)
     *
     * @param httpClientProvider the provider of the HttpClient; if null, a default client is used
     */
    public DefaultNetworkApi(IHttpClientProvider httpClientProvider) {
        this.httpClientProvider = httpClientProvider;
    }

    /**
     * public constructor (Context)
     *
     * @param context must be non-null
     */
    public DefaultNetworkApi(Context context) {
        // The context only builds a provider, so every client then comes from HttpClientProvider.
        this(new HttpClientProvider(context));
    }

    /**
     * This is intended to be the implementation of network request with client manager internal.
     *
     * @throws ClientProtocolException
     */
    @Override
    public HttpResponse executeHttpRequest(HttpRequestBase req) throws ClientProtocolException, IOException {
        // Null params select the default client without extra parameters.
        return executeHttpRequest(null, req);
    }

    /**
     * This is intended to be the implementation of network request with client manager internal.
     *
     * @throws ClientProtocolException
     */
    @Override
    public HttpResponse executeHttpRequest(HttpParams httpParams, HttpRequestBase req)
            throws IOException {
        HttpResponse httpResponse = null;
        boolean httpResponseReceived = false;
        long startTime = 0;

        try {
            // Each guard compares sLogLevel with the level of the call it wraps. The finally block
            // tests the same debug level before using startTime.
            if (Log.sLogLevel <= Log.DEBUG) startTime = System.currentTimeMillis();

            // The client is created on the first call and reused afterwards, so httpParams only
            // take effect on that first call. When a provider is set, both branches ask the
            // provider and httpParams are not passed on.
            if (null == this.httpClient) {
                if (Log.sLogLevel <= Log.VERBOSE) Log.v(TAG, "Creating a new HttpClient object.");

                if ( httpParams == null ) {
                    if ( httpClientProvider == null ) {
                        this.httpClient = Util.getDefaultHTTPClient();
                    } else {
                        this.httpClient = httpClientProvider.getHttpClient();
                    }
                } else {
                    if ( httpClientProvider == null ) {
                        this.httpClient = Util.getDefaultHTTPClient(httpParams);
                    } else {
                        this.httpClient = httpClientProvider.getHttpClient();
                    }
                }
            }
            // Failures are logged and rethrown unchanged. The cached client is kept for the next
            // call.
            httpResponse = httpClient.execute(req);
            httpResponseReceived = true;
            return httpResponse;
        } catch (ClientProtocolException e) {
            if (Log.sLogLevel <= Log.ERROR) Log.e(TAG, "ClientProtocolException", e);
            throw e;
        } catch (IOException e) {
            if (Log.sLogLevel <= Log.ERROR) Log.e(TAG, "IOException", e);
            throw e;
        } finally {
            if (Log.sLogLevel <= Log.DEBUG) {
                // Timing is logged only for a received response that has an entity. On an
                // exception httpResponseReceived stays false, so nothing is timed.
                if (null != req && null != req.getURI() && httpResponseReceived && null != httpResponse && httpResponse.getEntity() != null) {
                    long timeDelta = System.currentTimeMillis() - startTime;
                    Log.d(TAG, "The HTTP request took [" + timeDelta + "] milliseconds for scheme [" + req.getURI().getScheme() + "].");
                }
            }
        }
    }

    /**
     * Determines if the network is slow (e.g., 2g)
     *
     * @param pContext
     *            - the application context
     *
     * @return - true if it's a slow network, false otherwise
     */
    @Override
    public boolean isOnSlowNetwork(Context pContext) {
        if (Log.sLogLevel <= Log.DEBUG) {
            Log.d(TAG, "isOnSlowNetwork");
        }

        boolean onSlowNetwork = false;
        int nwType = getMobileNetworkType(pContext);

        if (Log.sLogLevel <= Log.VERBOSE) Log.v(TAG, "Network type = " + nwType);

        // getMobileNetworkType returns 0 whenever the active network is not mobile, for example
        // Wi-Fi. That value falls to the default branch, logs an error and yields false.
        switch (nwType) {
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                onSlowNetwork = true;
                break;
            default:
                if (Log.sLogLevel <= Log.ERROR)
                    Log.e(TAG, "Unknown \"slow\" network type!");
                break;
        }

        return onSlowNetwork;
    } /* isOnSlowNetwork() */

    /**
     * Determines if the network is on 3G:
     * NETWORK_TYPE_HSDPA, NETWORK_TYPE_HSPA, NETWORK_TYPE_HSUPA, NETWORK_TYPE_UMTS,
     * NETWORK_TYPE_EVDO_0, NETWORK_TYPE_EVDO_A
     *
     * @param pContext
     *            - the application context
     *
     * @return - true if on 3G, false otherwise
     */
    @Override
    public boolean isOn3GNetwork(Context pContext) {
        if (Log.sLogLevel <= Log.DEBUG) {
            Log.d(TAG, "isOn3GNetwork");
        }

        boolean on3GNetwork = false;
        int nwType = getMobileNetworkType(pContext);

        if (Log.sLogLevel <= Log.VERBOSE) Log.v(TAG, "isOn3GNetwork Network type = " + nwType);

        // As in isOnSlowNetwork, a non-mobile connection gives 0 and lands in the default branch.
        switch (nwType) {
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                on3GNetwork = true;
                break;
            default:
                if (Log.sLogLevel <= Log.ERROR) Log.e(TAG, "Unknown 3G network type!");
                break;
        }

        return on3GNetwork;
    }

    /**
     * Checks if WiFi connection is active.
     *
     * @param pContext - the application context
     *
     * @return - true if WiFi is active, false otherwise
     */
    @Override
    public boolean isWifiActive(Context pContext) {
        boolean result = false;
        ConnectivityManager lConnectivityManager = (ConnectivityManager)pContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (lConnectivityManager == null) {
            if (Log.sLogLevel <= Log.ERROR) Log.e(TAG, "no ConnectivityManager found!");
        } else {
            NetworkInfo ni = lConnectivityManager.getActiveNetworkInfo();
            if (ni != null) {
                if (Log.sLogLevel <= Log.VERBOSE) Log.v(TAG, "isWifiActive Connectivity type = " + ni.getType());
                // Only the active network is checked, so Wi-Fi that is up but not active reads as
                // false.
                result = ni.getType() == ConnectivityManager.TYPE_WIFI ? true : false;
            }
        }
        return result;
    }

    /**
     * Checks if WIMAX connection is active.
     *
     * @param pContext - the application context
     *
     * @return - true if WIMAX is active, false otherwise
     */
    @Override
    public boolean isWimaxActive(Context pContext) {
        boolean isWimax = false;
        ConnectivityManager lConnectivityManager = (ConnectivityManager)pContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (lConnectivityManager == null) {
            if (Log.sLogLevel <= Log.ERROR) Log.e(TAG, "no ConnectivityManager found!");
        } else {
            NetworkInfo ni = lConnectivityManager.getActiveNetworkInfo();
            if ( ni != null ) {
                if (Log.sLogLevel <= Log.VERBOSE) Log.v(TAG, "isWimaxActive Connectivity type = " + ni.getType());

                if ( ni.getType() == ConnectivityManager.TYPE_WIMAX) {
                    isWimax = true;
                }
            }
        }
        return isWimax;
    } /* isWimaxActive() */

    /**
     * Determines the type of network in use. See
     * http://developer.android.com/reference/android/telephony/TelephonyManager.html
     * for a list of available network constants.
     *
     * @param pContext
     *            - the application context
     *
     * @return - TelephonyManager.NETWORK_TYPE_FOO where FOO is the type, 0 if
     *         we can't find it.
     */
    @Override
    public int getMobileNetworkType(Context pContext) {
        // NETWORK_TYPE_UNKNOWN stays when there is no ConnectivityManager, no active network, a
        // non-mobile active network, or no TelephonyManager.
        int nwType = TelephonyManager.NETWORK_TYPE_UNKNOWN;

        if (Log.sLogLevel <= Log.VERBOSE) Log.v(TAG, "Checking network type...");

        ConnectivityManager lConnectivityManager = (ConnectivityManager)pContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (lConnectivityManager == null) {
            if (Log.sLogLevel <= Log.ERROR) Log.e(TAG, "no ConnectivityManager found!");

        } else {
            NetworkInfo ni = lConnectivityManager.getActiveNetworkInfo();
            if (ni != null) {
                if (Log.sLogLevel <= Log.VERBOSE) Log.v(TAG, "getMobileNetworkType Connectivity type = " + ni.getType());

                // Only the active network is inspected. A mobile radio that is not the active
                // network still yields 0.
                if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
                    TelephonyManager tm = (TelephonyManager)pContext.getSystemService(Context.TELEPHONY_SERVICE);
                    if (tm != null) {
                        nwType = tm.getNetworkType();
                        if (Log.sLogLevel <= Log.VERBOSE) {
                            Log.v(TAG, "  --> found it: network type = " + nwType);
                        }
                    }
                }
            }
        }
        return nwType;
    }

    /**
     * Checks if any data network is currently available
     *
     * @param pContext - the application context
     *
     * @return - true if at least one data network is available, false otherwise
     */
    @Override
    public boolean isAnyDataNetworkAvailable(Context pContext) {
        boolean available = false;
        ConnectivityManager lConnectivityManager = (ConnectivityManager)pContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (lConnectivityManager == null) {
            if (Log.sLogLevel <= Log.ERROR) Log.e(TAG, "no ConnectivityManager found!");
        } else {
            NetworkInfo ni = lConnectivityManager.getActiveNetworkInfo();
            // Here an active NetworkInfo is enough; its connected state is not checked, unlike in
            // isNetworkAvail.
            if (ni != null) {
                available = true;
            }
        }
        return available;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.yahoo.mobile.client.share.network.INetworkApi#isNetworkAvail(android.content.Context, boolean)
     */
    @Override
    public int isNetworkAvail(Context pContext, boolean isBackgroundConn) {
        // -1 is returned for background data refused, no active network, not connected, or any
        // exception. 0 is returned only when ConnectivityManager is missing. Otherwise the
        // ConnectivityManager type of the connected network is returned.
        int status = -1;

        try {
            ConnectivityManager lConnectivityManager = null;
            lConnectivityManager = (ConnectivityManager)pContext.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (lConnectivityManager == null) {
                if (Log.sLogLevel <= Log.ERROR) Log.e(TAG, "no ConnectivityManager found!");
                status = 0;
            } else {
                String msg = null;

                // The background-data setting is consulted only for background callers; foreground
                // callers skip it.
                if (isBackgroundConn && !lConnectivityManager.getBackgroundDataSetting()) {
                    // Bail out now as we are not allowed to run over background
                    msg = "BG Data not allowed";
                } else {
                    NetworkInfo info = lConnectivityManager.getActiveNetworkInfo();
                    if (info == null) {
                        msg = "info == null";
                    } else {
                        if (info.isConnected()) {
                            if (Log.sLogLevel <= Log.DEBUG) {
                            }
                            // Returning here skips the "Connection not possible" log below.
                            return (info.isRoaming() ? info.getType() : info.getType());
                        }
                        msg = "info not connected";
                    }
                }

                if (Log.sLogLevel <= Log.INFO) {
                    Log.i(TAG, Thread.currentThread().getName() + " Connection not possible: " + msg);
                }
            }
        } catch (Exception e) {
            // Any exception, including from getSystemService, leaves status at -1.
            if (Log.sLogLevel <= Log.DEBUG) Log.d(TAG, "Unknown: Check if application extends ApplicationBase");
        }

        return status;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.yahoo.mobile.client.share.network.INetworkApi#isBackgroundDataAllowed(android.content.Context)
     */
    @Override
    public boolean isBackgroundDataAllowed(Context pContext) {
        // With no ConnectivityManager the answer stays true, so a missing service never blocks
        // background work.
        boolean bgDataAllowed = true;
        ConnectivityManager lConnectivityManager = (ConnectivityManager)pContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (lConnectivityManager != null) {
            bgDataAllowed = lConnectivityManager.getBackgroundDataSetting();
        }
        return bgDataAllowed;
    }

    /* (non-Javadoc)
     * @see com.yahoo.mobile.client.share.network.INetworkApi#isInAirplaneMode(android.content.Context)
     */
    @Override
    public boolean isInAirplaneMode(Context context) {
        // A missing setting reads as 0, meaning off; only the value 1 counts as on.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) == 1;
    }

}
