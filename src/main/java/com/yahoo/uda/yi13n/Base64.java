/*
 * Makes a single call to android.util.Base64.encodeToString, which keeps the padding '='
 * characters.
 */
package com.yahoo.uda.yi13n;

/**
 * Standard Base64 (not URL-safe, no line breaks) for the YQL payload; the upload says
 * yhlURLEncoded=0.
 */
public final class Base64 {

    private Base64() {
    }

    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }
}
