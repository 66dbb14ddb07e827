/*
 * Drives the service-selection screen end to end through two broadcasts. On start the activity
 * sends ASK_FOR_SERVICES_ACTION, and AuctionServices fills the result extras with its service ids,
 * names and descriptions. The activity then lists one row per id. Unchecking a row and pressing
 * done makes it broadcast BROADCAST_SELECTED_SERVICES_ACTION, which the second receiver stores in
 * chosen, and finish with RESULT_OK. The account is signed in before the activity is built, and
 * idle() runs before each group of checks so the broadcasts have been delivered.
 */
package com.yahoo.mobile.client.share.accountmanager;

import static com.gt.yahoo.auctions.AppTestSupport.accountSignedIn;
import static com.gt.yahoo.auctions.AppTestSupport.idle;
import static com.gt.yahoo.auctions.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.yahoo.mobile.client.android.libs.account.R;
import com.yahoo.mobile.client.share.accountmanager.activity.AccountServiceSelectActivity;
import com.yahoo.mobile.client.share.accountmanager.activity.BaseAccountServicesReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.StandIns;

/** AccountServiceSelectActivity: the services the apps on the device answer with, and the choice sent back to them. */
@RunWith(RobolectricTestRunner.class)
public class ServiceSelectTest {

    /**
     * Both receivers are registered with this permission, so only senders holding it can reach
     * them.
     */
    private static final String PERMISSION = "com.yahoo.mobile.client.android.permissions.YAHOO_INTER_APP";

    /** An app's answer to the library's question: its services, their names and what they do. */
    public static class AuctionServices extends BaseAccountServicesReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every key begins with the app id and DIVIDER. Name and description keys then add
            // DIVIDER and the service id, so the name of bids sits under the prefix,
            // KEY_SERVICE_NAME, DIVIDER and "bids".
            String app = "yhkauction" + DIVIDER;
            // With true, getResultExtras creates the bundle if none exists yet, so this receiver
            // adds to what earlier receivers put there instead of replacing it.
            Bundle answer = getResultExtras(true);
            answer.putStringArrayList(app + KEY_SERVICE_IDS, new ArrayList<String>(Arrays.asList("bids", "alerts")));
            answer.putString(app + KEY_SERVICE_NAME + DIVIDER + "bids", "Bids");
            answer.putString(app + KEY_SERVICE_DESCRIPTION + DIVIDER + "bids", "Bid and buy with this account");
            answer.putString(app + KEY_SERVICE_NAME + DIVIDER + "alerts", "Alerts");
            answer.putString(app + KEY_SERVICE_DESCRIPTION + DIVIDER + "alerts", "Hear when you are outbid");
            // Writing the extras back is what passes the answer on to later receivers and to the
            // sender's final result.
            setResultExtras(answer);
        }
    }

    /**
     * Filled by the anonymous receiver on the main looper; after done exactly one entry is
     * expected.
     */
    private final List<Bundle> chosen = new ArrayList<Bundle>();

    @Before
    public void setUp() {
        StandIns.start();
        StandIns.reset();
    }

    @Test
    public void listsTheServicesTheAppsAnswerAndSendsTheChoice() {
        Context context = RuntimeEnvironment.getApplication();
        context.registerReceiver(new AuctionServices(), new IntentFilter(AccountServiceSelectActivity.ASK_FOR_SERVICES_ACTION), PERMISSION, null);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                chosen.add(intent.getExtras());
            }
        }, new IntentFilter(AccountServiceSelectActivity.BROADCAST_SELECTED_SERVICES_ACTION), PERMISSION, null);
        accountSignedIn(context, "amy", "amy123");

        Intent intent = new Intent(context, AccountServiceSelectActivity.class).putExtra("account_yid", "amy");
        AccountServiceSelectActivity select = Robolectric.buildActivity(AccountServiceSelectActivity.class, intent).setup().get();
        idle();
        LinearLayout services = (LinearLayout) select.findViewById(R.id.account_services_list);
        // One row per service id, in the order the ids were listed.
        assertEquals(2, services.getChildCount());
        assertEquals("Bids", text(services.getChildAt(0), R.id.account_service_item_name));
        assertEquals("Bid and buy with this account", text(services.getChildAt(0), R.id.account_service_item_description));
        assertEquals("Alerts", text(services.getChildAt(1), R.id.account_service_item_name));
        CheckBox alerts = (CheckBox) services.getChildAt(1).findViewById(R.id.account_service_item_checkbox);
        // Rows start checked, so a service is sent unless it is cleared.
        assertTrue(alerts.isChecked());

        // Clearing alerts leaves only bids to be sent.
        alerts.performClick();
        select.findViewById(R.id.account_btn_done).performClick();
        idle();

        assertEquals(1, chosen.size());
        // The sent extras hold one key per checked service, the app id and service id joined by an
        // underscore, with the account yid as its value.
        assertEquals("[yhkauction_bids]", new ArrayList<String>(chosen.get(0).keySet()).toString());
        assertEquals("amy", chosen.get(0).getString("yhkauction_bids"));
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
    }
}
