package com.yahoo.mobile.client.share.account;

import android.app.Activity;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.StandIns;

/** The base of the account screens' tests: the stand-ins start afresh, and a caller activity whose sign-in listener records what it hears. */
public abstract class AccountTestBase {

    /**
     * Synchronized because listener callbacks add to it while the test thread polls its size.
     */
    protected final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Unlike the session test's listeners, a failure line here carries only the code, never the
     * message.
     */
    protected final IAccountLoginListener listener = new IAccountLoginListener() {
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

    protected Activity caller;
    protected AccountManager manager;

    @Before
    public void startCaller() {
        // Resetting right after starting clears sessions and accounts left over from earlier
        // tests.
        StandIns.start();
        StandIns.reset();
        caller = Robolectric.buildActivity(Activity.class).setup().get();
        manager = AccountManager.getInstance(caller);
    }
}
