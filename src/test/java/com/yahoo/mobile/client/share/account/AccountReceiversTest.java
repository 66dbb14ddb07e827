/*
 * Sends the account library's inter-app broadcasts as another app on the device would, under the
 * YAHOO_INTER_APP permission, and checks the effect on AccountManager. A "modified" broadcast
 * makes a cached account reload its data. A "removed" broadcast clears the active account only for
 * the appid shown to do it. AccountDataReceiver answers ordered broadcasts that read or replace
 * the F cookie and the salt.
 */
package com.yahoo.mobile.client.share.account;

import static com.gt.yahoo.auctions.AppTestSupport.accountSignedIn;
import static com.gt.yahoo.auctions.AppTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.yahoo.mobile.client.share.accountmanager.AccountDataReceiver;
import com.yahoo.mobile.client.share.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The account library's receivers, told by other apps on the device of account changes, removals, cookies and salt. */
@RunWith(RobolectricTestRunner.class)
public class AccountReceiversTest extends AccountTestBase {

    /**
     * Every broadcast goes out with this permission, so receivers that require it will get them.
     */
    private static final String PERMISSION = "com.yahoo.mobile.client.android.permissions.YAHOO_INTER_APP";

    @Test
    public void anAccountAnotherAppChangedIsReadAfresh() {
        accountSignedIn(caller, "amy", "amy123");
        IAccount amy = manager.getAccountSynchronized("amy");
        assertEquals("Amy", amy.getFirstName());

        // Changes the first name in the Android system account store directly, and the cached
        // IAccount keeps "Amy" until it is told.
        android.accounts.AccountManager.get(caller).setUserData(amy.getAccount(), "first_name", "Amelia");
        assertEquals("Amy", amy.getFirstName());
        // The "modified" broadcast with amy's yid makes the library read her account again once
        // idle runs.
        caller.sendBroadcast(new Intent("com.yahoo.android.account.modified").putExtra("yid", "amy"), PERMISSION);
        idle();

        assertEquals("Amelia", amy.getFirstName());
    }

    @Test
    public void theActiveAccountRemovedByAnotherAppIsNoLongerActive() {
        accountSignedIn(caller, "amy", "amy123");
        manager.setCurrentActiveAccount("amy");

        // A removal reported with appid "yhkauction" leaves amy active, and only the "yhkmail" one
        // below clears her.
        caller.sendBroadcast(removed("yhkauction", "amy"), PERMISSION);
        idle();
        assertEquals("amy", manager.getCurrentActiveAccount());

        caller.sendBroadcast(removed("yhkmail", "amy"), PERMISSION);
        idle();
        assertNull(manager.getCurrentActiveAccount());
    }

    /**
     * Another app asks for the shared F cookie and the salt, then hands out its own. The tests' application leaves
     * AccountDataReceiver out (see TestAuctionApplication), so it is registered here as the manifest does.
     */
    @Test
    public void theSharedCookieAndSaltGoOutAndComeIn() {
        idle(); // the library's own broadcasts at start go out before the receiver is there, as in the tests' application
        IntentFilter filter = new IntentFilter(AccountDataReceiver.ACTION_ACCOUNT_COOKIE_UPDATE);
        filter.addAction(AccountDataReceiver.ACTION_ACCOUNT_GLOBAL_SALT_UPDATE);
        // Registered at runtime with the same actions and permission as the manifest entry.
        caller.registerReceiver(new AccountDataReceiver(), filter, PERMISSION, null);
        manager.setFCookie("F=ours");
        // The salt is kept under "v2_salt" in the library's shared preferences, which the salt
        // broadcasts read and write.
        caller.getSharedPreferences(Util.getSharedPrefsId(), 0).edit().putString("v2_salt", "salt1").commit();

        // With only cn=fc in the request, the receiver fills in fc with our F cookie.
        assertEquals("F=ours", ask(AccountDataReceiver.ACTION_ACCOUNT_COOKIE_UPDATE, "cn", "fc").getString("fc"));
        assertEquals("salt1", ask(AccountDataReceiver.ACTION_ACCOUNT_GLOBAL_SALT_UPDATE).getString("global_salt"));

        // Adding cv makes the receiver store that value as the F cookie, and a global_salt extra
        // replaces the stored salt.
        ask(AccountDataReceiver.ACTION_ACCOUNT_COOKIE_UPDATE, "cn", "fc", "cv", "F=theirs");
        ask(AccountDataReceiver.ACTION_ACCOUNT_GLOBAL_SALT_UPDATE, "global_salt", "salt2");
        assertEquals("F=theirs", manager.getFCookie());
        assertEquals("salt2", caller.getSharedPreferences(Util.getSharedPrefsId(), 0).getString("v2_salt", ""));
    }

    private static Intent removed(String appId, String yid) {
        return new Intent("com.yahoo.android.account.removed").putExtra("appid", appId).putExtra("yid", yid);
    }

    /** Sends the ordered broadcast with these initial extras (name, value, ...), as the library does; returns the result extras. */
    private Bundle ask(String action, String... extras) {
        Bundle initial = new Bundle();
        for (int i = 0; i < extras.length; i += 2) {
            initial.putString(extras[i], extras[i + 1]);
        }
        // The result is kept in a one-slot array because the anonymous receiver can only write to
        // a final local.
        final Bundle[] result = new Bundle[1];
        caller.sendOrderedBroadcast(new Intent(action), PERMISSION, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The final receiver runs after AccountDataReceiver, so it sees what that receiver
                // put in the result extras; true creates an empty bundle if there is none.
                result[0] = getResultExtras(true);
            }
        }, null, Activity.RESULT_OK, null, initial);
        // Ordered broadcasts are delivered on the main looper, so idle runs them before result[0]
        // is read.
        idle();
        return result[0];
    }
}
