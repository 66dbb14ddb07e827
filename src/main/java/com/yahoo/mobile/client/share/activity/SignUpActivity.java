/*
 * Runs the embedded web sign-up flow in one of five modes, chosen by an integer request code from
 * the launching intent. The mode decides which URL builder getLocalizedUrl uses, which analytics
 * screen and events are logged, and what happens when the done page arrives without the expected
 * token. Each builder starts from a configured or intent-supplied address and appends locale, app
 * identity and the inherited mHandoffUrl as the .done target. Three of the builders return
 * mHandoffUrl itself when their source address is empty.
 */
package com.yahoo.mobile.client.share.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.yahoo.mobile.client.android.libs.account.R;
import com.yahoo.mobile.client.share.account.AccountManager;
import com.yahoo.mobile.client.share.accountmanager.AccountUtils;
import com.yahoo.mobile.client.share.apps.ApplicationBase;
import com.yahoo.mobile.client.share.logging.Log;
import com.yahoo.mobile.client.share.util.Util;
import com.yahoo.uda.yi13n.PageParams;
import com.yahoo.uda.yi13n.YI13N;

import java.util.Locale;

public class SignUpActivity extends BaseWebViewActivity {

    protected static final String LOG_TAG = "SignUpActivity";

    // The application should provide a string extra with this key to provide
    // the URL to complete sign up.
    public static final String CUSOMIZED_SIGN_UP_URL = "cus_sign_up_url";

    /**
     * Intent extra and saved-state key holding the mode; when it is absent, REGULAR_SIGN_UP is
     * used.
     */
    public static final String SIGN_UP_REQUEST_CODE = "request_code";

    /**
     * Mode values stored under SIGN_UP_REQUEST_CODE; a value outside 1 to 4 takes the same default
     * branch as REGULAR_SIGN_UP in the switch statements below.
     */
    public static final int REGULAR_SIGN_UP = 0;
    public static final int PROG_SIGN_UP = 1;
    public static final int ACCOUNT_UPGRADE = 2;
    public static final int ACCOUNT_REVERIFY = 3;
    public static final int ACCOUNT_CUSTOMIZED_SIGN_UP = 4;

