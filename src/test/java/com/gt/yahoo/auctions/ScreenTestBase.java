/*
 * Gives every screen test a fresh StandIns and destroys the MainActivity held in controller once
 * the test ends. Every subclass test must assign controller, either through launch or by setting
 * it directly.
 */
package com.gt.yahoo.auctions;

import org.junit.After;
import org.junit.Before;
import org.robolectric.android.controller.ActivityController;

import stubs.StandIns;

/** The base of the app's screen tests: the stand-ins start afresh for each test, and the MainActivity it launched ends after it. */
public abstract class ScreenTestBase {

    protected ActivityController<MainActivity> controller;

    @Before
    public void startStandIns() {
        StandIns.start();
        // The reset runs after start, so each test sees the StandIns data unchanged by earlier
        // tests.
        StandIns.reset();
    }

    @After
    public void endActivity() {
        // A test that never set controller fails here with a NullPointerException.
        controller.pause().stop().destroy();
        AppTestSupport.idle();
    }

    /** Launches MainActivity as the launcher does; the test's end destroys it. */
    protected MainActivity launch() {
        controller = AppTestSupport.launch();
        return controller.get();
    }
}
