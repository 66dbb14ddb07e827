/*
 * Holds the shared string keys for the account code: account field names, cached-preference keys,
 * and screen, event and parameter names for activity tracking. Most are compile-time constants.
 * YAHOO_APPS_RECEIVER_PERMISSION and ACCOUNT_TYPE are read from ApplicationBase config once, when
 * the class is first initialized. The package-specific cookie and app-id keys stay null until
 * init(Context) assigns them, so code that reads them before init gets null.
 */
package com.yahoo.mobile.client.share.accountmanager;

import android.content.Context;

import com.yahoo.mobile.client.share.apps.ApplicationBase;

public class Constants {
    /**
     * Unlike almost every other key here this one is not final, so any class can reassign it and
     * every later reader sees the new value.
     */
    public static String KEY_RESULT_CODE = "error_code";

    // intents and notifications
    public static final String YAHOO_APPS_RECEIVER_PERMISSION = ApplicationBase.getStringConfig("AMONG_YAHOO_APP_PERMISSION");

    // account fields
    public static final String KEY_GUID = "guid";
    /**
     * Plain field names with no version prefix, unlike the v2_ keys that follow.
     */
    public static final String KEY_FIRST_NAME = "first_name";
    public static final String KEY_LAST_NAME = "last_name";
    public static final String KEY_USERNAME = "username";
    public static final String KEY_YID = "yid";
    public static final String KEY_PRIMARY_EMAIL = "pri_email";
    public static final String KEY_DATE_OF_REGISTRATION = "member_since";
    public static final String KEY_IMAGE_URI = "img_uri";
    public static final String KEY_PROGREG_URL = "progreg_uri";
    /**
     * Null until init runs, which sets it to v2_<package>_ac, in the same pattern as the cookie
     * keys below.
     */
    public static String KEY_ALL_COOKIES;
    /**
     * These v2_ keys write the version prefix literally rather than using TOKEN_API_VERSION, so
     * changing that constant does not change them.
     */
    public static final String KEY_LOGIN_STATE = "v2_st";
    public static final String KEY_CRUMB = "v2_c";
    public static final String KEY_SCRUMB = "v2_sc";
    /**
     * The 2LC keys share the v2_2lc prefix, and the send and attempts variants of a channel reuse
     * its data key plus _sd or _at, e.g. v2_2lc_aea, v2_2lc_aea_sd and v2_2lc_aea_at; SQ has data
     * and attempts keys but no send key.
     */
    public static final String KEY_2LC_CODE_TARGET = "v2_2lc_code_target";
    public static final String KEY_2LC_CODE_CHANNEL = "v2_2lc_code_channel";
    public static final String KEY_2LC_CODE_TYPE = "v2_2lc_code_type";
    public static final String KEY_2LC_AEA_DATA = "v2_2lc_aea";
    public static final String KEY_2LC_AEA_SEND = "v2_2lc_aea_sd";
    public static final String KEY_2LC_AEA_ATTEMPTS = "v2_2lc_aea_at";
    public static final String KEY_2LC_MOBILE_DATA = "v2_2lc_mobile";
    public static final String KEY_2LC_MOBILE_SEND = "v2_2lc_mobile_sd";
    public static final String KEY_2LC_MOBILE_ATTEMPTS = "v2_2lc_mobile_at";
    public static final String KEY_2LC_SQ_DATA = "v2_2lc_sq";
    public static final String KEY_2LC_SQ_ATTEMPTS = "v2_2lc_sq_at";
    public static final String KEY_SLCC_HEADER = "v2_slcc";
    public static final String KEY_2LC_STATE = "v2_2lc_st";
    public static final String KEY_2LC_SUB_ERR = "v2_2lc_sub_err";
    public static final String KEY_2LC_DATA = "v2_2lc";
    public static final String KEY_TOKEN = "v2_t";

    //Cookies
    public static String KEY_VALID_APP_IDS;
    /**
     * A fixed key with no package name, unlike KEY_VALID_APP_IDS, which init builds from the
     * package.
     */
    public static final String KEY_VALID_APP_IDS_V1 = "appids";

    /**
     * These four cookie keys are null until init runs. For package com.example.app, init yields
     * v2_com.example.app_yc, v2_com.example.app_tc, v2_com.example.app_tce and
     * v2_com.example.app_sslc.
     */
    public static String KEY_Y_COOKIE;
    public static String KEY_T_COOKIE;
    public static String KEY_T_COOKIE_EXPIRE;
    public static String KEY_SSL_COOKIE;

