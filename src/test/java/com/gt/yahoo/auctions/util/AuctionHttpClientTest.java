/*
 * Covers how AuctionHttpClient builds requests: GET and POST params, encoded params, list params,
 * null values, cookies and the crumb, plus a bitmap fetch and the no-network error. The main test
 * runs in order: an anonymous call is refused, then come sign-in, adding a bookmark, listing,
 * search, and crumb checks, all sharing one cache file. signIn is public and static because the
 * parser, notification and account tests reuse it. Its cookies live in static fields on
 * AuctionHttpClient, which the @After method clears.
 */
package com.gt.yahoo.auctions.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.gt.http.ConnectionException;
import com.gt.http.GTHttpClient;
import com.gt.yahoo.auctions.ApiConstant;
import com.gt.yahoo.auctions.bean.ErrorException;
import com.gt.yahoo.auctions.parser.AuctionParser;
import com.gt.yahoo.auctions.parser.config.SearchResult;
import com.gt.yahoo.auctions.pojo.Bookmark;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import stubs.StandIns;

/**
 * GTHttpClient's requests as AuctionHttpClient makes them, against the auction stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AuctionHttpClientTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final AuctionParser parser = new AuctionParser();

    @After
    public void signOut() {
        // Every session field is static, so each one is reset to null, including the crumb set
        // partway through the main test.
        AuctionHttpClient.setYCookie(null);
        AuctionHttpClient.setTCookie(null);
        AuctionHttpClient.setBCookie(null);
        AuctionHttpClient.setCrumb(null);
    }

    /**
     * Signs in through the legacy token calls, as the app's login does, and keeps the Y, T and B cookies.
     */
    public static void signIn(Context context, String login, String password) throws Exception {
        // The token reply holds "yhkauctions=" followed by the token; split(...)[1] takes the text
        // after the first match, and trim removes the trailing line break. A reply without that
        // marker throws ArrayIndexOutOfBoundsException.
        AuctionHttpClient tokenCall = new AuctionHttpClient(ApiConstant.GET_LOGIN_TOKEN, context);
        tokenCall.addParam("src", "yhkauctions");
        tokenCall.addParam("login", login);
        tokenCall.addParam("passwd", password);
        String token = new String(tokenCall.getByte(), "UTF-8").split("yhkauctions=")[1].trim();
        AuctionHttpClient loginCall = new AuctionHttpClient(ApiConstant.LOGIN_API, context);
        loginCall.addParamEncode("token", token);
        // getCookies gives the cookies joined by commas. substring(2, indexOf(';')) drops the
        // two-letter name, so "T=z=abc; path=/" yields "z=abc". A cookie with no ';' throws, and
        // names other than Y, T and B are skipped.
        for (String cookie : loginCall.getCookies().split(",")) {
            String value = cookie.substring(2, cookie.indexOf(';'));
            if (cookie.startsWith("Y=")) {
                AuctionHttpClient.setYCookie(value);
            } else if (cookie.startsWith("T=")) {
                AuctionHttpClient.setTCookie(value);
            } else if (cookie.startsWith("B=")) {
                AuctionHttpClient.setBCookie(value);
            }
        }
    }

    @Test
    public void getAndPostCarryTheirParamsAndTheCookies() throws Exception {
        StandIns.start();
        StandIns.reset();
        // One file is reused for every reply, so each get or post overwrites the one before it.
        String path = File.createTempFile("cache", ".dat").getPath();
        new AuctionHttpClient(ApiConstant.BOOKMARK_API, context).get(path);
        try {
            // No cookies are set yet, so the parser throws the login-required error.
            parser.parserBookmark(path);
            fail();
        } catch (ErrorException e) {
            assertEquals("MB_CODE_GENERAL_LOGIN_REQUIRED", e.getError().getMessage());
        }

        signIn(context, "amy", "amy123");
        AuctionHttpClient add = new AuctionHttpClient(ApiConstant.ADD_TO_BOOKMARK_API, context);
        add.addParam("srv", "search");
        // Non-ASCII text and '&' go through addParam, while '+', '=' and '%' go through
        // addParamEncode, and the reads at the bookmark asserts show both arrive unchanged.
        add.addParam("title", "二手 bags & more");
        add.addParamEncode("pattern", "a+b=c%");
        // A list param goes out as one comma-joined value, which reads back as "haspic,new".
        add.addParam("attribute", Arrays.asList("haspic", "new"));
        // The casts choose the Integer and List overloads for a null value, and the missing max
        // price later reads back as null.
        add.addParam("maxprice", (Integer) null);
        add.addParam("uloc0", (List<String>) null);
        add.post(path);
        assertEquals("success", parser.parserResponse(path).getStatus());

        AuctionHttpClient list = new AuctionHttpClient(ApiConstant.BOOKMARK_API, context);
        // An int param, alongside a filter value that itself contains a comma.
        list.addParam("start", 1);
        list.addParam("filter", "search,category");
        list.get(path);
        Bookmark added = parser.parserBookmark(path).getBookmarkList().get(0);
        assertEquals("二手 bags & more", added.getTitle());
        assertEquals("a+b=c%", added.getPattern());
        assertEquals("haspic,new", added.getAttribute());
        assertNull(added.getMasprice());
        // The new bookmark is listed first, with three in all.
        assertEquals(3, parser.parserBookmark(path).getBookmarkList().size());

        AuctionHttpClient search = new AuctionHttpClient(ApiConstant.SEARCH_API, context);
        search.addParamEncode("pattern", "手機 & case");
        search.addParam("attribute", Arrays.asList("freeshipping", "haspic"));
        // A null passed to addParamEncode leaves uloc0 unset, so the search reply reads it as
        // null.
        search.addParamEncode("uloc0", null);
        search.get(path);
        SearchResult found = parser.parserSearch(path);
        assertEquals("手機 & case", found.getPattern());
        assertEquals("freeshipping,haspic", found.getAttribute());
        assertNull(found.getUloc0());

        // a shorter reply replaces the longer one in the cache file; the crumb then goes with every call
        new AuctionHttpClient(ApiConstant.GETTING_CRUMB, context).get(path);
        // setCrumb is static, so every client built after this sends it. A real crumb is accepted,
        // and "stale" is refused with MB_CODE_GENERAL_CRUMB.
        AuctionHttpClient.setCrumb(parser.parserCrumb(path).getWssid());
        new AuctionHttpClient(ApiConstant.BOOKMARK_API, context).get(path);
        assertEquals(3, parser.parserBookmark(path).getBookmarkList().size());
        AuctionHttpClient.setCrumb("stale");
        new AuctionHttpClient(ApiConstant.BOOKMARK_API, context).get(path);
        try {
            parser.parserBookmark(path);
            fail();
        } catch (ErrorException e) {
            assertEquals("MB_CODE_GENERAL_CRUMB", e.getError().getMessage());
        }

        // The base GTHttpClient fetches an image from the same host and decodes it to a bitmap
        // that is not null.
        assertNotNull(new GTHttpClient(ApiConstant.URL_PRIFEX + "/img/3001-1.png", context).getBitmap());
    }

    @Test
    public void withoutANetworkARequestAsksForTheSettings() throws Exception {
        // With no active network the request has to fail before it connects.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        File cache = File.createTempFile("hot", ".dat");
        try {
            new AuctionHttpClient(ApiConstant.HOT_API, context).get(cache.getPath());
            fail();
        } catch (ConnectionException e) {
            // The error code means the device's network settings are off, which the app can use to
            // send the user to the settings.
            assertEquals(ConnectionException.CONNCTION_STEEING_NOT_OPEN, e.getCode());
        }
        // createTempFile leaves the file empty, so a length of 0 shows nothing was written before
        // the throw.
        assertEquals(0, cache.length());
    }
}
