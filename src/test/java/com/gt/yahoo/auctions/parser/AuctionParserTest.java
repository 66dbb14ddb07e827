package com.gt.yahoo.auctions.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.gt.yahoo.auctions.bean.ErrorException;
import com.gt.yahoo.auctions.parser.config.BookmarkPager;
import com.gt.yahoo.auctions.parser.config.Category;
import com.gt.yahoo.auctions.parser.config.GoodsDetail;
import com.gt.yahoo.auctions.parser.config.Listing;
import com.gt.yahoo.auctions.parser.config.MyAuction;
import com.gt.yahoo.auctions.parser.config.NotificationPager;
import com.gt.yahoo.auctions.parser.config.NotifySetting;
import com.gt.yahoo.auctions.parser.config.Qanda;
import com.gt.yahoo.auctions.parser.config.SearchResult;
import com.gt.yahoo.auctions.parser.config.Version;
import com.gt.yahoo.auctions.pojo.Goods;
import com.gt.yahoo.auctions.pojo.Question;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * AuctionParser on replies shaped as the auction API answers them, and the XMLParser rules they
 * rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class AuctionParserTest {

    private static final String OK = "<status>success</status><code>0</code><message>OK</message>";
    private static final String GOODS = "<item><aid>a1</aid><title>Lamp</title><current_price>12.5</current_price>"
            + "<endtime>1700000000</endtime><seller>sue</seller></item><item><aid>a2</aid></item>";

    private final AuctionParser parser = new AuctionParser();

    private static String reply(String payload) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response>" + OK + payload + "</response>";
    }

    @Test
    public void listRepliesFillTheirPagersAndItems() throws Exception {
        List<Goods> hot = parser.parserHot(reply(GOODS)).getGoodsList();
        assertEquals(2, hot.size());
        assertEquals("Lamp", hot.get(0).getTitle());
        assertEquals(12.5f, hot.get(0).getCurrentPrice(), 0);
        assertEquals(1700000000L, hot.get(0).getEndtime());
        assertEquals(2, parser.parserClosing(reply(GOODS)).getGoodsList().size());

        String list = "<item_list total=\"41\" count=\"20\" start=\"3\" sort_mode=\"desc\">" + GOODS + "</item_list>";
        Listing listing = parser.parserListing(reply("<cateid>7</cateid>" + list));
        assertEquals("7", listing.getCateid());
        assertEquals(Integer.valueOf(41), listing.getTotal());
        assertEquals(Integer.valueOf(3), listing.getStart());
        assertEquals("desc", listing.getSortMode());
        assertEquals("a2", listing.getGoodsList().get(1).getAid());
        // my auction: the items sit in item_list like its paging values
        MyAuction mine = parser.parserMyAuction(reply(list));
        assertEquals(Integer.valueOf(20), mine.getCount());
        assertEquals("sue", mine.getGoodsList().get(0).getSeller());

        SearchResult search = parser.parserSearch(reply("<pattern>lamp</pattern><attribute>haspic,new</attribute>" + list));
        assertEquals("haspic,new", search.getAttribute());
        assertEquals(2, search.getList().size());
        assertEquals(Integer.valueOf(41), search.getTotal());

        BookmarkPager bookmarks = parser.parserBookmark(reply("<item_list total=\"1\"><item><title>mine</title>"
                + "<srv>search</srv><maxprice>90</maxprice></item></item_list>"));
        assertEquals("90", bookmarks.getBookmarkList().get(0).getMasprice());
        assertEquals(Integer.valueOf(1), bookmarks.getTotal());

        NotificationPager events = parser.parserNotification(reply("<event_list total=\"2\" start=\"1\">"
                + "<event><event_id>e2</event_id><create_time>200</create_time><event_type>nqa</event_type></event>"
                + "<event><event_id>e1</event_id><create_time>100</create_time></event></event_list>"));
        assertEquals(Integer.valueOf(2), events.getTotal());
        assertEquals(200L, events.getNotificationList().get(0).getCreateTime());
        assertEquals("nqa", events.getNotificationList().get(0).getEventType());

        Category category = parser.parserCategory(reply("<id>0</id><cate_name>All</cate_name><is_leaf>0</is_leaf>"
                + "<subcats><cate><id>5</id><total_items>12</total_items><name>Books</name><is_leaf>1</is_leaf></cate>"
                + "<cate><id>6</id><name>Toys</name></cate></subcats>"));
        assertEquals("All", category.getCateName());
        assertEquals(2, category.getSubcatList().size());
        assertEquals(12, category.getSubcatList().get(0).getTotalItems());
        assertEquals("1", category.getSubcatList().get(0).getIsLeaf());
    }

    @Test
    public void nestedObjectsOfItemDetailAndQanda() throws Exception {
        GoodsDetail detail = parser.parserGoodsDetail(reply("<seller_info><uid>sue</uid><rating>9</rating>"
                + "<rating_neut>0.5</rating_neut></seller_info><is_seller>0</is_seller><aid>a1</aid>"
                + "<description><![CDATA[<b>old</b> lamp]]></description>"
                + "<s3><img><id>1</id><link>http://img/big1</link></img><img><id>2</id><link>http://img/big2</link></img></s3>"
                + "<s4><img><id>1</id><link>http://img/small1</link></img></s4>"
                + "<quantity>3.0</quantity><bid_inc>2.5</bid_inc><bid_count>x</bid_count><starttime>1700000000</starttime>"));
        assertEquals("sue", detail.getSeller().getUid());
        assertEquals(9, detail.getSeller().getRating());
        assertEquals(0.5f, detail.getSeller().getRatingNeut(), 0);
        assertEquals("<b>old</b> lamp", detail.getDescription());
        assertEquals(2, detail.getImageS3List().size());
        assertEquals("http://img/small1", detail.getImageS4List().get(0).getLink());
        assertEquals(3, detail.getQuantity());
        assertEquals(2.5f, detail.getBidInc(), 0);
        assertEquals(0, detail.getBidCount());
        assertEquals(1700000000L, detail.getStarttime());

        Qanda qanda = parser.parserQanda(reply("<aid>a1</aid><is_seller>1</is_seller><qa_list><total>2</total>"
                + "<count>20</count><start>1</start><question><id>q1</id><comment>Works?</comment><has_answer>1</has_answer>"
                + "<answer><time>300</time><comment>Yes</comment></answer></question>"
                + "<question><id>q2</id><comment>Size?</comment><has_answer>0</has_answer></question></qa_list>"));
        assertTrue(qanda.isSeller());
        assertEquals("a1", qanda.getAid());
        assertEquals(Integer.valueOf(2), qanda.getQuestionPager().getTotal());
        List<Question> questions = qanda.getQuestionPager().getQuestionList();
        assertEquals("Works?", questions.get(0).getComment());
        assertEquals(0, questions.get(0).getTime());
        assertEquals("Yes", questions.get(0).getAnswer().getComment());
        assertEquals(300L, questions.get(0).getAnswer().getTime());
        assertNull(questions.get(1).getAnswer());
        assertFalse(parser.parserQanda(reply("<is_seller>0</is_seller>")).isSeller());
    }

    @Test
    public void envelopeSingleValuesAndMissingOnes() throws Exception {
        try {
            parser.parserHot(reply("").replace("success", "failed").replace(">OK<", ">MB_CODE_GENERAL_LOGIN_REQUIRED<")
                    .replace("</response>", "<description>Please log in</description></response>"));
            fail();
        } catch (ErrorException e) {
            assertEquals("MB_CODE_GENERAL_LOGIN_REQUIRED", e.getError().getMessage());
            assertEquals("Please log in", e.getError().getDescription());
        }
        assertEquals("OK", parser.parserResponse(reply("")).getMessage());
        assertEquals("CRUMB1", parser.parserCrumb(reply("<wssid> CRUMB1 </wssid>")).getWssid());
        assertEquals("<p>hi</p>", parser.parserAboutMe(reply("<content><![CDATA[<p>hi</p>]]></content>")).getContent());
        Version version = parser.parserGetVersionInfo(reply("<application><id>4</id><version>1.1</version>"
                + "<mandatory>1</mandatory><url>http://v</url></application>"));
        assertEquals(1.1f, version.getApplicationVersion(), 0);
        assertEquals(1, version.getMandatory());
        assertEquals("http://v", version.getUrl());

        // from a cache file, as the service hands it over; empty or absent values keep the defaults
        File file = File.createTempFile("notify", ".dat");
        FileOutputStream out = new FileOutputStream(file);
        out.write(reply("<yuid>sue</yuid><ncc>1</ncc><nra></nra><enable>on</enable>").getBytes("UTF-8"));
        out.close();
        NotifySetting setting = parser.parserNotificationPreferencesListing(file.getPath());
        assertEquals("sue", setting.getYuid());
        assertEquals(1, setting.getNcc());
        assertEquals(0, setting.getNra());
        assertEquals(0, setting.getEnable());
        assertNull(parser.parserListing(reply("<item_list/>")).getTotal());

        // a reply that isn't XML leaves the bean empty and throws nothing
        assertTrue(parser.parserHot("<response><item>").getGoodsList().isEmpty());
        assertNull(parser.parserResponse(file.getPath() + ".missing").getStatus());
    }
}
