/*
 * Provides two string helpers: a split on a literal character that keeps every empty part, and
 * byte-to-hex formatting.
 */
package com.yahoo.mobile.client.share.util;

import java.util.ArrayList;
import java.util.List;

/**
 * String helpers of the shared libraries.
 */
public final class StringHelper {

    private StringHelper() {
    }

    /** Splits at each separator, keeping empty parts; the inverse of Util.listToString. */
    public static String[] split(String pValue, char pSeparator) {
        List<String> lParts = new ArrayList<String>();
        int lStart = 0;
        int lEnd;
        // Each pass takes the text up to the next separator. For example "a,,b," split on ','
        // gives "a", "", "b", and the final add gives a last "". An empty input gives one empty
        // part.
        while ((lEnd = pValue.indexOf(pSeparator, lStart)) >= 0) {
            lParts.add(pValue.substring(lStart, lEnd));
            lStart = lEnd + 1;
        }
        lParts.add(pValue.substring(lStart));
        return lParts.toArray(new String[lParts.size()]);
    }

    /** Lower-case hex, two digits per byte (e.g. a digest used as a file name). */
    public static String getStringFromBytes(byte[] pBytes) {
        StringBuilder lBuilder = new StringBuilder(pBytes.length * 2);
        for (byte lByte : pBytes) {
            // The mask keeps one nibble of the sign-extended byte: for -1 both nibbles are 15, so
            // the output is "ff".
            lBuilder.append(Character.forDigit((lByte >> 4) & 0xF, 16)).append(Character.forDigit(lByte & 0xF, 16));
        }
        return lBuilder.toString();
    }
}
