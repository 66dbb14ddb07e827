/*
 * Shows a password-recovery web page and closes the activity once recovery reaches its done page.
 * The URL is a configured format string filled with the locale's intl and language codes, a
 * URL-encoded done URL, an optional YID from the intent and a source tag. Screen view, cancel and
 * completion are logged as analytics events.
 */
package com.yahoo.mobile.client.share.activity;

import android.webkit.WebView;

import com.yahoo.mobile.client.android.libs.account.R;
import com.yahoo.mobile.client.share.account.AccountManager;
import com.yahoo.mobile.client.share.accountmanager.AccountUtils;
import com.yahoo.mobile.client.share.apps.ApplicationBase;
import com.yahoo.uda.yi13n.PageParams;
import com.yahoo.uda.yi13n.YI13N;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * {@link PasswordRecoverActivity} provides a web page to instruct users to recover their yahoo password.
 *
 * This activity accepts the Intent parameter below:
 * 1: Optional string parameter named "intent_para_yid": Intend to Pass a yid string.
 */
public class PasswordRecoverActivity extends BaseWebViewActivity {

    protected final static String LOG_TAG = PasswordRecoverActivity.class.getSimpleName();

    private static final String SRC_FLICKR = "flickr";

    private String mYID = null;

    @Override
    protected void onStart() {
        super.onStart();

        YI13N.getInstance().activityOnStart("asdk_recover_screen");
    }

    @Override
    protected String getCancelWarningMessage() {
        return getString(R.string.account_cancel_password_recovery_warning);
    }

    @Override
    protected void trackCancelEvent() {
        PageParams pageParams = new PageParams();
        pageParams.addPair("a_method", "cancel_recovery");
        AccountUtils.logEvent("asdk_cancel", pageParams);
    }

    @Override
    protected String getLocalizedUrl() {

        String baseUrl = getBaseUrl();
        String doneUrl = getDoneUrl();
        try {
            // The done URL is encoded because it is placed as a value inside another URL's query
            // string.
            doneUrl = URLEncoder.encode(doneUrl, "UTF-8");
        }
        catch (UnsupportedEncodingException e) {
        }
        // The YID is re-read from the intent on each call; a missing extra becomes an empty string
        // rather than "null" in the URL.
        mYID = getIntent().getStringExtra("intent_para_yid");
        String id = mYID == null ? "" : mYID;

        // When the ENABLE_FLICKR_RECOVER config flag is set, it replaces the account manager's src
        // with "flickr".
        String src = ApplicationBase.getBooleanConfig("ENABLE_FLICKR_RECOVER") ? SRC_FLICKR : getSrc();

        Locale currentLocale = Locale.getDefault();

        AccountUtils.IntlLang intllang = AccountUtils.IntlLang.getIntlLang(currentLocale);

        String intl = intllang.getIntl();
        String lang = intllang.getLang();

        if ("xa".equals(intl)) {
            // Pass a blank language for the "xa" intl
            lang = "";
        }

        // Arguments fill the configured LOGIN_FORGOT_PASSWORD_URL in the order intl, lang,
        // doneUrl, id, src, so its placeholders must consume them in that order. Locale.US keeps
        // the formatting independent of the device locale.
        String url = String.format(Locale.US, baseUrl, intl, lang, doneUrl, id, src);

        return url;
    }

    private String getBaseUrl() {
        return ApplicationBase.getStringConfig("LOGIN_FORGOT_PASSWORD_URL");
    }

    private String getDoneUrl() {
        return ApplicationBase.getStringConfig("RECOVER_DONE_URL");
    }

    private String getSrc() {
        return AccountManager.getInstance(this).getSrc();
    }

    @Override
    protected void trackDoneUrlEvent() {
        AccountUtils.logEvent("asdk_recover_account", null);
    }

    @Override
    protected void onDonePageWithoutSlcc(WebView view) {
        // Reaching the done page ends the flow: it logs completion and closes the activity.
        AccountUtils.logEvent("asdk_recover_account", null);

        finish();
    }

    @Override
    protected String getYwaMethod() {
        return "signin_handoff_recovery";
    }
}
