/*
 * Drives MainActivity end to end against what StandIns serves. It covers the home tabs, the search
 * bar, the menu layers, notification starts, the exit prompt, the version check, sign-in and
 * restart, and the beacon and analytics uploads. Most tests launch through ScreenTestBase.launch,
 * which stores the controller. The others assign controller themselves so that the base @After
 * always destroys the activity. Data arrives on background threads, so each check first waits with
 * waitFor or finishTasks until the views are filled.
 */
package com.gt.yahoo.auctions;

import static com.gt.yahoo.auctions.AppTestSupport.accountSignedIn;
import static com.gt.yahoo.auctions.AppTestSupport.finishTasks;
import static com.gt.yahoo.auctions.AppTestSupport.idle;
import static com.gt.yahoo.auctions.AppTestSupport.mainPage;
import static com.gt.yahoo.auctions.AppTestSupport.signIn;
import static com.gt.yahoo.auctions.AppTestSupport.text;
import static com.gt.yahoo.auctions.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.TextView;

import com.gt.yahoo.auctions.item.ButtomBarItem;
import com.gt.yahoo.auctions.item.TabItem;
import com.gt.yahoo.auctions.page.AboutPage;
import com.gt.yahoo.auctions.page.ItemDetailPage;
import com.gt.yahoo.auctions.page.SettingPage;
import com.gt.yahoo.auctions.pojo.Account;
import com.gt.yahoo.auctions.util.AuctionHttpClient;
import com.yahoo.mobile.client.share.account.AccountManager;
import com.yahoo.mobile.client.share.activity.LoginActivity;
import com.yahoo.mobile.client.share.tracking.MarketReferalReceiver;
import com.yahoo.uda.yi13n.AnalyticsTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import stubs.StandIns;

