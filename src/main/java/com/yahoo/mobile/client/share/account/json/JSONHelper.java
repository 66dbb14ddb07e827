/*
 * Static helpers that build JSON objects and read string, integer and URL fields from response
 * JSON. Missing keys become JSONException and empty required values become MemberShipException, so
 * the response parsers share one error policy. The URL readers also pass values through
 * URLValidator and report rejected ones as null.
 */
package com.yahoo.mobile.client.share.account.json;

import android.util.Log;

import com.yahoo.mobile.client.share.accountmanager.URLValidator;
import com.yahoo.mobile.client.share.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provide basic JSON read/write funtions
 */
public class JSONHelper {
    /**
     * Logs only the file name and line of each stack frame, one log line per frame, and not the
     * exception message.
     */
    private static void printException(Exception e) {
        for (StackTraceElement s : e.getStackTrace()) {
            Log.e("JSONHelper Exception stack:", "File:" + s.getFileName() + ", Line:" + s.getLineNumber());
        }
    }
    /**
     * Add or replace the key-value to the JSONObject, if does't have one, create one.
     *
     * @param result : old data; can be null
     * @param key    :
     * @param value: String, boolean, long, int
     * @return the new JSONObject
     */

    public static JSONObject writeJONObject(JSONObject result, String key, Object value) {

        if (result == null) {
            result = new JSONObject();
        }

        // A put failure, for example from a non-finite number, is logged and swallowed, so the
        // returned object simply lacks the key.
        try {
            result.put(key, value);
        } catch (JSONException e) {
            printException(e);
        }

        return result;
    }

    /**
     * A missing key throws JSONException, an empty value MemberShipException, and a non-numeric
     * one NumberFormatException from parseInt; "2000" gives 2000.
     */
    public static int getIntResult(JSONObject responseJSON, String key)
            throws MemberShipException, JSONException {
        String responseResult = responseJSON.getString(key);
        if (Util.isEmpty(responseResult)) {
            throw new MemberShipException();
        } else {
            return Integer.parseInt(responseResult);
        }
    }

    public static String getStringResult(JSONObject responseJSON, String key)
            throws MemberShipException, JSONException {

        String responseResult = responseJSON.getString(key);
        if (Util.isEmpty(responseResult)) {
            throw new MemberShipException();
        } else {
            return responseResult;
        }
    }

    public static String getRequiredField(JSONObject responseJSON, String key)
            throws MemberShipException, JSONException {

        String responseField = responseJSON.getString(key);
        if (Util.isEmpty(responseField)) {
            throw new MemberShipException();
        } else {
            return responseField;
        }

    }

    /**
     * Throws none of its declared exceptions; optString returns the empty string for an absent
     * key.
     */
    public static String getOptionalField(JSONObject responseJSON, String key)
            throws MemberShipException, JSONException {
        return responseJSON.optString(key);
    }

    public static String getRequiredURLField(JSONObject responseJSON, String key)
            throws MemberShipException, JSONException {

        // A missing or empty value still throws via getRequiredField; only a present but rejected
        // URL becomes null.
        String url = getRequiredField(responseJSON, key);
        // invalid URLs are returned as null
        if (!URLValidator.validateUrl(url)) {
            url = null;
        }

        return url;

    }
    public static String getOptionalURLField(JSONObject responseJSON, String key)
            throws MemberShipException, JSONException {

        // An absent key reaches the validator as the empty string, so the validator alone decides
        // whether the result is the empty string or null.
        String url = getOptionalField(responseJSON, key);
        // invalid URLs are returned as null
        if (!URLValidator.validateUrl(url)) {
            url = null;
        }
        return url;

    }
}
