/*
 * Encodes bytes with the platform's android.util.Base64, without line breaks, and can rewrite the
 * result into the Y64 alphabet.
 */
package com.yahoo.mobile.client.share.util;

import java.io.IOException;

/**
 * Base64 encoding of byte arrays, on one line.
 */
public final class Base64 {

    /**
     * Option for the Y64 alphabet, safe in URLs and cookies: '.' for '+', '_' for '/' and '-' for
     * the padding '='.
     */
    public static final int Y64 = 64;

    private Base64() {
    }

    public static String encodeBytes(byte[] pData, int pOptions) throws IOException {
        String lEncoded = android.util.Base64.encodeToString(pData, android.util.Base64.NO_WRAP);
        // Only the Y64 bit is tested; for example "ab+/==" becomes "ab._--".
        if ((pOptions & Y64) != 0) {
            lEncoded = lEncoded.replace('+', '.').replace('/', '_').replace('=', '-');
        }
        return lEncoded;
    }
}
