/*
 * Tests sign-in with an id and a password, and sign-out, as a caller sees them through
 * AccountManager and LoginActivity. The signIn helper opens LoginActivity from the intent that
 * AccountManager started for the caller. It then types the credentials, taps the button, and waits
 * until the screen either finishes or shows an error. Each test then checks the screen's result,
 * the lines the base class listener heard, and what the manager now stores for the account.
 */
package com.yahoo.mobile.client.share.account;

import static com.gt.yahoo.auctions.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.yahoo.mobile.client.android.libs.account.R;
import com.yahoo.mobile.client.share.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.function.BooleanSupplier;

/** Sign-in with id and password, and sign-out, through AccountManager and LoginActivity against the sign-in stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountSignInTest extends AccountTestBase {

    @Test
    public void signInFromAnActivityOpensLoginActivity() {
        // Signing in from an activity is expected to start LoginActivity for a result with request
        // code 921.
        manager.signIn(caller, null, null, listener);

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
        assertEquals("amy", manager.getCurrentActiveAccount());
        IAccount account = manager.getAccountSynchronized("amy");
        assertTrue(account.isLoggedIn());
        // A successful sign-in is expected to store Y and T cookies for the account, a B cookie on
        // the manager, and an 11-character crumb.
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
        // After a rejected password the screen stays open, the listener is never called and no
        // account becomes active.
        assertFalse(login.isFinishing());
        assertTrue(heard.isEmpty());
        assertNull(manager.getCurrentActiveAccount());
    }

    @Test
    public void anEmptyIdOrPasswordIsNotSent() {
        // Both an empty id and an empty password show the same error as a wrong password.
        // getAllAccounts being null shows that nothing was sent or stored.
        LoginActivity login = signIn("", "amy123");
        String error = login.getString(R.string.account_login_invalid_uid_or_password_error);
        assertEquals(error, ((TextView) login.findViewById(R.id.err_msg)).getText().toString());

        login = signIn("amy", "");
        assertEquals(error, ((TextView) login.findViewById(R.id.err_msg)).getText().toString());
        assertFalse(login.isFinishing());
        assertTrue(heard.isEmpty());
        assertNull(manager.getAllAccounts());
    }

    @Test
    public void signOutClearsTheActiveAccount() {
        signIn("amy", "amy123");

        // Sign-out keeps the account known to the manager but logged out, with its Y cookie
        // cleared and no active account left.
        manager.signOut("amy", true);

        assertNull(manager.getCurrentActiveAccount());
        IAccount account = manager.getAccountSynchronized("amy");
        assertFalse(account.isLoggedIn());
        assertNull(account.getYCookie());
    }

    /** Opens LoginActivity through AccountManager.signIn, types id and password, taps sign-in, waits for the answer. */
    private LoginActivity signIn(String id, String password) {
        // Goes through AccountManager.signIn so that LoginActivity gets the same intent and extras
        // a real caller would give it.
        manager.signIn(caller, null, null, listener);
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
        ((EditText) login.findViewById(R.id.ldialog_box_id)).setText(id);
        ((EditText) login.findViewById(R.id.ldialog_box_pwd)).setText(password);
        login.findViewById(R.id.signin_btn).performClick();
        final TextView error = (TextView) login.findViewById(R.id.err_msg);
        // One wait serves both outcomes: finishing means the sign-in went through, and text in the
        // error view means it was refused.
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return login.isFinishing() || error.length() > 0;
            }
        });
        return login;
    }
}