    /**
     * Prefix for PREF_GLOBAL_SALT and for every key that init builds; it is private, so other
     * classes see it only through those keys.
     */
    private static final String TOKEN_API_VERSION = "v2";

    //Keys for cookie value (valid appids, cookies, etc) cached in SharedPreference
    public static final String PREF_F_COOKIE = "fc";
    public static final String PREF_B_COOKIE = "bc";
    public static final String PREF_FS_COOKIE = "fsc";
    /**
     * Both parts are constants, so this is fixed at compile time as v2_salt and needs no init
     * call.
     */
    public static final String PREF_GLOBAL_SALT = TOKEN_API_VERSION + "_salt";

    // fallback
    public static final String PREF_FALLBACK_URI = "fallback_uri";
    
    public static final String TOKEN_V1_SUFFIX = "_t";
    
    //KEYS for SharedPreference
    public static final String SP_KEY_ZERO_TAP_STATUS = "zt"; 

    public static final String INVALID = "invalid";


    /**
     * Like YAHOO_APPS_RECEIVER_PERMISSION, this is looked up once when Constants is first loaded
     * and then kept, so a config value set after that point is not picked up.
     */
    public static final String ACCOUNT_TYPE = ApplicationBase.getStringConfig("ACCOUNT_TYPE_FOR_AUTHENTICATOR");
    public static final String AUTH_TOKEN_TYPE_OAUTH = "oa";
    public static final String AUTH_TOKEN_TYPE_YT = "yt";

    public static final String LAUNCHED_BY_OOBE = "launched_by_oobe";

    // activity tracking
    public static final String SCREEN_SIGNIN = "asdk_signin_screen";
    public static final String SCREEN_SIGNUP = "asdk_signup_screen";
    public static final String SCREEN_TOS = "asdk_tos_screen";
    public static final String SCREEN_PHONE_SIGNUP = "asdk_phone_signup_screen";
    public static final String SCREEN_UNLOCK = "asdk_unlock_screen";
    public static final String SCREEN_RECOVER = "asdk_recover_screen";
    public static final String SCREEN_REAUTH = "asdk_sms_reauth_screen";
    public static final String SCREEN_SSO = "asdk_sso_screen";
    public static final String SCREEN_FALLBACK = "asdk_fallback_screen";
    public static final String SCREEN_SLC_CHANNEL = "asdk_2lc_commchannel";
    public static final String SCREEN_SLC_EMAIL_VERIFY = "asdk_2lc_email_verify";
    public static final String SCREEN_SLC_PWQA_VERIFY = "asdk_2lc_pwqa_verify";
    public static final String SCREEN_SLC_SMS_VERIFY = "asdk_2lc_sms_verify";
    public static final String SCREEN_SLC_VOICE_VERIFY = "asdk_2lc_voice_verify";
    /**
     * A format pattern rather than a finished name: String.format(SCREEN_3PA, "google") gives
     * asdk_3pa_google_screen.
     */
    public static final String SCREEN_3PA = "asdk_3pa_%s_screen";
    
    public static final String SCREEN_SIGNUP_UPGRADE = "asdk_signup_upgrade_screen";

    /**
     * Each EVENT_ASDK key is paired with the TRACKING_PARAM_VALUE_ASDK value on the line after it.
     * The version value is the fixed string develop, not a value read from the build.
     */
    public static final String EVENT_ASDK_NAME = "sdk_name";
    public static final String TRACKING_PARAM_VALUE_ASDK_NAME = "asdk_android";
    public static final String EVENT_ASDK_VERSION = "sdk_ver";
    public static final String TRACKING_PARAM_VALUE_ASDK_VERSION = "develop";
    /**
     * The TRACKING_PARAM_KEY constants are parameter names, and the TRACKING_PARAM_VALUE constants
     * are values that can be sent under them.
     */
    public static final String TRACKING_PARAM_KEY_N_ITEMS = "a_nitems";
    public static final String TRACKING_PARAM_KEY_BIND = "a_bind";
    public static final String TRACKING_PARAM_VALUE_Y = "y";
    public static final String TRACKING_PARAM_KEY_METHOD = "a_method";
    public static final String TRACKING_PARAM_KEY_PROVIDER = "a_pro";
    public static final String TRACKING_PARAM_KEY_ERR_CODE = "a_err";
    public static final String TRACKING_PARAM_VALUE_FAIL = "fail";

