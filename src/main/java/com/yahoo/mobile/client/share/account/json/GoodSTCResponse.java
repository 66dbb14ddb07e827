/*
 * Parses a session-token JSON reply. For success or limited-capability results it validates every
 * cookie, then keeps the full cookie JSON plus individual B, F, FS, Y, T and SSL cookies as
 * "name=value" strings, the T-cookie expiry in milliseconds, an optional progreg URI and two
 * crumbs. A general-error result instead builds a GoodGeneralError holding any auth URIs. Every
 * other result throws MemberShipException, so a constructed object always carries one of those
 * three results.
 */
package com.yahoo.mobile.client.share.account.json;

import com.yahoo.mobile.client.share.account.AccountLoginHelper;
import com.yahoo.mobile.client.share.account.IAccountManager;
import com.yahoo.mobile.client.share.accountmanager.AccountUtils;
import com.yahoo.mobile.client.share.util.Util;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodSTCResponse {

    /**
     * Collects the optional URIs from an "auth_uris" object; when that object is absent, authUri
     * and all three strings are null, while absent keys inside it give empty strings.
     */
    public class GoodGeneralError {
        private JSONObject authUri;
        private String smsUri;
        private String pwdUri;
        private String defaultUri;

        public GoodGeneralError(JSONObject responseJSON) throws JSONException, IllegalArgumentException, MemberShipException {
            this.authUri = responseJSON.optJSONObject("auth_uris");
            if (this.authUri != null) {
                this.smsUri = JSONHelper.getOptionalField(authUri, "sms_uri");
                this.pwdUri = JSONHelper.getOptionalField(authUri, "password_uri");
                this.defaultUri = JSONHelper.getOptionalField(authUri, "default_uri");
            }
        }

        public String getSmsUri() {
            return this.smsUri;
        }

        public String getpwdUri() {
            return this.pwdUri;
        }

        public String getDefaultUri() {
            return this.defaultUri;
        }

        public JSONObject getAuthUri() {
            return this.authUri;
        }


    }

    public static final String ELEM_DATA_RESULT = "result";

    public static final String ELEM_DATA_COOKIES = "cookies";
    public static final String ELEM_DATA_COOKIE_B = "B";
    public static final String ELEM_DATA_COOKIE_F = "F";
    public static final String ELEM_DATA_COOKIE_FS = "FS";
    public static final String ELEM_DATA_COOKIE_Y = "Y";
    public static final String ELEM_DATA_COOKIE_T = "T";
    public static final String ELEM_DATA_COOKIE_SSL = "SSL";
    public static final String ELEM_DATA_TCOOKIEEXP = "tcookieexp";
    public static final String ELEM_DATA_STCCRUMB = "crumb";
    public static final String ELEM_DATA_STCSCRUMB = "scrumb";

    /**
     * Parsed with Integer.parseInt from the "result" string, so a non-numeric value throws
     * NumberFormatException.
     */
    private int result;
    private String cookieB;
    private String cookieF;
    private String cookieFS;
    private String cookieT;
    private String cookieY;
    private String cookieSSL;
    private String cookieTExp;

    private String stcCrumb;
    private String stcScrumb;

    private String allCookies;
    private String progregUrl;
    private GoodGeneralError goodGeneralFailure;

    public GoodSTCResponse(String response) throws JSONException, IllegalArgumentException, MemberShipException {
        if (response == null) {
            throw new IllegalArgumentException("response can't be null");
        }

        JSONObject responseJSON = new JSONObject(response);

        this.result = JSONHelper.getIntResult(responseJSON, ELEM_DATA_RESULT);

        // Limited-capability logins carry the same cookie data as full success and are parsed in
        // the same way.
        if (this.result == AccountLoginHelper.RESPONSE_RESULT_CODE_SUCCESS || this.result == IAccountManager.LOGIN_ACCT_LIMITED_CAPABILITIES) {

            // The cookies object is mandatory here; its absence throws JSONException.
            JSONObject cookies = responseJSON.getJSONObject(ELEM_DATA_COOKIES);
            this.allCookies = cookies.toString();

            String cookieName;
            String cookieValue;
            String cookieNameValue;
            // Each cookie is checked in "name=value" form, so B with value xyz is checked as
            // "B=xyz"; one failure throws MemberShipException before any cookie field is set.
            for (Iterator<?> keys = cookies.keys(); keys.hasNext(); ) {
                cookieName = (String) keys.next();
                cookieValue = cookies.getString(cookieName);
                cookieNameValue = cookieName + "=" + cookieValue;

                // Validate the cookie.
                if (!AccountUtils.isValidCookies(cookieNameValue)) {
                    throw new MemberShipException();
                }
            }

            this.allCookies = cookies.toString();
            // "B","T" and "Y" are the required fields.
            this.cookieB = JSONHelper.getRequiredField(cookies, ELEM_DATA_COOKIE_B);
            this.cookieB = ELEM_DATA_COOKIE_B + "=" + this.cookieB;

            // F and FS are prefixed only when present, so an absent one stays the empty string
            // rather than becoming "F=".
            this.cookieF = JSONHelper.getOptionalField(cookies, ELEM_DATA_COOKIE_F);
            if (!Util.isEmpty(this.cookieF)) {
                this.cookieF = ELEM_DATA_COOKIE_F + "=" + this.cookieF;
            }

            this.cookieFS = JSONHelper.getOptionalField(cookies, ELEM_DATA_COOKIE_FS);
            if (!Util.isEmpty(this.cookieFS)) {
                this.cookieFS = ELEM_DATA_COOKIE_FS + "=" + this.cookieFS;
            }

            this.cookieY = JSONHelper.getRequiredField(cookies, ELEM_DATA_COOKIE_Y);
            this.cookieY = ELEM_DATA_COOKIE_Y + "=" + this.cookieY;

            this.cookieT = JSONHelper.getRequiredField(cookies, ELEM_DATA_COOKIE_T);
            this.cookieT = ELEM_DATA_COOKIE_T + "=" + this.cookieT;

            this.cookieSSL = JSONHelper.getOptionalField(cookies, ELEM_DATA_COOKIE_SSL);
            // SSL is prefixed unconditionally, so an absent SSL cookie yields the text "SSL=".
            this.cookieSSL = ELEM_DATA_COOKIE_SSL + "=" + this.cookieSSL;

            // Multiplying by 1000 turns 1500000000 into the string "1500000000000"; the key is
            // required, so an absent or non-numeric value throws JSONException.
            long lExpire = responseJSON.getLong(ELEM_DATA_TCOOKIEEXP) * 1000L;//need to convert to milliseconds
            this.cookieTExp = Long.toString(lExpire);

            this.progregUrl = JSONHelper.getOptionalField(responseJSON, "progreg_uri");
            // An empty progreg_uri is turned into null so callers can test for null alone.
            if (Util.isEmpty(this.progregUrl)) {
                this.progregUrl = null;
            }

            // The crumbs are optional and stay empty strings when absent.
            this.stcCrumb = JSONHelper.getOptionalField(responseJSON, ELEM_DATA_STCCRUMB);
            this.stcScrumb = JSONHelper.getOptionalField(responseJSON, ELEM_DATA_STCSCRUMB);

        } else if (this.result == IAccountManager.LOGIN_GENERAL_ERROR) {
            this.goodGeneralFailure = new GoodGeneralError(responseJSON);
        } else {
            throw new MemberShipException();
        }
    }

    public int getResult() {
        return this.result;
    }

    public String getCookieB() {
        return this.cookieB;
    }

    public String getCookieF() {
        return this.cookieF;
    }

    public String getCookieFS() {
        return this.cookieFS;
    }

    public String getCookieT() {
        return this.cookieT;
    }

    public String getCookieY() {
        return this.cookieY;
    }

    public String getCookieSSL() {
        return this.cookieSSL;
    }

    public String getCookieTExp() {
        return this.cookieTExp;
    }

    public String getAllCookies() {
        return this.allCookies;
    }

    public String getProgregUrl() {
        return this.progregUrl;
    }

    public String getStcScrumb() {
        return this.stcScrumb;
    }

    public String getStcCrumb() {
        return this.stcCrumb;
    }

    /**
     * Returns the general-error details, which are non-null only after a general-error result.
     */
    public GoodGeneralError getGoodProgregFailure() {
        return this.goodGeneralFailure;
    }
}
