/*
 * Helpers the screen tests run on the test thread. launch builds MainActivity. signIn drives the
 * app's login page, and completeSignIn then fills the LoginActivity the app started. waitFor and
 * finishTasks wait for background work. Results that other threads post to the main looper reach
 * the views only when idle runs it, so each wait ends in idle.
 */
package com.gt.yahoo.auctions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gt.yahoo.auctions.page.MainPage;
import com.gt.yahoo.auctions.page.NewLoginPage;
import com.gt.yahoo.auctions.pojo.Account;
import com.yahoo.mobile.client.share.account.AccountLoginHelper;
import com.yahoo.mobile.client.share.account.AccountManager;
import com.yahoo.mobile.client.share.activity.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** What the app's screen tests share: the launch of MainActivity, the app's own sign-in, and waiting for the stand-ins. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Launches MainActivity as the launcher does. */
    public static ActivityController<MainActivity> launch() {
        // setup takes the activity through create, start, resume and visible. idle then runs what
        // those steps posted.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    public static MainPage mainPage(MainActivity activity) {
        try {
            // Reads the private field by reflection. If the field is renamed, every caller fails
            // with an AssertionError.
            Field field = MainActivity.class.getDeclaredField("mainPage");
            field.setAccessible(true);
            return (MainPage) field.get(activity);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The text of a TextView under root, or "" when it isn't there. */
    public static String text(View root, int id) {
        View view = root.findViewById(id);
        // The cast assumes the id names a TextView. Any other view type throws ClassCastException.
        return view == null ? "" : ((TextView) view).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * Signs in through the app's own path: NewLoginPage hands over to MainActivity.signIn, which opens the account
     * library's LoginActivity; the account the session was started with is returned.
     */
    public static Account signIn(MainActivity activity, String id, String password) {
        // A one-element array lets the anonymous listener write a result that this method can read
        // afterwards.
        final Account[] heard = new Account[1];
        NewLoginPage login = new NewLoginPage(mainPage(activity));
        login.setOnLoginSuccessListener(new NewLoginPage.OnLoginSuccessListener() {
            @Override
            public void onLoginSuccess(Account account) {
                heard[0] = account;
            }
        });
        // Showing the page starts LoginActivity for a result, and completeSignIn picks up that
        // started intent.
        login.show(null);
        completeSignIn(activity, id, password);
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return heard[0] != null;
            }
        });
        // The account the listener heard must be the one the application now holds.
        assertEquals(heard[0], ((AuctionApplication) activity.getApplication()).getAccount());
        return heard[0];
    }

    /** Types id and password into the LoginActivity that the app has just started, and waits for the session. */
    public static void completeSignIn(MainActivity activity, String id, String password) {
        // Takes, and removes, the next activity the app started for a result. If none was started,
        // started is null and the next line fails.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Builds LoginActivity from the app's own intent, as the system would.
        LoginActivity signIn = Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
        ((EditText) signIn.findViewById(R.id.ldialog_box_id)).setText(id);
        ((EditText) signIn.findViewById(R.id.ldialog_box_pwd)).setText(password);
        signIn.findViewById(R.id.signin_btn).performClick();
        // Waits on the application's account, not on a listener, so it also serves sign-ins
        // started from screens other than NewLoginPage.
        final AuctionApplication application = (AuctionApplication) activity.getApplication();
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return application.getAccount() != null;
            }
        });
    }

    /**
     * Signs a stand-in user in on the device through the account library's login core (what its sign-in task runs),
     * without a screen; the account is not made the app's active one.
     */
    public static void accountSignedIn(Context context, String id, String password) {
        try {
            // Any login state other than SUCCESS fails the test. A LoginErrorException becomes an
            // AssertionError that carries its code and message.
            assertEquals(AccountLoginHelper.LoginState.SUCCESS,
                    AccountManager.getInstance(context).createOrUpdateAccount(id, password, null, false, null));
        } catch (AccountLoginHelper.LoginErrorException e) {
            throw new AssertionError(e.getErrorCode() + " " + e.getErrorMessage());
        }
        idle();
    }

    /** Waits until the AsyncTasks queued so far have run, then delivers their results. */
    public static void finishTasks() {
        final CountDownLatch done = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs tasks one at a time in queue order, so this marker runs only after
        // every task queued before it. Tasks sent to another executor are not waited for.
        AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        try {
            assertTrue("timed out", done.await(20, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // Delivers the onPostExecute calls the finished tasks posted to the main looper.
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background calls to the stand-ins finish and the main looper deliver their results. */
    public static void waitFor(BooleanSupplier done) {
        // Polls every 20 ms for up to 20000 ms, about 1000 rounds. Each round runs the main looper
        // so posted results can make the condition true.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            // The deadline is checked before each sleep, so the test fails in the first round
            // after 20 s have passed.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }
}
