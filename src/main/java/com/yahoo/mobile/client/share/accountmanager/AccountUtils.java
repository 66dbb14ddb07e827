/*
 * Stateless static helpers shared across the account library. IntlLang turns a Locale into the
 * country and language codes the service expects; logEvent stamps tracking events with the SDK
 * name and version; isValidCookies and parseCookie vet cookie text before it is used; the two
 * account lookups search only accounts of Constants.ACCOUNT_TYPE, matching names without case. The
 * rest wrap network state, AsyncTask execution, display names, bitmap rounding and stream copying,
 * and no method keeps state between calls.
 */
package com.yahoo.mobile.client.share.accountmanager;

import android.accounts.Account;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;

import com.yahoo.mobile.client.share.account.AccountManager;
import com.yahoo.mobile.client.share.account.IAccount;
import com.yahoo.mobile.client.share.network.DefaultNetworkApi;
import com.yahoo.mobile.client.share.util.Util;
import com.yahoo.uda.yi13n.PageParams;
import com.yahoo.uda.yi13n.YI13N;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Locale;

import org.apache.http.cookie.Cookie;
import org.apache.http.cookie.CookieOrigin;
import org.apache.http.cookie.MalformedCookieException;
import org.apache.http.impl.cookie.BrowserCompatSpec;
import org.apache.http.message.BasicHeader;

/**
 * Static helpers of the account library: locale codes, event logging, cookie checks, Android
 * account lookups, network state, and small bitmap and stream utilities.
 */
public final class AccountUtils {

    /**
     * Private so the class is never instantiated.
     */
    private AccountUtils() {
    }

    /**
     * The service's country (intl) and language codes for a locale: en_US gives "us" and "en-US".
     * A locale without a country counts as "us"; a null locale as en_US.
     */
    public static class IntlLang {
        private final String mIntl;
        private final String mLang;

        private IntlLang(String intl, String lang) {
            mIntl = intl;
            mLang = lang;
        }

        public static IntlLang getIntlLang(Locale locale) {
            Locale lLocale = locale == null ? Locale.US : locale;
            String country = lLocale.getCountry();
            String language = lLocale.getLanguage();
            if (Util.isEmpty(country)) {
                // The language keeps its own case and gets no country suffix, so a bare French
                // locale yields intl "us" and lang "fr".
                return new IntlLang("us", language);
            }
            // Only intl is lowercased, with Locale.US so the result does not depend on the
            // device's case rules; lang keeps the country as the locale gives it, so fr_CA yields
            // "ca" and "fr-CA".
            return new IntlLang(country.toLowerCase(Locale.US), language + "-" + country);
        }

        public String getIntl() {
            return mIntl;
        }

        public String getLang() {
            return mLang;
        }
    }

    /**
     * Logs an account event through YI13N, adding the SDK name and version to its parameters.
     */
    public static void logEvent(String event, PageParams params) {
        // A null params is replaced by a fresh PageParams, so the two SDK pairs always have an
        // object to go into.
        PageParams lParams = params == null ? new PageParams() : params;
        lParams.addPair(Constants.EVENT_ASDK_NAME, Constants.TRACKING_PARAM_VALUE_ASDK_NAME);
        lParams.addPair(Constants.EVENT_ASDK_VERSION, Constants.TRACKING_PARAM_VALUE_ASDK_VERSION);
        // Sent through the shared tracker instance; nothing is returned or checked.
        YI13N.getInstance().logEvent(event, lParams);
    }

    /**
     * A cookie string is valid when it is not empty and holds no control characters (no CR or LF
     * that would break a header).
     */
    public static boolean isValidCookies(String cookie) {
        if (Util.isEmpty(cookie)) {
            return false;
        }
        for (int i = 0; i < cookie.length(); i++) {
            char c = cookie.charAt(i);
            // Rejects every char below 0x20 (tab as well as CR and LF) and DEL 0x7f; "a=1; b=2"
            // passes, while "a=1\r\nb" fails at the CR.
            if (c < 0x20 || c == 0x7f) {
                return false;
            }
        }
        return true;
    }