    // intent extra key carrying the upgrade / reverify URL
    public static final String UPGRADE_URL = "upgrade_url";
    /**
     * Current mode, set in onCreate and again in each onStart, and read by every hook below that
     * varies by mode.
     */
    private int mRequestCode;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState){
        // restore state
        if (savedInstanceState != null) {
            // Set before super.onCreate, so the mode is already known to any override the base
            // class invokes during creation; a recreated activity reads it from the saved bundle
            // instead of the intent.
            mRequestCode = savedInstanceState.getInt(SIGN_UP_REQUEST_CODE, REGULAR_SIGN_UP);
        } else {
            // intent from external source
            mRequestCode = getIntent().getIntExtra(SIGN_UP_REQUEST_CODE, REGULAR_SIGN_UP);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView() {
        super.setContentView();

        // findViewById returns null when the inflated layout lacks this id, and that case is
        // tolerated.
        View webviewTitleBar = findViewById(R.id.webviewTitleBar);
        if (webviewTitleBar != null) { // If view is included, then make it visible.
            webviewTitleBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Re-reads the mode from the intent on every start, then reports the matching screen name;
        // ACCOUNT_CUSTOMIZED_SIGN_UP and unknown codes share the regular sign-up screen name.
        mRequestCode = getIntent().getIntExtra(SIGN_UP_REQUEST_CODE, REGULAR_SIGN_UP);
        switch (mRequestCode) {
            case ACCOUNT_REVERIFY:
                YI13N.getInstance().activityOnStart("asdk_sms_reauth_screen");
                break;

            case PROG_SIGN_UP:
                YI13N.getInstance().activityOnStart("asdk_phone_signup_screen");
                break;

            case ACCOUNT_UPGRADE:
                YI13N.getInstance().activityOnStart("asdk_signup_upgrade_screen");
                break;

            case ACCOUNT_CUSTOMIZED_SIGN_UP:
                YI13N.getInstance().activityOnStart("asdk_signup_screen");
                break;

            default:
                YI13N.getInstance().activityOnStart("asdk_signup_screen");
        }
    }

    @Override
    protected String getLocalizedUrl() {
        String url;
        // One builder per mode; unknown codes build the full registration URL.
        switch (mRequestCode) {
            case SignUpActivity.PROG_SIGN_UP:
                url = getProgRegURL();
                break;
            case SignUpActivity.ACCOUNT_UPGRADE:
                url = getUpgradeURL();
                break;
            case SignUpActivity.ACCOUNT_REVERIFY:
                url = getReverifyURL();
                break;
            case SignUpActivity.ACCOUNT_CUSTOMIZED_SIGN_UP:
                url = getHandoffURL();
                break;
            default:
                url = getFullRegURL();
                break;
        }
        return url;
    }

    private String getFullRegURL() {
        // The country calling code defaults to 1. For example, a default locale with country "GB"
        // gives 44 from PhoneNumberUtil, so .cc=44; a locale with no country is treated as "us"
        // and yields 1.
        String url = ApplicationBase.getStringConfig("REGISTRATION_DESKTOP_URL");
        Locale loc = Locale.getDefault();
        AccountUtils.IntlLang intlLang = AccountUtils.IntlLang.getIntlLang(loc);
        String countryCode = "1";
        String intl = intlLang.getIntl();
        String lang = intlLang.getLang();
        if (loc != null) {
            String countryStr = loc.getCountry();
            if(Util.isEmpty(countryStr)) {
                countryStr = "us";
            }
            // Any exception from the phone-number library is logged and resets the code to 1, so
            // the URL is still built.
            try {
                countryCode = String.valueOf(PhoneNumberUtil.getInstance().getCountryCodeForRegion(countryStr.toUpperCase()));
            } catch (Exception e) {
                if (Log.sLogLevel <= Log.ERROR) {
                    Log.e(LOG_TAG, "Exception in getCountryCodeForRegion" + e.getMessage());
                }
                countryCode = "1";
            }
        }

        Uri.Builder builder = new Uri.Builder();
        String pathOnly = url.split("\\?")[0];
        builder.encodedPath(pathOnly);
        builder.appendQueryParameter(".intl", intl);
        builder.appendQueryParameter(".lang", lang);
        builder.appendQueryParameter(".src", getSrc());
        // appendQueryParameter percent-encodes each value, so a handoff URL with its own '?' and
        // '&' stays a single .done parameter.
        builder.appendQueryParameter(".done", mHandoffUrl);
        builder.appendQueryParameter(".cc", countryCode);
        builder.appendQueryParameter(".asdk_embedded", "1");

        return builder.toString();
    }

    private String getUpgradeURL() {
        String url = null;
        // The upgrade page address comes from the UPGRADE_URL extra; when it is null or empty the
        // method returns mHandoffUrl itself.
        String uri = getIntent().getStringExtra(UPGRADE_URL);

        if (Util.isEmpty(uri)) {
            url = mHandoffUrl;
        } else {
            Uri inputUri = Uri.parse(uri);
            Locale loc = Locale.getDefault();
            AccountUtils.IntlLang intlLang = AccountUtils.IntlLang.getIntlLang(loc);
            AccountManager accountManager = AccountManager.getInstance(this);

            Uri.Builder urlBuilder = new Uri.Builder();
            String pathOnly = uri.split("\\?")[0];
            urlBuilder.encodedPath(pathOnly);
            urlBuilder.appendQueryParameter(".done", mHandoffUrl);
            urlBuilder.appendQueryParameter(".lang", intlLang.getLang());
            urlBuilder.appendQueryParameter(".intl", intlLang.getIntl());
            urlBuilder.appendQueryParameter(".asdk_embedded", "1");
            // The four identity values come from the AccountManager singleton for this context.
            urlBuilder.appendQueryParameter("src", accountManager.getSrc());
            urlBuilder.appendQueryParameter("srcv", accountManager.getSrcVer());
            urlBuilder.appendQueryParameter("appsrc", accountManager.getAppSrc());
            urlBuilder.appendQueryParameter("appsrcv", accountManager.getAppVer());

            String ts = inputUri.getQueryParameter(".ts");
            if (!Util.isEmpty(ts)) {
                urlBuilder.appendQueryParameter(".ts", ts);
            }
            url = urlBuilder.toString();
        }
        return url;
    }

    private String getReverifyURL() {
        // get the upgrade url
        String uri = getIntent().getStringExtra(UPGRADE_URL);
        String url = null;
        if (Util.isEmpty(uri)) {
            url = mHandoffUrl;
        } else {
            Locale loc = Locale.getDefault();
            AccountUtils.IntlLang intlLang = AccountUtils.IntlLang.getIntlLang(loc);
            AccountManager accountManager = AccountManager.getInstance(this);

            Uri.Builder builder = Uri.parse(uri).buildUpon();
            builder.appendQueryParameter(".done", mHandoffUrl);
            builder.appendQueryParameter(".lang", intlLang.getLang());
            builder.appendQueryParameter(".intl", intlLang.getIntl());
            builder.appendQueryParameter("appsrc", accountManager.getAppSrc());
            builder.appendQueryParameter("appsrcv", accountManager.getAppVer());
            builder.appendQueryParameter("src", accountManager.getSrc());
            builder.appendQueryParameter("srcv", accountManager.getSrcVer());
            builder.appendQueryParameter(".asdk_embedded", "1");

            url = builder.toString();
        }
        return url;
    }

    private String getProgRegURL() {
        // The phone registration address comes from app config, not the intent, and is used whole
        // as the path, so no query splitting happens here.
        String uri = ApplicationBase.getStringConfig("PROGRESSIVE_REGISTRATION_URL");

        String url = null;
        if (Util.isEmpty(uri)) {
            url = mHandoffUrl;
        } else {
            Locale loc = Locale.getDefault();
            AccountUtils.IntlLang intlLang = AccountUtils.IntlLang.getIntlLang(loc);
            AccountManager accountManager = AccountManager.getInstance(this);

            Uri.Builder urlBuilder = new Uri.Builder();
            urlBuilder.encodedPath(uri);
            urlBuilder.appendQueryParameter(".done", mHandoffUrl);
            urlBuilder.appendQueryParameter(".lang", intlLang.getLang());
            urlBuilder.appendQueryParameter(".intl", intlLang.getIntl());
            urlBuilder.appendQueryParameter("appsrc", accountManager.getAppSrc());
            urlBuilder.appendQueryParameter("appsrcv", accountManager.getAppVer());
            urlBuilder.appendQueryParameter("src", accountManager.getSrc());
            urlBuilder.appendQueryParameter("srcv", accountManager.getSrcVer());
            urlBuilder.appendQueryParameter(".asdk_embedded", "1");
            url = urlBuilder.toString();
        }
        return url;
    }

    private String getHandoffURL() {
        String uri = getIntent().getStringExtra(CUSOMIZED_SIGN_UP_URL);
        // The caller's customized URL keeps its path, the standard parameters are appended, and
        // then its own query parameters are appended after them.
        Uri inputUri = Uri.parse(uri);
        Locale loc = Locale.getDefault();
        AccountUtils.IntlLang intlLang = AccountUtils.IntlLang.getIntlLang(loc);
        AccountManager accountManager = AccountManager.getInstance(this);

        Uri.Builder urlBuilder = new Uri.Builder();
        String pathOnly = uri.split("\\?")[0];
        urlBuilder.encodedPath(pathOnly);
        urlBuilder.appendQueryParameter(".done", mHandoffUrl);
        urlBuilder.appendQueryParameter(".lang", intlLang.getLang());
        urlBuilder.appendQueryParameter(".intl", intlLang.getIntl());
        urlBuilder.appendQueryParameter(".asdk_embedded", "1");
        urlBuilder.appendQueryParameter("src", accountManager.getSrc());
        urlBuilder.appendQueryParameter("srcv", accountManager.getSrcVer());
        urlBuilder.appendQueryParameter("appsrc", accountManager.getAppSrc());
        urlBuilder.appendQueryParameter("appsrcv", accountManager.getAppVer());

        // carry over all query parameters of the customized URL
        for (String p : getQueryParameterNames(inputUri)) {
            // Each copied name gets the first value the parsed URI holds for it. A name that also
            // appears among the standard parameters above, such as src, therefore ends up in the
            // query twice.
            String v =  inputUri.getQueryParameter(p);
            urlBuilder.appendQueryParameter(p, v);
        }

        return urlBuilder.toString();
    }

    @Override
    protected String getCancelWarningMessage() {
        return getString(R.string.account_cancel_sign_up_warning);
    }

    @Override
    protected void trackCancelEvent() {
        String method;
        PageParams params = new PageParams();

        // Maps the mode to the a_method value sent with the asdk_cancel event; customized and
        // unknown modes both report cancel_signup.
        switch (mRequestCode) {
            case PROG_SIGN_UP:
                method = "cancel_phonereg";
                params.addPair("a_method", method);
                break;

            case ACCOUNT_CUSTOMIZED_SIGN_UP:
                method = "cancel_signup";
                params.addPair("a_method", method);
                break;

            case ACCOUNT_UPGRADE:
                method = "cancel_upgrade";
                params.addPair("a_method", method);
                break;

            case ACCOUNT_REVERIFY:
                method = "cancel_reauth";
                params.addPair("a_method", method);
                break;

            default:
                method = "cancel_signup";
                params.addPair("a_method", method);
        }

        AccountUtils.logEvent("asdk_cancel", params);
    }

    /**
     * Source id from the AccountManager singleton, sent as .src by the full-registration builder.
     */
    private String getSrc() {
        AccountManager accountManager = AccountManager.getInstance(this);
        return accountManager.getSrc();
    }

    /**
     * customized sign up/in should implements this class for the case
     * that the initial url of web view redirect to yeti home page
     */
    @Override
    protected boolean isYahooHomepageUrl(String url) {
        // TODO: get sign in request code to add other method here
        if (mRequestCode == PROG_SIGN_UP) {
            // Only phone sign-up checks the host, and the match must be exact: a host without the
            // www prefix returns false, as does every other mode.
            String host = Uri.parse(url).getHost();
            return "www.yahoo.com".equals(host);
        }
        return false;
    }

    @Override
    protected String getAlertMessage() {
        return "Phone registration failed.";
    }

    @Override
    protected void trackDoneUrlEvent() {
        PageParams params = null;
        // Phone sign-up logs asdk_signup with signup_phonereg. Upgrade and reverify log their own
        // events with no parameters. Customized and unknown modes log asdk_signup with
        // signup_regular.
        switch (mRequestCode) {
            case PROG_SIGN_UP:
                params = new PageParams();
                params.addPair("a_method", "signup_phonereg");
                AccountUtils.logEvent("asdk_signup", params);
                break;

            case ACCOUNT_UPGRADE:
                AccountUtils.logEvent("asdk_upgrade", null);
                break;

            case ACCOUNT_REVERIFY:
                AccountUtils.logEvent("asdk_reauth", null);
                break;

            case ACCOUNT_CUSTOMIZED_SIGN_UP:
            default:
                params = new PageParams();
                params.addPair("a_method", "signup_regular");
                AccountUtils.logEvent("asdk_signup", params);
                break;
        }

    }

    @Override
    protected void onDonePageWithoutSlcc(WebView view) {
        // regular sign up: create a result from the cached cookies and finish
        if (mRequestCode == REGULAR_SIGN_UP) {
            String cookies =  getCachedYahooCookie();
            WebViewResult result = WebViewResult.create(cookies);
            finish(result);
        }
        else {
            // All other modes, including customized sign-up and unknown codes, show the handoff
            // error instead of returning a result.
            showAlert(getString(R.string.account_token_handoff_error));
        }
    }

    @Override
    protected String getYwaMethod() {
        // Only PROG_SIGN_UP reports the phone method; REGULAR_SIGN_UP and every other mode report
        // the full-signup method.
        return mRequestCode == REGULAR_SIGN_UP ? "signin_handoff_full_signup" : mRequestCode == PROG_SIGN_UP ? "signin_handoff_phone_signup" : "signin_handoff_full_signup";
    }
}
