/*
 * Builds the address of a web verification page from a configured format and the device locale,
 * then lets the base web-view activity load it and watch the navigation. When the base class
 * reaches the done page without a second-login step, the cached cookie string is wrapped in a
 * WebViewResult and handed back through finish. Cancelling, reaching the done page and starting a
 * page under the configured failure prefix each log an analytics event.
 */
package com.yahoo.mobile.client.share.activity;

import android.webkit.WebView;

import com.yahoo.mobile.client.android.libs.account.R;
import com.yahoo.mobile.client.share.accountmanager.AccountUtils;
import com.yahoo.mobile.client.share.apps.ApplicationBase;
import com.yahoo.uda.yi13n.PageParams;
import com.yahoo.uda.yi13n.YI13N;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * AntiBotActivity uses the built-in browser to do anti-bot verification
 *
 */
public class AntiBotActivity extends BaseWebViewActivity {

    protected static final String LOG_TAG = "AntiBotActivity";

    // Yahoo ID
    private String mYID = null;


    @Override
    protected void onStart() {
        super.onStart();
        YI13N.getInstance().activityOnStart("asdk_unlock_screen");
    }


    @Override
    protected String getCancelWarningMessage() {
        return getString(R.string.account_cancel_sign_in_warning);
    }

    @Override
    protected void trackCancelEvent() {
        PageParams params = new PageParams();
        params.addPair("a_method", "cancel_unlock");
        AccountUtils.logEvent("asdk_cancel", params);
    }

    private String getBaseUrl() {
        return ApplicationBase.getStringConfig("CAPTCHA_URL");
    }

    private String getDoneUrl() {
        return ApplicationBase.getStringConfig("HANDOFF_URL");
    }

    @Override
    protected String getLocalizedUrl() {
        String baseUrl = getBaseUrl();

        // The base URL is a format taking intl, lang, the encoded done URL and the yid
        String intl = null;
        String lang = null;

        // The locale is read on every call, so a locale change is picked up the next time the
        // address is built.
        Locale lCurrentLocale = Locale.getDefault();
        AccountUtils.IntlLang lIntlLang = AccountUtils.IntlLang.getIntlLang(lCurrentLocale);
        intl = lIntlLang.getIntl();
        lang = lIntlLang.getLang();

        // If UTF-8 encoding throws, doneUrl keeps the raw configured value and goes into the
        // format unencoded.
        String doneUrl = getDoneUrl();
        try {
            doneUrl = URLEncoder.encode(getDoneUrl(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // No-Op
        }

        mYID = getIntent().getStringExtra("intent_para_yid");
        // An absent yid becomes an empty string, so the format inserts nothing instead of the text
        // null.
        String yid = "";
        if (mYID != null) {
            yid = mYID;
        }

        // Locale.US keeps any locale-sensitive formatting in the pattern independent of the device
        // locale.
        String url = String.format(
                Locale.US,
                baseUrl,
                intl, lang, doneUrl, yid);

        return url;
    }

    @Override
    protected void trackDoneUrlEvent() {
        AccountUtils.logEvent("asdk_unlock_account", null);
    }

    @Override
    protected void onDonePageWithoutSlcc(WebView yahooWebView) {
        String cookieString = getCachedYahooCookie();
        WebViewResult antiBotResult = WebViewResult.create(cookieString);
        finish(antiBotResult);
    }

    @Override
    protected void onWebViewPageStarted(WebView view, String url) {
        // Only page loads whose address begins with the configured failure prefix are logged; any
        // other page start does nothing here.
        if (url.startsWith(ApplicationBase.getStringConfig(
                "CAPTCHA_FAIL_URL"))) {
            PageParams params = new PageParams();
            params.addPair("a_err", "fail");
            AccountUtils.logEvent("asdk_unlock_account", params);
        }
    }

    @Override
    protected String getYwaMethod() {
        return "signin_handoff_antibot";
    }

}
