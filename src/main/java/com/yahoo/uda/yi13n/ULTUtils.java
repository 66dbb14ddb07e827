/*
 * Shared helpers for the YI13N code: key-name constants for the tracked fields, a validator for
 * caller-supplied keys, reading values from Properties with defaults, a delimiter join, and
 * lookups of the app's name and version through an Android Context. The methods are static and
 * hold no state, so they can be called in any order.
 */
package com.yahoo.uda.yi13n;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.Log;

import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;

/**
 * Uncategorized utils.
 *
 */
public final class ULTUtils {
	protected static final String TAG			= "YI13N";

	/**
	 * Names here that start with '_' are refused by isValidULTKey, so a caller key that passes it
	 * cannot clash with them. Names without '_', such as "s", "t" or "pp", get no such guard.
	 */
	protected static final String KEYNAME_BACKGROUND = "_bg";
	protected static final String KEYNAME_SPACEID = "s";
	protected static final String KEYNAME_TIMESTAMP = "_ts";
	protected static final String KEYNAME_TIMESTAMP_MS = "_ms";
	protected static final String KEYNAME_TIMEZONE_OFFSET = "_tzoff";
	protected static final String KEYNAME_YWA_FIRST_VISIT_TIMESTAMP = "ywafv";

	protected static final String KEYNAME_ONLINE_STATUS = "_o";
	protected static final String KEYNAME_SCREEN_RESOLUTION = "_sr";

	protected static final String KEYNAME_DEVICE_ID = "_di";
	protected static final String KEYNAME_UUID_SOURCE = "_uuidsrc";

	protected static final String KEYNAME_TYPE = "t";
	protected static final String KEYNAME_EVENT = "_E";
	protected static final String KEYNAME_EVENT_ERROR = "er";

	protected static final String KEYNAME_CLICKINFO = "ci";
	protected static final String KEYNAME_LINKVIEWS = "lv";
	protected static final String KEYNAME_BATCH_PARAMS = "bp";
	protected static final String KEYNAME_PAGEPARAMS = "pp";

	protected static final String KEYNAME_APPNAME = "_an";
	protected static final String KEYNAME_APPVERSION = "_av";
	protected static final String KEYNAME_LIBRARY_VERSION = "_v";
	protected static final String KEYNAME_PLATFORM_VERSION = "_pl";

	protected static final String KEYNAME_OS_NAME = "_os";
	protected static final String KEYNAME_OS_VERSION = "_osv";
	protected static final String KEYNAME_OS_VERSION_NUM = "_osvn";

	protected static final String KEYNAME_DEVICE_MAKE = "_dm";
	protected static final String KEYNAME_DEVICE_MODEL = "_dl";
	protected static final String KEYNAME_DEVICE_VERSION = "_dv";
	protected static final String KEYNAME_ORIENTATION = "_do";

	protected static final String KEYNAME_LOCALE = "_lo";
	protected static final String KEYNAME_SCREEN_NAME = "_sn";
	protected static final String KEYNAME_TELEMETRY = "_telemetry";

	protected static final String KEYNAME_CARRIER = "_cr";
	protected static final String KEYNAME_ACCURACY_HORIZONTAL = "_ha";
	protected static final String KEYNAME_ACCURACY_VERTICAL = "_va";
	protected static final String KEYNAME_LATITUDE = "_lt";
	protected static final String KEYNAME_LONGITUDE = "_lg";
	protected static final String KEYNAME_LOCATION = "_loc";

	// error
	protected static final String KEYNAME_ERROR_TYPE = "_err_typ";
	protected static final String KEYNAME_ERROR_MESSAGE = "_err_msg";
	protected static final String KEYNAME_ERROR_REASON = "_err_rs";
	protected static final String KEYNAME_ERROR_NAME = "_err_nm";
	protected static final String KEYNAME_ERROR_STACKTRACE = "_err_st";
	protected static final String KEYNAME_ERROR_SEVERITY = "_err_sev";

