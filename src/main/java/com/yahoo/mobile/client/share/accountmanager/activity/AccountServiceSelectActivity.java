/*
 * Lets the user pick which services offered by other apps to link to an account. onCreate sends an
 * ordered broadcast asking apps for their services, and the result receiver adds one checked row
 * per new service id. Tapping Done sends the checked rows in a second broadcast, keyed
 * appId_serviceId with the account name as value, then finishes. Both broadcasts require the
 * inter-app permission.
 */
package com.yahoo.mobile.client.share.accountmanager.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yahoo.mobile.client.android.libs.account.R;
import com.yahoo.mobile.client.share.account.AccountManager;
import com.yahoo.mobile.client.share.account.IAccount;
import com.yahoo.mobile.client.share.account.IAccountManager;
import com.yahoo.mobile.client.share.apps.ApplicationBase;
import com.yahoo.mobile.client.share.logging.Log;
import com.yahoo.mobile.client.share.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * This activity will allow the user to select a set of services that the user wants to associate with the account.
 */
public class AccountServiceSelectActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "AccountServiceSelectActivity";
    private IAccountManager mAcctMgr;
    private Button mBtnDone;
    private LinearLayout mServiceList;
    /**
     * Keyed by service id alone, so a service id offered by two apps gets only the first app's
     * row.
     */
    private Map<String, View> mServiceViewMap = new HashMap<String, View>(5);
    private static final boolean HIDE_ON_PAUSE = ApplicationBase.getBooleanConfig("ACCOUNT_HIDE_ON_PAUSE");

    private IAccount mAcct;

    /**
     * Runs as the final receiver of the ordered broadcast, after every other receiver has had its
     * turn, and reads the extras they added to the shared result bundle.
     */
    class AccountServicesResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context pContext, Intent pIntent) {
            Bundle lResult = getResultExtras(true);
            for (String lKey : lResult.keySet()) {
                // The app id is the text before the first underscore, so "mail_ids" and
                // "mail_ser_inbox" both give "mail". Several keys share one app id, so the same id
                // list is walked once per key, and the map check below keeps the rows unique.
                String lAppId = lKey.substring(0, lKey.indexOf('_'));
                ArrayList<String> lServices = lResult.getStringArrayList(lAppId + "_ids");
                for (String lService : lServices) {
                    if (!mServiceViewMap.containsKey(lService)) {
                        View lServiceItem = getLayoutInflater().inflate(R.layout.account_service_item, null);
                        TextView lServiceNameTextView = (TextView) lServiceItem.findViewById(R.id.account_service_item_name);
                        TextView lServiceDescriptionTextView = (TextView) lServiceItem.findViewById(R.id.account_service_item_description);
                        CheckBox lCheckBox = (CheckBox) lServiceItem.findViewById(R.id.account_service_item_checkbox);
                        // The tag becomes the key of this service in the bundle sent when Done is
                        // tapped.
                        lServiceItem.setTag(lAppId + "_" + lService);
                        lServiceNameTextView.setText(lResult.getString(lAppId + "_ser_" + lService));
                        lServiceDescriptionTextView.setText(lResult.getString(lAppId + "_dec_" + lService));
                        // Rows start checked, so tapping Done without changes selects every listed
                        // service.
                        lCheckBox.setChecked(true);
                        mServiceViewMap.put(lService, lServiceItem);
                        mServiceList.addView(lServiceItem);
                    }
                }
            }
        }

    }

    public static final String ASK_FOR_SERVICES_ACTION = "com.yahoo.mobile.client.share.account.askforservices";

    public static final String BROADCAST_SELECTED_SERVICES_ACTION = "com.yahoo.mobile.client.share.account.broadcastselected";

    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        if(HIDE_ON_PAUSE) {
            ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.account_background_dark));
            getWindow().setBackgroundDrawable(colorDrawable);
        }

        Intent lAskForServicesIntent = new Intent(ASK_FOR_SERVICES_ACTION);
        // The arguments are the permission receivers must hold, the result receiver, a null
        // scheduler (so the result arrives on the main thread), an initial code, and an empty
        // extras bundle for receivers to fill.
        sendOrderedBroadcast(lAskForServicesIntent,
                "com.yahoo.mobile.client.android.permissions.YAHOO_INTER_APP",
                new AccountServicesResultReceiver(),
                null, RESULT_OK, null, new Bundle());

        // The result receiver is posted to the main thread, so it cannot run before onCreate
        // returns and mServiceList has been assigned below.
        setContentView(R.layout.account_service);

        mBtnDone = (Button) findViewById(R.id.account_btn_done);
        mBtnDone.setOnClickListener(this);

        mServiceList = (LinearLayout) findViewById(R.id.account_services_list);

        // find out what account ID we have
        String lYID = null;
        lYID = getIntent().getStringExtra("account_yid");

        // look up the account object for the given ID
        if (!Util.isEmpty(lYID)) {
            // The account is looked up only when an id is given. Otherwise mAcct stays null, and
            // Done only logs and leaves the activity open.
            mAcctMgr = AccountManager.getInstance(getApplicationContext());
            mAcct = mAcctMgr.getAccountSynchronized(lYID);

            // The action bar is hidden only when the config flag is false and the platform has an
            // action bar. Because this check sits inside the id check, it is skipped when no id is
            // given.
            if (!getResources().getBoolean(R.bool.account_config_showAccountServiceSelectActivityActionBar) &&
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                ActionBar lActionBar = getActionBar();
                if (lActionBar != null) {
                    lActionBar.hide();
                }
            }

        }
    }

    public void onClick(View v) {
        if (v.getId() == mBtnDone.getId()) {

            if (mAcct == null) {
                if (Log.sLogLevel <= Log.ERROR) {
                    Log.e(TAG, "Really strange, the account name is null");
                }
            } else {
                Bundle lSelectedServices = new Bundle();
                for (View lView : mServiceViewMap.values()) {
                    CheckBox lCheckBox = (CheckBox) lView.findViewById(R.id.account_service_item_checkbox);
                    if (lCheckBox.isChecked()) {
                        // Every selected entry carries the same value, the account name, under its
                        // appId_serviceId key.
                        lSelectedServices.putString((String) lView.getTag(), mAcct.getAccountName());
                    }
                }
                // When every box is unchecked nothing is broadcast, but the activity still
                // finishes with RESULT_OK.
                if (!lSelectedServices.isEmpty()) {
                    Intent lSelectedServiceBroadcastIntent = new Intent(BROADCAST_SELECTED_SERVICES_ACTION);
                    lSelectedServiceBroadcastIntent.putExtras(lSelectedServices);
                    sendBroadcast(lSelectedServiceBroadcastIntent,
                            "com.yahoo.mobile.client.android.permissions.YAHOO_INTER_APP");
                }
                setResult(RESULT_OK);
                finish();
            }
        }
    }
}
