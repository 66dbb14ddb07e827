/*
 * Checks that each AuctionParser method fills its bean correctly from a reply that
 * AuctionHttpClient fetched into a temp file, using the data StandIns serves after a reset. The
 * one test runs in a fixed order. It starts with an error reply, then goes through public
 * listings, categories, item detail, questions, profile and version. Only after signing in as amy
 * does it make the calls that need a session: crumb, watch list, bookmarks and notifications. The
 * sign-in cookies are static on AuctionHttpClient, so the @After hook clears them for the tests
 * that follow.
 */
package com.gt.yahoo.auctions.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.gt.yahoo.auctions.ApiConstant;
import com.gt.yahoo.auctions.bean.ErrorException;
import com.gt.yahoo.auctions.parser.config.Category;
import com.gt.yahoo.auctions.parser.config.GoodsDetail;
import com.gt.yahoo.auctions.parser.config.Listing;
import com.gt.yahoo.auctions.parser.config.MyAuction;
import com.gt.yahoo.auctions.parser.config.NotificationPager;
import com.gt.yahoo.auctions.parser.config.Qanda;
import com.gt.yahoo.auctions.parser.config.Version;
import com.gt.yahoo.auctions.pojo.Bookmark;
import com.gt.yahoo.auctions.pojo.Goods;
import com.gt.yahoo.auctions.pojo.Notification;
import com.gt.yahoo.auctions.pojo.Question;
import com.gt.yahoo.auctions.pojo.SubCategory;
import com.gt.yahoo.auctions.util.AuctionHttpClient;
import com.gt.yahoo.auctions.util.AuctionHttpClientTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import stubs.StandIns;

/**
 * AuctionParser on what the auction stand-in answers (its data: stubs/auctions.xml).
 */
@RunWith(RobolectricTestRunner.class)
public class AuctionParserTest {

    /**
     * The Robolectric application, handed to every AuctionHttpClient this class builds.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * One parser serves every call, since each parse reads only the file path it is given.
     */
    private final AuctionParser parser = new AuctionParser();

    @After
    public void signOut() {
        // Borrows AuctionHttpClientTest's @After method, which nulls the static Y, T and B cookies
        // and the crumb, so amy's session from the end of the test does not carry into other
        // tests.
        new AuctionHttpClientTest().signOut();
    }

    /**
     * Params come as name, value pairs, so an odd count throws on the last name. For example,
     * LISTING_API with "cateid","101","start","1","count","2" adds three params. The reply is
     * saved to a new file, and the path is returned for the parser to read.
     */
    private String fetch(String url, String... params) throws Exception {
        AuctionHttpClient client = new AuctionHttpClient(url, context);
        for (int i = 0; i < params.length; i += 2) {
            client.addParam(params[i], params[i + 1]);
        }
        // createTempFile makes a new, uniquely named file on each call, so one reply never
        // overwrites another.
        String path = File.createTempFile("reply", ".dat").getPath();
        client.get(path);
        return path;
    }

