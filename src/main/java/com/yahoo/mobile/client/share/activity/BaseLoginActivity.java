/*
 * Abstract base for sign-in screens: it loads saved or launching state, runs a login task, and
 * routes the result to hooks that subclasses override or to follow-up activities. onCreate calls
 * initializeData, then setActivityContentView, then initializeLayout, and each onResume calls
 * initializeFields before the superclass resumes. A doLogin call builds an AccountLoginTask, and
 * showLoginResult maps the returned state and error code onto success, challenge, fallback,
 * upgrade or error handlers. The mLaunchFromSetting flag decides whether success returns a result
 * or opens the service-selection screen, and whether the login listener is passed on.
 */
package com.yahoo.mobile.client.share.activity;

import android.accounts.AccountAuthenticatorActivity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;

import com.yahoo.mobile.client.android.libs.account.R;
import com.yahoo.mobile.client.share.account.AccountLoginHelper;
import com.yahoo.mobile.client.share.account.AccountLoginTask;
import com.yahoo.mobile.client.share.account.AccountManager;
import com.yahoo.mobile.client.share.account.IAccount;
import com.yahoo.mobile.client.share.account.IAccountLoginListener;
import com.yahoo.mobile.client.share.account.IAccountManager;
import com.yahoo.mobile.client.share.accountmanager.AccountErrors;
import com.yahoo.mobile.client.share.accountmanager.AccountUtils;
import com.yahoo.mobile.client.share.accountmanager.activity.AccountServiceSelectActivity;
import com.yahoo.mobile.client.share.apps.ApplicationBase;
import com.yahoo.mobile.client.share.logging.Log;
import com.yahoo.mobile.client.share.util.Util;
import com.yahoo.uda.yi13n.YI13N;

import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses provide the layout, view setup and field refresh; the empty hooks further down do
 * nothing unless overridden.
 */
public abstract class BaseLoginActivity extends AccountAuthenticatorActivity {
    /**
     * Key under which initializeData reads the account count from saved state, replacing the live
     * count taken from the account manager.
     */
    public static final String ACCOUNT_CURRENTACCOUNTNUMBER = "account_currentaccountnumber";

    public static final String ACCOUNT_STATUS_MESSAGE = "account_status_message";

    public static final String ACCOUNT_LOGIN_ACTIVITY_SCREEN = "account_login_activity_screen";

    public static final String ACCOUNT_YID = "account_yid";

    /**
     * Password key read from the launching intent or saved state; an empty value makes doLogin use
     * the stored cookie instead of a password.
     */
    public static final String ACCOUNT_PASSWORD = "account_password";

    /**
     * Key for the settings-launch flag, used in the launching intent, in saved state and when
     * starting the fallback screen.
     */
    public static final String ACCOUNT_LAUNCH_FROM_SETTING = "account_launch_from_setting";


    /**
     * Read once when the class loads. When true, the window's decor view is hidden on pause and
     * shown again on resume, and a fresh settings launch gets a dark window background.
     */
    protected static final boolean HIDE_ON_PAUSE = 
                    ApplicationBase.getBooleanConfig("ACCOUNT_HIDE_ON_PAUSE");


    /**
     * Each constant maps to an analytics method name in doLogin(String, LoginMethod); UNAMEPWD is
     * the default.
     */
    protected enum LoginMethod {
        UNAMEPWD,
        PWD,
        SINGLETAP,
        SLC_AEA,
        SLC_VOICE,
        SLC_SMS,
        SLC_PWQA
    }

    protected Handler mHandler = new Handler();

    protected AccountLoginTask mLoginTask;

    /**
     * Passed into every LoginParameter; no code in this class sets it to true.
     */
    protected boolean mAutoSignIn = false;

    protected String mYid;

    protected String mPassword;

    protected AccountManager mAccountManager;

    protected boolean mLaunchFromSetting = false;

