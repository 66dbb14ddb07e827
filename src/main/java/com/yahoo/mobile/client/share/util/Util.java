/*
 * Static helpers with no state kept between calls, used across the shared libraries. They cover
 * emptiness and equality tests that treat null as empty, joining strings and decoding hex, and
 * reading a build-config flag. They also build an Apache client on a ThreadSafeClientConnManager
 * and make a runnable that enlarges a button's touch area.
 */
package com.yahoo.mobile.client.share.util;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.CompoundButton;

import com.yahoo.mobile.client.share.apps.BinaryConfig;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shared static helpers. It holds no static state that needs work to build, because
 * Log.sLogLevel reaches isEmpty(Map) while the first classes are still loading.
 */
public final class Util {

    /** Name of the SharedPreferences file the shared libraries keep their data in. */
    private static final String SHARED_PREFS_ID = "com.yahoo.mobile.client.share.prefs";

    /** BinaryConfig property that marks a build which must not link to an app store. */
    private static final String BINCONFIG_NO_DEEP_LINK = "NO_DEEP_LINK";

    private Util() {
    }

    /**
     * Every isEmpty overload treats null the same as a zero-length value, so callers need no
     * separate null check.
     */
    public static boolean isEmpty(CharSequence pValue) {
        return pValue == null || pValue.length() == 0;
    }

    public static boolean isEmpty(Object[] pValue) {
        return pValue == null || pValue.length == 0;
    }

    public static boolean isEmpty(byte[] pValue) {
        return pValue == null || pValue.length == 0;
    }

    public static boolean isEmpty(Collection<?> pValue) {
        return pValue == null || pValue.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> pValue) {
        return pValue == null || pValue.isEmpty();
    }

    public static boolean isEmpty(JSONArray pValue) {
        return pValue == null || pValue.length() == 0;
    }

    public static boolean isEmpty(JSONObject pValue) {
        return pValue == null || pValue.length() == 0;
    }

    public static boolean isEmpty(Bundle pValue) {
        return pValue == null || pValue.isEmpty();
    }

    /** Null-safe comparison: two nulls are equal. */
    public static boolean isEqual(String pFirst, String pSecond) {
        return pFirst == null ? pSecond == null : pFirst.equals(pSecond);
    }

    public static String getSharedPrefsId() {
        return SHARED_PREFS_ID;
    }

    /** Joins the items with the separator; StringHelper.split takes them apart again. */
    public static String listToString(List<String> pList, char pSeparator) {
        StringBuilder lBuilder = new StringBuilder();
        // A null list gives "", the same as an empty one.
        if (pList != null) {
            for (String lItem : pList) {
                // The separator is added only once the builder already holds text, so ["a","b"]
                // joined with ';' gives "a;b".
                if (lBuilder.length() > 0) {
                    lBuilder.append(pSeparator);
                }
                lBuilder.append(lItem);
            }
        }
        return lBuilder.toString();
    }

    /** Two hex digits per byte, upper or lower case. */
    public static byte[] hexStringToByteArray(String pHex) {
        int lLength = pHex.length();
        // The length is halved, rounding down, and the loop stops before an unpaired last digit,
        // so "abc" gives the single byte 0xab.
        byte[] lBytes = new byte[lLength / 2];
        for (int i = 0; i < lLength - 1; i += 2) {
            // The high digit is shifted into the top nibble and the low digit is added: "0aFF"
            // gives 0x0a and 0xff, which are 10 and -1 as Java bytes.
            lBytes[i / 2] = (byte) ((Character.digit(pHex.charAt(i), 16) << 4) + Character.digit(pHex.charAt(i + 1), 16));
        }
        return lBytes;
    }

    /** True when the binary config of this build says it may not open an app store. */
    public static boolean isNoDeepLinkBuild() {
        // parseBoolean is true only for "true" in any letter case, so a missing property counts as
        // an ordinary build.
        return Boolean.parseBoolean(BinaryConfig.getInstance().getProperty(BINCONFIG_NO_DEEP_LINK));
    }

    /**
     * A client whose connection manager is safe to share between threads, for http (80) and
     * https (443).
     */
    public static AbstractHttpClient getDefaultHTTPClient() {
        // Fresh BasicHttpParams, so the client starts with the library defaults.
        return getDefaultHTTPClient(new BasicHttpParams());
    }

    public static AbstractHttpClient getDefaultHTTPClient(HttpParams pParams) {
        SchemeRegistry lRegistry = new SchemeRegistry();
        // Only http and https are registered, and the same params object configures both the
        // connection manager and the client.
        lRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        lRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        return new DefaultHttpClient(new ThreadSafeClientConnManager(pParams, lRegistry), pParams);
    }

    /**
     * A Runnable, to be posted to the parent once it is laid out, that widens the tap area of the
     * child by the given dimension resources on each side.
     */
    public static Runnable getTouchDelegateAction(final Context pContext, final View pParent, final CompoundButton pChild,
            final int pLeftDimenId, final int pTopDimenId, final int pRightDimenId, final int pBottomDimenId) {
        return new Runnable() {
            @Override
            public void run() {
                Rect lArea = new Rect();
                // getHitRect gives the child's bounds in the parent's coordinates. These only hold
                // real values after layout, which is why the runnable is run late.
                pChild.getHitRect(lArea);
                // Dimension resources are turned into whole pixels. For example, a hit rect with
                // left 100 and a left resource of 16 px ends up with left 84.
                lArea.left -= pContext.getResources().getDimensionPixelSize(pLeftDimenId);
                lArea.top -= pContext.getResources().getDimensionPixelSize(pTopDimenId);
                lArea.right += pContext.getResources().getDimensionPixelSize(pRightDimenId);
                lArea.bottom += pContext.getResources().getDimensionPixelSize(pBottomDimenId);
                // A view holds a single touch delegate, so using this for a second child of the
                // same parent replaces the first child's widened area.
                pParent.setTouchDelegate(new TouchDelegate(lArea, pChild));
            }
        };
    }
}
