/*
 * Parses a login JSON reply whose integer "result" selects which parts are read. A success reply
 * gives login, token, an optional alias and suppreg data; a fallback reply gives a validated
 * "uri"; a second-login-challenge reply gives alias, login and a challenge summary. The two nested
 * classes are non-static inner classes that the outer constructor builds from the same JSONObject,
 * and Aea and Mobile are in turn inner classes of Good2LCResponse. A result matching none of these
 * branches yields an object with only the result set. Missing required keys raise JSONException
 * and empty ones MemberShipException, and either aborts construction.
 */
package com.yahoo.mobile.client.share.account.json;

import com.yahoo.mobile.client.share.account.AccountLoginHelper;
import com.yahoo.mobile.client.share.accountmanager.AccountErrors;
import com.yahoo.mobile.client.share.accountmanager.AccountUtils;
import com.yahoo.mobile.client.share.util.Util;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodLTCResponse {
    /**
     * result 0: success, carries login, token and optional suppreg data
     * result 2000: fallback, carries "uri"
     * result 1240: second login challenge, carries "challenges"
     */

    //Parse Account responses

    public static final String ELEM_DATA_RESULT = "result";

    public static final String ELEM_DATA_USERNAME = "alias";
    public static final String ELEM_DATA_LOGIN = "login";
    public static final String ELEM_DATA_TOKEN = "token";

    public static final String ELEM_DATA_FALLBACK_URI = "uri";

    /**
     * Parsed from the "result" string with Integer.parseInt, so a non-numeric value throws
     * NumberFormatException rather than JSONException.
     */
    private int result;
    private String username;
    private String yid;
    private String token;

    /**
     * Set only on the success branch and null otherwise; its own fields stay null when the reply
     * carries no suppreg object.
     */
    private GoodSuppRegResponse goodSuppRegResponse;

    public class GoodSuppRegResponse {

        public static final String ELEM_DATA_SUPPREG = "suppreg";
        public static final String ELEM_DATA_SUPPREGCRUMB = "crumb";
        public static final String ELEM_DATA_SUPPREGSCRUMB = "scrumb";
        public static final String ELEM_DATA_SUPPREGTARGETS = "suppregtargets";
        public static final String ELEM_DATA_SUPPREGTARGETSQ = "PWQA2";
        public static final String ELEM_DATA_SUPPREGTARGETAEA = "AEA";
        public static final String ELEM_DATA_SUPPREGTARGETMOBILE = "MOBILE";
        public static final String ELEM_DATA_SUPPREGURI = "suppreguri";
        public static final String ELEM_DATA_SUPPREGCOOKIE = "cookies";
        public static final String ELEM_DATA_COOKIE_T = "T";
        public static final String ELEM_DATA_COOKIE_Y = "Y";
        public static final String ELEM_DATA_COOKIE_SSL = "SSL";


        // "crumb"
        private String suppRegCrumb;
        // "scrumb"
        private String suppRegScrumb;
        // "PWQA2" target
        private String suppRegTargetSQ;
        // "AEA" target
        private String suppRegTargetAEA;
        // "MOBILE" target
        private String suppRegTargetMobile;
        // "suppreguri"
        private String suppRegUri;
        // "cookies"
        private String suppRegAllCookies;
        // "SSL" cookie
        private String suppRegSSLCookie;
        // "Y" cookie
        private String suppRegYCookie;
        // "T" cookie
        private String suppRegTCookie;


        /**
         * @param responseJSON
         * @throws org.json.JSONException
         */
        public GoodSuppRegResponse(JSONObject responseJSON)
                throws JSONException, IllegalArgumentException, MemberShipException {
            //Parse SuppRegResponse data in Good LTC response

            JSONObject suppreg = responseJSON.optJSONObject(ELEM_DATA_SUPPREG);
            // When suppreg is absent (optJSONObject gives null) or Util.isEmpty rejects it, every
            // field here stays null, yet the outer response still succeeds.
            if (Util.isEmpty(suppreg)) {
                return;
            }

            // Crumb and scrumb are mandatory once a suppreg object exists: a missing one throws
            // JSONException and an empty one MemberShipException.
            this.suppRegCrumb = JSONHelper.getRequiredField(suppreg, ELEM_DATA_SUPPREGCRUMB);
            this.suppRegScrumb = JSONHelper.getRequiredField(suppreg, ELEM_DATA_SUPPREGSCRUMB);
            JSONArray suppregTargets = suppreg.optJSONArray(ELEM_DATA_SUPPREGTARGETS);
            if (!Util.isEmpty(suppregTargets)) {
                String suppregTarget;
                // Each recognised target name sets its matching field to the name itself, so a
                // non-null field means that target is offered; unknown or blank entries are
                // skipped and repeats do no harm. For ["AEA", "X", "MOBILE"], the AEA and mobile
                // fields are set and SQ stays null.
                for (int i = 0; i < suppregTargets.length(); i++) {
                    suppregTarget = suppregTargets.optString(i);
                    if (Util.isEmpty(suppregTarget)) {
                        continue;
                    }

                    if (suppregTarget.equals(ELEM_DATA_SUPPREGTARGETSQ)) {
                        suppRegTargetSQ = ELEM_DATA_SUPPREGTARGETSQ;

                    } else if (suppregTarget.equals(ELEM_DATA_SUPPREGTARGETAEA)) {
                        suppRegTargetAEA = ELEM_DATA_SUPPREGTARGETAEA;

                    } else if (suppregTarget.equals(ELEM_DATA_SUPPREGTARGETMOBILE)) {
                        suppRegTargetMobile = ELEM_DATA_SUPPREGTARGETMOBILE;
                    }
                }

            }

            // invalid URLs are dropped
            this.suppRegUri = JSONHelper.getOptionalURLField(suppreg, ELEM_DATA_SUPPREGURI);

            // Without a cookies object the URI and targets are kept but all four cookie fields
            // stay null.
            JSONObject cookiesJSON = suppreg.optJSONObject(ELEM_DATA_SUPPREGCOOKIE);
            if (Util.isEmpty(cookiesJSON)) {
                return;
            }

            Iterator<?> keys = cookiesJSON.keys();

            String cookieName = null;
            String cookieValue = null;
            String cookieNameValue = null;
            // Every cookie is checked before any cookie field is stored, so one failing entry
            // throws MemberShipException and aborts the whole response. The value is joined to the
            // name with no separator, so a cookie T with value abc is checked as "Tabc".
            while (keys.hasNext()) {
                cookieName = (String) keys.next();
                cookieValue = cookiesJSON.getString(cookieName);
                cookieNameValue = cookieName + cookieValue;
                if (!AccountUtils.isValidCookies(cookieNameValue)) {
                    throw new MemberShipException();
                }
            }
            // The full cookies object is kept as JSON text alongside the three individual values.
            this.suppRegAllCookies = cookiesJSON.toString();
            // SSL, Y and T must all be present and non-empty, while any other keys in the object
            // only need to pass validation.
            this.suppRegSSLCookie = JSONHelper.getRequiredField(cookiesJSON, ELEM_DATA_COOKIE_SSL);
            this.suppRegYCookie = JSONHelper.getRequiredField(cookiesJSON, ELEM_DATA_COOKIE_Y);
            this.suppRegTCookie = JSONHelper.getRequiredField(cookiesJSON, ELEM_DATA_COOKIE_T);
        }
        //getter

        public String getSuppRegUri() {
            return this.suppRegUri;
        }

        public String getSuppRegScrumb() {
            return this.suppRegScrumb;
        }

        public String getSuppRegCrumb() {
            return this.suppRegCrumb;
        }

        public String getSuppRegSSLCookie() {
            return this.suppRegSSLCookie;
        }

        public String getSuppRegYCookie() {
            return this.suppRegYCookie;
        }

        public String getSuppRegTCookie() {
            return this.suppRegTCookie;
        }

        public String getSuppRegTargetSQ() {
            return this.suppRegTargetSQ;
        }

        public String getSuppRegTargetMobile() {
            return this.suppRegTargetMobile;
        }

        public String getSuppRegTargetAEA() {
            return this.suppRegTargetAEA;
        }

        public String getSuppRegAllCookies() {
            return this.suppRegAllCookies;
        }
    }

    /**
     * Holds the second-login-challenge details: a sub-code, remaining attempt counts, the security
     * question text and the lists of AEA and mobile targets.
     */
    public class Good2LCResponse {

        /**
         * The field name of the Challenges JSON Element
         */
        public static final String ELEM_DATA_CHALLENGES = "challenges";

        /**
         * The challenge map JSON Elements
         */

        public static final String ELEM_DATA_SQ_ATTEMPTS = "remainingSQuestionAttempts";
        public static final String ELEM_DATA_AEA_ATTEMPTS = "remainingAeaAttempts";
        public static final String ELEM_DATA_MOBILE_ATTEMPTS = "remainingMobileAttempts";
        public static final String ELEM_DATA_SQUESTION = "squestion";
        public static final String ELEM_DATA_AEAS = "aeas";
        public static final String ELEM_DATA_MOBILES = "mobiles";
        public static final String ELEM_DATA_SEND_ATTEMPTS = "remainingSendAttempts";
        public static final String ELEM_DATA_VALUE = "value";
        public static final String ELEM_DATA_URI = "uri";
        public static final String ELEM_DATA_VOICE_URI = "voice_uri";
        public static final String ELEM_DATA_TIME = "ts";

        public static final String ELEM_DATA_RESULT_SUBCODE = "result_subcode";

        /**
         * Read with optInt, so an absent or non-numeric "result_subcode" gives 0.
         */
        private int subErrorCode;

        // "challenges" information
        private int remainingSQuestionAttempts;
        private int remainingAeaAttempts;
        private int remainingMobileAttempts;
        private String question;
        /**
         * Starts empty and is replaced only when the reply holds a non-empty "aeas" array, so the
         * getter never returns null; mobiles works the same way.
         */
        private ArrayList<Aea> aeas = new ArrayList<Aea>();
        private ArrayList<Mobile> mobiles = new ArrayList<Mobile>();

        /**
         * @param responseJSON
         * @throws org.json.JSONException
         */
        public Good2LCResponse(JSONObject responseJSON) throws JSONException, IllegalArgumentException, MemberShipException {
            //Parse challenge data in Good LTC response

            subErrorCode = responseJSON.optInt(ELEM_DATA_RESULT_SUBCODE);
//Challenges
            JSONObject challenges = responseJSON.getJSONObject(ELEM_DATA_CHALLENGES);
            if (Util.isEmpty(challenges)) {
                return;
            }

            // Each count defaults to 0 when its key is absent.
            remainingSQuestionAttempts = challenges.optInt(ELEM_DATA_SQ_ATTEMPTS);
            remainingAeaAttempts = challenges.optInt(ELEM_DATA_AEA_ATTEMPTS);
            remainingMobileAttempts = challenges.optInt(ELEM_DATA_MOBILE_ATTEMPTS);

            // The question stays null without a "squestion" object and becomes the empty string
            // when that object lacks "value".
            JSONObject questionJSON = challenges.optJSONObject(ELEM_DATA_SQUESTION);
            if (!Util.isEmpty(questionJSON)) {
                question = JSONHelper.getOptionalField(questionJSON, ELEM_DATA_VALUE);
            }

            JSONArray responseAeas = challenges.optJSONArray(ELEM_DATA_AEAS);
            if (!Util.isEmpty(responseAeas)) {
                ArrayList<Aea> aeasList = new ArrayList<Aea>();
                for (int i = 0; i < responseAeas.length(); i++) {
                    Aea aea = new Aea();

                    // Every entry must be an object with "value", "uri" and an integer
                    // "remainingSendAttempts"; one bad entry throws and aborts construction.
                    JSONObject aeaJSON = responseAeas.getJSONObject(i);
                    aea.aea = aeaJSON.getString(ELEM_DATA_VALUE);
                    aea.uri = aeaJSON.getString(ELEM_DATA_URI);
                    aea.remainingAttempts = aeaJSON.getInt(ELEM_DATA_SEND_ATTEMPTS);


                    aeasList.add(aea);
                }
                // The list is swapped in only after the loop finishes, so a partly built list is
                // never stored.
                this.aeas = aeasList;
            }
            JSONArray responseMobiles = challenges.optJSONArray(ELEM_DATA_MOBILES);
            if (!Util.isEmpty(responseMobiles)) {
                ArrayList<Mobile> mobilesList = new ArrayList<Mobile>();
                for (int i = 0; i < responseMobiles.length(); i++) {
                    Mobile mobile = new Mobile();

                    JSONObject mobileJSON = responseMobiles.getJSONObject(i);
                    mobile.mobile = mobileJSON.getString(ELEM_DATA_VALUE);
                    // Mobile entries need "sms_uri" and "voice_uri" as well as "value" and
                    // "remainingSendAttempts".
                    mobile.smsuri = mobileJSON.getString("sms_uri");
                    mobile.voiceuri = mobileJSON.getString(ELEM_DATA_VOICE_URI);
                    mobile.remainingAttempts = mobileJSON.getInt(ELEM_DATA_SEND_ATTEMPTS);
                    mobilesList.add(mobile);
                }
                this.mobiles = mobilesList;
            }
        }
        //getter

        public int getRemainingAeaAttempts() {
            return this.remainingAeaAttempts;
        }

        public int getRemainingMobileAttempts() {
            return this.remainingMobileAttempts;
        }

        public int getRemainingSQuestionAttempts() {
            return this.remainingSQuestionAttempts;
        }

        public int getSubErrorCode() {
            return this.subErrorCode;
        }

        public String getQuestion() {
            return this.question;
        }

        public ArrayList<Aea> getAeas() {
            return this.aeas;
        }

        public ArrayList<Mobile> getMobiles() {
            return this.mobiles;
        }

        /**
         * An inner class of Good2LCResponse, so creating one needs an enclosing instance, as the
         * parser above has when it calls new Mobile().
         */
        public class Mobile {
            public String mobile;
            public String smsuri;
            public String voiceuri;
            public int remainingAttempts;
        }

        public class Aea {
            public String aea;
            public String uri;
            public int remainingAttempts;
        }
    }

    /**
     * Parse the response
     *
     * @param response
     * @throws JSONException
     * @throws IllegalArgumentException
     */
    public GoodLTCResponse(String response) throws JSONException, IllegalArgumentException, MemberShipException {
        if (response == null) {
            throw new IllegalArgumentException("response can't be null");
        }

        // Malformed text throws JSONException here, before any field is set.
        JSONObject responseJSON = new JSONObject(response);
        result = JSONHelper.getIntResult(responseJSON, ELEM_DATA_RESULT);

        if (result == AccountLoginHelper.RESPONSE_RESULT_CODE_SUCCESS) {
            // On success the alias is optional and becomes the empty string when absent, while
            // login and token are required.
            this.username = JSONHelper.getOptionalField(responseJSON, ELEM_DATA_USERNAME);

            this.yid = JSONHelper.getRequiredField(responseJSON, ELEM_DATA_LOGIN);
            this.token = JSONHelper.getRequiredField(responseJSON, ELEM_DATA_TOKEN);

            // Built even without suppreg data, so getGoodSuppRegResponse is non-null after any
            // success; callers check its fields instead.
            this.goodSuppRegResponse = new GoodSuppRegResponse(responseJSON);
        }

        if (result == AccountErrors.ACCOUNT_FALLBACK_ERROR) {
            // A present but invalid URI is not an error: fallbackURI is set to null and the caller
            // sees a fallback result with no URI.
            this.fallbackURI = JSONHelper.getRequiredURLField(responseJSON, ELEM_DATA_FALLBACK_URI);
        }

        if (result == AccountLoginHelper.LOGIN_ACCT_2ND_LOGIN_CHALLENGE){
            // Unlike the success branch, the alias is required here, so an empty or missing one
            // throws.
            this.username = JSONHelper.getRequiredField(responseJSON, ELEM_DATA_USERNAME);
            this.yid = JSONHelper.getRequiredField(responseJSON, ELEM_DATA_LOGIN);

            this.good2lcResponse = new Good2LCResponse(responseJSON);
        }

    }

    //getter

    public int getRet() {
        return this.result;
    }

    public String getYid() {
        return this.yid;
    }

    public String getToken() {
        return this.token;
    }

    public String getUsername() {
        return this.username;
    }

    public String getFallbackURI(){
        return this.fallbackURI;
    }

    /**
     * Non-null only when the result is the fallback error code and the URI passes validation.
     */
    private String fallbackURI;
    /**
     * Non-null only after a second-login-challenge result.
     */
    private Good2LCResponse good2lcResponse;
    public GoodSuppRegResponse getGoodSuppRegResponse() {
        return this.goodSuppRegResponse;
    }

    public Good2LCResponse getGood2lcResponse() {
        return this.good2lcResponse;
    }


}