    /**
     * Starts as the number of stored accounts, or zero when there are none; saved state replaces
     * it on recreation.
     */
    protected int mAccountCount = 0;

    /**
     * Request codes for activities started for a result; onActivityResult here reacts only to the
     * account-services and fallback codes.
     */
    protected static final int ACTIVITY_REQUEST_CODE_ACCOUNT_SERVICES = 905;

    protected static final int ACTIVITY_REQUEST_CODE_ANTI_BOT = 902;

    protected static final int ACTIVITY_REQUEST_CODE_RECOVER = 903;

    protected static final int ACTIVITY_REQUEST_CODE_SPLASH = 904;

    protected static final int ACTIVITY_REQUEST_CODE_LOGIN_CAPTCHA = 906;

    protected static final int ACTIVITY_REQUEST_CODE_LOGIN_2NDLOGIN = 907;

    protected static final int ACTIVITY_REQUEST_CODE_LOGIN_SUPPREG = 908;

    protected static final int ACTIVITY_REQUEST_CODE_RETAINSSO = 909;

    protected static final int ACTIVITY_REQUEST_CODE_FALLBACK = 910;

    protected AccountLoginHelper mAccountLoginMgr;

    /**
     * Cancelled and cleared by showLoginResult, and cancelled again in onDestroy if it is still
     * showing.
     */
    protected ProgressDialog mProgressDialog;

    protected LoginMethod mLoginMethod = LoginMethod.UNAMEPWD;

    /**
     * True between onResume and onPause.
     */
    protected boolean mIsVisible = false;

    protected View mScreenLayout;

    protected View btnSignUp;

    protected static final int ACTIVITY_RESULT_CODE_LOGINFAILED = 801;
    protected static final int ACTIVITY_RESULT_CODE_SLCC_EXPIRED = 802;
    protected static final int ACTIVITY_RESULT_CODE_GOSSO = 803;


