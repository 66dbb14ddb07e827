/*
 * Runs the network steps of signing in one account. requestLTC, migrateLTC and exchangeLTC ask the
 * server for an LTC reply, and requestSTC turns a long-term token into a bundle of cookies and
 * crumbs. Every LTC reply goes through responseLTC, which branches on the server's result code
 * into onRequestLTCSuccess, onRequestLTCSecondLoginChallenge or a thrown LoginErrorException.
 * Along the way the helper keeps mAccount in step by setting its login state, user name, YID,
 * token and SLCC header, and it may swap mAccount for the instance AccountManager holds. A second
 * login challenge spans two calls: one reply moves the account to SECOND_CHALLENGE, and the next
 * requestLTC sends the user's answer.
 */
package com.yahoo.mobile.client.share.account;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import com.yahoo.mobile.client.share.account.json.GoodLTCResponse;
import com.yahoo.mobile.client.share.account.json.GoodSTCResponse;
import com.yahoo.mobile.client.share.account.json.JSONHelper;
import com.yahoo.mobile.client.share.account.json.MemberShipException;
import com.yahoo.mobile.client.share.account.slc.SecondLoginChallenge;
import com.yahoo.mobile.client.share.account.slc.SecondLoginChallengeHelper;
import com.yahoo.mobile.client.share.accountmanager.AccountErrors;
import com.yahoo.mobile.client.share.accountmanager.AccountNetworkAPI;
import com.yahoo.mobile.client.share.accountmanager.AccountUtils;
import com.yahoo.mobile.client.share.accountmanager.Constants;
import com.yahoo.mobile.client.share.network.HttpConnException;
import com.yahoo.mobile.client.share.util.Util;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountLoginHelper {

    public static final String TAG                   = "AccountLoginHelper";

    /**
     * These are the states written to the account through updateAccountLoginState. This class sets
     * FAILURE, SUCCESS and SECOND_CHALLENGE, and reads SECOND_CHALLENGE to choose which request to
     * send and whether an error should mark the login as failed.
     */
    public static enum LoginState {
        NOT_INITIALIZED, INITIALIZED, FAILURE, SUCCESS, CAPTCHA, SECOND_CHALLENGE, SUPPREG, LIMITED_CAPABILITIES;
    }

    private static final Character TOK_SEPARATOR = ';';


    private static final String    COOKIE        = "Cookie";
    private static final String    ELEM_DATA_RESULT = "result";
    private static final String    ELEM_DATA_COOKIES = "cookies";

    /**
     * Result code that responseLTC and requestSTC treat as success.
     */
    public static final int RESPONSE_RESULT_CODE_SUCCESS                     = 0;

    public static final int LOGIN_CANCELLED                                  = 102;

    public static final int LOGIN_YIDNOTSAMEASUSERNAME_ACCOUNT_ERROR         = 107;
    public static final int LOGIN_YIDNOTSAMEASUSERNAME_ACCOUNT_2LC_ERROR     = 108;

    public static final int LOGIN_ACCT_2ND_LOGIN_CHALLENGE                   = 1240;
    public static final int LOGIN_ACCT_2ND_LOGIN_CHALLENGE_EXCEEDED          = 1241;
    public static final int LOGIN_ACCT_2ND_LOGIN_SESSION_EXPIRED             = 1242;

    public static final int LOGIN_ACCT_ANTIBOT_STATE_ERROR                   = 1213;

    public static final int LOGIN_ACCT_ANTIBOT_STATE_MAX_RETRIES_ERROR       = 1214;

    public static final int LOGIN_INVALID_CREDENTIALS_ERROR                  = 1212;

    public static final int LOGIN_INVALID_UID_ERROR                          = 1235;       // Invalid Yahoo! ID

    public static final int LOGIN_ACCT_LOCKED_STATE_ERROR                    = 1218;
    public static final int LOGIN_ACCT_RESTRICTED_LOCKED_STATE_ERROR         = 1221;

    public static final int LOGIN_INVALID_CHALLENGE_ERROR                    = 1219;

    public static final int LOGIN_TOO_MANY_FAILED_ATTEMPTS                   = 1236;       // Too Many failed attempts

    public static final int LOGIN_USER_BELOW_13_YRS_ERROR                    = 1238;

    private Context mContext;

    private SecondLoginChallengeHelper m2LCHelper;

    AccountNetworkAPI mAccountNetworkAPI;

    /**
     * The account being signed in. exchangeLTC and both reply handlers may replace this reference
     * with AccountManager's instance for the returned name or YID, so it can change between calls.
     */
    AccountManager.Account mAccount;

    public AccountLoginHelper(AccountNetworkAPI pAccountNetworkAPI, Context pContext, AccountManager.Account pAccount) {
        mAccountNetworkAPI = pAccountNetworkAPI;
        mContext = pContext;
        mAccount = pAccount;

        m2LCHelper = new SecondLoginChallengeHelper(this, mAccount);
    }

    /**
     * Always returns the same helper instance created in the constructor, after calling
     * get2ndChallenges() on it and discarding the result.
     */
    public SecondLoginChallengeHelper getSechodLoginChallengeHelper() {

        if(m2LCHelper != null) {

            m2LCHelper.get2ndChallenges();
        }

        return m2LCHelper;
    }


    /**
     * Chooses what to send based on the account's login state. Outside SECOND_CHALLENGE, or when
     * no challenge is stored, it sends the YID with pPwd. In SECOND_CHALLENGE it maps the helper's
     * state to a challenge type: AEA code to AEA, SMS or voice code to MOBILE, and
     * SECOND_SQ_VERIFY to SQ. It then sends pParam as the answer along with the SLCC header. Any
     * other challenge state falls back to the password request. pUserName is never sent; it is
     * only passed to responseLTC. Returns null when the network call yields no bundle.
     */
    public Bundle requestLTC(String pUserName, String pPwd, String pParam) throws LoginErrorException{

        Bundle result = null;

        try {

            switch (mAccount.getLoginState()) {
            case SECOND_CHALLENGE:

                String lCurrentSLCC = mAccount.getSLCCHeader();

                SecondLoginChallenge lSecondLoginChallenge = m2LCHelper.get2ndChallenges();
                if (lSecondLoginChallenge != null) {

                    SecondLoginChallengeHelper.SecondChallengeState lSecondChallengeState = m2LCHelper.getSecondLoginChallengeState();

                    if (lSecondChallengeState == SecondLoginChallengeHelper.SecondChallengeState.SECOND_AEA_CODE_VERIFY) {

                        result = mAccountNetworkAPI.requestLTCWithUserName(mAccount.getYID(), lCurrentSLCC, SecondLoginChallengeHelper.SecondLoginChallengeType.AEA, pParam);

                    } else if (lSecondChallengeState == SecondLoginChallengeHelper.SecondChallengeState.SECOND_SMS_CODE_VERIFY
                            ||
                            lSecondChallengeState == SecondLoginChallengeHelper.SecondChallengeState.SECOND_VOICE_CODE_VERIFY) {

                        result = mAccountNetworkAPI.requestLTCWithUserName(mAccount.getYID(), lCurrentSLCC, SecondLoginChallengeHelper.SecondLoginChallengeType.MOBILE, pParam);
                    } else if (lSecondChallengeState == SecondLoginChallengeHelper.SecondChallengeState.SECOND_SQ_VERIFY) {

                        result = mAccountNetworkAPI.requestLTCWithUserName(mAccount.getYID(), lCurrentSLCC, SecondLoginChallengeHelper.SecondLoginChallengeType.SQ, pParam);
                    } else {

                        result = mAccountNetworkAPI.requestLTCWithUserName(mAccount.getYID(), pPwd);
                    }

                } else {

                    result = mAccountNetworkAPI.requestLTCWithUserName(mAccount.getYID(), pPwd);
                }

                break;

            default:
                result = mAccountNetworkAPI.requestLTCWithUserName(mAccount.getYID(), pPwd);
                break;
            }

        } catch (HttpConnException e) {
            // A 500 response leaves the login state alone, and so does any HTTP error during a
            // second challenge. An account in SECOND_CHALLENGE therefore keeps that state, and the
            // next requestLTC still takes the challenge branch.
            if (e.getRespCode() != 500 && !mAccount.getLoginState().equals(LoginState.SECOND_CHALLENGE)) {
                mAccount.updateAccountLoginState(LoginState.FAILURE);
            }

            throw new LoginErrorException(e);
        }

        if (result != null) {
            return responseLTC(pUserName, result);
        }

        return null;
    }

    /**
     * Trades a legacy token and its source for an LTC, and sends the reply through the same
     * responseLTC handling. Unlike requestLTC, any non-500 HTTP error marks FAILURE whatever the
     * current state.
     */
    public Bundle migrateLTC(String pUserName, String pLegacyToken, String pLegacySource) throws LoginErrorException{

        Bundle result = null;

        try {
            result = mAccountNetworkAPI.migrateLTC(mAccount.getYID(), pLegacyToken, pLegacySource);
        } catch (HttpConnException e) {
            if (e.getRespCode() != 500) {
                mAccount.updateAccountLoginState(LoginState.FAILURE);
            }

            throw new LoginErrorException(e);
        }

        if (result != null) {
            return responseLTC(pUserName, result);
        }

        return null;
    }

    /**
     * Asks for an LTC with only an SLCC header: the given one, or the account's stored header when
     * pSelectedSlcc is empty. The reply is used to pick the account, and then responseLTC runs on
     * the same reply. Only a result that carries "v2_t" is accepted: the token and any returned
     * YID are written to mAccount, which is returned. A missing bundle, empty content or a result
     * without "v2_t" returns null.
     */
    public AccountManager.Account exchangeLTC(String pSelectedSlcc) throws LoginErrorException{

        AccountManager.Account lAccount = null;


        String lSLCC = Util.isEmpty(pSelectedSlcc) ? mAccount.getSLCCHeader() : pSelectedSlcc;

        Bundle result = null;

        try {

            // The YID, challenge type and answer are all null, so only the SLCC header identifies
            // the user.
            result = mAccountNetworkAPI.requestLTCWithUserName(null, lSLCC, null, null);

        } catch (HttpConnException e) {
            if (e.getRespCode() != 500) {
                mAccount.updateAccountLoginState(LoginState.FAILURE);
            }

            throw new LoginErrorException(e);
        }


        if (result != null) {

            // The raw reply is parsed here only to learn which account it belongs to; responseLTC
            // parses it again afterwards.
            String lResponseContent = result.getString("response");

            String lUserName;
            String lYid;

            if (Util.isEmpty(lResponseContent)) {
                return null;
            }

            try {
                GoodLTCResponse goodLTCResp = new GoodLTCResponse(lResponseContent);

                lUserName = goodLTCResp.getUsername();
                lYid = goodLTCResp.getYid();

            } catch (IllegalArgumentException e) {
                throw new LoginErrorException(AccountErrors.ACCOUNT_DATA_TRANSPORT_ERROR, AccountErrors.getMessage(mContext, AccountErrors.ACCOUNT_DATA_TRANSPORT_ERROR));
            } catch (JSONException e) {
                throw new LoginErrorException(AccountErrors.ACCOUNT_DATA_TRANSPORT_ERROR, AccountErrors.getMessage(mContext, AccountErrors.ACCOUNT_DATA_TRANSPORT_ERROR));
            } catch (MemberShipException e) {
                throw new LoginErrorException(AccountErrors.ACCOUNT_DATA_TRANSPORT_ERROR, AccountErrors.getMessage(mContext, AccountErrors.ACCOUNT_DATA_TRANSPORT_ERROR));
            }

            // A user name takes priority over the YID. If the reply carries neither, mAccount
            // stays as it was.
            if (!Util.isEmpty(lUserName)) {
                mAccount = (AccountManager.Account) AccountManager.getInstance(mContext).getAccountSynchronized(lUserName);
            } else if (!Util.isEmpty(lYid)) {
                mAccount = (AccountManager.Account) AccountManager.getInstance(mContext).getAccountSynchronized(lYid);
            }

            Bundle lResult = responseLTC(lUserName, result);

            // A second-challenge reply yields a bundle holding only "yid", and a general error
            // during a challenge yields null. Both cases return null here, even though responseLTC
            // may already have moved the account to SECOND_CHALLENGE or updated its SLCC.
            if(lResult != null && lResult.containsKey("v2_t")) {

                String lToken = lResult.getString("v2_t");
                String lYidLTC = lResult.getString("yid");

                mAccount.updateToken(lToken);
                if(!Util.isEmpty(lYidLTC)) {
                    mAccount.updateYid(lYidLTC);
                }
            } else {
                return null;
            }

            lAccount = mAccount;
        }

        return lAccount;
    }

    /**
     * Fetches the cookie set for a long-term token. Result code 0 and
     * LOGIN_ACCT_LIMITED_CAPABILITIES return the filled bundle. Every other code marks the account
     * FAILURE and throws.
     */
    public Bundle requestSTC(String pLongTermToken) throws LoginErrorException{

        Bundle result = null;
        String responseContent;

        try {
            responseContent = mAccountNetworkAPI.requestSTC(pLongTermToken);

        } catch (HttpConnException eh) {
            if (eh.getRespCode() != 500) {
                mAccount.updateAccountLoginState(LoginState.FAILURE);
            }

            throw new LoginErrorException(eh);
        }

        try {
            GoodSTCResponse goodSTCResp = new GoodSTCResponse(responseContent);

            result = new Bundle();
            int lResultCode = goodSTCResp.getResult();

            // Limited capabilities is handled exactly like success. The result code goes into the
            // bundle so the caller can tell the two apart.
            if (lResultCode == RESPONSE_RESULT_CODE_SUCCESS || lResultCode == IAccountManager.LOGIN_ACCT_LIMITED_CAPABILITIES) {
                result.putInt(Constants.KEY_RESULT_CODE, lResultCode);

                result.putString(Constants.KEY_T_COOKIE_EXPIRE, goodSTCResp.getCookieTExp());
                result.putString("bc", goodSTCResp.getCookieB());
                result.putString("fc", goodSTCResp.getCookieF());
                result.putString("fsc", goodSTCResp.getCookieFS());
                result.putString(Constants.KEY_T_COOKIE, goodSTCResp.getCookieT());
                result.putString(Constants.KEY_Y_COOKIE, goodSTCResp.getCookieY());
                result.putString(Constants.KEY_SSL_COOKIE, goodSTCResp.getCookieSSL());
                result.putString("progreg_uri", goodSTCResp.getProgregUrl());
                result.putString(Constants.KEY_ALL_COOKIES, goodSTCResp.getAllCookies());
                result.putString("v2_c", goodSTCResp.getStcCrumb());
                result.putString("v2_sc", goodSTCResp.getStcScrumb());

                return result;
            }

            // Reached only for codes other than the two success codes.
            mAccount.updateAccountLoginState(LoginState.FAILURE);

            // For LOGIN_GENERAL_ERROR with an auth URI, the exception message is a JSON string
            // holding the result code under Constants.KEY_RESULT_CODE. The SMS URI is added under
            // "url" only when the password URI is empty. Example: an empty password URI and SMS
            // URI "s" give both keys, while a non-empty password URI gives only the code. Without
            // an auth URI, the generic message for the code is used.
            if(lResultCode == IAccountManager.LOGIN_GENERAL_ERROR) {

                GoodSTCResponse.GoodGeneralError lGoodProgFailure = goodSTCResp.getGoodProgregFailure();
                if(lGoodProgFailure.getAuthUri() != null) {
                    JSONObject lProgResult = new JSONObject();
                    JSONHelper.writeJONObject(lProgResult, Constants.KEY_RESULT_CODE, IAccountManager.LOGIN_GENERAL_ERROR);

                    String lSMS_URL_Value = lGoodProgFailure.getSmsUri();
                    String lPwd_URL_Value = lGoodProgFailure.getpwdUri();

                    if(!Util.isEmpty(lPwd_URL_Value)) {
                        // LoginErrorException is not one of the types caught below, so these
                        // throws leave the method unchanged.
                        throw new LoginErrorException(lResultCode , lProgResult.toString());
                    } else if(!Util.isEmpty(lSMS_URL_Value)) {
                        JSONHelper.writeJONObject(lProgResult, "url", lSMS_URL_Value);
                        throw new LoginErrorException(lResultCode , lProgResult.toString());
                    } else {
                        throw new LoginErrorException(lResultCode , lProgResult.toString());
                    }
                }
            }
            throw new LoginErrorException(lResultCode, AccountErrors.getMessage(mContext, lResultCode));


        } catch (IllegalArgumentException e) {

            // Any parse failure in the STC reply, or in writing the JSON message, marks FAILURE
            // and is reported as ACCOUNT_DATA_TRANSPORT_ERROR.
            mAccount.updateAccountLoginState(LoginState.FAILURE);
            throw new LoginErrorException(AccountErrors.ACCOUNT_DATA_TRANSPORT_ERROR, AccountErrors.getMessage(mContext, AccountErrors.ACCOUNT_DATA_TRANSPORT_ERROR));
        } catch (JSONException e) {

            mAccount.updateAccountLoginState(LoginState.FAILURE);
            throw new LoginErrorException(AccountErrors.ACCOUNT_DATA_TRANSPORT_ERROR, AccountErrors.getMessage(mContext, AccountErrors.ACCOUNT_DATA_TRANSPORT_ERROR));
        } catch (MemberShipException e) {

            mAccount.updateAccountLoginState(LoginState.FAILURE);
            throw new LoginErrorException(AccountErrors.ACCOUNT_DATA_TRANSPORT_ERROR, AccountErrors.getMessage(mContext, AccountErrors.ACCOUNT_DATA_TRANSPORT_ERROR));
        }

    }


    /**
     * Parses the "response" string of a network bundle and dispatches on its ret code. Returns the
     * success bundle, the challenge bundle, or null for a general error during a second challenge.
     * Missing or empty content throws ACCOUNT_DATA_TRANSPORT_ERROR without touching the login
     * state. Parse failures mark FAILURE and throw the same code.
     */
    private Bundle responseLTC(String pUserName, Bundle pResponse) throws LoginErrorException {

        Bundle result = null;
        // Starts as the transport error code so that the empty-content throw below reports that
        // code.
        int ret = AccountErrors.ACCOUNT_DATA_TRANSPORT_ERROR;
        String responseContent = pResponse.getString("response");


        if (Util.isEmpty(responseContent)) {
            throw new LoginErrorException(ret, AccountErrors.getMessage(mContext, ret));
        }

        try {

            GoodLTCResponse goodLTCResp = new GoodLTCResponse(responseContent);
            ret = goodLTCResp.getRet();

            switch (ret) {
            case RESPONSE_RESULT_CODE_SUCCESS:
                result = onRequestLTCSuccess(pUserName, goodLTCResp);
                break;

            case IAccountManager.LOGIN_GENERAL_ERROR:
                // Outside a second challenge, this code is a plain failure.
                if (mAccount.getLoginState() != LoginState.SECOND_CHALLENGE) {
                    mAccount.updateAccountLoginState(LoginState.FAILURE);
                    throw new LoginErrorException(ret, AccountErrors.getMessage(mContext, ret));
                }
                // During a second login challenge only the SLCC header is refreshed
                if (pResponse.containsKey("XYahooSLCC")) {
                    String lSLCC = pResponse.getString("XYahooSLCC");
                    mAccount.updateSLCC(lSLCC);
                }
                break;

            // The reply's SLCC header, if present, is passed on so it can be stored on the account
            // for the next challenge request.
            case LOGIN_ACCT_2ND_LOGIN_CHALLENGE: {

                String selectedSLCCHeader = null;

                if (pResponse.containsKey("XYahooSLCC")) {
                    selectedSLCCHeader = pResponse.getString("XYahooSLCC");
                }

                result = onRequestLTCSecondLoginChallenge(pUserName, goodLTCResp, selectedSLCCHeader);

                break;
            }

            // For a fallback error the fallback URI is the exception message. If it is empty, the
            // constructor substitutes the generic unknown-error text.
            case AccountErrors.ACCOUNT_FALLBACK_ERROR:
                if (!mAccount.getLoginState().equals(LoginState.SECOND_CHALLENGE)) {
                    mAccount.updateAccountLoginState(LoginState.FAILURE);
                }

                throw new LoginErrorException(ret, goodLTCResp.getFallbackURI());

            // Any other code is thrown with its AccountErrors message. During a second challenge
            // the state stays SECOND_CHALLENGE, so the next requestLTC still takes the challenge
            // branch.
            default:
                if (!mAccount.getLoginState().equals(LoginState.SECOND_CHALLENGE)) {
                    mAccount.updateAccountLoginState(LoginState.FAILURE);
                }
                throw new LoginErrorException(ret, AccountErrors.getMessage(mContext, ret));
            }

        } catch (IllegalArgumentException e) {

            mAccount.updateAccountLoginState(LoginState.FAILURE);
            throw new LoginErrorException(AccountErrors.ACCOUNT_DATA_TRANSPORT_ERROR, AccountErrors.getMessage(mContext, AccountErrors.ACCOUNT_DATA_TRANSPORT_ERROR));
        } catch (JSONException e) {

            mAccount.updateAccountLoginState(LoginState.FAILURE);
            throw new LoginErrorException(AccountErrors.ACCOUNT_DATA_TRANSPORT_ERROR, AccountErrors.getMessage(mContext, AccountErrors.ACCOUNT_DATA_TRANSPORT_ERROR));
        } catch (MemberShipException e) {

            mAccount.updateAccountLoginState(LoginState.FAILURE);
            throw new LoginErrorException(AccountErrors.ACCOUNT_DATA_TRANSPORT_ERROR, AccountErrors.getMessage(mContext, AccountErrors.ACCOUNT_DATA_TRANSPORT_ERROR));
        }

        return result;
    }

    /**
     * With a YID in the reply, it reuses AccountManager's account if the Android account manager
     * already has one for that YID, or else adds mAccount explicitly. It then records the user
     * name, YID and SUCCESS, returns "yid" and "v2_t", and hands getGoodSuppRegResponse() to the
     * SuppRegHelper. Without a YID a token is required: if there is none, it marks FAILURE and
     * throws. Otherwise it adds mAccount, marks it SUCCESS and returns only "v2_t".
     */
    private Bundle onRequestLTCSuccess(String pUserName, GoodLTCResponse pGoodLTCResp) throws LoginErrorException {

        String lToken = pGoodLTCResp.getToken();

        String lYid = pGoodLTCResp.getYid();

        Bundle result = null;

        if (!Util.isEmpty(lYid)) {

            Account androidAccount = AccountUtils.findAccountInAndroidAccountMgr(mContext, lYid);

            if (androidAccount == null) {
                mAccount.addAccountExplicitly();
            } else {

                mAccount = (AccountManager.Account) AccountManager.getInstance(mContext).getAccountSynchronized(lYid);

            }

            // These updates apply to whichever instance mAccount holds after the branch above.
            mAccount.updateUserName(pUserName);

            mAccount.updateYid(lYid);

            mAccount.updateAccountLoginState(LoginState.SUCCESS);

            result = new Bundle();

            result.putString("yid", lYid);
            result.putString("v2_t", lToken);

            AccountManager.getInstance(mContext).getSuppRegHelper().putSuppRegInfo(pGoodLTCResp.getGoodSuppRegResponse());

        } else {

            if (Util.isEmpty(lToken)) {

                mAccount.updateAccountLoginState(LoginState.FAILURE);
                throw new LoginErrorException(AccountErrors.ACCOUNT_DATA_TRANSPORT_ERROR, AccountErrors.getMessage(mContext, AccountErrors.ACCOUNT_DATA_TRANSPORT_ERROR));
            }

            mAccount.addAccountExplicitly();

            mAccount.updateUserName(pUserName);

            mAccount.updateAccountLoginState(LoginState.SUCCESS);

            result = new Bundle();
            result.putString("v2_t", lToken);
        }

        return result;
    }

    /**
     * Succeeds only when the reply has a YID and m2LCHelper.initSecondLoginChallenge accepts its
     * challenge data. In that case it adds the account, persists the challenges, stores the user
     * name, YID and SLCC header, sets SECOND_CHALLENGE, and returns a bundle with only "yid". If
     * either condition fails, it marks FAILURE and throws ACCOUNT_DATA_TRANSPORT_ERROR.
     */
    private Bundle onRequestLTCSecondLoginChallenge(String pUserName, GoodLTCResponse pGoodLTCResp, String pSLCC) throws LoginErrorException {

        String lYid = pGoodLTCResp.getYid();
        Bundle result = null;

        if (!Util.isEmpty(lYid)) {

            Account androidAccount = AccountUtils.findAccountInAndroidAccountMgr(mContext, lYid);

            // When Android already holds this YID, the challenge helper is pointed at
            // AccountManager's instance as well. The challenges it persists then belong to the
            // same object this class updates.
            if (androidAccount != null) {

                mAccount = (AccountManager.Account) AccountManager.getInstance(mContext).getAccountSynchronized(lYid);
                m2LCHelper.updateAccount(mAccount);

            }

            if ( m2LCHelper.initSecondLoginChallenge(pGoodLTCResp.getGood2lcResponse()) ) {

                // Add Account to be able to keep it in 2LC state
                mAccount.addAccountExplicitly();

                m2LCHelper.persistChallenges();

                mAccount.updateUserName(pUserName);

                mAccount.updateYid(lYid);

                // An empty header leaves any earlier SLCC on the account in place.
                if(!Util.isEmpty(pSLCC)) {
                    mAccount.updateSLCC(pSLCC);
                }

                mAccount.updateAccountLoginState(LoginState.SECOND_CHALLENGE);

                result = new Bundle();
                result.putString("yid", lYid);
            }
        }

        if (result == null) {

            mAccount.updateAccountLoginState(LoginState.FAILURE);
            throw new LoginErrorException(AccountErrors.ACCOUNT_DATA_TRANSPORT_ERROR, AccountErrors.getMessage(mContext, AccountErrors.ACCOUNT_DATA_TRANSPORT_ERROR));
        }

        return result;
    }

    /**
     * Requests the given URI with the account's current SLCC header and returns the raw response.
     * HTTP errors become LoginErrorException but, unlike the LTC requests, never change the login
     * state.
     */
    public String requestURIWithSLCC( String pURI) throws LoginErrorException {

        String lResponse = null;
        try {

            String lSLCCHeader = mAccount.getSLCCHeader();
            lResponse = mAccountNetworkAPI.requestURIWithSLCC(pURI, lSLCCHeader);
        } catch (HttpConnException e) {

            throw new LoginErrorException(e);
        }

        return lResponse;
    }

    /**
     * An inner, non-static class, so it resolves messages through the enclosing helper's mContext.
     * It can only be created from an AccountLoginHelper instance.
     */
    public class LoginErrorException extends Exception {
        private static final long serialVersionUID = 1L;

        private int mErrorCode = AccountErrors.ACCOUNT_DATA_TRANSPORT_ERROR;

        private String mErrorMessage = "";

        public LoginErrorException(int pCode, String pMsg) {
            mErrorCode = pCode;
            mErrorMessage = pMsg;
            // An empty message is replaced by the generic unknown-error text, formatted with the
            // failing code. For example, a fallback error with an empty fallback URI ends up here.
            if (Util.isEmpty(mErrorMessage)) {
                String msgForUnknownError = AccountErrors.getMessage(mContext, AccountErrors.ACCOUNT_DEFAULT_ERROR);
                mErrorMessage = String.format(Locale.US, msgForUnknownError, String.valueOf(pCode));
            }
        }

        /**
         * The code is mapped from the HTTP response code and error type, and the message is the
         * AccountErrors text for that mapped code. The empty-message fallback of the other
         * constructor does not apply here.
         */
        public LoginErrorException(HttpConnException e) {
            mErrorCode = AccountErrors.codeForServerError(e.getRespCode(), e.getErrorType());
            mErrorMessage = AccountErrors.getMessage(mContext, mErrorCode);
        }

        public String getErrorMessage() {
            return mErrorMessage;
        }

        public int getErrorCode() {
            return mErrorCode;
        }
    }

}
