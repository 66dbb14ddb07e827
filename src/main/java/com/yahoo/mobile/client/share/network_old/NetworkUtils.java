package com.yahoo.mobile.client.share.network_old;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.yahoo.mobile.client.share.logging.Log_old;

/**
 * Reads the active network through ConnectivityManager; every method needs the service to be
 * available from the given context.
 */
public class NetworkUtils {
    
    public static final String TAG = "NetworkUtils";
    
    /**
     * Detect if the user tends to be on a slow network connection
     * 
     * This uses modem connection speeds as reported by Android.
     **/
    public static boolean isOnSlowNetwork(Context context) {
        Log_old.d(TAG, "isOnSlowNetwork");
        boolean isSlow = false;

        /*
         * Check for well-known slow network types - GPRS is always assumed to
         * be too slow, because that is the slowest type
         */
        int networkType = getMobileNetworkType(context);
        Log_old.v(TAG, "Network type = " + networkType);
        
        // getMobileNetworkType returns 0 when the active network is not mobile, so Wi-Fi or no
        // network falls to the default and counts as not slow.
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                isSlow = true;
                break;
                
            default:
                isSlow = false;
                break;
        }

        return isSlow;
    }

    /**
     * Detect if the user tends to be on a regular 3G network connection
     * This checks only for 3G network types as identified by Android.
     **/
    public static boolean isOn3GNetwork(Context context) {
        Log_old.d(TAG, "isOn3GNetwork");
        boolean is3G = false;

        /*
         * Check for well-known 3G network types
         */
        int networkType = getMobileNetworkType(context);
        Log_old.v(TAG, "Network type = " + networkType);
        
        // Only these six types match; any other type, including 0 for a non-mobile network,
        // returns false.
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                is3G = true;
                break;
                
            default:
                is3G = false;
                break;
        }

        return is3G;
    }

    /**
     * Checks whether a Wifi connection is currently established or not.
     * @param context context
     * @return true if wifi connection is established
     */
    public static boolean isWifiActive(Context context) {
        boolean isActive = false;
        
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo connInfo = cm.getActiveNetworkInfo();
        // With no active network, for example in airplane mode, NetworkInfo is null and the result
        // is false.
        if (connInfo != null) {
            Log_old.v(TAG, "Connectivity type = " + connInfo.getType());
            isActive = (connInfo.getType() == ConnectivityManager.TYPE_WIFI);
        }
        return isActive;
    }

    /**
     * Checks whether a Wimax connection is currently established or not.
     * Wimax detection is not implemented, so this always returns false.
     * @param context context
     * @return always false
     */
    public static boolean isWimaxActive(Context context) {
        boolean isActive = false;
        
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        // The lookup only feeds the log line; nothing here changes isActive.
        NetworkInfo connInfo = cm.getActiveNetworkInfo();
        if (connInfo != null) {
            Log_old.v(TAG, "Connectivity type = " + connInfo.getType());
        }
        return isActive;
    }

    /**
     * Get the type of the mobile network in use. Note that this does *not* check
     * if a mobile network is active, it only detects the type of the mobile 
     * network.
     * @param context context
     * @return the network type as defined in TelephonyManager
     */
    public static int getMobileNetworkType(Context context) {
        // 0 equals TelephonyManager.NETWORK_TYPE_UNKNOWN, so "not on mobile" and "unknown mobile
        // type" look the same to callers.
        final int UNAVAILABLE = 0;
        int networkType = UNAVAILABLE;
        
        Log_old.v(TAG, "Checking network type...");
        
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo connInfo = cm.getActiveNetworkInfo();
        if (connInfo != null) {
            Log_old.v(TAG, "Connectivity type = " + connInfo.getType());
            // The telephony type is read only when mobile is the active network; on Wi-Fi this
            // returns 0 even if a cellular radio is registered.
            if (connInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                TelephonyManager m = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // getSystemService can return null for a service the device lacks; the result then
                // stays 0.
                if (m != null) {
                    networkType = m.getNetworkType();
                    Log_old.v(TAG, "  --> found it: network type = " + networkType);
                }
            }
        }
        return networkType;
    }

}
