package com.gt.yahoo.auctions.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.gt.http.ConnectionException;
import com.gt.yahoo.auctions.ApiConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * GTHttpClient's requests as AuctionHttpClient makes them.
 */
@RunWith(RobolectricTestRunner.class)
public class AuctionHttpClientTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void withoutANetworkARequestAsksForTheSettings() throws Exception {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        File cache = File.createTempFile("hot", ".dat");
        try {
            new AuctionHttpClient(ApiConstant.HOT_API, context).get(cache.getPath());
            fail();
        } catch (ConnectionException e) {
            assertEquals(ConnectionException.CONNCTION_STEEING_NOT_OPEN, e.getCode());
        }
        assertEquals(0, cache.length());
    }
}
