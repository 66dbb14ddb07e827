/*
 * Serves as the Robolectric test application: it extends AuctionApplication and implements
 * TestLifecycleApplication, so Robolectric calls beforeTest before each test and afterTest after
 * it. beforeTest unregisters AccountDataReceiver from the fresh application. afterTest tears down
 * process-wide static state through reflection and static setters, so the next test's application
 * starts from nothing. The helper forget sets a static field to null by name, and several teardown
 * steps share it.
 */
package com.gt.yahoo.auctions;

import static org.robolectric.Shadows.shadowOf;

import com.gt.yahoo.auctions.task.NotificationTask;
import com.gt.yahoo.auctions.util.AuctionHttpClient;
import com.yahoo.mobile.client.share.account.AccountManager;
import com.yahoo.mobile.client.share.accountmanager.AccountDataReceiver;
import com.yahoo.mobile.client.share.tracking.Tracking;
import com.yahoo.uda.yi13n.AnalyticsTestSupport;

import org.robolectric.TestLifecycleApplication;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * The tests' application: AuctionApplication as the manifest names it, told by Robolectric when
 * each test begins and ends. Every test has a new application while the process singletons stay,
 * so they are let go after each test.
 */
public class TestAuctionApplication extends AuctionApplication implements TestLifecycleApplication {

    /**
     * Robolectric hands the account library's back-to-back ordered broadcasts to one shared
     * receiver object and finishes the same pending result twice; a device makes a receiver per
     * broadcast. Within one app AccountDataReceiver only hands the app its own cookies back, so it
     * is left out.
     */
    @Override
    public void beforeTest(Method method) {
        // Only receivers registered on this application are scanned, and every other receiver
        // stays registered.
        for (ShadowApplication.Wrapper wrapper : shadowOf(this).getRegisteredReceivers()) {
            if (wrapper.broadcastReceiver instanceof AccountDataReceiver) {
                unregisterReceiver(wrapper.broadcastReceiver);
            }
        }
    }

    /**
     * Left empty because nothing is injected into the test object.
     */
    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        try {
            // resetInstance is looked up as a declared method and invoked with a null receiver, so
            // it must be static. setAccessible allows the call even when the method is not public.
            Method resetAccountManager = AccountManager.class.getDeclaredMethod("resetInstance");
            resetAccountManager.setAccessible(true);
            resetAccountManager.invoke(null);
            AnalyticsTestSupport.stop();
            forget(AuctionApplication.class, "_instance");
            // The task is stopped first and its static field cleared after, so the next test's
            // application starts without it.
            NotificationTask.stopTask();
            forget(NotificationTask.class, "notificationTask");
            // a beacon still in flight when a test ends would hold back every later one
            Field beaconBuffers = Tracking.class.getDeclaredField("sInstances");
            beaconBuffers.setAccessible(true);
            ((Map<?, ?>) beaconBuffers.get(null)).clear();
        } catch (Exception e) {
            // Any reflective failure, such as a missing field or method, fails the test as an
            // AssertionError instead of passing silently.
            throw new AssertionError(e);
        }
        // These are static on AuctionHttpClient, so clearing them keeps a signed-in test from
        // leaving its cookies and crumb to the next test.
        AuctionHttpClient.setYCookie(null);
        AuctionHttpClient.setTCookie(null);
        AuctionHttpClient.setBCookie(null);
        AuctionHttpClient.setCrumb(null);
    }

    /**
     * Sets the named static field to null. The field must be static because null is passed as the
     * target object.
     */
    private static void forget(Class<?> singleton, String field) throws ReflectiveOperationException {
        Field instance = singleton.getDeclaredField(field);
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