    @Test
    public void eachReplyFillsItsBean() throws Exception {
        // Reset returns the data to its first state, and the counts below depend on that: 10 hot
        // items, 3 laptops, 7 computers.
        StandIns.start();
        StandIns.reset();
        try {
            // For an unknown aid the parser throws an ErrorException with a code and a description
            // instead of returning a bean, so reaching fail() means that did not happen.
            parser.parserGoodsDetail(fetch(ApiConstant.GOODSDETAIL_API, "aid", "9999"));
            fail();
        } catch (ErrorException e) {
            assertEquals("MB_CODEFAILED_ITEM_PAGE", e.getError().getMessage());
            assertEquals("This item does not exist.", e.getError().getDescription());
        }

        assertEquals(10, parser.parserHot(fetch(ApiConstant.HOT_API)).getGoodsList().size());
        Goods closing = parser.parserClosing(fetch(ApiConstant.CLOSING_API)).getGoodsList().get(0);
        assertEquals("Wireless mouse", closing.getTitle());
        assertEquals(ApiConstant.URL_PRIFEX + "/img/3007-1-s.png", closing.getImageUrl());
        // The end time is in epoch seconds, so it is compared against milliseconds divided by
        // 1000.
        assertTrue(closing.getEndtime() > System.currentTimeMillis() / 1000);

        // cateid 0 is the root level: its first child is Computers, which is not a leaf ("0") and
        // holds 7 items.
        SubCategory computers = parser.parserCategory(fetch(ApiConstant.CATEGORY_API, "cateid", "0")).getSubcatList().get(0);
        assertEquals("Computers", computers.getName());
        assertEquals("0", computers.getIsLeaf());
        assertEquals(7, computers.getTotalItems());
        // Asking for cateid 1 returns Computers as the parent name, with a first child that is a
        // leaf ("1").
        Category laptopsParent = parser.parserCategory(fetch(ApiConstant.CATEGORY_API, "cateid", "1"));
        assertEquals("Computers", laptopsParent.getCateName());
        assertEquals("1", laptopsParent.getSubcatList().get(0).getIsLeaf());

        // The request asks for 2 items starting at 1 out of 3, so getTotal is 3 while the list and
        // getCount are 2.
        Listing laptops = parser.parserListing(fetch(ApiConstant.LISTING_API, "cateid", "101", "start", "1", "count", "2"));
        assertEquals("101", laptops.getCateid());
        assertEquals(Integer.valueOf(3), laptops.getTotal());
        assertEquals(Integer.valueOf(2), laptops.getCount());
        assertEquals("asc", laptops.getSortMode());
        assertEquals(2, laptops.getGoodsList().size());
        Goods thinkpad = laptops.getGoodsList().get(0);
        assertEquals("3001", thinkpad.getAid());
        assertEquals("ben", thinkpad.getHighBidder());
        // A delta of 0 makes this an exact float comparison.
        assertEquals(1500f, thinkpad.getHasbuyPrice(), 0);

        GoodsDetail detail = parser.parserGoodsDetail(fetch(ApiConstant.GOODSDETAIL_API, "aid", "3001"));
        assertEquals("hkgadgets", detail.getSeller().getUid());
        assertEquals(306, detail.getSeller().getRating());
        assertEquals(12f, detail.getSeller().getRatingNeut(), 0);
        assertEquals("0", detail.getIsSeller());
        assertTrue(detail.getDescription().startsWith("<p>12.5 inch"));
        assertEquals(3, detail.getImageS3List().size());
        assertEquals(ApiConstant.URL_PRIFEX + "/img/3001-2-s.png", detail.getImageS4List().get(1).getLink());
        assertEquals(50f, detail.getBidInc(), 0);
        assertEquals(2, detail.getBidCount());
        assertEquals(1, detail.getQuantity());
        assertTrue(detail.getStarttime() < detail.getEndtime());

        Qanda qanda = parser.parserQanda(fetch(ApiConstant.QANDA_API, "aid", "3001"));
        assertFalse(qanda.isSeller());
        assertEquals(Integer.valueOf(1), qanda.getQuestionPager().getTotal());
        Question question = qanda.getQuestionPager().getQuestionList().get(0);
        assertEquals("Is the battery original?", question.getComment());
        assertEquals("1", question.getHasAnawer());
        assertEquals("Yes, it holds about three hours.", question.getAnswer().getComment());

        assertTrue(parser.parserAboutMe(fetch(ApiConstant.ABOUTME_API, "userid", "hkgadgets")).getContent()
                .startsWith("<h3>hkgadgets (store)</h3>"));
        Version version = parser.parserGetVersionInfo(fetch(ApiConstant.GET_VERSION_INFO));
        assertEquals(1, version.getApplicationId());
        assertEquals(1.1f, version.getApplicationVersion(), 0);
        assertTrue(version.getMessage().contains("1.1"));

        // From here on, each fetch carries amy's cookies, which is what the session-only calls
        // below need.
        AuctionHttpClientTest.signIn(context, "amy", "amy123");
        assertEquals(11, parser.parserCrumb(fetch(ApiConstant.GETTING_CRUMB)).getWssid().length());
        // Item 3010 is one that amy sells, so isSeller is true here, while the anonymous read of
        // 3001 above gave false.
        assertTrue(parser.parserQanda(fetch(ApiConstant.QANDA_API, "aid", "3010")).isSeller());
        MyAuction watching = parser.parserMyAuction(fetch(ApiConstant.MYAUCTION_API, "tab", "watch"));
        assertEquals(Integer.valueOf(3), watching.getTotal());
        assertEquals("3010", watching.getGoodsList().get(0).getAid());
        assertEquals(3, watching.getGoodsList().size());
        Bookmark saved = parser.parserBookmark(fetch(ApiConstant.BOOKMARK_API)).getBookmarkList().get(0);
        assertEquals("Cheap watches", saved.getTitle());
        assertEquals("500", saved.getMasprice());
        NotificationPager events = parser.parserNotification(fetch(ApiConstant.NOTIFICATION_LISTING, "role", "buyer"));
        List<Notification> list = events.getNotificationList();
        // One page holds at most 20 events: a total of 25 gives 20 rows and a total of 4 gives 4.
        // The next line assumes there are at least two.
        assertEquals(Math.min(20, events.getTotal()), list.size());
        // Events come newest first, so each create time is at least that of the one after it.
        assertTrue(list.get(0).getCreateTime() >= list.get(1).getCreateTime());
        assertEquals("amy", parser.parserNotificationPreferencesListing(fetch(ApiConstant.NOTIFICATION_PREFERENCES_LISTING)).getYuid());
    }
}
