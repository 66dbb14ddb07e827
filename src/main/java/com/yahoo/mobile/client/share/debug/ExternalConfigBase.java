/*
 * Reads an unsigned config.properties from the debug folder into a shared static Properties object
 * that all the static getters read. The file is loaded once when the class initializes and again
 * on each construction or explicit reload.
 */
package com.yahoo.mobile.client.share.debug;

import android.util.Log;

import java.io.FileInputStream;
import java.util.Properties;

public final class ExternalConfigBase {

    private static final String TAG = "ExternalConfig";
    private static ExternalConfigBase sInstance;
    private static Properties mProps = new Properties();

    static {
        reload();
    }

    protected ExternalConfigBase() {
        reload();
    }

    public static ExternalConfigBase getInstance() {
        if (sInstance == null) {
            sInstance = new ExternalConfigBase();
        }
        return sInstance;
    }

    public static void reload() {
        // Clearing first means a missing or unreadable file leaves no properties at all, rather
        // than the values from an earlier load.
        mProps.clear();

        try {
            Log.v(TAG, "Loading external properties");
            mProps.load(new FileInputStream(DebugHelperBase.getDebugFilePath() + "/config.properties"));

            for (Object k : mProps.keySet()) {
                Log.v(TAG, "k=" + k + ", v=" + mProps.get(k));
            }
        } catch (Exception e) {
            Log.v(TAG, "No external config found");
        }
    }

    public static int getIntValue(String propName, int defValue) {
        String strValue = mProps.getProperty(propName);
        if (strValue != null) {
            // A present but non-numeric value makes parseInt throw NumberFormatException; the
            // default is used only when the key is absent.
            return Integer.parseInt(strValue);
        }
        return defValue;
    }

    public static String getProperty(String propName) {
        return mProps.getProperty(propName);
    }

    public static String getProperty(String propName, String defaultValue) {
        return mProps.getProperty(propName, defaultValue);
    }

    public static Properties getProperties() {
        return mProps;
    }
}
