/*
 * Covers the tips tab, where the buyer and seller notice lists share one scroll view and one list
 * group. A test seeds events through the content service, launches MainActivity, signs in and
 * waits for rows with awaitRows. The first test also checks that loading a second seller page
 * leaves the application's last-seen time unchanged. The second checks that the signed-out sign-in
 * layer leads to a visible but empty list.
 */
package com.gt.yahoo.auctions.page;

import static com.gt.yahoo.auctions.AppTestSupport.completeSignIn;
import static com.gt.yahoo.auctions.AppTestSupport.finishTasks;
import static com.gt.yahoo.auctions.AppTestSupport.mainPage;
import static com.gt.yahoo.auctions.AppTestSupport.signIn;
import static com.gt.yahoo.auctions.AppTestSupport.text;
import static com.gt.yahoo.auctions.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.gt.widget.ExpandScrollView;
import com.gt.yahoo.auctions.AppTestSupport;
import com.gt.yahoo.auctions.AuctionApplication;
import com.gt.yahoo.auctions.Constant;
import com.gt.yahoo.auctions.MainActivity;
import com.gt.yahoo.auctions.R;
import com.gt.yahoo.auctions.ScreenTestBase;
import com.gt.yahoo.auctions.item.NoticItem;
import com.gt.yahoo.auctions.util.AuctionHttpClient;
import com.gt.yahoo.auctions.util.AuctionHttpClientTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The tips tab: the buyer's and the seller's notices (NoticBuyPage, NoticSellPage). */
@RunWith(RobolectricTestRunner.class)
public class NotificationPageTest extends ScreenTestBase {

    @Test
    public void theBuyersAndTheSellersNoticesListTheirEventsPageOnAndOpenTheItem() throws Exception {
        // ben bids fifteen times on amy's phone: with her six, her seller notices fill more than a page
        AuctionApplication application = (AuctionApplication) RuntimeEnvironment.getApplication();
        // The bids are placed as ben through the service before any activity exists, so the
        // notices are already there when amy's lists first load.
        AuctionHttpClientTest.signIn(application, "ben", "ben123");
        // 1250 to 1950 in steps of 50 is fifteen bids.
        for (int price = 1250; price <= 1950; price += 50) {
            application.getContentService().submitBidding("3010", String.valueOf(price), Constant.BID_TYPE_DIRECT_BID, 1);
        }
        // Clears ben's session cookies before the screen signs in as amy.
        AuctionHttpClient.setYCookie(null);
        AuctionHttpClient.setTCookie(null);
        AuctionHttpClient.setBCookie(null);

        MainActivity activity = launch();
        signIn(activity, "amy", "amy123");
        activity.findViewById(R.id.buttom_tab_tips).performClick();
        // Rows arrive after the click returns, so the test waits until the list has any child.
        ViewGroup list = awaitRows(activity);
        // amy's thirteen buyer events, newest first: she won the scarf an hour ago
        assertEquals(13, list.getChildCount());
        assertEquals("Silk scarf", text(list.getChildAt(0), R.id.item_notic_title));
        assertEquals("You won this item", text(list.getChildAt(0), R.id.item_notic_status));
        // The time is shown as year-month-day hour:minute; its value follows the clock, so only
        // the format is checked.
        assertTrue(text(list.getChildAt(0), R.id.item_notic_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));

        activity.findViewById(R.id.tab_sell_tips).performClick();
        final ViewGroup sellerList = awaitRows(activity);
        // 20 rows is one full page of the 21 seller events: fifteen of ben's bids plus amy's six.
        assertEquals(20, sellerList.getChildCount());
        assertEquals("Samsung Galaxy S III, white", text(sellerList.getChildAt(0), R.id.item_notic_title));
        assertEquals("New bid on your item", text(sellerList.getChildAt(0), R.id.item_notic_status));
        // near the end of the list the second page comes, and with it the last of the 21; the seen time stays the first page's
        long seen = application.getLastestTime(Constant.NOTIC_ROLE_SELLER);
        ExpandScrollView scroll = (ExpandScrollView) activity.findViewById(R.id.page_notic_buy_scroll);
        scroll.scrollTo(0, sellerList.getHeight());
        scroll.computeScroll();
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // Idles the main looper one second per poll so posts delayed by up to that long
                // can run.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                // The last child must be a NoticItem as well as the count reaching 21, so any
                // other kind of view at the end is not taken for the 21st notice.
                return sellerList.getChildAt(sellerList.getChildCount() - 1) instanceof NoticItem && sellerList.getChildCount() == 21;
            }
        });
        assertEquals("Samsung Galaxy S III, white", text(sellerList.getChildAt(20), R.id.item_notic_title));
        // Another computeScroll at the bottom must fetch nothing more: no third page exists, so
        // the count stays 21.
        scroll.computeScroll();
        assertEquals(21, sellerList.getChildCount());
        assertEquals(seen, application.getLastestTime(Constant.NOTIC_ROLE_SELLER));

        // The 21st notice opens its item's detail page as the current layer page.
        sellerList.getChildAt(20).findViewById(R.id.item_notic).performClick();
        assertTrue(mainPage(activity).getCurrentLayerPage() instanceof ItemDetailPage);
    }

    @Test
    public void signedOutTheSignInLayerSignsInAndAListWithNoEventsStaysEmpty() {
        MainActivity activity = launch();
        activity.findViewById(R.id.buttom_tab_tips).performClick();
        View signInLayer = activity.findViewById(R.id.page_notic_buy_no_login_layer);
        ViewGroup list = (ViewGroup) activity.findViewById(R.id.page_notic_buy_list_group);
        assertEquals(View.VISIBLE, signInLayer.getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        // the shop sells only: it has no buyer events
        activity.findViewById(R.id.page_notic_buy_login_button).performClick();
        completeSignIn(activity, "hkgadgets", "gadget123");
        // finishTasks lets the buyer notices load for the new account. The list is made visible
        // even though it holds no rows.
        finishTasks();
        assertEquals(View.GONE, signInLayer.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(0, list.getChildCount());
        // and nothing more to load
        ((ExpandScrollView) activity.findViewById(R.id.page_notic_buy_scroll)).computeScroll();
        assertEquals(0, list.getChildCount());
    }

    /**
     * Finds the shared notice list group and waits until it has a row. It cannot serve a list that
     * stays empty, so the signed-out test checks its empty list directly.
     */
    private static ViewGroup awaitRows(MainActivity activity) {
        final ViewGroup list = (ViewGroup) activity.findViewById(R.id.page_notic_buy_list_group);
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return list.getChildCount() > 0;
            }
        });
        return list;
    }
}
