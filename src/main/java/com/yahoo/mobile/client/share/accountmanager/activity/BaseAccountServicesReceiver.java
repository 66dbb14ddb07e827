/*
 * Base for receivers of the service-exchange broadcasts. Its constants are the key parts that '_'
 * joins into keys like appId_ids and appId_ser_service. onReceive does nothing, so subclasses must
 * override it.
 */
package com.yahoo.mobile.client.share.accountmanager.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class BaseAccountServicesReceiver extends BroadcastReceiver {
    protected static final String KEY_SERVICE_IDS = "ids";

    protected static final String KEY_SERVICE_NAME = "ser";

    protected static final String KEY_SERVICE_DESCRIPTION = "dec";

    protected static final char DIVIDER = '_';

    @Override
    public void onReceive(Context pContext, Intent pIntent) {}

}