	protected static final String KEYNAME_YWA_PROJECT_ID = "_ywa";
	protected static final String KEYNAME_YWA_SESSION_ID = "_sid";
	protected static final String KEYNAME_YWA_GROUPING = "_ywasess";

	/**
	 * Returns false for null, for a key that starts with '_' unless it is exactly "_inc", or for a
	 * key longer than 8 characters. Both later checks run, so "_toolongkey" logs two errors. For
	 * example, "page" and "_inc" pass, while "_x" and "pagename9" fail.
	 */
	protected static boolean isValidULTKey(String key) {
		boolean isValid = true;
		if (key == null) {
            isValid = false;
            Log.e(TAG, "Illegal ULT key: key cannot be null");
        }
        else {
            if (key.startsWith("_") && !key.equals("_inc")) {
                isValid = false;
                Log.e(TAG, "Illegal ULT key: " + key + ". Keys cannot start with '_'.");
            }

            if (key.length() > 8) {
                isValid = false;
                Log.e(TAG, "Illegal ULT key: " + key + ". Key length cannot be greater than 8 bytes.");
            }
        }
		return isValid;
	}

	/**
	 * True only when Long.parseLong accepts the whole string, so "42" and "-7" pass, while "4.2",
	 * "" and values beyond the long range fail. Null also gives false, because its exception is
	 * caught like any other.
	 */
	public static boolean isNumber(String val) {
		boolean isNumber = false;
		try {
			Long.parseLong(val);
			isNumber = true;
		}
		catch (Exception e) {
			// Nothing really happens
		}
		return isNumber;
	}

	/**
	 * A present value counts as true only when it is exactly "1" or "true", with case mattering.
	 * So "TRUE", "yes" and "0" all give false, and the default is used only when the key is
	 * absent.
	 */
	public static boolean getBooleanFromProps(String key, Properties configProps, boolean defaultVal) {
		boolean result = true;
		String val = configProps.getProperty(key);
		if(val != null) {
			result = val.equals("1") || val.equals("true");
		}
		else {
			result = defaultVal;
		}
		return result;
	}

	/**
	 * The default is used only when the key is absent. A present value that Integer.parseInt
	 * cannot read, such as "" or "3.5", throws NumberFormatException to the caller.
	 */
	public static int getIntFromProps(String key, Properties configProps, int defaultVal) {
		int val = defaultVal;
		String overrideVal = configProps.getProperty(key);
		if(overrideVal != null) {
			val = Integer.parseInt(overrideVal);
		}
		return val;
	}

	/**
	 * Puts the delimiter between elements but not after the last, by comparing the running index
	 * with the size read before the loop. For example, [a, b, c] with ',' gives "a,b,c", and an
	 * empty collection gives "".
	 */
	public static String join(Collection<?> s, char join_delim) {
	    StringBuilder builder = new StringBuilder("");
	    Iterator<?> iter = s.iterator();
	    int i = 0;
	    int count = s.size();
	    while (iter.hasNext()) {
	    	builder.append(iter.next().toString());
	        if (i + 1 < count)
	        	builder.append(join_delim);
	        i++;
	    }
	    return builder.toString();
	}
	
	/**
	 * Looks up the string resource named "app_name" in the app's own package and returns its text,
	 * or null when getText yields null.
	 */
	public static String getAppName(Context context) {
		Resources appR = context.getResources();
        CharSequence txt = appR.getText(appR.getIdentifier("app_name", "string", context.getPackageName()));
        return txt==null ? null : txt.toString();
	}

	/**
	 * Takes versionName from the package info of the running app. Any failure is printed and
	 * yields null rather than being thrown.
	 */
	public static String getAppVersion(Context context) {
		String appVer = null;
		try {
			PackageManager appMgr = context.getPackageManager();
			appVer = appMgr.getPackageInfo(context.getPackageName(), 0).versionName;
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		return appVer;
	}
}