    @Override
    protected void onStart() {
        super.onStart();

    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onResume() {
        mIsVisible = true;
        initializeFields();
        if (HIDE_ON_PAUSE) {
            // Undoes the hide done in onPause, so the content is visible again once the activity
            // is in front.
            setDecorViewVisibility(View.VISIBLE);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        mIsVisible = false;
        // Hides the whole window content while paused; onResume brings it back.
        if (HIDE_ON_PAUSE) {
            setDecorViewVisibility(View.GONE);
        }
        super.onPause();
    }

    private void setDecorViewVisibility(int visibility) {
        // Both the window and its decor view are checked for null, so the call is skipped silently
        // when either is missing.
        if (getWindow() != null && getWindow().getDecorView() != null) {
            getWindow().getDecorView().setVisibility(visibility);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        YI13N.getInstance().activityOnStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling a still-showing dialog keeps it from staying attached to the window of a
        // destroyed activity.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.cancel();
        }
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Returns the superclass's retained object unchanged; the only addition is the analytics
        // tracking call.
        Object o = super.onRetainNonConfigurationInstance();

        YI13N.getInstance().trackActivityRetainNonConfigurationInstance();
        return o;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The account manager must exist before initializeData, which asks it for the stored
        // accounts.
        mAccountManager = AccountManager.getInstance(this);

        // Data is loaded before the content view and layout are set, so subclasses can use mYid,
        // mPassword and the other fields when building views.
        initializeData(savedInstanceState);

        setActivityContentView();

        initializeLayout();
    }

    protected void initializeData(Bundle savedInstanceState) {
        Set<IAccount> lAllAccounts = mAccountManager.getAllAccounts();
        // Util.isEmpty covers a null or empty set, which gives a count of zero.
        mAccountCount = Util.isEmpty(lAllAccounts) ? 0 : lAllAccounts.size();

        // On recreation the yid, password and count come from the bundle, and mLaunchFromSetting
        // is restored separately in onRestoreInstanceState; on a fresh start they come from the
        // launching intent.
        if (savedInstanceState != null) {
            mYid = savedInstanceState.getString(ACCOUNT_YID);
            mPassword = savedInstanceState.getString(ACCOUNT_PASSWORD);
            mAccountCount = savedInstanceState.getInt(ACCOUNT_CURRENTACCOUNTNUMBER);
        } else {
            mYid = getIntent().getStringExtra(ACCOUNT_YID);
            mPassword = getIntent().getStringExtra(ACCOUNT_PASSWORD);
            mLaunchFromSetting = getIntent()
                    .getBooleanExtra(ACCOUNT_LAUNCH_FROM_SETTING, false);

            // Runs only on first creation, since the recreate branch above never reaches it.
            if (HIDE_ON_PAUSE && mLaunchFromSetting) {
                ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(
                        R.color.account_background_dark));
                getWindow().setBackgroundDrawable(colorDrawable);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the settings flag is added here before the superclass saves its own state.
        outState.putBoolean(ACCOUNT_LAUNCH_FROM_SETTING, mLaunchFromSetting);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        mLaunchFromSetting = savedInstanceState.getBoolean(ACCOUNT_LAUNCH_FROM_SETTING);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Asks for a 32-bit RGBA window surface once the window is attached.
        this.getWindow().setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the search key on both down and up, so it never reaches the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * initialize all fields here. This is the first method called in
     * onResume().
     */
    protected abstract void initializeFields();

    /**
     * Called from onCreate after setActivityContentView, as the last creation step.
     */
    protected abstract void initializeLayout();

    /**
     * Called from onCreate after initializeData and before initializeLayout.
     */
    protected abstract void setActivityContentView();

    /**
     * Does nothing by default; subclasses may override it to show progress for a running login
     * task.
     */
    protected void showProgressDialog(AccountLoginTask pLoginTask, String pYid) {
    }

    protected void doLogin(String pParam, String pLoginMethod) {
        // A fresh task is built on every call and replaces any earlier mLoginTask.
        mLoginTask = new AccountLoginTask(this);
        IAccountLoginListener lLoginListener;
        // A settings launch passes a null listener, so the account manager's listener is not given
        // to the task in that flow.
        if (mLaunchFromSetting) {
            lLoginListener = null;
        } else {
            lLoginListener = mAccountManager.getLoginListener();
        }

        // The fourth argument is true in the cookie branch, where null is sent for the password,
        // and false when mPassword is sent.
        if (Util.isEmpty(mPassword)) {
            // If the password is empty, we'll use password cookie
            mLoginTask.doLogin(new AccountLoginTask.LoginParameter(
                    mYid, null, pParam, true, mAutoSignIn, pLoginMethod, AccountManager.getInstance(this)
                            .getExchangeYidInterface()
                    ), lLoginListener);
        } else {
            // we use username and password
            mLoginTask.doLogin(new AccountLoginTask.LoginParameter(
                    mYid, mPassword, pParam, false, mAutoSignIn, pLoginMethod, AccountManager
                            .getInstance(this).getExchangeYidInterface()
                    ), lLoginListener);
        }
    }

    /**
     * Records the method in mLoginMethod and turns it into an analytics name. For example, SLC_SMS
     * gives 2lc_submit_sms, and a value that matches no case keeps the signin_userpwd default.
     */
    protected void doLogin(String pParam, LoginMethod pLoginType) {
        mLoginMethod = pLoginType;

        String ywaMethod = "signin_userpwd";
        switch (mLoginMethod) {
            case UNAMEPWD:
                ywaMethod = "signin_userpwd";
                break;

            case PWD:
                ywaMethod = "signin_pwd";
                break;

            case SINGLETAP:
                ywaMethod = "signin_onetap";
                break;

            case SLC_AEA:
                ywaMethod = "2lc_submit_aea";
                break;

            case SLC_VOICE:
                ywaMethod = "2lc_submit_voice";
                break;

            case SLC_SMS:
                ywaMethod = "2lc_submit_sms";
                break;

            case SLC_PWQA:
                ywaMethod = "2lc_submit_pwqa";
                break;

            default:
                break;
        }

        doLogin(pParam, ywaMethod);
    }

    public void showLoginResult(AccountLoginHelper.LoginState pRetValue, int pErrorCode, String pErrorMessage) {
        // The dialog is left alone while the activity is finishing; otherwise it is cancelled and
        // the field cleared, so a later call finds nothing to cancel.
        if (!isFinishing() && mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.cancel();
            mProgressDialog = null;
        }

        // pErrorMessage carries different data per state: a yid for success and second challenge,
        // a URI for fallback, and a JSON string for limited capabilities.
        switch (pRetValue) {

            case CAPTCHA:
                onCAPTCHAChallenge();
                break;

            case SECOND_CHALLENGE:
                onSecondLoginChallenge(pErrorMessage);
                break;

            case SUPPREG:
                onSuppreg();
                break;

            case SUCCESS:
                onLoginSuccess(pErrorMessage);
                break;

            case FAILURE:
                // On FAILURE, any other code goes to onLoginError.
                if (pErrorCode == AccountLoginHelper.LOGIN_YIDNOTSAMEASUSERNAME_ACCOUNT_ERROR) {
                    // A yid that differs from the typed user name still counts as success, and
                    // pErrorMessage is handed on as the yid to use.
                    onLoginSuccess(pErrorMessage);
                } else if (pErrorCode == AccountLoginHelper.LOGIN_YIDNOTSAMEASUSERNAME_ACCOUNT_2LC_ERROR) {
                    onSecondLoginChallenge(pErrorMessage);
                }else if (pErrorCode == AccountErrors.ACCOUNT_FALLBACK_ERROR) {
                    onFallback(pErrorMessage);
                } else {
                    onLoginError(pErrorCode, pErrorMessage);
                }
                break;

            case LIMITED_CAPABILITIES:
                onLimitedCapabilities(pErrorMessage);
                break;                

            default:
                // Any state without its own case is treated as an error.
                onLoginError(pErrorCode, pErrorMessage);
                break;
        }
    }

    protected void onLoginSuccess(String pYid) {
        // A non-empty pYid is taken as the signed-in yid, replacing mYid.
        String yid = !Util.isEmpty(pYid) ? pYid : mYid;
        mYid = yid;

        // A normal launch makes this yid the active account, turns its zero-tap status on, returns
        // it as RESULT_OK and closes. A settings launch instead opens service selection, and
        // onActivityResult finishes once that returns OK.
        if (!mLaunchFromSetting) {
            mAccountManager.setCurrentActiveAccount(mYid);
            mAccountManager.setZeroTapStatus(mYid, true);

            Intent pData = new Intent();
            pData.putExtra(ACCOUNT_YID, mYid);
            setResult(RESULT_OK, pData);
            finish();
        } else {

            Intent lIntent = new Intent(this, AccountServiceSelectActivity.class);
            lIntent.putExtra(ACCOUNT_YID, mYid);
            startActivityForResult(lIntent, ACTIVITY_REQUEST_CODE_ACCOUNT_SERVICES);
        }
    }

    @Override
    protected void onActivityResult(int pRequestCode, int pResultCode, Intent pData) {
        // The superclass is not called, and any other request or result code is ignored here
        // unless a subclass overrides this method.
        if (mLaunchFromSetting && pRequestCode == ACTIVITY_REQUEST_CODE_ACCOUNT_SERVICES
                && pResultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        } else if (pRequestCode == ACTIVITY_REQUEST_CODE_FALLBACK && pResultCode == RESULT_OK) {
            // A fallback success passes its data straight back as this activity's result.
            setResult(RESULT_OK, pData);
            finish();
        }
    }

    /**
     * The next four hooks are empty by default and are called from showLoginResult; subclasses
     * override the ones they need.
     */
    protected void onSecondLoginChallenge(String pYid) {
    }

    protected void onLoginError(int pErrorCode, String pMessage) {
    }

    protected void onFallback(final String uri) {
        // The dialog can only be closed with OK. OK stores the URI as the auth fallback, starts
        // the fallback web screen with both cookies, the URI and the launch flags, then finishes
        // this activity.
        AlertDialog.Builder builder = Dialogs.newAlertDialogBuilder(this);
        builder.setMessage(getString(R.string.account_fallback_redirect));
        builder.setPositiveButton(getString(R.string.account_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface pDialog, int pWhich) {
                        pDialog.dismiss();
                        AccountManager.getInstance(BaseLoginActivity.this).updateFallbackUri("auth", uri);
                        Intent lIntent = new Intent(BaseLoginActivity.this,
                                FallbackWebActivity.class);
                        lIntent.putExtra("intent_para_bcookie",
                                AccountManager.getInstance(getApplicationContext()).getBCookie());
                        lIntent.putExtra("intent_para_fcookie",
                                AccountManager.getInstance(getApplicationContext()).getFCookie());
                        lIntent.putExtra("fallback_uri", uri);
                        lIntent.putExtra("fallback_method", "signin");
                        lIntent.putExtra(ACCOUNT_LAUNCH_FROM_SETTING, mLaunchFromSetting);
                        // notify_listener is copied from this activity's intent, so the fallback
                        // screen makes the same choice about the listener.
                        lIntent.putExtra("notify_listener",
                                getIntent().getBooleanExtra("notify_listener",
                                        false));
                        startActivity(lIntent);
                        finish();
                    }
                });
        AlertDialog lErrorDialog = builder.create();
        lErrorDialog.setCancelable(false);
        lErrorDialog.setCanceledOnTouchOutside(false);
        lErrorDialog.show();
    }

    protected void onCAPTCHAChallenge() {
    }

    protected void onSuppreg() {
    }

    protected void onForceWebVerify(String redirectUrl) {
        // Opens the sign-up screen in reverify mode on the given address; its result comes back
        // under the sign-up request code.
        Intent lIntent = new Intent(this, SignUpActivity.class);
        lIntent.putExtra("intent_para_bcookie",
                AccountManager.getInstance(this).getBCookie());
        lIntent.putExtra("intent_para_fcookie",
                AccountManager.getInstance(this).getFCookie());
        // The SignUpActivity request_code extra picks the mode.
        lIntent.putExtra("request_code", SignUpActivity.ACCOUNT_REVERIFY);
        lIntent.putExtra("upgrade_url", redirectUrl);
        startActivityForResult(lIntent, IAccountManager.ACTIVITY_REQUEST_CODE_SIGNUP);
    }

    protected void onLimitedCapabilities(String errorInfo) {
        // errorInfo must be a JSON object. Its user_name picks the stored account whose cookies go
        // to the sign-up screen in upgrade mode, and url is the upgrade address. Malformed JSON is
        // dropped without a screen or an error report.
        try {
            JSONObject errorJO = new JSONObject(errorInfo);
            String userName = errorJO.optString("user_name");
            String url = errorJO.optString("url");

            IAccountManager accountMgr = AccountManager.getInstance(this);
            IAccount account = accountMgr.getAccountSynchronized(userName);

            Intent lIntent = new Intent(this, SignUpActivity.class);
            lIntent.putExtra("intent_para_bcookie",
                    accountMgr.getBCookie());
            lIntent.putExtra("intent_para_fcookie",
                    accountMgr.getFCookie());
            lIntent.putExtra("intent_para_ycookie", account.getYCookie());
            lIntent.putExtra("intent_para_tcookie", account.getTCookie());
            lIntent.putExtra("intent_para_sslcookie", account.getSSLCookie());

            lIntent.putExtra("request_code", SignUpActivity.ACCOUNT_UPGRADE);
            lIntent.putExtra("upgrade_url", url);
            startActivityForResult(lIntent, IAccountManager.ACTIVITY_REQUEST_CODE_SIGNUP);
        } catch (JSONException e) {
            // No body
        }
    }

    protected void startAntiBotActivity(String pYid) {

        // Do not launch AntiBotActivity, when device is in
        // Airplane mode or no network coverage
        if (isAirplaneModeOnOrNoNetwork()) {
            return;
        }

        Intent lIntent = new Intent(this, AntiBotActivity.class);
        try {
            lIntent.putExtra("intent_para_bcookie",
                    AccountManager.getInstance(getApplicationContext()).getBCookie());
            lIntent.putExtra("intent_para_fcookie",
                    AccountManager.getInstance(getApplicationContext()).getFCookie());
            putYidtoIntent(pYid, lIntent);
            startActivityForResult(lIntent, ACTIVITY_REQUEST_CODE_ANTI_BOT);

        } catch (IllegalArgumentException ex) {
            if (Log.sLogLevel <= Log.ERROR)
                Log.e("BaseLoginActivity", "IllegalArgumentException in startAntiBotActivity");
        }
    }

    protected void startARActivity(String pYid) {
        // Same network guard as above; the yid is added only when it passes the format check in
        // putYidtoIntent.
        if (isAirplaneModeOnOrNoNetwork()) {
            return;
        }

        Intent lIntent = new Intent(this, PasswordRecoverActivity.class);
        putYidtoIntent(pYid, lIntent);

        startActivityForResult(lIntent, ACTIVITY_REQUEST_CODE_RECOVER);
    }

    /**
     * The yid must begin with one or more letters, digits, underscores or hyphens, then may have
     * an @ and any further text on one line. For example, ab_1 and a-b@c pass, while .x or a
     * leading space fail and the extra is left out.
     */
    private void putYidtoIntent(String pYid, Intent lIntent) {

        // if the yid is not null, and yid is valid, put it into the intent
        if (!Util.isEmpty(pYid)
                && Pattern.compile("^[a-z0-9A-Z_-]+@?.*$").matcher(pYid).matches()) {
            lIntent.putExtra("intent_para_yid", pYid);
        }
    }

    protected void startSignUpActivity() {
        if (isAirplaneModeOnOrNoNetwork()) {
            return;
        }

        Intent lIntent = new Intent(this, SignUpActivity.class);
        // Unlike startAntiBotActivity, an IllegalArgumentException here is swallowed and the
        // sign-up screen still starts, possibly without cookies or a request code.
        try {
            lIntent.putExtra("intent_para_bcookie",
                    AccountManager.getInstance(getApplicationContext()).getBCookie());
            lIntent.putExtra("intent_para_fcookie",
                    AccountManager.getInstance(getApplicationContext()).getFCookie());
            
            if (ApplicationBase
                    .getBooleanConfig("ENABLE_PROGRESSIVE_REGISTRATION")) {
                // request code is only available for progressive regs
                lIntent.putExtra("request_code", SignUpActivity.PROG_SIGN_UP);
            }
        } catch (IllegalArgumentException ex) {
        }

        startActivityForResult(lIntent, IAccountManager.ACTIVITY_REQUEST_CODE_SIGNUP);
    }

    /**
     * @return 'true' when airplance mode is switched on OR when network is unavailable
     */
    protected boolean isAirplaneModeOnOrNoNetwork() {
        // Airplane mode is checked first, so it takes priority over no network. Both report
        // through onLoginError and return true.
        if (AccountUtils.isAirplaneModeOn(this)) {
            onLoginError(AccountErrors.ACCOUNT_NETWORK_UNAVAILABLE_AIRPLANE_MODE,
                    AccountErrors.getMessage(this, AccountErrors.ACCOUNT_NETWORK_UNAVAILABLE_AIRPLANE_MODE)
                    );
        } else if (!AccountUtils.isNetworkAvailable(this)) {
            onLoginError(AccountErrors.ACCOUNT_NETWORK_UNAVAILABLE,
                    AccountErrors.getMessage(this, AccountErrors.ACCOUNT_NETWORK_UNAVAILABLE)
                    );
        } else {
            return false;
        }
        return true;
    }

    protected void gotoAndroidSettingsForAirplaneMode() {
        // The positive button opens the system settings screen in a new task; cancel or a tap
        // outside only closes the dialog.
        AlertDialog.Builder builder = Dialogs.newAlertDialogBuilder(this);
        builder.setTitle(R.string.account_login_airplane_title);
        builder.setMessage(R.string.account_login_airplane_mode);
        builder.setPositiveButton(R.string.account_android_settings,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface pDialog, int pWhich) {
                        Intent dialogIntent = new Intent(Settings.ACTION_SETTINGS);
                        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(dialogIntent);
                    }
                });
        builder.setNegativeButton(R.string.cancel, null);
        AlertDialog lErrorDialog = builder.create();
        lErrorDialog.setCancelable(true);
        lErrorDialog.setCanceledOnTouchOutside(true);
        lErrorDialog.show();
    }

    protected void gotoNetworkAuthentication() {
        // The positive button opens a fixed https page in the browser; cancel or a tap outside
        // only closes the dialog.
        AlertDialog.Builder builder = Dialogs.newAlertDialogBuilder(this);
        builder.setMessage(R.string.account_network_authentication_required);
        builder.setPositiveButton(R.string.account_go_to_browser,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface pDialog, int pWhich) {
                        Intent dialogIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://www.yahoo.com"));
                        startActivity(dialogIntent);
                    }
                });
        builder.setNegativeButton(R.string.cancel, null);
        AlertDialog lErrorDialog = builder.create();
        lErrorDialog.setCancelable(true);
        lErrorDialog.setCanceledOnTouchOutside(true);
        lErrorDialog.show();
    }

    protected void gotoWebAccountVerify() {
        // Both buttons log an analytics event. Continue opens the mobile login page in the
        // browser, with a .lang query parameter taken from the device locale.
        AlertDialog.Builder builder = Dialogs.newAlertDialogBuilder(this);
        builder.setMessage(R.string.account_verify_account_web_message);
        builder.setTitle(R.string.account_verify_account_web_title);
        builder.setPositiveButton(R.string.account_continue, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface pDialog, int pWhich) {

                //Log YWA here
                AccountUtils.logEvent("asdk_shf_continue", null);

                // need to open a web browser
                AccountUtils.IntlLang lIntLang = AccountUtils.IntlLang.getIntlLang(Locale.getDefault());
                Uri lccUri = Uri.parse("https://mlogin.yahoo.com/w/login");
                Uri.Builder ccUriBuilder = lccUri.buildUpon();
                ccUriBuilder.appendQueryParameter(".lang",
                        lIntLang.getLang());

                Intent dialogIntent = new Intent(Intent.ACTION_VIEW, ccUriBuilder.build());
                startActivity(dialogIntent);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //Log YWA here
                AccountUtils.logEvent("asdk_shf_cancel", null);
            }
        });

        AlertDialog lErrorDialog = builder.create();
        lErrorDialog.setCancelable(true);
        lErrorDialog.setCanceledOnTouchOutside(true);
        lErrorDialog.show();

    }

    /**
     * True only when a listener is registered, the activity was not launched from settings and the
     * launching intent set notify_listener.
     */
    protected boolean shouldNotifiyListener() {
        IAccountLoginListener lListener = mAccountManager.getLoginListener();
        return lListener != null && !mLaunchFromSetting
                && getIntent().getBooleanExtra("notify_listener", false);
    }

}
