/*
 * Checks end to end that the app's notification check raises a system notification when someone
 * bids on an item amy sells. The setup has ben bid on 3005, clears his cookies, and sets the
 * seller last-seen time just before that bid. One test signs amy in through the settings page. The
 * other restores her session from an account already on the device. Both use awaitBidNotification
 * to wait for the notification and for the saved seller time to move past before.
 */
package com.gt.yahoo.auctions.task;

import static com.gt.yahoo.auctions.AppTestSupport.accountSignedIn;
import static com.gt.yahoo.auctions.AppTestSupport.completeSignIn;
import static com.gt.yahoo.auctions.AppTestSupport.text;
import static com.gt.yahoo.auctions.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.ViewGroup;

import com.gt.yahoo.auctions.AppTestSupport;
import com.gt.yahoo.auctions.AuctionApplication;
import com.gt.yahoo.auctions.Constant;
import com.gt.yahoo.auctions.MainActivity;
import com.gt.yahoo.auctions.R;
import com.gt.yahoo.auctions.item.SearchCheckboxItem;
import com.gt.yahoo.auctions.util.AuctionHttpClient;
import com.gt.yahoo.auctions.util.AuctionHttpClientTest;
import com.yahoo.mobile.client.share.account.AccountManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.function.BooleanSupplier;

import stubs.StandIns;

@RunWith(RobolectricTestRunner.class)
public class NotificationTaskTest {

    /**
     * Robolectric's application, used both to bid and to read the saved last-seen times.
     */
    private AuctionApplication application;
    /**
     * Epoch seconds minus one, so a bid made in the same second still counts as newer.
     */
    private long before;

    /** ben bids on amy's tablet after amy last saw her seller notices. */
    @Before
    public void benBidsOnAmysTablet() throws Exception {
        StandIns.start();
        StandIns.reset();
        application = (AuctionApplication) RuntimeEnvironment.getApplication();
        before = System.currentTimeMillis() / 1000 - 1;
        AuctionHttpClientTest.signIn(application, "ben", "ben123");
        // The bid is made with ben's cookies, which the sign-in just above stored on
        // AuctionHttpClient.
        application.getContentService().submitBidding("3005", "400", Constant.BID_TYPE_DIRECT_BID, 1);
        // The cookies are static and shared by every client, so they are cleared here; otherwise
        // amy's check would run with ben's session.
        AuctionHttpClient.setYCookie(null);
        AuctionHttpClient.setTCookie(null);
        AuctionHttpClient.setBCookie(null);
        // Sets amy's seller last-seen time to before, so the check treats ben's bid as unseen.
        application.saveLastestTime(before, Constant.NOTIC_ROLE_SELLER);
    }

    @Test
    public void aBidOnTheSellersItemIsNotifiedAfterTheSignInAndTheTapOpensHerNotices() throws Exception {
        // she signs in from the settings, which start the check with the settings the sign-in synced
        ActivityController<MainActivity> controller = AppTestSupport.launch();
        MainActivity activity = controller.get();
        shadowOf(activity).clickMenuItem(R.id.menu_setting);
        completeSignIn(activity, "amy", "amy123");
        // The settings synced at sign-in have new-bid notices turned on, and that type's text is
        // what awaitBidNotification expects.
        assertTrue(((SearchCheckboxItem) activity.findViewById(R.id.page_setting_notic_type_nbi)).isChecked());

        Notification notification = awaitBidNotification();

        // its tap brings MainActivity the seller's notices, ben's bid first
        controller.newIntent(shadowOf(notification.contentIntent).getSavedIntent());
        final ViewGroup list = (ViewGroup) activity.findViewById(R.id.page_notic_buy_list_group);
        // The notice list loads asynchronously, so the test polls until it has at least one row.
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return list.getChildCount() > 0;
            }
        });
        assertEquals("Android tablet 7 inch", text(list.getChildAt(0), R.id.item_notic_title));
        assertEquals("New bid on your item", text(list.getChildAt(0), R.id.item_notic_status));
        controller.pause().stop().destroy();
    }

    /** amy is still signed in on the device: the start takes her session up again, and the check with it. */
    @Test
    public void aSessionRestoredAtTheStartRunsTheCheck() {
        // Puts amy's account on the device and makes it the active one, so the launch restores her
        // session without any sign-in screen.
        accountSignedIn(application, "amy", "amy123");
        AccountManager.getInstance(application).setCurrentActiveAccount("amy");

        ActivityController<MainActivity> controller = AppTestSupport.launch();
        awaitBidNotification();
        controller.pause().stop().destroy();
    }

    /** The check posts ben's bid, then keeps the newest event's time as seen. */
    private Notification awaitBidNotification() {
        final ShadowNotificationManager notifications = shadowOf(
                (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE));
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // The test waits for both conditions, so it also proves the check saved the newest
                // event's time and not just that it posted something.
                return notifications.size() > 0 && application.getLastestTime(Constant.NOTIC_ROLE_SELLER) > before;
            }
        });
        Notification notification = notifications.getNotification(0);
        // The content text must be the new-bid string, which tells ben's bid apart from any other
        // kind of notice.
        assertEquals(application.getString(R.string.notic_type_nbi), shadowOf(notification).getContentText().toString());
        return notification;
    }
}
