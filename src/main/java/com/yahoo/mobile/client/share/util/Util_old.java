/*
 * Provides string checks, hex and MD5 formatting, and an ampersand-joined key-value format with
 * its parser. MD5 output from MD5Digest is rendered as hex by StringHelper or in the Y64 alphabet
 * by Base64.
 */
package com.yahoo.mobile.client.share.util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Helpers of the older network and tracking code. The ones Util also has are handed to it.
 */
public final class Util_old {

    private Util_old() {
    }

    public static boolean isEmpty(String pValue) {
        return Util.isEmpty(pValue);
    }

    public static String getSharedPrefsId() {
        return Util.getSharedPrefsId();
    }

    /** True for a non-empty string of letters and digits only. */
    public static boolean isAlphaNumeric(String pValue) {
        if (isEmpty(pValue)) {
            return false;
        }
        for (int i = 0; i < pValue.length(); i++) {
            // isLetterOrDigit accepts any Unicode letter or digit, so "é1" passes as well as plain
            // ASCII text.
            if (!Character.isLetterOrDigit(pValue.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /** Lower-case hex of pLength bytes from pOffset. */
    public static String toHexString(byte[] pBytes, int pOffset, int pLength) {
        byte[] lBytes = new byte[pLength];
        // arraycopy throws IndexOutOfBoundsException when pOffset plus pLength runs past the end
        // of the array.
        System.arraycopy(pBytes, pOffset, lBytes, 0, pLength);
        return StringHelper.getStringFromBytes(lBytes);
    }

    /** "key=value&key=value", each part URL-encoded; stringToEntryMap reads it back. */
    public static String entryMapToString(HashMap<String, String> pMap) {
        StringBuilder lBuilder = new StringBuilder();
        try {
            for (Map.Entry<String, String> lEntry : pMap.entrySet()) {
                if (lBuilder.length() > 0) {
                    lBuilder.append('&');
                }
                // Encoding both sides turns any '&' or '=' inside a key or value into a %-escape,
                // so it cannot be mistaken for a separator. The pair order follows HashMap
                // iteration and is not fixed.
                lBuilder.append(URLEncoder.encode(lEntry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(lEntry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return lBuilder.toString();
    }

    public static HashMap<String, String> stringToEntryMap(String pValue) {
        HashMap<String, String> lMap = new HashMap<String, String>();
        try {
            for (String lPair : StringHelper.split(pValue, '&')) {
                int lEquals = lPair.indexOf('=');
                // A pair with no '=', or with an empty key (index 0), is skipped. A repeated key
                // keeps its last value, and an empty input yields an empty map.
                if (lEquals > 0) {
                    lMap.put(URLDecoder.decode(lPair.substring(0, lEquals), "UTF-8"),
                            URLDecoder.decode(lPair.substring(lEquals + 1), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return lMap;
    }

    /** Lower-case hex MD5 of the string. */
    public static String calcMD5(String pValue) {
        // Sixteen digest bytes give 32 hex characters.
        return StringHelper.getStringFromBytes(md5(pValue));
    }

    /** MD5 of the string in the Y64 alphabet. */
    public static String y64_MD5(String pValue) {
        try {
            // Sixteen bytes encode to 24 Base64 characters ending in "==", which Y64 writes as
            // "--".
            return Base64.encodeBytes(md5(pValue), Base64.Y64);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] md5(String pValue) {
        // Each call uses a new MD5Digest, so no digest state is shared between calls or threads.
        MD5Digest lDigest = new MD5Digest();
        lDigest.updateString(pValue);
        return lDigest.digest();
    }
}
