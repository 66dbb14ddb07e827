/*
 * Drives an account web flow inside a WebView and turns its end into an activity result. onCreate
 * seeds the WebView cookie store from intent extras, then loads the subclass's start URL with a
 * DonePageWatcher attached. The watcher acts in onPageStarted, before a page renders, so the done
 * page is stopped instead of shown. SlccLoginTask runs the sign-in off the main thread, and its
 * onPostExecute logs the attempt, updates the active account, notifies listeners and ends in
 * showLoginResult. Subclasses supply the URL, cancel text and tracking and may override the
 * protected hooks; back always asks for confirmation first.
 */
package com.yahoo.mobile.client.share.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.yahoo.mobile.client.android.libs.account.R;
import com.yahoo.mobile.client.share.account.AccountLoginHelper;
import com.yahoo.mobile.client.share.account.AccountManager;
import com.yahoo.mobile.client.share.account.IAccountCustomizedSignUpListener;
import com.yahoo.mobile.client.share.account.IAccountLoginListener;
import com.yahoo.mobile.client.share.accountmanager.AccountUtils;
import com.yahoo.mobile.client.share.apps.ApplicationBase;
import com.yahoo.mobile.client.share.util.Util;
import com.yahoo.uda.yi13n.PageParams;
import com.yahoo.uda.yi13n.YI13N;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Base of the account library's web screens (sign-up, password recovery, unlock, fallback and
 * third-party sign-in). It loads getLocalizedUrl() in a WebView, with the cookies the caller handed
 * in as "intent_para_*cookie" extras, and watches for the done page: any page on the host of
 * HANDOFF_URL. A done page whose "slcc" value is set (not "0") signs the user in with it through
 * SlccLoginTask and hands back "slcc_login" and "account_yid"; without one the subclass decides in
 * onDonePageWithoutSlcc.
 */
public abstract class BaseWebViewActivity extends Activity {

    /**
     * Added as the domain attribute of each seeded cookie so the WebView sends it to every host
     * under that domain, not only the handoff host.
     */
    private static final String YAHOO_DOMAIN = ".yahoo.com";

    /**
     * Read in this order in onCreate; an absent or empty extra is skipped.
     */
    private static final String[] COOKIE_EXTRAS = {"intent_para_bcookie", "intent_para_fcookie",
            "intent_para_fscookie", "intent_para_ycookie", "intent_para_tcookie", "intent_para_sslcookie"};

    /** The done URL ("HANDOFF_URL"), passed to the web pages as where to go when finished. */
    protected String mHandoffUrl;

    /**
     * Read from "account_launch_from_setting"; when true, SlccLoginTask does not call the login
     * listener on success.
     */
    protected boolean mLaunchFromSetting;

    /** True between onResume and onPause. */
    protected boolean mIsVisible;

    /**
     * Made visible on each page start and hidden on each page finish.
     */
    private View mProgressBar;

    /**
     * Null until the first done page that carries an SLCC; it is never reset, so later done pages
     * cannot start a second sign-in.
     */
    private SlccLoginTask mSlccLoginTask;

    /** The start URL of the screen. */
    protected abstract String getLocalizedUrl();

    /** The question asked before back leaves the screen. */
    protected abstract String getCancelWarningMessage();

    /**
     * Called only after the user confirms the back dialog, before any running task is cancelled
     * and the screen closes.
     */
    protected abstract void trackCancelEvent();

    /** The done page was reached without an SLCC. */
    protected abstract void onDonePageWithoutSlcc(WebView view);

    /** The tracking method of a sign-in through the done page's SLCC. */
    protected abstract String getYwaMethod();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the cookies are seeded because it is both the URL they are stored under and
        // the host the watcher compares against.
        mHandoffUrl = ApplicationBase.getStringConfig("HANDOFF_URL");
        mLaunchFromSetting = getIntent().getBooleanExtra("account_launch_from_setting", false);

