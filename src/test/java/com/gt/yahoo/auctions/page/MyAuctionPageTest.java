/*
 * Robolectric tests of the My Auctions screen in a freshly launched MainActivity, covering the
 * buyer's and the seller's tabs. Each test signs in or stays signed out, then taps the bottom tab
 * and the inner tabs through open. open clicks a tab, drains pending work with finishTasks and
 * returns the list container, so the checks see the finished load. The tests check row counts and
 * the fields of the inflated rows, paging on scroll, the empty-result and sign-in layers, and a
 * stale tab load that a paused AsyncTask executor lets arrive late.
 */
package com.gt.yahoo.auctions.page;

import static com.gt.yahoo.auctions.AppTestSupport.completeSignIn;
import static com.gt.yahoo.auctions.AppTestSupport.finishTasks;
import static com.gt.yahoo.auctions.AppTestSupport.idle;
import static com.gt.yahoo.auctions.AppTestSupport.mainPage;
import static com.gt.yahoo.auctions.AppTestSupport.signIn;
import static com.gt.yahoo.auctions.AppTestSupport.text;
import static com.gt.yahoo.auctions.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.gt.widget.ExpandScrollView;
import com.gt.yahoo.auctions.AppTestSupport;
import com.gt.yahoo.auctions.AuctionApplication;
import com.gt.yahoo.auctions.MainActivity;
import com.gt.yahoo.auctions.R;
import com.gt.yahoo.auctions.ScreenTestBase;
import com.gt.yahoo.auctions.service.ContentService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** My Auctions, the buyer's (MyAuctionBuyPage) and the seller's (MyAuctionSellPage) lists, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MyAuctionPageTest extends ScreenTestBase {

    /**
     * Launched again before every test, so no signed-in user or list state carries over between
     * tests; open reads its views through this field.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        activity = launch();
    }

    @Test
    public void theBuyTabsListWatchedBiddingWonAndLostItemsAndARowOpensTheItem() {
        signIn(activity, "amy", "amy123");
        // The bottom tab lands on the buy page's first tab, the watch list. The returned container
        // is kept and checked again after later taps, since every buy tab fills this same
        // ViewGroup.
        ViewGroup list = open(R.id.buttom_tab_my_auction, R.id.page_my_auction_buy_list_group);
        // ending first
        assertEquals(3, list.getChildCount());
        assertEquals("Samsung Galaxy S III, white", text(list.getChildAt(0), R.id.itme_goods_name));
        assertEquals("3010", text(list.getChildAt(0), R.id.item_goods_id));

        // Each tab inflates its own row layout, so each block of checks looks fields up by that
        // tab's ids, here the item_bidding_* ones.
        open(R.id.tab_my_auctions_bidding, R.id.page_my_auction_buy_list_group);
        assertEquals(5, list.getChildCount());
        View mouse = list.getChildAt(0);
        assertEquals("Wireless mouse", text(mouse, R.id.item_bidding_goods_name));
        assertEquals("HKD 1.00", text(mouse, R.id.item_bidding_goods_latest_bid));
        assertEquals("amy", text(mouse, R.id.item_bidding_goods_high_bidder));
        assertEquals("3007", text(mouse, R.id.item_bidding_goods_goods_id));
        // Time left depends on the clock, so only its form is checked: one or more digits followed
        // by "min".
        assertTrue(text(mouse, R.id.item_bidding_goods_time_left).matches("\\d+min"));

        // ended last first
        open(R.id.tab_my_auctions_wining, R.id.page_my_auction_buy_list_group);
        assertEquals(3, list.getChildCount());
        assertEquals("Silk scarf", text(list.getChildAt(0), R.id.item_winning_goods_name));
        assertEquals("HKD 80.00", text(list.getChildAt(0), R.id.item_winning_goods_placing_amount));
        assertEquals("carol", text(list.getChildAt(0), R.id.item_winning_goods_item_seller));
        assertEquals("Pokemon card collection", text(list.getChildAt(2), R.id.item_winning_goods_name));

        open(R.id.tab_my_auctions_lost, R.id.page_my_auction_buy_list_group);
        assertEquals(1, list.getChildCount());
        assertEquals("Mechanical keyboard", text(list.getChildAt(0), R.id.item_lost_goods_name));
        assertEquals("hkgadgets", text(list.getChildAt(0), R.id.item_lost_goods_item_seller));
        assertEquals("3020", text(list.getChildAt(0), R.id.item_lost_goods_goods_id));

        // The click goes to the item_goods view inside the row, not to the row itself, and it must
        // make an ItemDetailPage the main page's current layer page.
        list.getChildAt(0).findViewById(R.id.item_goods).performClick();
        assertTrue(mainPage(activity).getCurrentLayerPage() instanceof ItemDetailPage);
    }

    @Test
    public void theWatchListComesTwentyAPageAndScrollingLoadsTheNext() throws Exception {
        signIn(activity, "amy", "amy123");
        // The watched items are added directly through the application's ContentService before the
        // tab is opened, so the first load already includes them.
        ContentService service = ((AuctionApplication) activity.getApplication()).getContentService();
        // This loop adds the 24 ids from 3001 to 3024. The list must show 20 rows after the first
        // page and 24 after the second.
        for (int aid = 3001; aid <= 3024; aid++) {
            service.addToMyWatchList(String.valueOf(aid), null);
        }
        final ViewGroup list = open(R.id.buttom_tab_my_auction, R.id.page_my_auction_buy_list_group);
        assertEquals(20, list.getChildCount());

        ExpandScrollView scroll = (ExpandScrollView) activity.findViewById(R.id.page_my_auction_buy_scroll);
        // Scrolling to the list's full height reaches the bottom. Calling computeScroll at once
        // runs the view's scroll step, which the test expects to request the next page.
        scroll.scrollTo(0, list.getHeight());
        scroll.computeScroll();
        // Each poll moves Robolectric's clock forward 100 ms, so the one-second hand-over falls
        // due after about ten polls.
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // the next page is handed over a second after it arrives
                ShadowSystemClock.advanceBy(Duration.ofMillis(100));
                return list.getChildCount() == 24;
            }
        });
        // Index 23 is the last of the 24 rows, so this is a row from the second page.
        assertEquals("Smartphone screen protector (2 pack)", text(list.getChildAt(23), R.id.itme_goods_name));
    }

    @Test
    public void theSellTabsListSellingAndSoldItemsAndAnEmptyTabShowsNoResult() {
        signIn(activity, "hkgadgets", "gadget123");
        // hkgadgets watches nothing
        ViewGroup buy = open(R.id.buttom_tab_my_auction, R.id.page_my_auction_buy_list_group);
        // An empty result hides the list group (GONE) and shows the no-result layer. The sell side
        // is checked for the same pair at the end of this test.
        assertEquals(View.GONE, buy.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.page_my_auction_buy_no_result_layer).getVisibility());

        // tab_sell switches to the seller's page. Its first tab lists hkgadgets' 8 items on sale.
        ViewGroup list = open(R.id.tab_sell, R.id.page_my_auction_sell_list_group);
        assertEquals(8, list.getChildCount());
        assertEquals("Wireless mouse", text(list.getChildAt(0), R.id.itme_goods_name));
        assertEquals("amy", text(list.getChildAt(0), R.id.item_goods_high_bidder));
        assertEquals("3007", text(list.getChildAt(0), R.id.item_goods_id));

        // The same list reference is checked again, since the sell tabs also share one container.
        open(R.id.tab_my_auctions_sold, R.id.page_my_auction_sell_list_group);
        assertEquals(2, list.getChildCount());
        View speaker = list.getChildAt(0);
        assertEquals("Bluetooth speaker", text(speaker, R.id.item_sold_goods_name));
        assertEquals("HKD 220.00", text(speaker, R.id.item_sold_goods_placing_amount));
        assertEquals("amy", text(speaker, R.id.item_sold_goods_the_winning_bid));
        assertEquals("3024", text(speaker, R.id.item_sold_goods_goods_id));

        // everything hkgadgets has ended was sold
        open(R.id.tab_my_auctions_closed, R.id.page_my_auction_sell_list_group);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.page_my_auction_sell_no_result_layer).getVisibility());
    }

    @Test
    public void aTabsLoadThatEndsAfterTheUserMovedToAnotherTabIsNotShown() {
        signIn(activity, "hkgadgets", "gadget123");
        open(R.id.buttom_tab_my_auction, R.id.page_my_auction_buy_list_group);
        ViewGroup list = open(R.id.tab_sell, R.id.page_my_auction_sell_list_group);
        // The PausedExecutorService is installed as the AsyncTask executor, so every request waits
        // until runNext or runAll. This lets the test choose the order in which answers arrive.
        PausedExecutorService requests = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(requests);

        // Both taps happen while requests are held, so Sold's request is queued ahead of Closed's.
        activity.findViewById(R.id.tab_my_auctions_sold).performClick();
        activity.findViewById(R.id.tab_my_auctions_closed).performClick();
        // Sold's answer comes while Closed's request is still out
        requests.runNext();
        idle();
        // After Sold's answer has run, the list still shows the 8 selling rows, so an answer for a
        // tab that is no longer current changes nothing.
        assertEquals(8, list.getChildCount());
        assertEquals("Wireless mouse", text(list.getChildAt(0), R.id.itme_goods_name));

        // runAll releases Closed's request. Its empty result hides the list and shows the
        // no-result layer.
        requests.runAll();
        idle();
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.page_my_auction_sell_no_result_layer).getVisibility());
    }

    @Test
    public void signedOutBothShowTheSignInLayerWhoseButtonSignsIn() {
        // With no sign-in, each side shows its no-login layer instead of the list.
        open(R.id.buttom_tab_my_auction, R.id.page_my_auction_buy_list_group);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.page_my_auction_buy_no_login_layer).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.page_my_auction_buy_list_group).getVisibility());

        ViewGroup list = open(R.id.tab_sell, R.id.page_my_auction_sell_list_group);
        View layer = activity.findViewById(R.id.page_my_auction_sell_no_login_layer);
        assertEquals(View.VISIBLE, layer.getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        // The layer's button starts sign-in, completeSignIn finishes it, and finishTasks lets the
        // reload run. The same list must then hold the 8 selling rows and the layer must be
        // hidden.
        activity.findViewById(R.id.page_my_auction_sell_login_button).performClick();
        completeSignIn(activity, "hkgadgets", "gadget123");
        finishTasks();
        assertEquals(View.GONE, layer.getVisibility());
        assertEquals(8, list.getChildCount());
    }

    /** Taps a tab and waits for the list it loads. */
    private ViewGroup open(int tab, int list) {
        // The views are looked up only after finishTasks, so the caller gets the container as it
        // stands once the load has finished.
        activity.findViewById(tab).performClick();
        finishTasks();
        return (ViewGroup) activity.findViewById(list);
    }
}