    /**
     * Event names share the asdk_ prefix with the screen names above, but the strings differ, e.g.
     * asdk_signin against asdk_signin_screen.
     */
    public static final String EVENT_SIGNIN = "asdk_signin";
    public static final String EVENT_COOKIE_REFRESH = "asdk_cookie_refresh";
    public static final String EVENT_SIGNUP = "asdk_signup";
    public static final String EVENT_CANCEL = "asdk_cancel";
    public static final String EVENT_SSO_ADD_ACCOUNT = "asdk_sso_add_account";
    public static final String EVENT_SSO_REMOVE_ACCOUNT = "asdk_sso_remove_account";
    public static final String EVENT_SSO_REMOVE_ACCOUNT_CONFIRM = "asdk_sso_remove_account_confirm";
    public static final String EVENT_SSO_EDIT = "asdk_sso_edit";
    public static final String EVENT_SSO_DONE = "asdk_sso_done";
    public static final String EVENT_2LC_SUBMIT = "asdk_2lc_submit";
    public static final String EVENT_2LC_SELECT_CC = "asdk_2lc_select_cc";
    public static final String EVENT_2LC_RESEND = "asdk_2lc_resend";
    public static final String EVENT_2LC_PWQA_ANSWER = "asdk_2lc_pwqa_answer";
    public static final String EVENT_2LC_ATTEMPTS_EXCEEDED = "asdk_2lc_attempts_exceeded";
    public static final String EVENT_2LC_SESSION_EXPIRATION = "asdk_2lc_session_expiration";
    public static final String EVENT_2LC_ABORT_COMM_CHANNEL = "asdk_2lc_abort_commchannel";
    public static final String EVENT_2LC_LEARNMORE = "asdk_2lc_learnmore";
    public static final String EVENT_SIGNOUT = "asdk_signout";
    public static final String EVENT_RECOVER_ACCOUNT = "asdk_recover_account";
    public static final String EVENT_UPGRADE = "asdk_upgrade";
    public static final String EVENT_REAUTH = "asdk_reauth";
    public static final String EVENT_FALLBACK = "asdk_fallback";
    public static final String EVENT_TOKEN_EXPIRATION = "asdk_token_expiration";
    public static final String EVENT_UNLOCK_ACCOUNT = "asdk_unlock_account";
    public static final String EVENT_SHF_CONTINUE = "asdk_shf_continue";
    public static final String EVENT_SHF_CANCEL = "asdk_shf_cancel";
    
    public static final String TRACKING_PARAM_VALUE_ID = "id";
    public static final String TRACKING_PARAM_VALUE_GOOGLE = "google";
    public static final String TRACKING_PARAM_VALUE_FB = "fb";
    public static final String TRACKING_PARAM_VALUE_MAIL = "mail";

