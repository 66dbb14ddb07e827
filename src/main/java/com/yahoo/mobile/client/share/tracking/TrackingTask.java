/*
 * Posts one beacon batch from its first argument to the tracking URL in the background. The
 * request carries cookie and session headers and the content type "text/beacons;type=mtb".
 * doInBackground returns a non-null marker only for HTTP 202. Any other status, or any exception,
 * yields null. onPostExecute turns that into the success flag passed to the owning Tracking's
 * beaconSent.
 */
package com.yahoo.mobile.client.share.tracking;

import android.os.AsyncTask;

import com.gt.yahoo.auctions.AuctionApplication;
import com.gt.yahoo.auctions.util.AuctionHttpClient;
import com.yahoo.mobile.client.share.logging.Log_old;
import com.yahoo.mobile.client.share.network_old.HttpConnector;

import java.io.InputStream;

public class TrackingTask extends AsyncTask<Object, Void, Object> {
    private Tracking mTracking;

    public TrackingTask(Tracking tracking) {
        mTracking = tracking;
    }

    /**
     * HTTP status returned by the server when the beacons were accepted.
     */
    private static final int HTTP_CODE_BEACONS_ACCEPTED = 202;

    @Override
    protected Object doInBackground(Object... data) {
        // Names and values alternate in this array. The session id is the epoch seconds cast to
        // int in hex, so 1,600,000,000 s gives "5f5e1000".
        String[] lHeaders = new String[] {
                "Cookie",
                "Y=" + AuctionHttpClient.getyCookie() + ";T=" +
                AuctionHttpClient.gettCookie(),
                "X-Session-id",
                Integer.toHexString((int)(System.currentTimeMillis() / 1000)) };
        if (lHeaders == null) {
            lHeaders = new String[] {
                    "X-Session-id",
                    Integer.toHexString((int)(System.currentTimeMillis() / 1000)) };
        }

        InputStream lResponseIS = null;

        try {
            HttpConnector httpConnector = new HttpConnector(
                    AuctionApplication.getInstance(), true);

            String lUrl = "https://tracking.example/57a4/";
            Log_old.v(Tracking.TAG, "URL:", lUrl);

            // data[0] must be the byte[] batch built by Tracking.addTracking.
            lResponseIS = httpConnector.doHttpPostRequest(lUrl,
                    lHeaders, "text/beacons;type=mtb", (byte[])data[0], false);

            Log_old.v(Tracking.TAG, "Received response from appgateway: ",
                    httpConnector.getReturnCode());

            // Only 202 counts as accepted; even 200 leads Tracking to keep the batch for
            // resending.
            if (httpConnector.getReturnCode() == HTTP_CODE_BEACONS_ACCEPTED) {
                return new Object();
            } // ignore response stream

            return null;
        } catch (Exception e) {
            // log exception
            Log_old.e(Tracking.TAG, e, "Error sending tracking request");
        } finally {
            // Runs on every path, including early returns and exceptions.
            if (lResponseIS != null) {
                try {
                    lResponseIS.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }

        return null;
    }

    @Override
    public void onPostExecute(Object result) {
        // AsyncTask runs this on the main thread; a non-null result means the batch was accepted.
        mTracking.beaconSent(result != null);
    }

    private static final String APPGW_HASH = "57a4";

}
