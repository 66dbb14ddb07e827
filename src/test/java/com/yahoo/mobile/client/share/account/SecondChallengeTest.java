/*
 * Tests the second-login challenge for carol. signIn drives LoginActivity until it finishes with
 * result 803 and returns the intent it started next. challenge checks that this intent opens
 * Login2ndChallengeActivity and builds that screen. answer types a code or an answer and waits for
 * one of three verdicts: the screen finishes, an inline error appears, or an alert dialog shows a
 * message. When the server ends the challenge, backToThePicker confirms the session-expired alert
 * and returns the SSOActivity intent that takes the challenge's place.
 */
package com.yahoo.mobile.client.share.account;

import static com.gt.yahoo.auctions.AppTestSupport.idle;
import static com.gt.yahoo.auctions.AppTestSupport.text;
import static com.gt.yahoo.auctions.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.yahoo.mobile.client.android.libs.account.R;
import com.yahoo.mobile.client.share.activity.Login2ndChallengeActivity;
import com.yahoo.mobile.client.share.activity.LoginActivity;
import com.yahoo.mobile.client.share.activity.SSOActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import stubs.StandIns;

/**
 * The second-login challenge (Login2ndChallengeActivity) for carol, whom the sign-in stand-in challenges: a code sent
 * by email, or her secret question once the codes are used up; a wrong code, and a challenge the server has ended.
 */
@RunWith(RobolectricTestRunner.class)
public class SecondChallengeTest extends AccountTestBase {

    @Test
    public void aCodeSentByEmailSignsInAfterAWrongOne() {
        Login2ndChallengeActivity challenge = challenge(signIn(null, "carol", "carol123"));
        // populateItems makes the ListView create its rows, so the channel rows can be read and
        // clicked.
        ListView channels = (ListView) challenge.findViewById(R.id.account_challenge_list_codes);
        shadowOf(channels).populateItems();
        assertEquals(3, channels.getChildCount());
        // The phone number is wrapped in the Unicode left-to-right override and
        // pop-directional-formatting marks, so it reads the same way in any layout direction.
        assertEquals("Call \u202d+852 ****5678\u202c", text(channels.getChildAt(0), R.id.challenge_list_item));
        assertEquals("Text \u202d+852 ****5678\u202c", text(channels.getChildAt(1), R.id.challenge_list_item));
        assertEquals("carol@example.com", text(channels.getChildAt(2), R.id.challenge_list_item));

        // Row 2 is the email channel; the code-entry screen counts as shown once the "send again"
        // view exists.
        channels.getChildAt(2).performClick();
        waitForScreen(challenge, R.id.account_challenge_send_code_again);
        assertEquals("Enter the code we sent to carol@example.com.", text(challenge, R.id.account_challenge_verify_question));
        assertEquals("Send the email again", text(challenge, R.id.account_challenge_send_code_again));

        answer(challenge, "135791");
        assertEquals(challenge.getString(R.string.account_login_second_challenge_login_error), text(challenge, R.id.err_msg));
        assertEquals(View.VISIBLE, challenge.findViewById(R.id.err_msg).getVisibility());

        answer(challenge, "246810");
        assertTrue(challenge.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(challenge).getResultCode());
        assertEquals("carol", shadowOf(challenge).getResultIntent().getStringExtra("account_yid"));
        assertEquals("[success carol]", heard.toString());
        assertEquals("carol", manager.getCurrentActiveAccount());
    }

    /** Three wrong codes use the codes up: the challenge ends, and signing in again from the picker asks the question. */
    @Test
    public void usedUpCodesEndTheChallengeAndTheNextSignInAsksTheQuestion() {
        Login2ndChallengeActivity challenge = challenge(signIn(null, "carol", "carol123"));
        ListView channels = (ListView) challenge.findViewById(R.id.account_challenge_list_codes);
        shadowOf(channels).populateItems();
        // Row 1 is the text-message channel. Its prompt puts a no-break space between the country
        // code and the number, unlike the list row.
        channels.getChildAt(1).performClick();
        waitForScreen(challenge, R.id.account_challenge_send_code_again);
        assertEquals("Enter the code we sent by text message to \u202d+852\u00a0****5678\u202c.",
                text(challenge, R.id.account_challenge_verify_question));
        answer(challenge, "111111");
        answer(challenge, "222222");
        // The third wrong code uses the codes up, and the server ends the challenge.
        answer(challenge, "333333");

        Intent picker = backToThePicker(challenge);
        SSOActivity sso = Robolectric.buildActivity(SSOActivity.class, picker).setup().get();
        ListView accounts = (ListView) sso.findViewById(R.id.select_ids_listview);
        shadowOf(accounts).populateItems();
        // Picking carol in the picker starts the password screen with
        // account_login_activity_screen set to 1.
        shadowOf(accounts).performItemClick(0);
        Intent password = shadowOf(sso).getNextStartedActivityForResult().intent;
        assertEquals(1, password.getIntExtra("account_login_activity_screen", 0));

        // A null id leaves the id field untouched, so only the password is typed. With the codes
        // used up, the challenge now asks the secret question.
        challenge = challenge(signIn(password, null, "carol123"));
        assertEquals("Name of your first pet?", text(challenge, R.id.account_challenge_verify_question));
        answer(challenge, "Mochi");
        assertEquals(Activity.RESULT_OK, shadowOf(challenge).getResultCode());
        assertEquals("carol", shadowOf(challenge).getResultIntent().getStringExtra("account_yid"));
    }

