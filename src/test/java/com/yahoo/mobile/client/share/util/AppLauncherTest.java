/*
 * Exercises AppLauncher against Robolectric's package manager. An app that resolves a launcher
 * activity is opened directly. A missing app yields a toast and a false result, a download dialog
 * when a download address is given, and otherwise a store page.
 */
package com.yahoo.mobile.client.share.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppLauncherTest {

    private Activity activity;

    @Before
    public void setUp() {
        // setup() drives the activity through create, start and resume, so it can show toasts and
        // dialogs and start activities.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void anInstalledAppIsLaunched() {
        ComponentName main = new ComponentName("com.example.notes", "com.example.notes.Main");
        // Registering the component together with a MAIN/LAUNCHER filter lets the package manager
        // resolve a launch intent for the package.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, launcher);

        assertTrue(AppLauncher.checkAndLaunchMarketIfAppUnavailable(activity, "com.example.notes", "Notes", null));
        assertTrue(AppLauncher.launchApp(activity, "com.example.notes", "Notes", null));
        // The started intent is taken from the shadow's queue of started activities; nothing is
        // launched for real.
        assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void aMissingAppIsOfferedForDownloadOrInTheStore() throws Exception {
        assertFalse(AppLauncher.checkAndLaunchMarketIfAppUnavailable(activity, "com.example.missing", "Missing", null));
        assertEquals("Missing is not available on this device.", ShadowToast.getTextOfLatestToast());
        // Without a download address launchApp has nothing to offer and returns false; the same
        // call with an address below returns true.
        assertFalse(AppLauncher.launchApp(activity, "com.example.missing", "Missing", null));

        assertTrue(AppLauncher.launchApp(activity, "com.example.missing", "Missing", "https://apps.example/missing"));
        // Idling the main looper runs any queued work, so the dialog is shown before it is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Missing is not installed. Download Missing now?", shadowOf(dialog).getMessage().toString());
        // Pressing the positive button must start an activity whose data is the download address;
        // the looper is idled again so that start takes effect.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://apps.example/missing", shadowOf(activity).getNextStartedActivity().getDataString());

        // no app handles the store's own scheme, so the web address of binconfig.properties is used
        AppLauncher.launchAppStore(activity, "com.example.missing");
        assertEquals("https://play.google.com/store/apps/details?id=com.example.missing",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
