/*
 * Checks how XMLParser.parseXmlToBean fills the config beans from XML text or from a file path.
 * The checks cover trimming, empty elements, number conversion, CDATA, repeated elements gathered
 * into lists, nested beans, boolean words and attributes. A failed parse must leave the bean as it
 * was. Both tests share one parser instance.
 */
package com.gt.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.gt.yahoo.auctions.parser.config.GoodsDetail;
import com.gt.yahoo.auctions.parser.config.Listing;
import com.gt.yahoo.auctions.parser.config.Qanda;
import com.gt.yahoo.auctions.pojo.Question;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The XmlMapping rules, on the parser.config beans.
 */
@RunWith(RobolectricTestRunner.class)
public class XMLParserTest {

    private final XMLParser parser = new XMLParser();

    @Test
    public void typesNestingAndMissingValues() {
        GoodsDetail detail = new GoodsDetail();
        // The empty description comes before the CDATA one, the bid_count text is not a number,
        // and each of the two img elements under s3 carries its own link.
        parser.parseXmlToBean("<r><description/><aid> a1 </aid><title></title><quantity>3.0</quantity><bid_count>x</bid_count>"
                + "<bid_inc>2.5</bid_inc><starttime>1700000000123</starttime><description><![CDATA[<b>old</b>]]></description>"
                + "<s3><img><link>L1</link></img><img><link>L2</link></img></s3></r>", detail);
        // Whitespace around element text is trimmed.
        assertEquals("a1", detail.getAid());
        // An empty element gives null, not "".
        assertNull(detail.getTitle());
        // The text "3.0" still fills an int field, as 3.
        assertEquals(3, detail.getQuantity());
        // Text that is not a number leaves the int at 0.
        assertEquals(0, detail.getBidCount());
        assertEquals(2.5f, detail.getBidInc(), 0);
        // The value is larger than an int can hold, so it must be read as a long.
        assertEquals(1700000000123L, detail.getStarttime());
        assertEquals("<b>old</b>", detail.getDescription());
        assertEquals("L2", detail.getImageS3List().get(1).getLink());
        // A list with no elements is empty rather than null. A nested bean with no element stays
        // null.
        assertTrue(detail.getImageS4List().isEmpty());
        assertNull(detail.getSeller());

        // a tag is looked for among the context's own children only
        Qanda qanda = new Qanda();
        // The last question sits directly under r, outside qa_list, so it must not join the
        // question list.
        parser.parseXmlToBean("<r><is_seller>yes</is_seller><qa_list><total>2</total><question><comment>Q1</comment>"
                + "<answer><time>300</time><comment>A1</comment></answer></question><question><comment>Q2</comment>"
                + "</question></qa_list><question><comment>outside</comment></question></r>", qanda);
        assertTrue(qanda.isSeller());
        assertEquals(Integer.valueOf(2), qanda.getQuestionPager().getTotal());
        List<Question> questions = qanda.getQuestionPager().getQuestionList();
        assertEquals(2, questions.size());
        assertEquals("Q1", questions.get(0).getComment());
        // The first question has no time of its own, and its answer's 300 must not reach it.
        assertEquals(0, questions.get(0).getTime());
        assertEquals(300, questions.get(0).getAnswer().getTime());
        assertEquals("A1", questions.get(0).getAnswer().getComment());
        assertNull(questions.get(1).getAnswer());
        // Each of these texts reads as false. Reusing the same bean shows that a later parse
        // overwrites the earlier true.
        for (String no : new String[] {"0", "no", "false"}) {
            parser.parseXmlToBean("<r><is_seller>" + no + "</is_seller></r>", qanda);
            assertFalse(qanda.isSeller());
        }

        Listing listing = new Listing();
        // Values come from attributes here: "20" gives 20, an empty attribute gives null, and an
        // absent one gives null.
        parser.parseXmlToBean("<r><item_list count=\"20\" total=\"\"/></r>", listing);
        assertEquals(Integer.valueOf(20), listing.getCount());
        assertNull(listing.getTotal());
        assertNull(listing.getStart());
    }

    @Test
    public void readsTheCacheFileAndSurvivesABrokenOne() throws Exception {
        File file = File.createTempFile("listing", ".dat");
        FileOutputStream out = new FileOutputStream(file);
        out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?><r><cateid>手機</cateid></r>".getBytes("UTF-8"));
        out.close();
        Listing listing = new Listing();
        // A path in place of XML text makes the parser read that file, decoded as UTF-8 here.
        parser.parseXmlToBean(file.getPath(), listing);
        assertEquals("手機", listing.getCateid());

        // Neither an unclosed root nor a missing file throws, and the cateid from the earlier
        // parse is kept.
        parser.parseXmlToBean("<r><cateid>x</cateid>", listing);
        parser.parseXmlToBean(file.getPath() + ".missing", listing);
        assertEquals("手機", listing.getCateid());
    }
}
