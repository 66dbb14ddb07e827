/*
 * Checks the settings page reached from the options menu. After sign-in it shows the account and
 * the notification checkboxes; saving writes the choices to the content service, and reopening the
 * page reads them back. Signing out clears the account, hides the account controls and stops the
 * notification check. checkRuns reads NotificationTask's static notificationTask field by
 * reflection and counts the check as running only when that instance exists and its flag is set.
 */
package com.gt.yahoo.auctions.page;

import static com.gt.yahoo.auctions.AppTestSupport.completeSignIn;
import static com.gt.yahoo.auctions.AppTestSupport.finishTasks;
import static com.gt.yahoo.auctions.AppTestSupport.signIn;
import static com.gt.yahoo.auctions.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.gt.yahoo.auctions.AppTestSupport;
import com.gt.yahoo.auctions.AuctionApplication;
import com.gt.yahoo.auctions.MainActivity;
import com.gt.yahoo.auctions.R;
import com.gt.yahoo.auctions.ScreenTestBase;
import com.gt.yahoo.auctions.item.SearchCheckboxItem;
import com.gt.yahoo.auctions.pojo.NotifySetting;
import com.gt.yahoo.auctions.task.NotificationTask;
import com.yahoo.mobile.client.share.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** The settings layer of the menu: the account, its sign-out and the notification settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingPageTest extends ScreenTestBase {

    @Test
    public void theNotificationSettingsAreSavedAndReadBack() throws Exception {
        MainActivity activity = launch();
        signIn(activity, "amy", "amy123");
        shadowOf(activity).clickMenuItem(R.id.menu_setting);
        assertEquals("amy", text(activity, R.id.page_setting_account_name));
        // as the sign-in synced them from the stand-in: all on
        assertTrue(box(activity, R.id.page_setting_notic_type_nbi).isChecked());

        // amy turns off bids and questions on her items
        box(activity, R.id.page_setting_notic_type_nbi).findViewById(R.id.item_search_checkbox).performClick();
        box(activity, R.id.page_setting_notic_type_nqa).findViewById(R.id.item_search_checkbox).performClick();
        // Save sends the checkbox states, and finishTasks waits for the call so its toast is
        // shown.
        activity.findViewById(R.id.page_setting_save_button).performClick();
        finishTasks();
        assertEquals(activity.getString(R.string.save_notification_success), ShadowToast.getTextOfLatestToast());

        // Read straight from the service, where 0 is off and 1 is on. The two boxes turned off
        // read 0, and nob, left alone, still reads 1.
        NotifySetting saved = ((AuctionApplication) activity.getApplication()).getContentService().notificationPreferencesListing();
        assertEquals(0, saved.getNbi());
        assertEquals(0, saved.getNqa());
        assertEquals(1, saved.getNob());
        // Back closes the page and the menu reopens it, so the boxes show the settings as saved.
        activity.onBackPressed();
        shadowOf(activity).clickMenuItem(R.id.menu_setting);
        assertFalse(box(activity, R.id.page_setting_notic_type_nbi).isChecked());
        assertFalse(box(activity, R.id.page_setting_notic_type_nqa).isChecked());
        assertTrue(box(activity, R.id.page_setting_notic_type_nob).isChecked());
    }

    @Test
    public void signingOutEndsTheSessionAndTheNotificationCheck() throws Exception {
        MainActivity activity = launch();
        AuctionApplication application = (AuctionApplication) activity.getApplication();
        // signed in from the settings, which start the notification check
        shadowOf(activity).clickMenuItem(R.id.menu_setting);
        // completeSignIn supplies the credentials. The page then shows amy and the notification
        // check is running.
        completeSignIn(activity, "amy", "amy123");
        assertEquals("amy", text(activity, R.id.page_setting_account_name));
        assertTrue(checkRuns());

        // Sign-out takes effect without finishTasks and is checked both on screen and in the
        // application's account state.
        activity.findViewById(R.id.page_setting_logout_button).performClick();
        assertEquals("", text(activity, R.id.page_setting_account_name));
        assertEquals(View.GONE, activity.findViewById(R.id.page_setting_logout_button).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.page_setting_save_button).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.page_setting_notic_setting_layout).getVisibility());
        assertTrue(Util.isEmpty(application.getAccountManager().getCurrentActiveAccount()));
        assertNull(application.getAccount());
        assertFalse(application.isLogined());
        assertFalse(checkRuns());
    }

    private static SearchCheckboxItem box(MainActivity activity, int id) {
        return (SearchCheckboxItem) activity.findViewById(id);
    }

    /**
     * True only when the static instance exists and its flag is set, so a null field after
     * sign-out also counts as stopped.
     */
    private static boolean checkRuns() throws ReflectiveOperationException {
        Field instance = NotificationTask.class.getDeclaredField("notificationTask");
        instance.setAccessible(true);
        NotificationTask task = (NotificationTask) instance.get(null);
        return task != null && task.isFlag();
    }
}
