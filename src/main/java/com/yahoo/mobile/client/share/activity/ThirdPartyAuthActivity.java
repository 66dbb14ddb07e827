/*
 * Shows a web sign-in through an outside provider whose start URL arrives in the URL intent extra
 * as a format template. A short provider name derived from that same URL labels the start screen
 * and the cancel event. Reaching the done page without the expected token just finishes the
 * activity.
 */
package com.yahoo.mobile.client.share.activity;

import android.webkit.WebView;

import com.yahoo.mobile.client.android.libs.account.R;
import com.yahoo.mobile.client.share.accountmanager.AccountUtils;
import com.yahoo.uda.yi13n.PageParams;
import com.yahoo.uda.yi13n.YI13N;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class ThirdPartyAuthActivity extends BaseWebViewActivity {

    public static final String INTENT_PARA_URL = "URL";

    @Override
    protected void onStart() {
        super.onStart();

        // For example, a URL containing "google" gives the screen name asdk_3pa_google_screen.
        String screenName = String.format("asdk_3pa_%s_screen", getProviderName());
        YI13N.getInstance().activityOnStart(screenName);
    }

    @Override
    protected String getCancelWarningMessage() {
        return getString(R.string.account_cancel_sign_in_warning);
    }

    @Override
    protected void trackCancelEvent() {
        PageParams params = new PageParams();
        params.addPair("a_method", "cancel_" + getProviderName());

        AccountUtils.logEvent("asdk_cancel", params);
    }

    @Override
    protected String getLocalizedUrl() {
        String url = getIntent().getStringExtra(INTENT_PARA_URL);
        Locale loc = Locale.getDefault();
        AccountUtils.IntlLang intlLang = AccountUtils.IntlLang.getIntlLang(loc);
        String encodedDone = null;
        try {
            encodedDone = URLEncoder.encode(mHandoffUrl, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        if (url != null) {
            // The template receives language, intl code and encoded done URL in that argument
            // order, for example "...?lang=%s&intl=%s&done=%s".
            url = String.format(url, intlLang.getLang(), intlLang.getIntl(), encodedDone);
        }
        return url;
    }

    @Override
    protected void onDonePageWithoutSlcc(WebView view) {
        finish();
    }

    @Override
    protected String getProviderName() {
        String name;
        String url = getIntent().getStringExtra(INTENT_PARA_URL);
        // The google substring is tested first, so a URL containing both names maps to google; if
        // neither is present, the base class name is used.
        if (url != null && url.indexOf("google") != -1) {
            name = "google";
        } else if (url != null && url.indexOf("facebook") != -1) {
            name = "fb";
        } else {
            name = super.getProviderName();
        }
        return name;
    }

    @Override
    protected String getYwaMethod() {
        return "signin_handoff_3pa";
    }

}