    /**
     * The device account of this library's type with that name, compared without case; null for an
     * empty name or none found.
     */
    public static Account findAccountInAndroidAccountMgr(Context context, String name) {
        if (Util.isEmpty(name)) {
            return null;
        }
        // Only accounts registered under Constants.ACCOUNT_TYPE are searched, and the first
        // case-insensitive match wins, so "User" finds an account stored as "user".
        Account[] accounts = android.accounts.AccountManager.get(context).getAccountsByType(Constants.ACCOUNT_TYPE);
        for (Account account : accounts) {
            if (name.equalsIgnoreCase(account.name)) {
                return account;
            }
        }
        return null;
    }

    /**
     * True when a device account named yid exists apart from the one signed in as userName.
     */
    public static boolean findDupAccountInAndroidAccountMgr(Context context, String yid, String userName) {
        // Short-circuits: an empty yid, or one equal to userName ignoring case, returns false
        // without querying the account manager. For example, yid "bob", userName "alice" and a
        // stored "Bob" account give true.
        return !Util.isEmpty(yid) && !yid.equalsIgnoreCase(userName)
                && findAccountInAndroidAccountMgr(context, yid) != null;
    }

    /**
     * Parses a raw cookie value from the login server ("value; path=/; domain=..."); attributes it
     * leaves out default to the login host. Null when it does not parse.
     */
    public static Cookie parseCookie(String name, String value) {
        try {
            // The pair is rebuilt into a Set-Cookie header so the browser-compatible parser
            // applies its usual attribute handling; the origin is the login server on secure port
            // 443 at path "/", which supplies the domain and path a cookie leaves out.
            List<Cookie> cookies = new BrowserCompatSpec().parse(new BasicHeader("Set-Cookie", name + "=" + value),
                    new CookieOrigin(AccountManager.LOGIN_SERVER, 443, "/", true));
            // A header yields a list; only the first cookie is returned, and an empty list becomes
            // null.
            return cookies.isEmpty() ? null : cookies.get(0);
        } catch (MalformedCookieException e) {
            return null;
        }
    }

    public static <P> void runAsyncTask(AsyncTask<P, ?, ?> task, P... params) {
        // Runs on the shared thread pool instead of the default serial executor, so these tasks
        // can run alongside other AsyncTasks.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    public static boolean isAirplaneModeOn(Context context) {
        // A new DefaultNetworkApi is built on every call; no instance is kept.
        return new DefaultNetworkApi(context).isInAirplaneMode(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        // Any result other than -1 counts as a network being available.
        return new DefaultNetworkApi(context).isNetworkAvail(context, false) != -1;
    }

    public static CharSequence getApplicationName(Context context) {
        return context.getPackageManager().getApplicationLabel(context.getApplicationInfo());
    }

    /**
     * First and last name joined by a space; empty when the profile has neither.
     */
    public static String getDisplayName(IAccount account) {
        String first = account.getFirstName();
        String last = account.getLastName();
        // Empty parts become "" before joining and trim removes the stray space: first "Ann" with
        // a null last gives "Ann " and then "Ann"; both empty give " " and then "". The account
        // itself must not be null.
        return ((Util.isEmpty(first) ? "" : first) + " " + (Util.isEmpty(last) ? "" : last)).trim();
    }

    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float radius) {
        // ARGB_8888 has an alpha channel, which lets the corners outside the rounded shape stay
        // transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Draws an opaque rounded rectangle first; its alpha is the mask that SRC_IN keeps.
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        // SRC_IN keeps source pixels only where the destination already has alpha, so the bitmap
        // shows only inside the rounded shape; this must follow the mask draw or nothing is
        // clipped.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    public static void copyStream(InputStream is, OutputStream os) throws IOException {
        byte[] buffer = new byte[1024];
        int count;
        // Copies in 1 KB chunks until end of stream; neither stream is closed or flushed, so the
        // caller owns both.
        while ((count = is.read(buffer)) != -1) {
            os.write(buffer, 0, count);
        }
    }
}