        // Must run before the findViewById calls below, which expect the progressbar and webview
        // ids; an override of setContentView() has to keep both ids.
        setContentView();

        CookieManager cookieManager = CookieManager.getInstance();
        for (String extra : COOKIE_EXTRAS) {
            String cookie = getIntent().getStringExtra(extra);
            if (!Util.isEmpty(cookie)) {
                // Each extra is stored with "; domain=" and YAHOO_DOMAIN appended, so "B=abc" goes
                // in as "B=abc; domain=" followed by that constant.
                cookieManager.setCookie(mHandoffUrl, cookie + "; domain=" + YAHOO_DOMAIN);
            }
        }

        mProgressBar = findViewById(R.id.progressbar);
        WebView webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // Attached before loadUrl so the very first navigation is already watched.
        webView.setWebViewClient(new DonePageWatcher());
        webView.loadUrl(getLocalizedUrl());
    }

    public void setContentView() {
        setContentView(R.layout.account_webview);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsVisible = true;
    }

    @Override
    protected void onPause() {
        mIsVisible = false;
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Tells the tracker the activity stopped, after super.onStop has run.
        YI13N.getInstance().activityOnStop();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; only OK in this dialog closes the screen, and the negative
        // button, with a null listener, just dismisses it.
        AlertDialog.Builder builder = Dialogs.newAlertDialogBuilder(this);
        builder.setMessage(getCancelWarningMessage());
        builder.setPositiveButton(R.string.account_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                trackCancelEvent();
                if (mSlccLoginTask != null) {
                    // With cancel(true) the sign-in thread may be interrupted, and a cancelled
                    // AsyncTask does not run onPostExecute, so no logging, listener call or result
                    // follows.
                    mSlccLoginTask.cancel(true);
                }
                // finish() without setResult leaves the default result, RESULT_CANCELED.
                finish();
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    /** "id" for a Yahoo sign-in; third-party screens name their provider. */
    protected String getProviderName() {
        // Sent as the "a_pro" value of the sign-in event.
        return "id";
    }

    protected void trackDoneUrlEvent() {
    }

    protected void onWebViewPageStarted(WebView view, String url) {
    }

    /** True for a page that means the flow ended on the home page instead of the done page. */
    protected boolean isYahooHomepageUrl(String url) {
        // The default never matches, so the watcher's home-page branch stays off unless a subclass
        // overrides this.
        return false;
    }

    protected String getAlertMessage() {
        return getString(R.string.account_token_handoff_error);
    }

    /** The cookies the WebView holds for the Yahoo domain, as one "name=value; ..." string. */
    protected String getCachedYahooCookie() {
        // Reads the store under mHandoffUrl, the same URL the extras were seeded against; the
        // string suits WebViewResult.create.
        return CookieManager.getInstance().getCookie(mHandoffUrl);
    }

    protected Set<String> getQueryParameterNames(Uri uri) {
        // Kept behind a protected method so a subclass can supply the names another way.
        return uri.getQueryParameterNames();
    }

    /** Returns RESULT_OK with the result under "activity_result"; the yid defaults to "intent_para_yid". */
    protected void finish(WebViewResult result) {
        // A result without a yid takes the one the caller passed in, so a caller that sent a yid
        // always gets one back.
        if (Util.isEmpty(result.mYID)) {
            result.mYID = getIntent().getStringExtra("intent_para_yid");
        }
        Intent data = new Intent();
        data.putExtra("activity_result", result);
        setResult(RESULT_OK, data);
        finish();
    }

    /** Shows the message; OK closes the screen. */
    protected void showAlert(String message) {
        AlertDialog.Builder builder = Dialogs.newAlertDialogBuilder(this);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.account_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        // Not cancelable, so OK, which closes the screen, is the only way out.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * The end of a sign-in through the done page's SLCC: an empty yid shows the error, otherwise
     * RESULT_OK with "slcc_login" and "account_yid" goes back to the caller.
     */
    public void showLoginResult(String accountYid, int errorCode, String errorMessage) {
        // errorCode is not used here; only the message reaches the user.
        if (Util.isEmpty(accountYid)) {
            showAlert(errorMessage);
        } else {
            Intent data = new Intent();
            // Unlike finish(WebViewResult), no "activity_result" extra is put, so the caller finds
            // the yid under "account_yid".
            data.putExtra("slcc_login", true);
            data.putExtra("account_yid", accountYid);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    private class DonePageWatcher extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            mProgressBar.setVisibility(View.VISIBLE);
            // The subclass hook runs before the done-page check, so it sees the done URL too.
            onWebViewPageStarted(view, url);
            Uri uri = Uri.parse(url);
            // Only hosts are compared, so any path or query on the handoff host counts: with
            // handoff host h, a page at h/y?slcc=1 matches.
            if (Util.isEqual(uri.getHost(), Uri.parse(mHandoffUrl).getHost())) {
                // Loading is stopped so the done page itself is never shown.
                view.stopLoading();
                trackDoneUrlEvent();
                String slcc = uri.getQueryParameter("slcc");
                // An absent, empty or literal "0" slcc all take the no-SLCC path.
                if (Util.isEmpty(slcc) || "0".equals(slcc)) {
                    onDonePageWithoutSlcc(view);
                } else if (mSlccLoginTask == null) {
                    mSlccLoginTask = new SlccLoginTask(uri);
                    // The slcc value is the task's only parameter, while the full done URI goes to
                    // the constructor so its query can later become the sign-up info.
                    AccountUtils.runAsyncTask(mSlccLoginTask, slcc);
                }
            } else if (isYahooHomepageUrl(url)) {
                view.stopLoading();
                // Ends the flow with an alert whose OK closes the screen without setting a result.
                showAlert(getAlertMessage());
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Signs in with the SLCC of the done page (AccountManager.createOrUpdateAccount), then makes the
     * account the active one and tells the customized sign-up listener or, when
     * "notify_listener" is set, the login listener.
     */
    public class SlccLoginTask extends AsyncTask<String, Void, String> {
        /**
         * Kept for its query parameters, which are handed to the customized sign-up listener.
         */
        private final Uri mDoneUri;
        /**
         * Written in doInBackground only when sign-in throws, then read in onPostExecute on the
         * main thread.
         */
        private int mErrorCode;
        private String mErrorMessage;

        SlccLoginTask(Uri doneUri) {
            mDoneUri = doneUri;
        }

        @Override
        protected String doInBackground(String... slcc) {
            try {
                // Yields the account's yid; a LoginErrorException turns into null, with its code
                // and message kept for onPostExecute.
                return AccountManager.getInstance(BaseWebViewActivity.this).createOrUpdateAccount(slcc[0], this);
            } catch (AccountLoginHelper.LoginErrorException e) {
                mErrorCode = e.getErrorCode();
                mErrorMessage = e.getErrorMessage();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String yid) {
            AccountManager accountManager = AccountManager.getInstance(BaseWebViewActivity.this);
            PageParams params = new PageParams();
            // a_err is 1 on success and the login error code on failure; a failure without an
            // exception leaves the code at 0.
            params.addPair("a_err", Util.isEmpty(yid) ? mErrorCode : 1);
            params.addPair("a_method", getYwaMethod());
            params.addPair("a_pro", getProviderName());
            AccountUtils.logEvent("asdk_signin", params);

            if (!Util.isEmpty(yid)) {
                // On success the account becomes active and its zero-tap status is set true before
                // any listener hears of it.
                accountManager.setCurrentActiveAccount(yid);
                accountManager.setZeroTapStatus(yid, true);
            } else if (Util.isEmpty(mErrorMessage)) {
                // A failure with no message gets the handoff error text, so showLoginResult always
                // has something to show.
                mErrorMessage = getString(R.string.account_token_handoff_error);
            }

            IAccountCustomizedSignUpListener signUpListener = accountManager.getCustomizedSignUpListener();
            IAccountLoginListener loginListener = accountManager.getLoginListener();
            // The sign-up listener is used only when this screen was started with request_code
            // SignUpActivity.ACCOUNT_CUSTOMIZED_SIGN_UP; otherwise the login listener branch is
            // tried.
            if (signUpListener != null && getIntent().getIntExtra("request_code", 0) == SignUpActivity.ACCOUNT_CUSTOMIZED_SIGN_UP) {
                Map<String, String> signUpInfo = new HashMap<String, String>();
                // Copies every query parameter of the done URI; a name repeated in the query keeps
                // only the first value that getQueryParameter returns.
                for (String name : getQueryParameterNames(mDoneUri)) {
                    signUpInfo.put(name, mDoneUri.getQueryParameter(name));
                }
                if (Util.isEmpty(yid)) {
                    signUpListener.onLoginFailure(mErrorCode, mErrorMessage, signUpInfo);
                } else {
                    signUpListener.onLoginSuccess(yid, signUpInfo);
                }
                // Runs after the listener call, on failure as well as on success.
                accountManager.clearHandoffListener();
            } else if (!Util.isEmpty(yid) && loginListener != null && !mLaunchFromSetting
                    && getIntent().getBooleanExtra("notify_listener", false)) {
                // The login listener hears only of success, and only when the screen was not
                // opened from settings and the caller set "notify_listener"; failures are not
                // reported to it here.
                loginListener.onLoginSuccess(yid);
            }
            // Always last, so the screen finishes with its result, or shows the alert, only after
            // logging and listeners are done.
            showLoginResult(yid, mErrorCode, mErrorMessage);
        }
    }

    /**
     * What a web screen found in the WebView's cookies: the B, F and FS cookies in stored form
     * ("B=...") and the yid.
     */
    public static class WebViewResult implements Parcelable {
        /**
         * Filled by finish(WebViewResult) from "intent_para_yid" when left empty.
         */
        public String mYID;
        public String mBCookie;
        public String mFCookie;
        public String mFSCookie;

        /** Picks the B, F and FS cookies out of a "name=value; name=value" cookie string. */
        public static WebViewResult create(String cookieString) {
            // A null or empty string gives a result with every field null.
            WebViewResult result = new WebViewResult();
            if (!Util.isEmpty(cookieString)) {
                // Each part is trimmed to drop the space after ";": "B=1; F=2; X=3" sets mBCookie
                // "B=1" and mFCookie "F=2" and ignores X. A repeated name overwrites the earlier
                // value, and the case-sensitive prefix includes "=", so "BX=1" is not taken as B.
                for (String part : cookieString.split(";")) {
                    String cookie = part.trim();
                    if (cookie.startsWith("B=")) {
                        result.mBCookie = cookie;
                    } else if (cookie.startsWith("F=")) {
                        result.mFCookie = cookie;
                    } else if (cookie.startsWith("FS=")) {
                        result.mFSCookie = cookie;
                    }
                }
            }
            return result;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The field order here must match createFromParcel, which reads the four strings back
            // in the same order.
            dest.writeString(mYID);
            dest.writeString(mBCookie);
            dest.writeString(mFCookie);
            dest.writeString(mFSCookie);
        }

        public static final Parcelable.Creator<WebViewResult> CREATOR = new Parcelable.Creator<WebViewResult>() {
            @Override
            public WebViewResult createFromParcel(Parcel source) {
                WebViewResult result = new WebViewResult();
                result.mYID = source.readString();
                result.mBCookie = source.readString();
                result.mFCookie = source.readString();
                result.mFSCookie = source.readString();
                return result;
            }

            @Override
            public WebViewResult[] newArray(int size) {
                return new WebViewResult[size];
            }
        };
    }
}
