/*
 * Tests a signed-in account's session: refreshing its cookies, the refresh that runs on its own
 * when the app restarts with an expired T cookie, the implicit sign-in that needs no screen, and
 * the profile fields with the picture. Most tests sign an account in with accountSignedIn, then
 * call AccountManager or IAccount. The answers arrive through listeners that append one line each
 * to the shared heard list. waitForHeard polls until enough lines have arrived. Each assertion
 * compares the list's toString, so the wording and the order of every line matter.
 */
package com.yahoo.mobile.client.share.account;

import static com.gt.yahoo.auctions.AppTestSupport.accountSignedIn;
import static com.gt.yahoo.auctions.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.yahoo.mobile.client.share.accountmanager.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import stubs.StandIns;

/** A signed-in account's session: its cookie refresh, the implicit sign-in, and its profile with the picture. */
@RunWith(RobolectricTestRunner.class)
public class AccountSessionTest extends AccountTestBase {

    /**
     * Records the outcome of a cookie refresh as "refreshed <name>" or "failure <code> <name>",
     * the exact strings the tests compare against.
     */
    private final IAccountCookieExpiredListener refreshed = new IAccountCookieExpiredListener() {
        @Override
        public void onSuccess(String accountName) {
            heard.add("refreshed " + accountName);
        }

        @Override
        public void onFailure(int errorCode, String accountName) {
            heard.add("failure " + errorCode + " " + accountName);
        }
    };
    /**
     * Records the implicit sign-in's outcome; a null message is printed as "null", which is why
     * the no-account case expects "failure 1 null".
     */
    private final IAccountImplicitLoginListener implicit = new IAccountImplicitLoginListener() {
        @Override
        public void onLoginSuccess(String yid) {
            heard.add("success " + yid);
        }

        @Override
        public void onLoginFailure(int code, String msg) {
            heard.add("failure " + code + " " + msg);
        }
    };

    @Test
    public void refreshCookiesGetsNewCookies() {
        accountSignedIn(caller, "amy", "amy123");
        IAccount amy = manager.getAccountSynchronized("amy");
        // The T cookie from before the refresh, kept so the test can show that the refresh
        // replaced it.
        String t = amy.getTCookie();

        amy.refreshCookies(refreshed);
        waitForHeard(1);

        assertEquals("[refreshed amy]", heard.toString());
        // Reads the account from the manager again, so the checks see what the manager holds after
        // the refresh.
        IAccount refreshedAmy = manager.getAccountSynchronized("amy");
        assertNotEquals(t, refreshedAmy.getTCookie());
        assertTrue(refreshedAmy.isLoggedIn());
    }

    @Test
    public void aTokenTheServerNoLongerKnowsFailsTheRefreshWith100() {
        accountSignedIn(caller, "amy", "amy123");
        StandIns.reset();

        manager.getAccountSynchronized("amy").refreshCookies(refreshed);
        waitForHeard(1);

        assertEquals("[failure 100 amy]", heard.toString());
    }

    @Test
    public void anExpiredTCookieIsRefreshedWhenTheAppStarts() {
        accountSignedIn(caller, "amy", "amy123");
        manager.setCurrentActiveAccount("amy");
        IAccount amy = manager.getAccountSynchronized("amy");
        final String t = amy.getTCookie();
        // Writes a past expiry for the T cookie straight into the platform's account data, so the
        // manager built next sees the cookie as expired.
        android.accounts.AccountManager.get(caller).setUserData(amy.getAccount(), Constants.KEY_T_COOKIE_EXPIRE, "1000");

        // Dropping the singleton and getting a new one stands in for an app start; nothing asks
        // for a refresh, so the test can only poll for its effect.
        AccountManager.resetInstance();
        final AccountManager restarted = AccountManager.getInstance(caller);

        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                IAccount amy = restarted.getAccountSynchronized("amy");
                // Both conditions are needed: the expiry must now lie in the future and the T
                // cookie must differ from the one saved before, so an untouched account never
                // passes.
                return amy.getCookieExpiredTime() > System.currentTimeMillis() && !t.equals(amy.getTCookie());
            }
        });
        assertTrue(restarted.getAccountSynchronized("amy").isLoggedIn());
    }

    /** The only account on the device, signed in by another app and not active here, signs in without a screen. */
    @Test
    public void theImplicitSignInSignsTheOnlyAccountIn() {
        accountSignedIn(caller, "ben", "ben123");

        // ben is the only account on the device and none is active here, so the implicit sign-in
        // is expected to pick him and make him active.
        manager.signIn(implicit);
        waitForHeard(1);

        assertEquals("[success ben]", heard.toString());
        assertEquals("ben", manager.getCurrentActiveAccount());
    }

    @Test
    public void theImplicitSignInFailsWithoutAnAccountOrANetwork() {
        // Three failures in turn: with no account (code 1), with no active network (code 3), then
        // with airplane mode also on (code 4). The last case shows that airplane mode is reported
        // even while the network is also missing. No wait is needed, since each failure is
        // expected to be recorded before signIn returns.
        manager.signIn(implicit);
        shadowOf((ConnectivityManager) caller.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        manager.signIn(implicit);
        Settings.System.putInt(caller.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
        manager.signIn(implicit);

        assertEquals("[failure 1 null, failure 3 No network connection., failure 4 Turn off airplane mode to sign in.]", heard.toString());
    }

    @Test
    public void theProfileAndItsPictureLoad() throws Exception {
        accountSignedIn(caller, "amy", "amy123");
        IAccount amy = manager.getAccountSynchronized("amy");

        assertEquals("GUIDAMY0001", amy.getGUID());
        assertEquals("Amy", amy.getFirstName());
        assertEquals("Chan", amy.getLastName());
        assertEquals("amy@example.com", amy.getPrimaryEmail());
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The expected registration time is midnight UTC on 2009-03-01 plus 8 × 3,600,000 =
        // 28,800,000 ms, that is, eight hours later.
        assertEquals(utc.parse("2009-03-01").getTime() + 8 * 3600000L, amy.getDateOfRegistration().getTime());
        assertEquals("https://yaccounts.query.yahoo.com/img/GUIDAMY0001.png", amy.getImageUri());

        // A one-element array lets the anonymous listener hand the bitmap back to the test, since
        // a local it captures can't be reassigned.
        final Bitmap[] picture = new Bitmap[1];
        amy.getImageBitmap(new IAccountImageLoaderListener() {
            @Override
            public void complete(Bitmap bitmap) {
                picture[0] = bitmap;
                heard.add("picture");
            }
        });
        waitForHeard(1);

        assertNotNull(picture[0]);
        assertEquals(320, picture[0].getWidth());
        assertEquals(240, picture[0].getHeight());
    }

    /**
     * Polls through waitFor until at least count lines have been heard; ">=" keeps a later extra
     * line from stalling the wait.
     */
    private void waitForHeard(final int count) {
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return heard.size() >= count;
            }
        });
    }
}