    @Test
    public void aChallengeTheServerHasEndedGoesBackToThePicker() {
        Login2ndChallengeActivity challenge = challenge(signIn(null, "carol", "carol123"));
        ListView channels = (ListView) challenge.findViewById(R.id.account_challenge_list_codes);
        shadowOf(channels).populateItems();
        channels.getChildAt(2).performClick();
        waitForScreen(challenge, R.id.account_challenge_send_code_again);

        StandIns.reset(); // the server ends every session, this challenge's too
        answer(challenge, "246810");

        assertEquals(SSOActivity.class.getName(), backToThePicker(challenge).getComponent().getClassName());
        assertTrue(heard.isEmpty());
    }

    /**
     * Signs in on LoginActivity, opened as AccountManager.signIn opens it (or with the intent given), and returns the
     * challenge screen it hands over to.
     */
    private Intent signIn(Intent intent, String id, String password) {
        // A null intent opens LoginActivity the way AccountManager.signIn does; the picker's
        // intent is passed in to reuse its extras.
        if (intent == null) {
            manager.signIn(caller, null, null, listener);
            intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        }
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        if (id != null) {
            ((EditText) login.findViewById(R.id.ldialog_box_id)).setText(id);
        }
        ((EditText) login.findViewById(R.id.ldialog_box_pwd)).setText(password);
        login.findViewById(R.id.signin_btn).performClick();
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // For carol the screen is expected to finish rather than show an error, handing
                // over to the challenge.
                return login.isFinishing();
            }
        });
        // Result 803 is what LoginActivity is expected to end with when it hands over to the
        // challenge; the challenge intent is the next activity it started.
        assertEquals(803, shadowOf(login).getResultCode());
        return shadowOf(login).getNextStartedActivity();
    }

    private static Login2ndChallengeActivity challenge(Intent intent) {
        assertEquals(Login2ndChallengeActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(Login2ndChallengeActivity.class, intent).setup().get();
    }

    /** Types the answer, taps sign-in and waits for the stand-in's verdict. */
    private static void answer(final Login2ndChallengeActivity challenge, String answer) {
        ((EditText) challenge.findViewById(R.id.account_challenge_verify_answer)).setText(answer);
        challenge.findViewById(R.id.account_challenge_signin_btn).performClick();
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                // Three verdicts end the wait. The screen finishing means the answer was accepted.
                // No dialog showing with the error view visible means the answer was rejected. A
                // dialog showing with alert text means, for example, the session-expired alert.
                // "&&" binds tighter than "||", so each pair is checked on its own.
                return challenge.isFinishing() || !dialog.isShowing() && challenge.findViewById(R.id.err_msg).getVisibility() == View.VISIBLE
                        || dialog.isShowing() && !text(dialog.getWindow().getDecorView(), R.id.account_alert_message).isEmpty();
            }
        });
    }

    private static void waitForScreen(final Activity screen, final int view) {
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // The view exists only once the screen has moved to the layout that contains it.
                return screen.findViewById(view) != null;
            }
        });
    }

    /** The challenge says the session has expired; OK opens the account picker in its place. */
    private static Intent backToThePicker(Login2ndChallengeActivity challenge) {
        // The latest dialog must be the session-expired alert. Its OK button is pressed, and idle
        // runs the work that press posts before the checks.
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(challenge.getString(R.string.account_login_session_expired),
                text(alert.getWindow().getDecorView(), R.id.account_alert_message));
        ((AlertDialog) alert).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(challenge.isFinishing());
        Intent picker = shadowOf(challenge).getNextStartedActivity();
        assertEquals(SSOActivity.class.getName(), picker.getComponent().getClassName());
        return picker;
    }
}
