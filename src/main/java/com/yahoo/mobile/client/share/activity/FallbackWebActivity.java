/*
 * Signs the user in through a web page built from a fallback URI and fallback method, which come
 * from the launching intent or from saved state. The URL is the fallback path plus query
 * parameters: the handoff URL as the done target, the locale's language, and the app source and
 * version values. Screen views, cancels and the fallback method are logged as analytics events. A
 * result with a YID either goes back to the caller or opens service selection. A result without
 * one shows a blocking alert, and its OK button reports the failure to the login listener and
 * closes the activity.
 */
package com.yahoo.mobile.client.share.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.yahoo.mobile.client.android.libs.account.R;
import com.yahoo.mobile.client.share.account.AccountManager;
import com.yahoo.mobile.client.share.account.IAccountLoginListener;
import com.yahoo.mobile.client.share.accountmanager.AccountUtils;
import com.yahoo.mobile.client.share.accountmanager.activity.AccountServiceSelectActivity;
import com.yahoo.mobile.client.share.util.Util;
import com.yahoo.uda.yi13n.PageParams;
import com.yahoo.uda.yi13n.YI13N;

import java.util.Locale;

/**
 * Web activity that signs the user in through a fallback URI.
 * When "notify_listener" is set in the intent, login failures are reported to the
 * AccountManager's {@link IAccountLoginListener}.
 */
public class FallbackWebActivity extends BaseWebViewActivity {

    protected static final String LOG_TAG = FallbackWebActivity.class.getSimpleName();

    public static final String FALLBACK_URI = "fallback_uri";

    public static final String FALLBACK_METHOD = "fallback_method";

    private String mFallbackUri;

    private String mFallbackMethod;

    @Override
    public void onCreate(Bundle savedState) {
        // Both fields are set before super.onCreate, so any base-class code that runs from it
        // already sees them. A saved state takes priority so the values survive recreation even if
        // the intent changes.
        if (savedState != null) {
            mFallbackUri = savedState.getString(FALLBACK_URI);
            mFallbackMethod = savedState.getString(FALLBACK_METHOD);
        }
        else {
            mFallbackUri = getIntent().getStringExtra(FALLBACK_URI);
            mFallbackMethod = getIntent().getStringExtra(FALLBACK_METHOD);
        }

        super.onCreate(savedState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(FALLBACK_URI, mFallbackUri);
        outState.putString(FALLBACK_METHOD, mFallbackMethod);
    }

    @Override
    protected void onStart() {
        super.onStart();

        YI13N.getInstance().activityOnStart("asdk_fallback_screen");

        // The method is logged only when present; for example, method "x" is logged as a_method
        // "fallback_x" under asdk_fallback.
        if (!Util.isEmpty(mFallbackMethod)) {
            PageParams pageParams = new PageParams();
            pageParams.addPair("a_method", "fallback_" + mFallbackMethod);
            AccountUtils.logEvent("asdk_fallback", pageParams);
        }
    }

    @Override
    protected String getLocalizedUrl() {
        // With no fallback URI, the handoff URL itself is loaded and none of the query parameters
        // below are added.
        if (Util.isEmpty(mFallbackUri)) {
            return mHandoffUrl;
        }
        else {
            Locale locale = Locale.getDefault();

            AccountUtils.IntlLang intllang = AccountUtils.IntlLang.getIntlLang(locale);

            AccountManager accountMgr = AccountManager.getInstance(this);

            Uri.Builder uriBuilder = new Uri.Builder();

            // The fallback URI is set as a pre-encoded path with no scheme or authority, so
            // toString gives that string followed by "?.done=…&lang=…&appsrc=…". Each value is
            // percent-encoded by appendQueryParameter.
            uriBuilder.encodedPath(mFallbackUri);
            uriBuilder.appendQueryParameter(".done", mHandoffUrl);
            uriBuilder.appendQueryParameter("lang", intllang.getLang());
            uriBuilder.appendQueryParameter("appsrc", accountMgr.getAppSrc());
            uriBuilder.appendQueryParameter("appsrcv", accountMgr.getAppVer());
            uriBuilder.appendQueryParameter("src", accountMgr.getSrc());
            uriBuilder.appendQueryParameter("srcv", accountMgr.getSrcVer());

            return uriBuilder.toString();
        }
    }

    @Override
    protected String getCancelWarningMessage() {
        return getString(R.string.account_cancel_sign_in_warning);
    }

    @Override
    protected void trackCancelEvent() {
        PageParams pageParams = new PageParams();
        pageParams.addPair("a_method", "cancel_" + mFallbackMethod);
        AccountUtils.logEvent("asdk_cancel", pageParams);

        // A cancel is reported as failure code 0 with a null message.
        notifyLoginFailed(0, null);
    }

    /**
     * The listener is called only when all three hold: a listener is registered, the activity was
     * not launched from settings, and the intent carries notify_listener=true.
     */
    private void notifyLoginFailed(int errorCode, String errorMessage) {
        AccountManager accountMgr = AccountManager.getInstance(this);
        final IAccountLoginListener loginListener = accountMgr.getLoginListener();
        if ((loginListener != null) && !mLaunchFromSetting) {
            boolean notifyListener = getIntent().getBooleanExtra("notify_listener", false);
            if (notifyListener) {
                loginListener.onLoginFailure(errorCode, errorMessage);
            }
        }
    }

    /**
     * Reaching the done page without slcc reloads the same fallback URL into the WebView,
     * restarting the sign-in page.
     */
    @Override
    protected void onDonePageWithoutSlcc(WebView view) {
        String localizedUrl = getLocalizedUrl();

        view.loadUrl(localizedUrl);
    }

    /**
     * An empty or null YID means the sign-in failed, so the error is shown. Any other value is
     * treated as a signed-in account.
     */
    public void showLoginResult(String accountYid, int errorCode, String errorMessage) {
        if (Util.isEmpty(accountYid)) {
            showAlert(errorCode, errorMessage);
        }
        else {
            if (!mLaunchFromSetting) {
                // The YID is returned to the calling activity as the RESULT_OK payload under
                // "account_yid".
                Intent data = new Intent();

                data.putExtra("account_yid", accountYid);

                setResult(Activity.RESULT_OK, data);
                finish();
            }
            else {
                // When launched from settings, service selection opens next for the signed-in
                // account instead of returning a result.
                Intent i = new Intent(this, AccountServiceSelectActivity.class);
                i.putExtra("account_yid", accountYid);
                startActivityForResult(i, BaseLoginActivity.ACTIVITY_REQUEST_CODE_ACCOUNT_SERVICES);
            }

            finish();
        }
    }

    protected void showAlert(final int errorCode, final String errorMessage) {
        // When the activity is not visible, no dialog appears, and with it neither the listener
        // call nor finish happens.
        if (mIsVisible) {
            AlertDialog.Builder builder = Dialogs.newAlertDialogBuilder(this);

            builder.setMessage(errorMessage);

            builder.setPositiveButton(getString(R.string.account_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    notifyLoginFailed(errorCode, errorMessage);

                    finish();
                }
            });

            AlertDialog alertDialog = builder.create();

            // The dialog cannot be dismissed by back or an outside touch, so OK is the only way
            // out. That guarantees the failure notification and finish run together.
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);

            alertDialog.show();
        }
    }

    @Override
    protected String getYwaMethod() {
        return "signin_handoff_fallback";
    }

}
