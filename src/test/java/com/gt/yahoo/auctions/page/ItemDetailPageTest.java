/*
 * Exercises the item detail layer that MainActivity opens from the hot gallery or the closing
 * list, relying on known items, users and bids by title and name. Most tests reach the page
 * through open, which clicks the row with that title and waits until the detail shows it. Helpers
 * then read the tab strip's labels, click a tab by label, fill and submit the bid layer, read the
 * web layer's data or the latest alert, and drive the quantity dialog. Asynchronous work is
 * awaited with waitFor or idle, and toasts and dialogs are read from Robolectric's shadows. The
 * tests cover the info fields, the seller profile and description, paged Q&A, asking and
 * answering, reporting, the watch list across a sign-in, the three kinds of purchase, the image
 * viewer, and the refused cases.
 */
package com.gt.yahoo.auctions.page;

import static com.gt.yahoo.auctions.AppTestSupport.completeSignIn;
import static com.gt.yahoo.auctions.AppTestSupport.idle;
import static com.gt.yahoo.auctions.AppTestSupport.mainPage;
import static com.gt.yahoo.auctions.AppTestSupport.signIn;
import static com.gt.yahoo.auctions.AppTestSupport.text;
import static com.gt.yahoo.auctions.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.RadioButton;
import android.widget.TextView;

import com.gt.widget.HttpImageView;
import com.gt.yahoo.auctions.AppTestSupport;
import com.gt.yahoo.auctions.ImageActivity2;
import com.gt.yahoo.auctions.MainActivity;
import com.gt.yahoo.auctions.R;
import com.gt.yahoo.auctions.ScreenTestBase;
import com.gt.yahoo.auctions.pojo.Goods;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The item detail, opened from MainActivity's lists against the auction stand-in: its tabs, watch list, bids and images. */
@RunWith(RobolectricTestRunner.class)
public class ItemDetailPageTest extends ScreenTestBase {

    private MainActivity activity;

    @Before
    public void setUp() {
        activity = launch();
    }

    @Test
    public void theHotGalleryOpensTheItemWithItsThumbnailsTabsAndInfo() {
        Gallery hot = (Gallery) activity.findViewById(R.id.hot_gallery);
        // The gallery fills asynchronously, so the click waits until it has items and then opens
        // position 0.
        waitFor(() -> hot.getCount() > 0);
        hot.performItemClick(hot.getSelectedView(), 0, 0);
        // The detail loads after the click, so the test waits for the name before reading
        // anything.
        waitFor(() -> text(activity, R.id.item_detail_name).length() > 0);

        assertEquals("Swiss automatic watch", text(activity, R.id.item_detail_name));
        // The thumbnail gallery holds this item's three images.
        assertEquals(3, ((Gallery) activity.findViewById(R.id.item_detail_gallery)).getCount());
        // the info tab is open, so its header is left out of the strip; one question, none answered
        assertEquals("[Q&A(0), Ask a question, Description, Report]", tabs().toString());
        // Each info field is read as formatted text: prices carry the currency and two decimals,
        // and the buy-now row is hidden for this item.
        assertEquals("carol(13)", text(activity, R.id.item_goods_info_seller));
        assertEquals("88.24%", text(activity, R.id.item_goods_info_rating_neut));
        assertEquals("HKD 3700.00", text(activity, R.id.item_goods_info_latest_bid));
        assertEquals(View.GONE, activity.findViewById(R.id.item_goods_info_hasbuy_price_layout).getVisibility());
        assertEquals("3", text(activity, R.id.item_goods_info_bid_count));
        assertEquals("amy", text(activity, R.id.item_goods_info_current_winner));
        assertEquals("HKD 200.00", text(activity, R.id.item_goods_info_bid_inc));
        assertEquals("Hong Kong Island", text(activity, R.id.item_goods_info_location));
        assertEquals("3011", text(activity, R.id.item_goods_info_goods_id));
    }

    @Test
    public void tappingTheInfoShowsTheSellersProfile() {
        // Tapping the info block opens the seller's profile in the web layer, which appears
        // asynchronously.
        open("ThinkPad X220 laptop, 8GB RAM");
        activity.findViewById(R.id.item_goods_info_content_layer).performClick();
        View web = activity.findViewById(R.id.page_item_detail_webview_group);
        waitFor(() -> web.getVisibility() == View.VISIBLE);
        assertTrue(webData().startsWith("<h3>hkgadgets (store)</h3>"));

        // Back closes only the web layer, and the item detail stays the current layer page.
        activity.onBackPressed();
        assertEquals(View.GONE, web.getVisibility());
        assertTrue(mainPage(activity).getCurrentLayerPage() instanceof ItemDetailPage);
    }

