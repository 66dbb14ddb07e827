/*
 * Listens for a broadcast whose action is the configured ACCOUNT_MODIFIED_PERMISSION string. It
 * looks up the cached account named by the "yid" extra through the AccountManager singleton and
 * calls resetCache() on it.
 */
package com.yahoo.mobile.client.share.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.yahoo.mobile.client.share.apps.ApplicationBase;

public class AccountChangedReceiver extends BroadcastReceiver {

    protected static final String ACTION_ACCOUNT_MODIFIED = ApplicationBase.getStringConfig("ACCOUNT_MODIFIED_PERMISSION");

    protected static final String EXTRA_YID = "yid";

    @Override
    public void onReceive(Context pContext, Intent pIntent) {

        // Intents with any other action are ignored, and an account missing from the cache is
        // skipped.
        if (ACTION_ACCOUNT_MODIFIED.equals(pIntent.getAction())) {

            IAccount lCachedAccount = AccountManager.getInstance(pContext.getApplicationContext())
                    .getCachedAccount(pIntent.getStringExtra(EXTRA_YID));

            if (lCachedAccount != null) {
                lCachedAccount.resetCache();
            }
        }
    }
}
