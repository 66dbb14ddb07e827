package com.yahoo.mobile.client.share.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.yahoo.mobile.client.share.apps.ApplicationBase;
import com.yahoo.mobile.client.share.util.Util;

/**
 * Reacts to another app's account-removed broadcast. If the removed account is the last active
 * user stored here, the active account and supplementary registration data are cleared.
 */
public class AccountRemovedReceiver extends BroadcastReceiver {
    protected static final String ACTION_ACCOUNT_REMOVED = "com.yahoo.android.account.removed";
    protected static final String EXTRA_APP_ID = "appid"; // app id
    protected static final String EXTRA_YID = "yid"; // account yahoo id
    static final String LOG_TAG = "AccountRemovedReceiver";

    @Override
    public void onReceive(Context pContext, Intent pIntent) {
        if (ACTION_ACCOUNT_REMOVED.equals(pIntent.getAction())) {
            String lBroadCastAppId = pIntent.getStringExtra(EXTRA_APP_ID);
            String lSelfAppId = ApplicationBase.getStringConfig("APP_ID_LOGIN");
            // Broadcasts carrying this app's own APP_ID_LOGIN, or no appid extra, are ignored.
            if (lBroadCastAppId != null && !lBroadCastAppId.equals(lSelfAppId)) {
                String lRemovedAccountName = pIntent.getStringExtra(EXTRA_YID);
                String lLastActiveUser = pContext
                        .getSharedPreferences(Util.getSharedPrefsId(), Context.MODE_PRIVATE)
                        .getString("username", "");
                // A missing yid extra matches nobody. The stored name defaults to "", which matches
                // only an empty yid.
                if (lRemovedAccountName != null && lRemovedAccountName.equals(lLastActiveUser)) {
                    // The removed account was the active one here; clear the active account
                    AccountManager.getInstance(pContext).setCurrentActiveAccount("");
                    AccountManager.getInstance(pContext).clearSuppRegInfo();
                }
            }
        }

    }
}
