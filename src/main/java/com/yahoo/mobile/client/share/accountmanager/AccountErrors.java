/*
 * Turns server and transport failures into local error codes in the 2000s and maps those codes,
 * along with login and second-challenge codes from AccountLoginHelper, IAccountManager and
 * SendCodeTask, to user-facing strings. codeForServerError yields codes that isNetworkIssue can
 * classify and getMessage can turn into a string resource. All three methods are static and share
 * no state.
 */
package com.yahoo.mobile.client.share.accountmanager;

import android.content.Context;
import android.content.res.Resources;

import com.yahoo.mobile.client.android.libs.account.R;
import com.yahoo.mobile.client.share.account.AccountLoginHelper;
import com.yahoo.mobile.client.share.account.IAccountManager;
import com.yahoo.mobile.client.share.account.slc.SendCodeTask;
import com.yahoo.mobile.client.share.logging.Log;

/** Convenience class for retrieving two sets of error messages: network ones
 *  and ones internal to the AccountManager class.
 */
public class AccountErrors {
	public static final int LOGIN_2ND_CHALLENGE_ANSWER_ERROR = 2100;
	
    /**
     * A new constant that becomes a case in getMessage must differ from every other case value
     * there, because Java rejects duplicate case labels.
     */
    public static final int ACCOUNT_FALLBACK_ERROR = 2000;
    public static final int ACCOUNT_DATA_TRANSPORT_ERROR = 2200;
    
    /**
     * codeForServerError only produces 2200 or a code from 2300 to 2308.
     */
    public static final int ACCOUNT_NETWORK_UNAVAILABLE = 2300;
    public static final int ACCOUNT_NETWORK_UNAVAILABLE_AIRPLANE_MODE = 2301;
    public static final int ACCOUNT_NETWORK_TIME_OUT = 2302;
    public static final int ACCOUNT_NETWORK_AUTHENTICATION_ERROR = 2303;
    public static final int ACCOUNT_NETWORK_UNREACHABLE = 2304;
    public static final int ACCOUNT_NETWORK_SSL_HOSTNAME_NOT_MATCH = 2305;
    public static final int ACCOUNT_NETWORK_SSL_VERIFICATION_ERROR = 2306;
    public static final int ACCOUNT_NETWORK_SSL_ROUTING_ERROR = 2307;
    public static final int ACCOUNT_NETWORK_SSL_VERIFICATION_ERROR_DUE_TO_DATE_TIME = 2308;
    
    public static final int HTTP_VALIDATION_ERROR = 2400;
    /**
     * codeForServerError never returns this code; getMessage still maps it to the default login
     * message.
     */
    public static final int ACCOUNT_DEFAULT_ERROR = 2999;
    
	/**
	 * Convert an error from a server to a local error
	 */
	public static int codeForServerError(int errorCode, int errorType) {
		
		// Any errorCode not listed below, including every status other than 500, falls through to
		// this transport error; for example, 404 gives 2200.
		int lErrorCode = ACCOUNT_DATA_TRANSPORT_ERROR;
		
		switch (errorCode) {
			// Only a 500 is refined by errorType; every other code ignores errorType.
			case 500:
				// internal server error: refine by the network error type
				switch (errorType) {
					case AccountNetworkAPI.NETWORK_TIME_OUT:
						lErrorCode = ACCOUNT_NETWORK_TIME_OUT;
						break;
					case AccountNetworkAPI.NETWORK_UNAVAILABLE_AIRPLANE_MODE:
						lErrorCode = ACCOUNT_NETWORK_UNAVAILABLE_AIRPLANE_MODE;
						break;
					case AccountNetworkAPI.NETWORK_AUTHENTICATION_REQUIRED:
						lErrorCode = ACCOUNT_NETWORK_AUTHENTICATION_ERROR;
						break;
					case AccountNetworkAPI.NETWORK_UNREACHABLE_ERROR:
						lErrorCode = ACCOUNT_NETWORK_UNREACHABLE;
						break;
					// Any errorType not matched above gives ACCOUNT_NETWORK_UNAVAILABLE (2300),
					// which isNetworkIssue counts as a network issue.
					default:
						lErrorCode = ACCOUNT_NETWORK_UNAVAILABLE;
						break;
				}
				break;
			
			// The remaining cases map specific incoming codes straight to SSL codes; 2308 comes
			// back as the same value.
			case 123457:
				lErrorCode = ACCOUNT_NETWORK_SSL_ROUTING_ERROR;
				break;
			
			case 2308:
				lErrorCode = ACCOUNT_NETWORK_SSL_VERIFICATION_ERROR_DUE_TO_DATE_TIME;
				break;
				
			case 4000:
				lErrorCode = ACCOUNT_NETWORK_SSL_HOSTNAME_NOT_MATCH;
				break;
				
			case 4002:
				lErrorCode = ACCOUNT_NETWORK_SSL_VERIFICATION_ERROR;
				break;
        }
		
		
		return lErrorCode;
	}
	