/** The start: MainActivity launched as the app is, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ScreenTestBase {

    @Test
    public void theHotGalleryShowsTheHotItemsAndATapOpensTheItem() {
        // The hot items load in the background, so the name view stays empty until their results
        // are delivered.
        MainActivity activity = launch();
        final TextView name = (TextView) activity.findViewById(R.id.hot_item_name);
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return name.length() > 0;
            }
        });
        // the stand-in's hottest item: most bids first
        assertEquals("Swiss automatic watch", name.getText().toString());
        // The price shows a currency prefix and two decimals.
        assertEquals("HKD 3700.00", text(activity, R.id.hot_current_price));
        // The remaining time depends on when the test runs, so any count of whole minutes after 3
        // or 4 hours is accepted, for example "3h 12min".
        assertTrue(text(activity, R.id.hot_end_time).matches("[34]h \\d+min"));

        Gallery gallery = (Gallery) activity.findViewById(R.id.hot_gallery);
        assertEquals(10, gallery.getCount());
        // Tapping the first gallery entry opens the item as a layer over the home screen.
        gallery.performItemClick(gallery.getSelectedView(), 0, 0);
        assertTrue(mainPage(activity).getCurrentLayerPage() instanceof ItemDetailPage);
    }

    @Test
    public void theHeaderTabsSwitchToTheClosingListEndingFirst() {
        MainActivity activity = launch();
        activity.findViewById(R.id.tab_closing).performClick();
        final ViewGroup list = (ViewGroup) activity.findViewById(R.id.page_home_closing_list_group);
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return list.getChildCount() > 0;
            }
        });
        // The closing tab lists items by end time, soonest first.
        assertEquals("Wireless mouse", ((TextView) list.getChildAt(0).findViewById(R.id.itme_goods_name)).getText().toString());
        assertEquals("Android tablet 7 inch", ((TextView) list.getChildAt(1).findViewById(R.id.itme_goods_name)).getText().toString());

        activity.findViewById(R.id.tab_hot).performClick();
        assertNotNull(activity.findViewById(R.id.hot_gallery));
        // Switching back to the hot tab takes the closing list out of the view tree instead of
        // hiding it.
        assertNull(activity.findViewById(R.id.page_home_closing_list_group));
    }

    @Test
    public void anEmptyKeywordShowsItsMessage() {
        MainActivity activity = launch();
        activity.findViewById(R.id.item_search_bar_search_button).performClick();
        // An empty keyword shows only the toast. No search layer is opened.
        assertEquals(activity.getString(R.string.keyword_not_empty), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theMenuOpensSettingAndAboutAsLayers() {
        MainActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.menu_setting);
        assertTrue(mainPage(activity).getCurrentLayerPage() instanceof SettingPage);
        // signed out, the settings show no account and no settings, and the sign-in is started
        assertEquals("", text(activity, R.id.page_setting_account_name));
        assertEquals(View.GONE, activity.findViewById(R.id.page_setting_logout_button).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.page_setting_save_button).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.page_setting_notic_setting_layout).getVisibility());
        // Signed out, opening settings also starts LoginActivity for a result. Reading that intent
        // here removes it from the shadow's queue.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());

        shadowOf(activity).clickMenuItem(R.id.menu_about);
        assertTrue(mainPage(activity).getCurrentLayerPage() instanceof AboutPage);
        assertEquals("Version 1.0", text(activity, R.id.page_about_version_text));
        // rows and links are parallel: the row at index i must open a VIEW intent whose data is
        // the string at index i.
        int[] rows = {R.id.page_about_version, R.id.page_about_the_terms_of_service_item,
                R.id.page_about_all_rights_reserved_item, R.id.page_about_private_right_policy_item};
        int[] links = {R.string.version_links, R.string.the_terms_of_service_links,
                R.string.all_rights_reserved_links, R.string.private_right_policy_links};
        for (int i = 0; i < rows.length; i++) {
            activity.findViewById(rows[i]).performClick();
            Intent browser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals(activity.getString(links[i]), browser.getDataString());
        }

        // both closed, then opened in the other order: back returns to About
        activity.onBackPressed();
        activity.onBackPressed();
        assertNull(mainPage(activity).getCurrentLayerPage());
        // Opened in the other order, setting lies on top, so a single back reveals About and its
        // view is shown again.
        shadowOf(activity).clickMenuItem(R.id.menu_about);
        shadowOf(activity).clickMenuItem(R.id.menu_setting);
        activity.onBackPressed();
        assertTrue(mainPage(activity).getCurrentLayerPage() instanceof AboutPage);
        assertTrue(activity.findViewById(R.id.page_about_version_text).isShown());
    }

    @Test
    public void aNotificationOpensTheTipsOfItsRole() {
        // Built from the notification's saved intent instead of through launch(). It is stored in
        // controller so that the base @After destroys it.
        controller = Robolectric.buildActivity(MainActivity.class, tappedSellerNotification()).setup();
        ButtomBarItem bar = (ButtomBarItem) controller.get().findViewById(R.id.main_buttom_bar);
        // The notification's role selects the tips tab, and within it the seller tab.
        assertEquals(R.id.buttom_tab_tips, bar.getSelectingTabId());
        // the seller's notices, signed out: their sign-in layer
        TabItem roles = (TabItem) controller.get().findViewById(R.id.item_header_notic_tab);
        assertEquals(R.id.tab_sell_tips, roles.getSelectingTabId());
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.page_notic_buy_no_login_layer).getVisibility());
        assertEquals(View.GONE, controller.get().findViewById(R.id.page_notic_buy_list_group).getVisibility());
    }

    /** amy is still signed in on the device when a notification starts the app: her seller notices, once her session is back. */
    @Test
    public void aNotificationTappedAtAColdStartListsTheNoticesOfTheRestoredSession() {
        // The sign-in happens on the device before any activity exists. Making amy the active
        // account is what the app restores at start.
        AuctionApplication application = (AuctionApplication) RuntimeEnvironment.getApplication();
        accountSignedIn(application, "amy", "amy123");
        AccountManager.getInstance(application).setCurrentActiveAccount("amy");

        controller = Robolectric.buildActivity(MainActivity.class, tappedSellerNotification()).setup();
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // The list is looked up again in each round, since the view may not exist until
                // the restored session has loaded the notices.
                ViewGroup list = (ViewGroup) controller.get().findViewById(R.id.page_notic_buy_list_group);
                return list != null && list.getChildCount() > 0;
            }
        });
        ViewGroup list = (ViewGroup) controller.get().findViewById(R.id.page_notic_buy_list_group);
        assertEquals(View.GONE, controller.get().findViewById(R.id.page_notic_buy_no_login_layer).getVisibility());
        // StandIns has six notices for amy, and the newest bid notice comes first.
        assertEquals(6, list.getChildCount());
        assertEquals("New bid on your item", text(list.getChildAt(0), R.id.item_notic_status));
    }

    private static Intent tappedSellerNotification() {
        AuctionApplication application = (AuctionApplication) RuntimeEnvironment.getApplication();
        // Posts a seller-role notification. Index 0 is that notification, and its PendingIntent's
        // saved intent is what a tap would start.
        application.sendNotification("1 new notification", "Your item got a bid", Constant.NOTIC_ROLE_SELLER);
        NotificationManager notifications = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(shadowOf(notifications).getNotification(0).contentIntent).getSavedIntent();
    }

    @Test
    public void backWithNoLayerAsksToExitAndYesEndsTheActivity() {
        MainActivity activity = launch();
        // With no layer open, back shows the exit prompt instead of finishing.
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.exit_config_message), shadowOf(dialog).getMessage().toString());
        assertFalse(activity.isFinishing());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's effects are posted, so the looper must run before isFinishing can be true.
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theVersionCheckPromptsOnceForANewerVersion() {
        // an earlier check of this app's version 1.0; the stand-in offers 1.1
        AuctionApplication application = (AuctionApplication) RuntimeEnvironment.getApplication();
        // Records the earlier check of version 1.0, so that the 1.1 StandIns offers counts as
        // newer.
        application.savePromptUpdate(1.0f, 1);

        launch();
        // The version check runs as an AsyncTask, and its prompt appears only once the task's
        // result is delivered.
        finishTasks();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(application.getString(R.string.upgrade_config_title), shadowOf(prompt).getTitle().toString());
        assertTrue(shadowOf(prompt).getMessage().toString().contains("1.1"));
        prompt.dismiss();
        // Clears the dialog record so that only the second launch's dialogs are checked below.
        ShadowDialog.reset();

        controller.pause().stop().destroy();
        idle();
        // launch() replaces controller, so the base @After destroys only this second activity, the
        // first one having been destroyed already.
        launch();
        finishTasks();
        // After the prompt has been shown once, a relaunch may show progress dialogs but no
        // further upgrade prompt. The loop also passes if no dialog is shown at all.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertTrue(shown instanceof ProgressDialog);
        }
    }

    @Test
    public void signingInThroughNewLoginPageSetsTheAccountAndARestartKeepsIt() throws Exception {
        MainActivity activity = launch();
        Account account = signIn(activity, "amy", "amy123");

        AuctionApplication application = (AuctionApplication) activity.getApplication();
        assertEquals("amy", application.getYahooId());
        assertTrue(application.isLogined());
        assertNotNull(account.getCrumb());
        // the cookies and the crumb are in use: a call that needs the user is answered
        assertEquals(3, application.getContentService().watchlist(null, 1, 20, "endtime", "asc").getTotal().intValue());

        // a restart: the session cookies are gone, the active account is taken up again
        controller.pause().stop().destroy();
        idle();
        // Clearing the static cookies and crumb and the application's account mimics a new
        // process. The device account that AccountManager keeps is untouched.
        AuctionHttpClient.setYCookie(null);
        AuctionHttpClient.setTCookie(null);
        AuctionHttpClient.setBCookie(null);
        AuctionHttpClient.setCrumb(null);
        application.setAccount(null);
        launch();
        // At start the app restores the active account in the background, so the account appears
        // only after a wait.
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return application.getAccount() != null;
            }
        });
        assertTrue(application.isLogined());
        assertEquals("amy", application.getYahooId());
    }

    @Test
    public void pageViewsReachTheAnalyticsAndBeaconSinksWithTheReferralData() throws Exception {
        // The referrer broadcast arrives before the first launch, as it would after installation,
        // so page views can carry it.
        Intent referral = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "hkpromo2012");
        new MarketReferalReceiver().onReceive(RuntimeEnvironment.getApplication(), referral);

        MainActivity activity = launch();
        // Opening the closing tab adds a second page view to the home screen's.
        activity.findViewById(R.id.tab_closing).performClick();

        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return !StandIns.received("beacon").isEmpty();
            }
        });
        String beacons = StandIns.received("beacon").toString();
        // The beacon's form: eight hex digits, then 0, the same number the first awaitUploaded
        // waits for, four empty fields, the referrer, and CRLF. (?s) lets .* span the several
        // beacon lines.
        assertTrue(beacons, beacons.matches("(?s).*[0-9a-f]{8}:0:2143762400::::hkpromo2012\r\n.*"));

        // Waits until the analytics uploads include an EVENT with each of the two numbers.
        AnalyticsTestSupport.awaitUploaded(true, "EVENT", "s", 2143762400L);
        AnalyticsTestSupport.awaitUploaded(true, "EVENT", "s", 2143762399L);
    }

}