    public static final String TRACKING_PARAM_VALUE_SINGLE_TAP = "signin_onetap";
    public static final String TRACKING_PARAM_VALUE_ZERO_TAP = "signin_zerotap";
    public static final String TRACKING_PARAM_VALUE_PWD = "signin_pwd";
    public static final String TRACKING_PARAM_VALUE_UNAME_PWD = "signin_userpwd";
    public static final String TRACKING_PARAM_VALUE_SIGNIN = "signin";
    public static final String TRACKING_PARAM_VALUE_UPGRADE = "upgrade";
    public static final String TRACKING_PARAM_VALUE_REAUTH = "reauth";
    public static final String TRACKING_PARAM_VALUE_RECOVERY = "recovery";
    public static final String TRACKING_PARAM_VALUE_TOKEN_EXPIRATION_PHONEREG = "token_expiration_phonereg";
    public static final String TRACKING_PARAM_VALUE_TOKEN_EXPIRATION_REAULAR = "token_expiration_regular";
    public static final String TRACKING_PARAM_VALUE_UNLOCK = "unlock";
    public static final String TRACKING_PARAM_VALUE_2LC = "2lc";
    public static final String TRACKING_PARAM_VALUE_2LC_SELECT_SMS = "2lc_select_sms";
    public static final String TRACKING_PARAM_VALUE_2LC_SUBMIT_SMS = "2lc_submit_sms";
    public static final String TRACKING_PARAM_VALUE_2LC_SELECT_VOICE = "2lc_select_voice";
    public static final String TRACKING_PARAM_VALUE_2LC_SUBMIT_VOICE = "2lc_submit_voice";
    public static final String TRACKING_PARAM_VALUE_2LC_SELECT_AEA = "2lc_select_aea";
    public static final String TRACKING_PARAM_VALUE_2LC_SUBMIT_AEA = "2lc_submit_aea";
    public static final String TRACKING_PARAM_VALUE_2LC_SUBMIT_PWQA = "2lc_submit_pwqa";
    public static final String TRACKING_PARAM_VALUE_REMOVE = "remove";
    public static final String TRACKING_PARAM_VALUE_APP = "signout_app";
    public static final String TRACKING_PARAM_VALUE_DEVICE = "signout_device";
    /**
     * These two are ints, unlike the string values around them, so they cannot stand where a
     * String parameter value is expected without conversion.
     */
    public static final int TRACKING_PARAM_VALUE_USERSIGNOUT = 1;
    public static final int TRACKING_PARAM_VALUE_APPSIGNOUT = 100;
    public static final String TRACKING_PARAM_VALUE_CANCEL_RECOVERY = "cancel_recovery";
    public static final String TRACKING_PARAM_VALUE_CANCEL_REAUTH = "cancel_reauth";
    public static final String TRACKING_PARAM_VALUE_CANCEL_UPGRADE = "cancel_upgrade";
    public static final String TRACKING_PARAM_VALUE_CANCEL_SIGNIN = "cancel_signin";
    public static final String TRACKING_PARAM_VALUE_CANCEL_SIGNUP = "cancel_signup";
    public static final String TRACKING_PARAM_VALUE_CANCEL_PHONEREG = "cancel_phonereg";
    public static final String TRACKING_PARAM_VALUE_CANCEL_REMOVE = "cancel_remove";
    public static final String TRACKING_PARAM_VALUE_CANCEL_UNLOCK = "cancel_unlock";
    public static final String TRACKING_PARAM_VALUE_CANCEL_2LC = "cancel_2lc";
    public static final String TRACKING_PARAM_VALUE_2LC_RESEND_SMS = "2lc_resend_sms";
    public static final String TRACKING_PARAM_VALUE_2LC_RESEND_VOICE = "2lc_resend_voice";
    public static final String TRACKING_PARAM_VALUE_2LC_RESEND_AEA = "2lc_resend_aea";
    public static final String TRACKING_PARAM_VALUE_SIGNIN_SMS = "signin_sms";
    public static final String TRACKING_PARAM_VALUE_SIGNIN_VOICE = "signin_voice";
    public static final String TRACKING_PARAM_VALUE_SIGNIN_AEA = "signin_aea";
    public static final String TRACKING_PARAM_VALUE_SIGNIN_PWQA = "signin_pwqa";

    public static final String TRACKING_PARAM_VALUE_SIGNUP = "signup";
    public static final String TRACKING_PARAM_VALUE_REGULAR = "signup_regular";
    public static final String TRACKING_PARAM_VALUE_PHONEREG = "signup_phonereg";
    public static final String TRACKING_PARAM_VALUE_MINIREG = "minireg";
    public static final String TRACKING_PARAM_VALUE_SKIP = "skip";
    public static final String TRACKING_PARAM_VALUE_PASSWORD = "password";
    
    public static final String TRACKING_PARAM_VALUE_HANDOFF_RECOVERY = "signin_handoff_recovery";
    public static final String TRACKING_PARAM_VALUE_HANDOFF_PHONE_SIGN_UP = "signin_handoff_phone_signup";
    public static final String TRACKING_PARAM_VALUE_HANDOFF_FULL_SIGN_UP = "signin_handoff_full_signup";
    public static final String TRACKING_PARAM_VALUE_HANDOFF_ANTIBOT = "signin_handoff_antibot";
    public static final String TRACKING_PARAM_VALUE_HANDOFF_3PA = "signin_handoff_3pa";
    /**
     * The name ends in a lowercase k and must be referenced exactly as spelled.
     */
    public static final String TRACKING_PARAM_VALUE_HANDOFF_FALLBACk = "signin_handoff_fallback";

    /**
     * Builds the package-specific keys for app ids and cookies.
     * @param context context providing the package name
     */
    public static final void init(Context context) {
        // Every package-specific key comes from this package name, so a null context throws here
        // before any key is set. A second call overwrites all six keys with values for its own
        // context's package.
        String packageName = context.getPackageName();
        KEY_VALID_APP_IDS = TOKEN_API_VERSION + packageName + "_appids";
        KEY_Y_COOKIE = TOKEN_API_VERSION + "_" + packageName + "_yc";
        KEY_T_COOKIE = TOKEN_API_VERSION + "_" + packageName + "_tc";
        KEY_T_COOKIE_EXPIRE = TOKEN_API_VERSION + "_" + packageName + "_tce";
        KEY_SSL_COOKIE = TOKEN_API_VERSION + "_" + packageName + "_sslc";
        KEY_ALL_COOKIES = TOKEN_API_VERSION + "_" + packageName + "_ac";
    }
}