	/**
	 * Check whether an error is a network error (unavailable, time out, authentication error, 
	 * SSL verification error, no route to host, no route to host in airplane mode)
	 * @param errorCode
	 * @return true  --> it's a network related error
	 * 		   false --> it's not a network related error
	 */
	public static boolean isNetworkIssue(int errorCode) {
		// Only these six codes return true; 2200, 2305, 2307 and 2308 return false.
		switch (errorCode) {
        case ACCOUNT_NETWORK_UNAVAILABLE_AIRPLANE_MODE:        	
        case ACCOUNT_NETWORK_TIME_OUT:        	
        case ACCOUNT_NETWORK_AUTHENTICATION_ERROR:
        case ACCOUNT_NETWORK_SSL_VERIFICATION_ERROR:        	
        case ACCOUNT_NETWORK_UNREACHABLE:
        case ACCOUNT_NETWORK_UNAVAILABLE:
        		
            return true;
        default:
            return false;
		}
	}
	
	/**
	 * Provide error messages for those errors regarding login process
	 * @param ctx
	 * @param respCode
	 * @return the message, "" if no resources are available, or null for an unknown code
	 */
	public static String getMessage(Context ctx, int respCode) {
        // Stays null when respCode matches no case, so callers must tell null (an unknown code)
        // from "" (no context or resources).
        String message = null;

        // Each missing piece logs an error and returns "" instead of throwing.
        if (ctx == null) {
            Log.e("AccountErrors", "getMessage got a null context");
            return "";
        }

        Context appCtx = ctx.getApplicationContext();
        if (appCtx == null) {
            Log.e("AccountErrors", "getMessage got a null app context");
            return "";
        }

        Resources res = appCtx.getResources();
        if (res == null) {
            Log.e("AccountErrors", "getMessage got a null resource");
            return "";
        }

        // Strings are read through ctx.getString, and the checks above only decide whether to try.
        // Codes from four sources share this switch, so a new case must not equal any existing
        // one.
        switch (respCode) {
        // Friendly error messages: Transport and timeout 
        case AccountErrors.ACCOUNT_NETWORK_UNAVAILABLE:
        // Routing and host-name mismatch failures show the same text as plain unavailability, even
        // though isNetworkIssue returns false for them.
        case AccountErrors.ACCOUNT_NETWORK_SSL_ROUTING_ERROR: 
        case AccountErrors.ACCOUNT_NETWORK_SSL_HOSTNAME_NOT_MATCH:       	
            message = ctx.getString(R.string.network_unavailable_error);
            break;
       
        case AccountErrors.ACCOUNT_NETWORK_TIME_OUT:
            message = ctx.getString(R.string.account_network_timeout);
            break;
            
        case AccountErrors.ACCOUNT_NETWORK_UNAVAILABLE_AIRPLANE_MODE:
            message = ctx.getString(R.string.account_login_airplane_mode);
            break;
            
        case AccountErrors.ACCOUNT_NETWORK_AUTHENTICATION_ERROR:
        // An SSL verification failure shares the authentication-required text.
        case AccountErrors.ACCOUNT_NETWORK_SSL_VERIFICATION_ERROR:
            message = ctx.getString(R.string.account_network_authentication_required);
            break;
            
        case AccountErrors.ACCOUNT_NETWORK_UNREACHABLE:
            message = ctx.getString(R.string.account_network_unreachable);
            break;
            
        // Custom local errors
        case AccountErrors.ACCOUNT_NETWORK_SSL_VERIFICATION_ERROR_DUE_TO_DATE_TIME:
            message = ctx.getString(R.string.account_error_check_date_time);
            break;
        
        case AccountErrors.ACCOUNT_DATA_TRANSPORT_ERROR:
            message = ctx.getString(R.string.account_login_transport_error);
            break;

        case AccountErrors.ACCOUNT_DEFAULT_ERROR:
            message = ctx.getString(R.string.account_login_default_error);
            break;

        // begin: errors from server
        case AccountLoginHelper.LOGIN_INVALID_CREDENTIALS_ERROR:
        case AccountLoginHelper.LOGIN_INVALID_UID_ERROR:
            message = ctx.getString(R.string.account_login_invalid_uid_or_password_error);
            break;

        case AccountLoginHelper.LOGIN_ACCT_LOCKED_STATE_ERROR:
            message = ctx.getString(R.string.account_login_acct_locked_state_error);
            break;

        case AccountLoginHelper.LOGIN_ACCT_ANTIBOT_STATE_ERROR:
            message = ctx.getString(R.string.account_login_acct_antibot_state_error);
            break;

        // The antibot max-retries state and the restricted locked state share one message.
        case AccountLoginHelper.LOGIN_ACCT_ANTIBOT_STATE_MAX_RETRIES_ERROR:
        case AccountLoginHelper.LOGIN_ACCT_RESTRICTED_LOCKED_STATE_ERROR:
            message = ctx.getString(R.string.account_login_acct_antibot_state_max_retries_error);
            break;

        case AccountLoginHelper.LOGIN_TOO_MANY_FAILED_ATTEMPTS:
            message = ctx.getString(R.string.account_login_too_many_failed_attempts);
            break;

        case AccountLoginHelper.LOGIN_USER_BELOW_13_YRS_ERROR:
            message = ctx.getString(R.string.account_login_user_below_13_yrs_error);
            break;

        // A general error and an expired token both show the session-expired text, as does the
        // second-login expiry below.
        case IAccountManager.LOGIN_GENERAL_ERROR:
        case IAccountManager.LOGIN_TOKEN_EXPIRE_ERROR:
            message = ctx.getString(R.string.account_login_session_expired);
            break;

        case AccountLoginHelper.LOGIN_ACCT_2ND_LOGIN_SESSION_EXPIRED:
            message = ctx.getString(R.string.account_login_session_expired);
            break;

        case AccountLoginHelper.LOGIN_ACCT_2ND_LOGIN_CHALLENGE_EXCEEDED:
            message = ctx.getString(R.string.account_login_second_challenge_no_attempts);
            break;

        case SendCodeTask.LOGIN_ACCT_2ND_CHALLENGE_NO_MOBILE_SMS_ATTEMPTS_ERROR:
            message = ctx.getString(R.string.account_login_second_challenge_sms_attempts_error);
            break;
        case SendCodeTask.LOGIN_ACCT_2ND_CHALLENGE_NO_MOBILE_VOICE_ATTEMPTS_ERROR:
            message = ctx.getString(R.string.account_login_second_challenge_voice_attempts_error);
            break;
        case SendCodeTask.LOGIN_ACCT_2ND_CHALLENGE_NO_EMAIL_ATTEMPTS_ERROR:
            message = ctx.getString(R.string.account_login_second_challenge_email_attempts_error);
            break;

        // Each pair of unlock results shares one sent-success string per channel: SMS, voice or
        // email.
        case SendCodeTask.LOGIN_ACCT_RESPONSE_UNLOCK_MOBILE_NO_SMS_SUCCESS:
        case SendCodeTask.LOGIN_ACCT_RESPONSE_UNLOCK_SMS_SUCCESS:
            message = ctx.getString(R.string.account_login_second_challenge_sms_sent_success);
            break;
        case SendCodeTask.LOGIN_ACCT_RESPONSE_UNLOCK_MOBILE_NO_VOICE_SUCCESS:
        case SendCodeTask.LOGIN_ACCT_RESPONSE_UNLOCK_VOICE_SUCCESS:
            message = ctx.getString(R.string.account_login_second_challenge_voice_sent_success);
            break;
        case SendCodeTask.LOGIN_ACCT_RESPONSE_UNLOCK_EMAIL_NO_MORE_SUCCESS:
        case SendCodeTask.LOGIN_ACCT_RESPONSE_UNLOCK_EMAIL_SUCCESS:
            message = ctx.getString(R.string.account_login_second_challenge_email_sent_success);
            break;

        // The send-failure codes likewise map to one string per channel.
        case SendCodeTask.LOGIN_ACCT_2ND_CHALLENGE_SMS_SENT_ERROR:
            message = ctx.getString(R.string.account_login_second_challenge_sms_sent_error);
            break;
        case SendCodeTask.LOGIN_ACCT_2ND_CHALLENGE_VOICE_SENT_ERROR:
            message = ctx.getString(R.string.account_login_second_challenge_voice_sent_error);
            break;
        case SendCodeTask.LOGIN_ACCT_2ND_CHALLENGE_EMAIL_SENT_ERROR:
            message = ctx.getString(R.string.account_login_second_challenge_email_sent_error);
            break;
        case AccountLoginHelper.LOGIN_INVALID_CHALLENGE_ERROR:
            message = ctx.getString(R.string.account_login_invalid_challenge_error);
            break;
        case SendCodeTask.LOGIN_ACCT_2ND_CHALLENGE_STATE_ERROR:
            message = ctx.getString(R.string.account_login_second_challenge_state_error);
            break;
        case SendCodeTask.LOGIN_ACCT_2ND_CHALLENGE_SLCC_ERROR:
            message = ctx.getString(R.string.account_login_second_challenge_slcc_error);
            break;
        }

        return message;
    }
}
