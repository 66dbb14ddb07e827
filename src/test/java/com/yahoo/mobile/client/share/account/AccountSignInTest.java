package com.yahoo.mobile.client.share.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.yahoo.mobile.client.android.libs.account.R;
import com.yahoo.mobile.client.share.activity.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.StandIns;

/** Sign-in with id and password, and sign-out, through AccountManager and LoginActivity against the sign-in stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountSignInTest {

    private final List<String> heard = new ArrayList<String>();
    private final IAccountLoginListener listener = new IAccountLoginListener() {
        @Override
        public void onLoginSuccess(String yid) {
            heard.add("success " + yid);
        }

        @Override
        public void onLoginFailure(int errorCode, String message) {
            heard.add("failure " + errorCode);
        }

        @Override
        public void onAutoLoginSuccess(String yid) {
            heard.add("auto " + yid);
        }
    };

    private Activity caller;

    @Before
    public void setUp() {
        StandIns.start();
        StandIns.reset();
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void signInFromAnActivityOpensLoginActivity() {
        AccountManager.getInstance(caller).signIn(caller, null, null, listener);

        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(921, started.requestCode);
    }

    @Test
    public void signInWithIdAndPasswordStoresTheAccountAndReturnsItsYid() {
        LoginActivity login = signIn("amy", "amy123");

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("amy", shadowOf(login).getResultIntent().getStringExtra("account_yid"));
        assertEquals("[success amy]", heard.toString());
        AccountManager manager = AccountManager.getInstance(caller);
        assertEquals("amy", manager.getCurrentActiveAccount());
        IAccount account = manager.getAccountSynchronized("amy");
        assertTrue(account.isLoggedIn());
        assertTrue(account.getYCookie().startsWith("Y="));
        assertTrue(account.getTCookie().startsWith("T="));
        assertTrue(manager.getBCookie().startsWith("B="));
        assertEquals(11, account.getCrumb().length());
    }

    @Test
    public void aWrongPasswordShowsTheErrorMessage() {
        LoginActivity login = signIn("amy", "wrong");

        assertEquals(login.getString(R.string.account_login_invalid_uid_or_password_error),
                ((TextView) login.findViewById(R.id.err_msg)).getText().toString());
        assertFalse(login.isFinishing());
        assertTrue(heard.isEmpty());
        assertNull(AccountManager.getInstance(caller).getCurrentActiveAccount());
    }

    @Test
    public void anEmptyIdOrPasswordIsNotSent() {
        LoginActivity login = signIn("", "amy123");
        String error = login.getString(R.string.account_login_invalid_uid_or_password_error);
        assertEquals(error, ((TextView) login.findViewById(R.id.err_msg)).getText().toString());

        login = signIn("amy", "");
        assertEquals(error, ((TextView) login.findViewById(R.id.err_msg)).getText().toString());
        assertFalse(login.isFinishing());
        assertTrue(heard.isEmpty());
        assertNull(AccountManager.getInstance(caller).getAllAccounts());
    }

    @Test
    public void signOutClearsTheActiveAccount() {
        signIn("amy", "amy123");
        AccountManager manager = AccountManager.getInstance(caller);

        manager.signOut("amy", true);

        assertNull(manager.getCurrentActiveAccount());
        IAccount account = manager.getAccountSynchronized("amy");
        assertFalse(account.isLoggedIn());
        assertNull(account.getYCookie());
    }

    /** Opens LoginActivity through AccountManager.signIn, types id and password, taps sign-in, waits for the answer. */
    private LoginActivity signIn(String id, String password) {
        AccountManager.getInstance(caller).signIn(caller, null, null, listener);
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
        ((EditText) login.findViewById(R.id.ldialog_box_id)).setText(id);
        ((EditText) login.findViewById(R.id.ldialog_box_pwd)).setText(password);
        login.findViewById(R.id.signin_btn).performClick();
        final TextView error = (TextView) login.findViewById(R.id.err_msg);
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return login.isFinishing() || error.length() > 0;
            }
        });
        return login;
    }

    /** Lets the background login run and the main looper deliver its result. */
    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
