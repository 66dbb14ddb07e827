/*
 * Reads the "referrer" string extra from an incoming broadcast and stores it as Tracking's static
 * referral value, but only when Util_old.isAlphaNumeric accepts it. Both outcomes are logged. The
 * stored value is appended to the next tracking record and then cleared.
 */
package com.yahoo.mobile.client.share.tracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.yahoo.mobile.client.share.util.Util_old;

/**
 * Receives the market referrer and hands it to {@link Tracking} when it is
 * alpha numeric.
 */
public class MarketReferalReceiver extends BroadcastReceiver {
    private static final String TAG = "YReferalReceiver";

    @Override
    public void onReceive(Context pContext, Intent pIntent) {
        // A null intent is skipped without logging, and any earlier referral value is kept.
        if (pIntent != null) {
            String lReferalData = pIntent.getStringExtra("referrer");
            if (Util_old.isAlphaNumeric(lReferalData)) {
                Tracking.setReferralData(lReferalData);
                Log.i(TAG, "Referral data received: " + lReferalData);
            }
            else {
                Log.i(TAG, "Referral data not alpha numeric: " + lReferalData);
            }
        }
    }
}
