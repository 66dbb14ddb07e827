package com.gt.yahoo.auctions.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.gt.yahoo.auctions.AuctionApplication;
import com.gt.yahoo.auctions.Constant;
import com.gt.yahoo.auctions.Key;
import com.gt.yahoo.auctions.R;
import com.gt.yahoo.auctions.pojo.Setting;
import com.gt.yahoo.auctions.service.ContentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import stubs.StandIns;

@RunWith(RobolectricTestRunner.class)
public class NotificationTaskTest {

    @Test
    public void aBidOnTheSellersItemIsFoundAndNotified() throws Exception {
        StandIns.start();
        StandIns.reset();
        AuctionApplication application = (AuctionApplication) RuntimeEnvironment.getApplication();
        ContentService service = application.getContentService();
        long before = System.currentTimeMillis() / 1000 - 1;
        // ben bids on amy's tablet
        service.login("ben", service.getToken("ben", "ben123"));
        service.submitBidding("3005", "400", "1001", 1);
        // amy, signed in on this device, wants to hear of bids on her items
        service.login("amy", service.getToken("amy", "amy123"));
        Setting setting = application.getSetting();
        setting.setNotiNBI(true);
        application.saveSetting(setting);
        application.saveLastestTime(before, Constant.NOTIC_ROLE_SELLER);

        NotificationTask.startTask(application);
        ShadowNotificationManager notifications = shadowOf(
                (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE));
        long end = System.currentTimeMillis() + 20000;
        // the check posts the notification, then keeps the newest event's time as seen
        while (notifications.size() == 0 || application.getLastestTime(Constant.NOTIC_ROLE_SELLER) <= before) {
            assertTrue("no notification", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
        NotificationTask.stopTask();

        Notification notification = notifications.getNotification(0);
        assertEquals(application.getString(R.string.notic_type_nbi), shadowOf(notification).getContentText().toString());
        assertEquals(Constant.NOTIC_ROLE_SELLER,
                shadowOf(notification.contentIntent).getSavedIntent().getStringExtra(Key.noticTag));
    }
}