    @Test
    public void theQandAPagesTurnWithTheirArrows() {
        open("iPad mini 16GB Wi-Fi");
        // The first page holds twenty questions, so only the right arrow shows. The left arrow is
        // INVISIBLE, which keeps its place in the layout.
        tab("Q&A(13)").performClick();
        ViewGroup list = (ViewGroup) activity.findViewById(R.id.item_qanda_list_group);
        waitFor(() -> list.getChildCount() > 0);
        assertEquals(20, list.getChildCount());
        assertTrue(question(list, 0).endsWith("：carol：Is the screen protector on?"));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.item_qanda_page_left).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.item_qanda_page_right).getVisibility());

        // The bottom right arrow turns to page two, which holds one answered question, and the two
        // arrows swap visibility.
        activity.findViewById(R.id.item_qanda_page_right_bottom).performClick();
        waitFor(() -> list.getChildCount() == 1);
        assertTrue(question(list, 0).endsWith("：amy：Is it the 2nd generation?"));
        assertEquals("A：No, the first one.", text(list.getChildAt(0), R.id.item_qanda_detail_answer));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.item_qanda_page_left).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.item_qanda_page_right).getVisibility());

        // The left arrow returns to the full first page.
        activity.findViewById(R.id.item_qanda_page_left).performClick();
        waitFor(() -> list.getChildCount() == 20);
    }

    @Test
    public void aBuyerAsksAQuestion() {
        // ben signs in before opening, so the page offers the ask tab to a buyer.
        signIn(activity, "ben", "ben123");
        open("ThinkPad X220 laptop, 8GB RAM");
        tab("Ask a question").performClick();
        EditText question = (EditText) activity.findViewById(R.id.item_questions_raised_edittext);
        question.setText("Is the keyboard backlit?");
        activity.findViewById(R.id.item_questions_raised_submit).performClick();
        // The field is cleared once the question is accepted, and the wait keys on that.
        waitFor(() -> question.length() == 0);
        assertEquals(activity.getString(R.string.submit_question_success), ShadowToast.getTextOfLatestToast());

        // The new question comes first, under the updated Q&A(1) label.
        tab("Q&A(1)").performClick();
        ViewGroup list = (ViewGroup) activity.findViewById(R.id.item_qanda_list_group);
        waitFor(() -> list.getChildCount() == 2);
        assertTrue(question(list, 0).endsWith("：ben：Is the keyboard backlit?"));
    }

    @Test
    public void aSignedInSellerRefreshesTheItemAndAnswersAQuestion() {
        open("iPad mini 16GB Wi-Fi");
        signIn(activity, "hkgadgets", "gadget123");
        // The refresh menu item reloads the open item now that the seller is signed in.
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        // the seller's page: no question of his own to ask
        waitFor(() -> tabs().toString().equals("[Q&A(13), Description, Report]"));

        ViewGroup list = answerBox();
        ((EditText) list.getChildAt(0).findViewById(R.id.item_qnada_detail_raised_edittext)).setText("Yes, it is on.");
        // Submitting updates that question's row in place, with the answer shown after an A：
        // prefix.
        list.getChildAt(0).findViewById(R.id.item_qnada_detail_raised_submit).performClick();
        waitFor(() -> text(list.getChildAt(0), R.id.item_qanda_detail_answer).equals("A：Yes, it is on."));
        assertEquals(activity.getString(R.string.answer_question_success), ShadowToast.getTextOfLatestToast());
        // The header count goes from 13 to 14 once the answer is in.
        assertEquals("Q&A(14)", text(activity, R.id.item_qanda_header_text));
    }

    @Test
    public void theLotDescriptionShowsInTheWebLayer() {
        open("ThinkPad X220 laptop, 8GB RAM");
        // No wait is used, so the description must be in the web layer as soon as the tab is
        // clicked.
        tab("Description").performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.page_item_detail_webview_group).getVisibility());
        assertEquals("<p>12.5 inch, i5, 8GB RAM, 128GB SSD. Light scratches on the lid.</p>", webData());
    }

    @Test
    public void aReportIsConfirmedThenOpensTheBrowser() {
        open("ThinkPad X220 laptop, 8GB RAM");
        tab("Report").performClick();
        // Report first asks for confirmation, and its neutral button confirms.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.report_highlights_title), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // idle runs the posted work so that the browser intent has been started.
        idle();

        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The report link is built from the item's id, 3001, through a string resource.
        assertEquals(activity.getString(R.string.report_highlights_links, "3001"), browser.getDataString());
    }

    @Test
    public void aSignedOutUserSignsInAndTheWatchListCallIsReplayed() throws Exception {
        open("ThinkPad X220 laptop, 8GB RAM");
        activity.findViewById(R.id.page_item_detail_add_to_my_watch_list).performClick();
        // finishTasks runs the add task so that its failure reaches the page before sign-in is
        // completed.
        AppTestSupport.finishTasks();
        // the stand-in answered "login required": the page's own sign-in, then the call again
        completeSignIn(activity, "amy", "amy123");
        // After sign-in the page repeats the add and shows success as a toast.
        waitFor(() -> activity.getString(R.string.add_to_my_watch_list_success).equals(ShadowToast.getTextOfLatestToast()));
        List<String> watched = new ArrayList<String>();
        // The watch list is then read straight from the content service, sorted by end time
        // ascending, to confirm that 3001 is on it.
        for (Goods goods : mainPage(activity).getContentService().watchlist(null, 1, 20, "endtime", "asc").getList()) {
            watched.add(goods.getAid());
        }
        // The list is passed as the failure message, so a miss shows what was on the watch list.
        assertTrue(watched.toString(), watched.contains("3001"));
    }

    @Test
    public void aDirectBidSetsThePriceAndThePageRefreshes() {
        signIn(activity, "amy", "amy123");
        open("ThinkPad X220 laptop, 8GB RAM");
        // A direct bid of 1100 becomes the latest bid as entered.
        bid("1100", R.id.item_bid_type_direct_bid);
        waitFor(() -> text(activity, R.id.item_goods_info_latest_bid).equals("HKD 1100.00"));
        assertEquals(activity.getString(R.string.bidding_success), ShadowToast.getTextOfLatestToast());
        assertEquals("amy", text(activity, R.id.item_goods_info_current_winner));
        // On success the bid layer closes and the page shows amy as the winner.
        assertEquals(View.GONE, activity.findViewById(R.id.page_item_detail_bidding_layer).getVisibility());
    }

    @Test
    public void anAutomaticBidRisesOnlyOneIncrementAboveTheOtherBidder() {
        signIn(activity, "amy", "amy123");
        open("ThinkPad X220 laptop, 8GB RAM");
        // amy offers up to 1200 as an automatic bid.
        bid("1200", R.id.item_bid_type_automatic_bid);
        // ben's bid holds up to 1000, with increments of 50
        waitFor(() -> text(activity, R.id.item_goods_info_latest_bid).equals("HKD 1050.00"));
        assertEquals("amy", text(activity, R.id.item_goods_info_current_winner));
    }

    @Test
    public void buyNowEndsTheItemAndThePageShowsTheWinner() {
        signIn(activity, "amy", "amy123");
        open("ThinkPad X220 laptop, 8GB RAM");
        activity.findViewById(R.id.page_item_detail_add_to_billing).performClick();
        // The bid layer shows the buy-now price as a plain number, 1500.0.
        assertEquals("1500.0", text(activity, R.id.item_bid_type_hasbuy_price_value_view));
        // Choosing buy now and then submitting the bid layer buys the item.
        activity.findViewById(R.id.item_bid_type_hasbuy_price_button).performClick();
        activity.findViewById(R.id.page_item_detail_bidding_sumbit).performClick();
        // The winner title switches to the final one once the item has ended.
        waitFor(() -> text(activity, R.id.item_goods_info_winner_title).equals(activity.getString(R.string.final_winner)));
        assertEquals(activity.getString(R.string.buy_success), ShadowToast.getTextOfLatestToast());
        assertEquals("amy", text(activity, R.id.item_goods_info_current_winner));
        // Quantity drops to zero, and the ask tab is gone now that the item is no longer open.
        assertEquals("0", text(activity, R.id.item_goods_info_quantity));
        assertTrue(!tabs().contains("Ask a question"));
    }

    @Test
    public void aThumbnailOpensTheLargeImagesAtItsPosition() {
        open("ThinkPad X220 laptop, 8GB RAM");
        Gallery thumbnails = (Gallery) activity.findViewById(R.id.item_detail_gallery);
        // Builds the adapter's view for position 1 directly, so its bitmap can be awaited before
        // the click.
        HttpImageView second = (HttpImageView) thumbnails.getAdapter().getView(1, null, thumbnails);
        waitFor(() -> second.getBitmap() != null);
        thumbnails.performItemClick(second, 1, 1);

        Intent started = shadowOf(activity).getNextStartedActivity();
        // Robolectric does not launch started activities, so the recorded intent is replayed into
        // a built ImageActivity2.
        ImageActivity2 viewer = Robolectric.buildActivity(ImageActivity2.class, started).setup().get();
        idle();
        // The counter is 1-based: position 1 of 3 reads 2/3.
        assertEquals("2/3", text(viewer, R.id.page_image_detail_number));
        assertEquals(3, ((Gallery) viewer.findViewById(R.id.page_image_detail_gallery)).getCount());
        assertEquals(1, ((Gallery) viewer.findViewById(R.id.page_image_detail_gallery)).getSelectedItemPosition());
        ViewGroup large = (ViewGroup) viewer.findViewById(R.id.page_image_detail_image_switcher);
        // The large image loads asynchronously into one of the switcher's children.
        waitFor(() -> loaded(large) != null);
        // the large image of the tapped thumbnail: the stand-in colours both alike
        assertEquals(320, loaded(large).getWidth());
        assertEquals(second.getBitmap().getPixel(0, 0), loaded(large).getPixel(0, 0));
    }

    @Test
    public void anEmptyQuestionOrAnswerIsNotSent() {
        open("iPad mini 16GB Wi-Fi");
        tab("Ask a question").performClick();
        // This is checked at once with no wait, so the empty question is refused on the page
        // itself.
        activity.findViewById(R.id.item_questions_raised_submit).performClick();
        assertEquals(activity.getString(R.string.question_not_empty), ShadowToast.getTextOfLatestToast());

        signIn(activity, "hkgadgets", "gadget123");
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        waitFor(() -> tabs().toString().equals("[Q&A(13), Description, Report]"));
        // The answer box is submitted empty and refused the same way.
        answerBox().getChildAt(0).findViewById(R.id.item_qnada_detail_raised_submit).performClick();
        assertEquals(activity.getString(R.string.answer_not_empty), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEmptyBidIsNotSentAndOneBelowTheMinimumShowsTheStandInsReason() {
        signIn(activity, "amy", "amy123");
        open("ThinkPad X220 laptop, 8GB RAM");
        // An empty price is refused with a toast and nothing is sent.
        bid("", R.id.item_bid_type_automatic_bid);
        assertEquals(activity.getString(R.string.bidding_price_empty), ShadowToast.getTextOfLatestToast());

        // 900 goes out as a bid, and the refusal text it gets back is shown in an alert.
        bid("900", R.id.item_bid_type_automatic_bid);
        assertEquals("Bid at least 950.", alert());
    }

    @Test
    public void aQuantityOutOfRangeIsKeptWithinOneAndTheItemsQuantity() {
        open("iPad mini 16GB Wi-Fi");
        activity.findViewById(R.id.page_item_detail_add_to_billing).performClick();
        TextView count = (TextView) activity.findViewById(R.id.page_item_detail_bidcount_button);
        // 0 is raised to 1, 5 is lowered to the item's quantity of 3, and 2 is kept. Each
        // correction shows its own toast.
        assertEquals("1", quantity(count, "0"));
        assertEquals(activity.getString(R.string.quantity_too_less), ShadowToast.getTextOfLatestToast());
        assertEquals("3", quantity(count, "5"));
        assertEquals(activity.getString(R.string.quantity_too_more), ShadowToast.getTextOfLatestToast());
        assertEquals("2", quantity(count, "2"));
    }

    @Test
    public void aFailedEnvelopeShowsItsDescription() {
        // opened as a buyer; the seller then signs in on the same page and asks about his own item
        open("ThinkPad X220 laptop, 8GB RAM");
        // The seller signs in without a refresh, so the page still offers the ask tab and sends
        // the question. The refusal comes back as an alert carrying the envelope's description.
        signIn(activity, "hkgadgets", "gadget123");
        tab("Ask a question").performClick();
        ((EditText) activity.findViewById(R.id.item_questions_raised_edittext)).setText("Still there?");
        activity.findViewById(R.id.item_questions_raised_submit).performClick();
        assertEquals("Questions are for open items, from buyers, and need a text.", alert());
    }

    @Test
    public void anItemThatFailedToLoadShowsTheConnectionAlertAndRefreshKeepsThePage() {
        activity.findViewById(R.id.tab_closing).performClick();
        ViewGroup rows = (ViewGroup) activity.findViewById(R.id.page_home_closing_list_group);
        waitFor(() -> rows.getChildCount() > 0);
        // With no active network, opening the item shows the connection alert instead of a detail.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        rows.getChildAt(0).findViewById(R.id.item_goods).performClick();
        assertEquals(activity.getString(R.string.connect_not_open), alert());

        // Refreshing without a network keeps the empty detail as the current layer page.
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        assertTrue(mainPage(activity).getCurrentLayerPage() instanceof ItemDetailPage);
        assertEquals("", text(activity, R.id.item_detail_name));
    }

    /** Opens the item from the home screen's closing list and waits for its detail. */
    private void open(String title) {
        // Every visit goes through the closing tab, so the item must appear in that list.
        activity.findViewById(R.id.tab_closing).performClick();
        ViewGroup rows = (ViewGroup) activity.findViewById(R.id.page_home_closing_list_group);
        waitFor(() -> rows.getChildCount() > 0);
        // Clicks every row whose name equals the title. If none matches, the wait below is left
        // waiting for a name that never shows.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (title.equals(text(rows.getChildAt(i), R.id.itme_goods_name))) {
                rows.getChildAt(i).findViewById(R.id.item_goods).performClick();
            }
        }
        // Waiting on the exact title keeps an earlier item's detail from satisfying the wait.
        waitFor(() -> title.equals(text(activity, R.id.item_detail_name)));
    }

    /**
     * The image the switcher has loaded. Robolectric's ViewAnimator shadow counts the shown child apart from the
     * field that getNextView reads, so the child that was loaded isn't the one the shadow shows.
     */
    private static Bitmap loaded(ViewGroup switcher) {
        // Returns the first child that has a bitmap, or null while none has loaded, and callers
        // poll on that.
        for (int i = 0; i < switcher.getChildCount(); i++) {
            if (((HttpImageView) switcher.getChildAt(i)).getBitmap() != null) {
                return ((HttpImageView) switcher.getChildAt(i)).getBitmap();
            }
        }
        return null;
    }

    /** The labels of the tab strip. */
    private List<String> tabs() {
        // Labels are kept in strip order, so toString gives the bracketed list the tests compare.
        ViewGroup strip = (ViewGroup) activity.findViewById(R.id.item_goods_detail_tab_group);
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            labels.add(((TextView) strip.getChildAt(i)).getText().toString());
        }
        return labels;
    }

    private View tab(String label) {
        ViewGroup strip = (ViewGroup) activity.findViewById(R.id.item_goods_detail_tab_group);
        // A label not in the strip gives index -1, for which getChildAt returns null.
        return strip.getChildAt(tabs().indexOf(label));
    }

    private static String question(ViewGroup list, int index) {
        return text(list.getChildAt(index), R.id.item_qanda_detail_question);
    }

    private String webData() {
        WebView web = (WebView) activity.findViewById(R.id.page_item_detail_webview);
        // Reads the data of the last loadDataWithBaseURL call recorded by the WebView's shadow.
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /** Opens the Q&A tab and taps its first question, which opens the seller's answer box. */
    private ViewGroup answerBox() {
        tab("Q&A(13)").performClick();
        ViewGroup list = (ViewGroup) activity.findViewById(R.id.item_qanda_list_group);
        waitFor(() -> list.getChildCount() > 0);
        // Tapping a question row opens its answer box, and the assertion checks that the box's
        // buttons are shown.
        list.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.item_qnada_detail_button_group).getVisibility());
        return list;
    }

    /** Opens the bid layer, enters the price with the chosen kind of bid and submits. */
    private void bid(String price, int kind) {
        activity.findViewById(R.id.page_item_detail_add_to_billing).performClick();
        ((RadioButton) activity.findViewById(kind)).setChecked(true);
        ((EditText) activity.findViewById(R.id.item_bid_type_highest_bid_value_view)).setText(price);
        // Submitting does not wait, so callers wait on the page or read the toast or the alert.
        activity.findViewById(R.id.page_item_detail_bidding_sumbit).performClick();
    }

    /** The message of the alert that follows the loading dialog. */
    private static String alert() {
        // The loading dialog is a ProgressDialog. Once it is no longer the latest dialog, the
        // latest one is the alert.
        waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    /** Types a quantity into the bid layer's quantity dialog and returns what the count button then shows. */
    private String quantity(TextView count, String typed) {
        count.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(typed);
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // idle lets the count button take the corrected value before it is read.
        idle();
        return count.getText().toString();
    }
}
