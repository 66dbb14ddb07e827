/*
 * Manages signed-in accounts for one app process: a single manager instance wraps the Android
 * AccountManager, keeps the shared B, F and FS cookies in SharedPreferences, and picks which
 * sign-in screen to open. getInstance builds the manager once from app configuration; the
 * constructor sets up the network API, asks other apps for missing shared cookies through an
 * ordered broadcast, and may start a cookie refresh for the current account. Per-user state lives
 * in the inner Account class, whose objects are cached by name in mAccountsCache. Every stored
 * write goes through updateAccountData, which writes Android user data, evicts the cached object,
 * clears the object's own data cache and broadcasts a change. Signing in runs through
 * Account.login: requestLTC when a password or challenge is pending, then requestSTC with the
 * token, a profile reload and finally the SUCCESS state.
 */
package com.yahoo.mobile.client.share.account;

import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.yahoo.mobile.client.android.libs.account.R;
import com.yahoo.mobile.client.share.account.AccountLoginHelper.LoginState;
import com.yahoo.mobile.client.share.account.json.GoodProfileResponse;
import com.yahoo.mobile.client.share.account.json.JSONHelper;
import com.yahoo.mobile.client.share.account.json.MemberShipException;
import com.yahoo.mobile.client.share.account.slc.SecondLoginChallengeHelper;
import com.yahoo.mobile.client.share.account.slc.SecondLoginChallengeHelper.SecondChallengeState;
import com.yahoo.mobile.client.share.account.slc.SecondLoginChallengeHelper.SecondLoginChallengeType;
import com.yahoo.mobile.client.share.account.suppreg.SuppRegHelper;
import com.yahoo.mobile.client.share.accountmanager.AccountErrors;
import com.yahoo.mobile.client.share.accountmanager.AccountFilter;
import com.yahoo.mobile.client.share.accountmanager.AccountNetworkAPI;
import com.yahoo.mobile.client.share.accountmanager.AccountUtils;
import com.yahoo.mobile.client.share.accountmanager.Constants;
import com.yahoo.mobile.client.share.accountmanager.FallbackChecker;
import com.yahoo.mobile.client.share.accountmanager.ImageLoader;
import com.yahoo.mobile.client.share.activity.BaseWebViewActivity;
import com.yahoo.mobile.client.share.activity.FallbackWebActivity;
import com.yahoo.mobile.client.share.activity.Login2ndChallengeActivity;
import com.yahoo.mobile.client.share.activity.LoginActivity;
import com.yahoo.mobile.client.share.activity.SSOActivity;
import com.yahoo.mobile.client.share.activity.SignUpActivity;
import com.yahoo.mobile.client.share.apps.ApplicationBase;
import com.yahoo.mobile.client.share.logging.Log;
import com.yahoo.mobile.client.share.network.DefaultNetworkApi;
import com.yahoo.mobile.client.share.network.HttpConnException;
import com.yahoo.mobile.client.share.network.INetworkApi;
import com.yahoo.mobile.client.share.util.StringHelper;
import com.yahoo.mobile.client.share.util.Util;
import com.yahoo.uda.yi13n.PageParams;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.apache.http.cookie.Cookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AccountManager for interacting with Yahoo account.
 * Application needs to get instance of AccountManager by calling getInstance(Context) method in its Application object.
 */
final public class AccountManager implements IAccountManager {

    private static final String TAG = "AccountManager";

    /**
     * Joins and splits the app-id lists kept in account user data; a list [a, b] is stored as the
     * ids joined by this character and split back on it.
     */
    private static final char APP_ID_SPLITTER = ';';
    /**
     * URL-encoded query passed as the argument of the PROFILE_URL format string in
     * reloadUserProfile; it asks for the signed-in user's profile as JSON.
     */
    private static final String PROFILE_QUERY = "q=select%20*%20from%20social.profile%20where%20guid%3Dme&format=json";

    /**
     * Read once at class load; initLoginServer reads it, so it must stay declared above
     * LOGIN_SERVER, because static fields are initialized in text order and a later declaration
     * would still be null there.
     */
    public static final String LOGIN_ENV = ApplicationBase.getStringConfig("LOGIN_ENVIRONMENT");
    public static final String LOGIN_SERVER_DEFAULT = "login.yahoo.com";
    /**
     * Resolved once at class load from LOGIN_ENV; a change of configuration at runtime has no
     * effect on it.
     */
    public static final String LOGIN_SERVER = initLoginServer();

    public static final String FALLBACK_ENV = ApplicationBase.getStringConfig("FALLBACK_ENVIRONMENT");
    public static final String FALLBACK_SERVER_DEFAULT = "fb.member.yahoo.com";
    /**
     * Resolved once from FALLBACK_ENV, which is declared above it for the same text-order reason
     * as LOGIN_ENV.
     */
    public static final String FALLBACK_SERVER = getFallbackServer();

    /**
     * Cookie prefixes and header names; COOKIE is the header name sent with the two profile
     * requests in Account.
     */
    public static final String BTOK = "B=";
    public static final String FTOK = "F=";
    public static final String FSTOK = "FS=";
    public static final String YTOK = "Y=";
    public static final String TTOK = "T=";
    public static final String CRUMBTOK = "crumb";
    public static final String COOKIE = "Cookie";

    /**
     * Extra keys of the ACTION_TRACK broadcast assembled in sendYI13NBroadcast.
     */
    public static final String EXTRA_TRACKING_APPID = "trackAppId";
    public static final String EXTRA_TRACKING_EVENT = "trackEvent";
    public static final String EXTRA_TRACKING_YID = "trackYid";
    public static final String EXTRA_TRACKING_Y_COOKIE = "trackYCookie";
    public static final String EXTRA_TRACKING_T_COOKIE = "trackTCookie";

    /**
     * Event codes for sendYI13NBroadcast; only TRACKING_NO_Y_T_COOKIES skips the cookie checks and
     * sends null cookie extras.
     */
    public static final int TRACKING_NEW_Y_T_COOKIES = 0;
    public static final int TRACKING_RENEW_Y_T_COOKIES = 1;
    public static final int TRACKING_NO_Y_T_COOKIES = 2;

    /**
     * Action of the tracking broadcast, sent only to receivers holding the permission from
     * Constants.
     */
    public static final String ACTION_TRACK = "com.yahoo.mobile.android.TRACK.accountmanager";
    /**
     * SharedPreferences keys: the current account's name, the T cookie expiry saved by the last
     * successful login, the account with a pending second login challenge, and the one-shot
     * first-launch flag read by firstLaunchOfApp.
     */
    public static final String KEY_LAST_ACTIVE_USER = "username";
    public static final String KEY_LAST_ACTIVE_USER_EXPIRE = "expire";
    public static final String KEY_LAST_2LC_USER = "2lc_username";
    public static final String KEY_FIRST_LAUNCH = "first_launch";

    /**
     * Intent extra set to true on each activity launch made by signIn(Activity, String,
     * Collection), in all four of its branches.
     */
    public static final String KEY_NOTIFY_LISTENER = "notify_listener";

    /**
     * Placed between the Y and T cookies by getFormattedYTCookie to form the Cookie header value.
     */
    public static final Character TOK_SEPARATOR = ';';

    @Deprecated
    public static final int LOGIN_REQUIRED = 123456;

    // when set, zero-tap sign in is disabled
    private static boolean mPasswordRequired;

    /**
     * Replaced on each call of the four-argument signIn, before any branch is taken; read back
     * through getLoginListener.
     */
    private IAccountLoginListener mListener;
    /**
     * Set by setCookieExpiredListener and handed to refreshCookies when the constructor finds an
     * expired current account.
     */
    private IAccountCookieExpiredListener mAccountCookieExpiredListener;

    /**
     * Assigned both inside the constructor and by getInstance; resetInstance sets it back to null.
     */
    private static AccountManager sInstance;

    /**
     * Always the application context, because getInstance passes pContext.getApplicationContext()
     * to the constructor.
     */
    private Context mAppContext;
    /**
     * Used only by the signIn overloads, to check for a network and for airplane mode before
     * trying zero-tap sign-in.
     */
    private INetworkApi mNetworkApi = null;

    /**
     * Current app source id and the default app id of every overload that takes none; updateAppSrc
     * switches it between mAppIdDefault and FALLBACK_APPSRC.
     */
    private String mAppId;
    private String mAppIdDefault;
    private final String FALLBACK_APPSRC = "fallbackapp";

    /**
     * Read from configuration once in the constructor and passed to AccountNetworkAPI with the app
     * and source ids.
     */
    private final String mAppVer;
    private final String mSrcId;
    private final String mSrcVer;
    private boolean mMandatorySignIn;

    /**
     * Built in the constructor with the ids above; its app source follows mAppId through
     * updateAppSrc.
     */
    private AccountNetworkAPI mAccountNetworkAPI;

    // Mapping between repeated sign in request to it AccountLoginTask
    private Map<String, AccountLoginTask> mZeroTapAccountMap;

    // Customized Signup Handoff
    private IAccountCustomizedSignUpListener mCustomizedSignUpListener;

    /**
     * Static, so the provider is shared across instances and survives resetInstance.
     */
    private static ICustomBackgroundProvider sCustomBackgroundProvider;

    /**
     * Static lock taken only by Account.logout, so cookie resets of different accounts in this
     * process never interleave.
     */
    private static final Object sLoginSync = new Object();

    private android.accounts.AccountManager mAndroidAccMgr;
    /**
     * Account objects by name. getAccount and getAccountSynchronized lock on it for
     * check-then-insert; many writers (updateAccountData, removeAccount, migrateLegacyToken,
     * login) evict entries or clear it, so the next lookup builds a fresh object from stored data.
     */
    private AccountCacheMap mAccountsCache;

    //suppreg helper class
    private SuppRegHelper mSuppRegHelper;

    /**
     * Legacy source id whose "_t" user-data key held a legacy token; set by getLegacyToken and
     * sent by migrateLegacyToken. Being a manager field, it is shared by all Account objects.
     */
    private String mLegacySrcId;
    // Legacy source ids checked when migrating legacy tokens
    private String[] mLegacySrcs = {"ymsgr", "yandrdoidemail", "yandroidfantasy", "yiosemail"};

    /**
     * Scrumb from the last requestSTC answer seen by Account.login, held only in memory and shared
     * by all accounts; clearSuppRegInfo resets it.
     */
    private String mSTCscrumb;
    /**
     * Fallback checkers by mode; initialize registers only "auth", so any other mode reads and
     * updates as a no-op.
     */
    private Map<String, FallbackChecker> mFallbackUriMap;

    // exchange ltc/qtc using YID interface
    private IExchangeYid mExchangeYidInterface;

    // default image loader
    private ImageLoader mImageLoader;

    /**
     * Maps the environment name to a login host: null or empty gives LOGIN_SERVER_DEFAULT, each of
     * the four known names picks its host, and any other value such as "prod" also falls back to
     * the default.
     */
    private static String initLoginServer() {
        return Util.isEmpty(LOGIN_ENV) ? LOGIN_SERVER_DEFAULT :
                "bvt".equals(LOGIN_ENV)   ? "bvt.login.yahoo.com" :
                "beta".equals(LOGIN_ENV)  ? "beta.login.yahoo.com" :
                "gamma".equals(LOGIN_ENV) ? "gamma.login.yahoo.com" :
                "test".equals(LOGIN_ENV) ? "staging-host.example" :
                        LOGIN_SERVER_DEFAULT;
    }

    /**
     * Same mapping as initLoginServer applied to FALLBACK_ENV, with FALLBACK_SERVER_DEFAULT for
     * empty or unknown values.
     */
    private static String getFallbackServer() {
        return Util.isEmpty(FALLBACK_ENV) ? FALLBACK_SERVER_DEFAULT :
                "bvt".equals(FALLBACK_ENV)   ? "bvt.fb.member.yahoo.com" :
                "beta".equals(FALLBACK_ENV)  ? "beta.fb.member.yahoo.com" :
                "gamma".equals(FALLBACK_ENV) ? "gamma.fb.member.yahoo.com" :
                "test".equals(FALLBACK_ENV) ? "staging-host.example" :
                        FALLBACK_SERVER_DEFAULT ;
    }

    /**
     * private constructor for singleton class AccountManager
     * @param pContext application context
     * @param pNetApi network api if any
     */
    private AccountManager(Context pContext, INetworkApi pNetApi) {
        Constants.init(pContext);

        mNetworkApi = pNetApi;
        mAppContext = pContext;
        mAppId = ApplicationBase.getStringConfig("APP_ID_LOGIN");
        // Kept so that updateAppSrc(false) can restore the configured id after a switch to
        // FALLBACK_APPSRC.
        mAppIdDefault = mAppId;
        mAppVer = ApplicationBase.getStringConfig("APP_VERSION_LOGIN");
        mSrcId = ApplicationBase.getStringConfig("ACCOUNT_SDK_NAME");
        mSrcVer = ApplicationBase.getStringConfig("ACCOUNT_SDK_VERSION");
        mMandatorySignIn = ApplicationBase.getBooleanConfig("ENABLE_MANDATORY_SIGNIN");
        // Written into a static field, so every reader shares it; a new instance built after
        // resetInstance rereads the configuration.
        mPasswordRequired = ApplicationBase.getBooleanConfig("ENABLE_PASSWORD_REQUIRED");

        mAndroidAccMgr = android.accounts.AccountManager.get(pContext);
        mAccountsCache = new AccountCacheMap();

        mZeroTapAccountMap = new HashMap<String, AccountLoginTask>();

        mSuppRegHelper = new SuppRegHelper();
        // Needs mAppContext and the four ids above, which is why they are read first; init runs
        // before initialize, which uses this object for the fallback lookup.
        mAccountNetworkAPI = new AccountNetworkAPI(mAppContext,
                mSrcId, mSrcVer, mAppId, mAppVer);
        mAccountNetworkAPI.init();

        // Runs after mAndroidAccMgr and mAccountNetworkAPI are set, since it wipes account cookies
        // and asks the network API for the fallback URI.
        initialize();

        // Makes the instance reachable through sInstance before the constructor returns and before
        // the expiry check below creates Account objects.
        sInstance = this;

        // An account is refreshed only if it is current and its T cookie expiry, compared with
        // currentTimeMillis, has passed; a missing expiry reads as 0, so for example an account
        // with no stored expiry always starts a background refresh.
        String lCurrentUser = getCurrentActiveAccount();
        if ( !Util.isEmpty(lCurrentUser) ) {
            IAccount lAccount = getAccountSynchronized(lCurrentUser);
            long lExpire = lAccount.getCookieExpiredTime();
            if ( System.currentTimeMillis() >= lExpire ) {
                // refresh the expired cookies of the current account
                lAccount.refreshCookies(mAccountCookieExpiredListener);
            }
        }
    }

    /**
     * Creates one singleton instance, if not already created.
     * @param pContext application context
     * @return singleton instance of AccountHelper
     */
    synchronized public static AccountManager getInstance(Context pContext) {
        // A null context is rejected even when the instance already exists.
        if (pContext == null) {
            throw new IllegalArgumentException("Context cannot be null");
        }
        // Built only once; later calls ignore pContext. The application context is stored rather
        // than the given one, so an Activity passed here is not kept alive.
        if (sInstance == null) {

            Context lAppContext = pContext.getApplicationContext();
            sInstance = new AccountManager(lAppContext, new DefaultNetworkApi(lAppContext));
        }

        return sInstance;
    }

    /**
     * Built lazily on first call with the image URIs of the accounts present at that moment;
     * accounts added later are not in its initial set. An account without an image contributes a
     * null entry to the HashSet.
     */
    public ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            Set<IAccount> accounts = getAllAccounts();
            Set<String> imageUrls = new HashSet<String>();
            if (accounts != null) {
                for (IAccount account : accounts) {
                    imageUrls.add(account.getImageUri());
                }
            }
            mImageLoader = new ImageLoader(mAppContext, imageUrls);
        }
        return mImageLoader;
    }

    public String getAppSrc() {
        return mAppId;
    }

    /**
     * True when mAppId equals FALLBACK_APPSRC, as after updateAppSrc(true).
     */
    public Boolean isFallbackAppsrc() {
        return FALLBACK_APPSRC.equals(getAppSrc());
    }

    public String getAppVer() {
        return mAppVer;
    }

    public String getSrc() {
        return mSrcId;
    }

    public String getSrcVer() {
        return mSrcVer;
    }

    public IAccountLoginListener getLoginListener() {
        return mListener;
    }

    public IAccountCustomizedSignUpListener getCustomizedSignUpListener() {
        return mCustomizedSignUpListener;
    }

    public boolean isMandatorySignIn() {
        return mMandatorySignIn;
    }

    public boolean isPasswordRequired() {
        return mPasswordRequired;
    }

    private void initialize() {

        // getBCookie returns null for a missing or invalid value; in that case an ordered
        // broadcast with no value asks other apps for theirs, and updateCookie's final receiver
        // stores what comes back.
        String bCookie = getBCookie();
        if (Util.isEmpty(bCookie)) {
            updateCookie("bc", null);
        }

        // The F cookie is requested the same way; the FS cookie is not requested here.
        String fCookie = getFCookie();
        if (Util.isEmpty(fCookie)) {
            updateCookie("fc", null);
        }

        // firstLaunchOfApp clears its own flag, so this wipe runs only when the flag is missing
        // from preferences, and never again afterwards.
        if (firstLaunchOfApp()) {
            // clear old cookies under each account if we first time launch the app.
            final android.accounts.Account[] yahooAccounts = getAllAndroidAccounts();
            if (!Util.isEmpty(yahooAccounts)) {
                for (android.accounts.Account a : yahooAccounts) {
                    // Only the cookie keys and the expiry are nulled; tokens and app-id lists
                    // stay, so the accounts remain listed and a password-less login can fetch
                    // fresh cookies with the stored token.
                    mAndroidAccMgr.setUserData(a, Constants.KEY_Y_COOKIE, null);
                    mAndroidAccMgr.setUserData(a, Constants.KEY_T_COOKIE, null);
                    mAndroidAccMgr.setUserData(a, Constants.KEY_SSL_COOKIE, null);
                    mAndroidAccMgr.setUserData(a, Constants.KEY_T_COOKIE_EXPIRE, null);
                    mAndroidAccMgr.setUserData(a, Constants.KEY_ALL_COOKIES, null);
                }
            }
        }

        mFallbackUriMap = new HashMap<String, FallbackChecker>();

        // find actual fallback uri and save in map
        FallbackChecker signIn = new FallbackChecker(mAppContext, "auth");
        // Registered before the lookup starts; getFallbackUri("auth") returns whatever the checker
        // holds at the time it is called.
        mFallbackUriMap.put("auth", signIn);
        signIn.updateFallbackUri(mAccountNetworkAPI);
    }

    /**
     * Does nothing when the network API is missing; otherwise mAppId and the network API's app
     * source change together, so requests and local checks such as isLoggedIn use the same id.
     */
    public void updateAppSrc(Boolean needFallback) {
        if (mAccountNetworkAPI != null) {
            if (needFallback){
                mAppId = FALLBACK_APPSRC;
            } else {
                mAppId = mAppIdDefault;
            }
            mAccountNetworkAPI.setAppSrc(mAppId);
        }
    }

    /**
     * Returns null for any mode other than "auth" and when the checker holds no URI.
     */
    public String getFallbackUri(String mode) {
        if (mFallbackUriMap != null && mFallbackUriMap.containsKey(mode)) {
            FallbackChecker checker = mFallbackUriMap.get(mode);
            if (checker != null) {
                return checker.getFallbackUri();
            }
        }
        return null;
    }

    /**
     * Sets a known URI on the checker; the overload below instead asks the checker to look one up
     * through mAccountNetworkAPI. Both ignore unregistered modes.
     */
    public void updateFallbackUri(String mode, String uri) {
        if (mFallbackUriMap != null && mFallbackUriMap.containsKey(mode)) {
            FallbackChecker checker = mFallbackUriMap.get(mode);
            if (checker != null) {
                checker.updateFallbackUri(uri);
            }
        }
    }

    public void updateFallbackUri(String mode) {
        if (mFallbackUriMap != null && mFallbackUriMap.containsKey(mode)) {
            FallbackChecker checker = mFallbackUriMap.get(mode);
            if (checker != null) {
                checker.updateFallbackUri(mAccountNetworkAPI);
            }
        }
    }

    /**
     * Shares a cookie with other apps through an ordered broadcast. With a value, "cv" carries it
     * and the final receiver does nothing. With no value it is a request: the final receiver, run
     * after every permitted receiver, reads the result extras under cookieName, e.g. "bc", and
     * stores a non-empty value through setCookie, which also validates it.
     */
    private void updateCookie(final String cookieName, final String cookieValue) {
        if (Util.isEmpty(cookieName)) {
            return;
        }
        BroadcastReceiver lReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (Util.isEmpty(cookieValue)) {
                    String cookie = getResultExtras(true).getString(cookieName);
                    if (!Util.isEmpty(cookie)) {
                        setCookie(cookieName, cookie);
                    }
                }
            }
        };
        // Receivers can change the result extras; the final receiver sees their changes, so an
        // answering receiver must put the cookie under the cookie name itself, not under "cv".
        Bundle initBundle = new Bundle();
        initBundle.putString("cn", cookieName);
        if (!Util.isEmpty(cookieValue)) {
            initBundle.putString("cv", cookieValue);
        }
        Intent lAccoutCookieChangeBroadcast = new Intent("com.yahoo.android.account.cookie");
        // The broadcast is restricted to receivers holding YAHOO_APPS_RECEIVER_PERMISSION. It
        // starts with result code RESULT_OK and extras carrying cn and, if present, cv.
        mAppContext.sendOrderedBroadcast(lAccoutCookieChangeBroadcast,
                Constants.YAHOO_APPS_RECEIVER_PERMISSION, lReceiver, null, Activity.RESULT_OK, null, initBundle);
    }

    /**
     * The first account in set iteration order is the fallback; the loop checks only later
     * accounts and takes the first whose valid app ids are empty, lack "contacts", or contain
     * mAppId. For accounts [a, b] where b's ids hold only "contacts" and not mAppId, b is skipped
     * and a is returned. HashSet order is not fixed, so which account counts as first varies.
     * Returns null when there are no accounts.
     */
    @Override
    public String getFirstAccountUserName() {
        String userName = null;
        Set<IAccount> accounts = getAllAccounts();
        if (!Util.isEmpty(accounts)) {
            Iterator<IAccount> iter = accounts.iterator();
            IAccount acc = iter.next();
            String firstUserName = acc.getAccountName();
            while (iter.hasNext()) {
                acc = iter.next();
                userName = acc.getAccountName();
                // The cast holds because getAllAccounts fills the set from getAccountSynchronized,
                // which creates only Account objects.
                String appIds = ((Account) acc).getCachedAccountData(Constants.KEY_VALID_APP_IDS);
                // These are substring tests on the stored joined string, not lookups of whole list
                // entries.
                if (Util.isEmpty(appIds) || !appIds.contains("contacts")
                        || appIds.contains(mAppId)) {
                    break;
                }
                userName = null;
            }
            if (Util.isEmpty(userName) && !Util.isEmpty(firstUserName)) {
                userName = firstUserName;
            }
            return userName;
        }
        return userName;
    }

    /**
     * @deprecated Replaced by {@link #getAccount(String yid, String appID)}.
     */
    @Deprecated
    public IAccount getAccount(String pYID) throws IllegalArgumentException {
        return getAccount(pYID, mAppId);
    }

    /**
     * Returns the cached object for pYID or creates, caches and returns a new one; the Account
     * constructor finds the Android account by name or makes an in-memory one. pAppID is only
     * checked for emptiness; the lookup is by name alone.
     */
    public IAccount getAccount(String pYID, String pAppID)
            throws IllegalArgumentException {
        if (Util.isEmpty(pYID) || Util.isEmpty(pAppID)) {
            throw new IllegalArgumentException("Username or APP ID cannot be null or empty");
        }
        IAccount lAccount;
        // Lookup and insert share one lock, so two threads asking for the same name receive the
        // same object.
        synchronized (mAccountsCache) {
            lAccount = mAccountsCache.get(pYID);
            if (lAccount != null) {
                return lAccount;
            }
            lAccount = new Account(pYID);
            mAccountsCache.put(pYID, lAccount);
        }
        // Reached only for a newly created object, since a cached hit returned above; a new object
        // not logged in for mAppId sends the no-cookie tracking event outside the lock.
        if(!lAccount.isLoggedIn()){
            sendYI13NBroadcast(TRACKING_NO_Y_T_COOKIES, pYID, lAccount);
        }
        return lAccount;
    }

    @Override
    public IAccount getCachedAccount(String pYID) {
        // Reads without the mAccountsCache lock; null when nothing is cached under the name.
        return mAccountsCache.containsKey(pYID) ? mAccountsCache.get(pYID) : null;
    }

    @Override
    public IAccount getAccountSynchronized(String pYID)
            throws IllegalArgumentException {
        // Uses mAppId and runs the same steps as getAccount(String, String).
        return getAccount(pYID, mAppId);
    }

    @Override
    public IAccount getAccountSynchronized(String pYID, String pAppID)
            throws IllegalArgumentException {
        // Same steps as getAccount(String, String): the app id is checked for emptiness only, and
        // a newly created object that is not logged in sends the no-cookie tracking event.
        if (Util.isEmpty(pYID) || Util.isEmpty(pAppID)) {
            throw new IllegalArgumentException("Username or APP ID cannot be null or empty");
        }
        IAccount lAccount;
        synchronized (mAccountsCache) {
            lAccount = mAccountsCache.get(pYID);
            if (lAccount != null) {
                return lAccount;
            }
            lAccount = new Account(pYID);
            mAccountsCache.put(pYID, lAccount);
        }
        if(!lAccount.isLoggedIn()){
            sendYI13NBroadcast(TRACKING_NO_Y_T_COOKIES, pYID, lAccount);
        }
        return lAccount;
    }

    @Override
    public String getBCookie() {
        // Reads "bc" from the private preferences file; any value that fails
        // AccountUtils.isValidCookies is returned as null. The F and FS getters below follow the
        // same rule with "fc" and "fsc".
        String bcookie = mAppContext.getSharedPreferences(Util.getSharedPrefsId(), Context.MODE_PRIVATE).getString("bc", "");
        if (!AccountUtils.isValidCookies(bcookie)) {
            bcookie = null;
        }
        return bcookie;
    }

    @Override
    public String getFCookie() {
        String fcookie = mAppContext.getSharedPreferences(Util.getSharedPrefsId(), Context.MODE_PRIVATE).getString("fc", "");
        if (!AccountUtils.isValidCookies(fcookie)) {
            fcookie = null;
        }
        return fcookie;
    }

    @Override
    public String getFSCookie() {
        String fscookie = mAppContext.getSharedPreferences(Util.getSharedPrefsId(), Context.MODE_PRIVATE).getString("fsc", "");
        if (!AccountUtils.isValidCookies(fscookie)) {
            fscookie = null;
        }
        return fscookie;
    }

    /**
     * Ignores an empty name and drops a non-empty value that fails validation; a null or empty
     * value is written as given, and a null putString removes the key. commit writes
     * synchronously.
     */
    private void setCookie(String cookieName, String cookieValue) {
        if (Util.isEmpty(cookieName) || (!Util.isEmpty(cookieValue) && !AccountUtils.isValidCookies(cookieValue))) {
            return;
        }
        SharedPreferences.Editor editor = mAppContext.getSharedPreferences(Util.getSharedPrefsId(), Context.MODE_PRIVATE).edit();
        editor.putString(cookieName, cookieValue);
        editor.commit();
    }

    @Override
    public void setBCookie(String bCookie) {
        // The names "bc", "fc" and "fsc" are the same keys the getters read and the cookie
        // broadcasts carry.
        setCookie("bc", bCookie);
    }

    @Override
    public void setFCookie(String fCookie) {
        setCookie("fc", fCookie);
    }

    @Override
    public void setFSCookie(String fsCookie) {
        setCookie("fsc", fsCookie);
    }

    /**
     * @deprecated Replaced by {@link #signOut(String pYID, boolean pUserInitiated)}.
     */
    @Deprecated
    @Override
    public void signOut(String pYID) throws IllegalArgumentException {

        signOut(pYID, mAppId);
    }

    /**
     * @deprecated Replaced by {@link #signOut(String pYID, String pAppID, boolean pUserInitiated)}.
     */
    @Deprecated
    @Override
    public void signOut(final String pYID, final String pAppID)
            throws IllegalArgumentException {
        // Unlike signOut(String, String, int), this logs the app sign-out event without a success
        // check, and an empty id throws from getAccountSynchronized instead of being turned into
        // false.
        IAccount lAccount = getAccountSynchronized(pYID, pAppID);
        if (lAccount != null) {
            signOutCommon(pYID, pAppID, lAccount);
            // log user events for account sign out
            PageParams pageParams = new PageParams();
            pageParams.addPair("a_method", "signout_app");
            pageParams.addPair("a_err", Constants.TRACKING_PARAM_VALUE_APPSIGNOUT);
            AccountUtils.logEvent("asdk_signout", pageParams);
        }
    }

    /**
     * Shared sign-out steps: clears the current-account entry and SuppReg data only if this
     * account is current, logs the account out for pAppID, excludes it from zero-tap sign-in, and
     * sends the no-cookie tracking event.
     */
    private void signOutCommon(String pYID, String pAppID, IAccount lAccount) {
        if (Util.isEqual(getCurrentActiveAccount(), lAccount.getAccountName())) {
            setCurrentActiveAccount("");
            clearSuppRegInfo();
        }
        // resetAccount acts only when pAppID is in the account's list; it drops the id, so
        // isLoggedIn turns false for that app, and clears the account's cookies, which are stored
        // per account rather than per app.
        lAccount.resetAccount(true, pAppID);
        // false adds the YID to the "zt" exclusion list, so getZeroTapAccount and implicit sign-in
        // skip the account until the same method removes it with status true.
        setZeroTapStatus(lAccount.getYID(), false);

        sendYI13NBroadcast(TRACKING_NO_Y_T_COOKIES, pYID, lAccount);
    }

    @Override
    public void signOut(String pYID, boolean pUserInitiated)
            throws IllegalArgumentException {
        signOut(pYID, mAppId, pUserInitiated);
    }

    @Override
    public void signOut(String pYID, String pAppID, boolean pUserInitiated)
            throws IllegalArgumentException {
        // Success here only means the account object was obtained and signOutCommon ran; the
        // tracking code then depends on pUserInitiated.
        boolean signoutSuccess = signOutAccount(pYID, pAppID);
        if (signoutSuccess) {
            if (pUserInitiated) {
                signOut(pYID, pAppID, Constants.TRACKING_PARAM_VALUE_USERSIGNOUT);
            } else {
                signOut(pYID, pAppID, Constants.TRACKING_PARAM_VALUE_APPSIGNOUT);
            }
        }
    }

    /**
     * An empty appID falls back to mAppId; when signOutAccount returns false, for example for an
     * empty yid, no event is logged.
     */
    public void signOut(String yid, String appID, int signoutCode) {
        String useAppID = Util.isEmpty(appID) ? mAppId : appID;
        boolean signoutSuccess = signOutAccount(yid, useAppID);
        if (signoutSuccess) {
            PageParams pageParams = new PageParams();
            pageParams.addPair("a_method", "signout_app");
            pageParams.addPair("a_err", signoutCode);
            AccountUtils.logEvent("asdk_signout", pageParams);
        }
    }

    /**
     * Returns false instead of throwing when yid or appID is empty; otherwise signs out and
     * returns true, because getAccountSynchronized returns a cached or new object and never null.
     */
    private boolean signOutAccount(String yid, String appID) {
        IAccount ac;
        try {
            ac = getAccountSynchronized(yid, appID);
            if (ac == null) {
                return false;
            }
        } catch (IllegalArgumentException e) {
            return false;
        }
        signOutCommon(yid, appID, ac);
        return true;
    }

    @Override
    public void deleteAccountCredentials(String pYID)
            throws IllegalArgumentException {
        deleteAccountCredentials(pYID, mAppId);
    }

    /**
     * Logs the account out for pAppID (cookies cleared, id dropped) without touching the
     * current-account entry, the zero-tap list or tracking.
     */
    @Override
    public void deleteAccountCredentials(String pYID, String pAppID)
            throws IllegalArgumentException {
        IAccount lAccount = getAccountSynchronized(pYID, pAppID);
        if (lAccount != null) {
            lAccount.resetAccount(true, pAppID);
        }
    }

    /**
     * If the account has only a legacy token, migration is tried once and a failure is just
     * logged. Unless the task is cancelled, login then runs when a password is given or
     * pRequestSTC is set; otherwise the result is FAILURE.
     */
    @Override
    public AccountLoginHelper.LoginState createOrUpdateAccount(final String userName, final String password, String slcc,
            boolean pRequestSTC, AccountLoginTask.ILoginTask pLoginTask) throws AccountLoginHelper.LoginErrorException {
        AccountLoginHelper.LoginState lLoginStatus;
        IAccount lAccount = getAccountSynchronized(userName);
        String token = lAccount.getToken();
        String legacyToken = lAccount.getLegacyToken();
        if (Util.isEmpty(token) && !Util.isEmpty(legacyToken)) {
            //only migrate when inactive(legacy token exist & no current token)
            //try to migrate legacy only once, when failed, user will need to manually sign in
            try {
                lAccount.migrateLegacyToken(lAccount.getUserName());
            } catch (AccountLoginHelper.LoginErrorException e) {
                if (Log.sLogLevel <= Log.WARN) {
                    Log.w(TAG, "Migration failed. account=" + lAccount.getAccountName() +", errorCode=" + e.getErrorCode() + ", errorMessag=" + e.getErrorMessage());
                }
            }
        }
        // A cancelled task ends with FAILURE before any network login call.
        if (pLoginTask != null && pLoginTask.isLoginCancelled()) {
            lLoginStatus = AccountLoginHelper.LoginState.FAILURE;
        } else {
            try {
                // Looked up again because a migration writes account data, which evicts the cached
                // object; the new lookup builds one from the freshly stored token.
                lAccount = getAccountSynchronized(userName);
            } catch (IllegalArgumentException e) {
                throw e;
            }

            // Without a password, login can succeed only with a stored token or a migratable
            // legacy token, fetching cookies through requestSTC.
            if (!Util.isEmpty(password) || pRequestSTC) {
                lLoginStatus = lAccount.login(userName, password, slcc, pLoginTask);
            } else {
                lLoginStatus = AccountLoginHelper.LoginState.FAILURE;
            }
        }

        return lLoginStatus;
    }

    /**
     * An account object cached under the slcc string itself serves only to call exchangeToken; the
     * returned account is then logged in with no credentials, which fetches cookies with its
     * token. Cancellation is checked before the exchange, after it and after login, and a
     * cancelled task after a successful exchange removes the new account. Returns the new YID only
     * on SUCCESS, else null.
     */
    public String createOrUpdateAccount(final String slcc, final BaseWebViewActivity.SlccLoginTask slccLoginTask)
            throws IllegalArgumentException, AccountLoginHelper.LoginErrorException {

        if (Util.isEmpty(slcc)){
            throw new IllegalArgumentException("slcc can not be empty");
        }
        if (slccLoginTask == null){
            throw new IllegalArgumentException("slccLoginTask can not be null");
        }

        String username = null;

        if ( !slccLoginTask.isCancelled() ){
            IAccount aInstance;
            try {
                aInstance = getAccountSynchronized(slcc);
            } catch (IllegalArgumentException e) {
                throw e;
            }

            Account newAccount = aInstance.exchangeToken (slcc);
            if ( newAccount != null && slccLoginTask.isCancelled() ) {
                removeAccount(newAccount.getYID());
            } else if ( newAccount != null ){
                AccountLoginHelper.LoginState loginResult = newAccount.login(null, null, null, null);
                if ( slccLoginTask.isCancelled() ) {
                    removeAccount(newAccount.getYID());
                } else if ( AccountLoginHelper.LoginState.SUCCESS.equals(loginResult) ) {
                    username = newAccount.getYID();
                }
            }
        }
        return username;
    }

    @Override
    public IAccount createOrUpdateAccount(final BaseWebViewActivity.WebViewResult antiBotResult)
            throws IllegalArgumentException {
        // A null result or an empty YID throws before any account is looked up.
        if (antiBotResult == null || Util.isEmpty(antiBotResult.mYID)) {
            throw new IllegalArgumentException("username can not be empty");
        }

        IAccount aInstance = null;
        String username = antiBotResult.mYID;
        // The lookup always yields an object; the captcha result logs it out for mAppId, re-marks
        // it initialized and stores the result's B and F cookies, then a new-cookies tracking
        // event is attempted, which goes out only if the Y and T cookies are present.
        aInstance = getAccount(username);
        if (aInstance != null) {
            aInstance.updateAccountWithCaptchaLoginResult(antiBotResult);
            sendYI13NBroadcast(TRACKING_NEW_Y_T_COOKIES, username, aInstance);
        }
        return aInstance;
    }

    /**
     * Sends out a {@link #ACTION_TRACK} broadcast for yi13ntracking.
     * @param trackingEventId
     * @param yahooId
     * @param account
     */
    private void sendYI13NBroadcast(int trackingEventId, String yahooId, IAccount account){
        if ( account == null ) {
            if ( Log.sLogLevel <= Log.ERROR ) {
                Log.e(TAG, "Unable to send YI13N tracking broadcast: the IAccount object is null.");
            }
            return;
        }
        // New and renewed events need both a Y and a T cookie that pass validation, else the event
        // is logged and dropped; for TRACKING_NO_Y_T_COOKIES the cookies are set to null, so no
        // cookie values go out with a sign-out event.
        String yCookie = account.getYCookie();
        String tCookie = account.getTCookie();
        if(trackingEventId != TRACKING_NO_Y_T_COOKIES){
            if ( Util.isEmpty(yCookie) ) {
                if ( Log.sLogLevel <= Log.ERROR ) {
                    Log.e(TAG, "Unable to send YI13N tracking broadcast: the Y cookie is either null or empty.");
                }
                return;
            }
            if ( Util.isEmpty(tCookie) ) {
                if ( Log.sLogLevel <= Log.ERROR ) {
                    Log.e(TAG, "Unable to send YI13N tracking broadcast: the T cookie is either null or empty.");
                }
                return;
            }
        } else {
            yCookie = null;
            tCookie = null;
        }
        // An empty id drops the event for every event type.
        if ( Util.isEmpty(yahooId) ) {
            if ( Log.sLogLevel <= Log.ERROR ) {
                Log.e(TAG, "Unable to send YI13N tracking broadcast: the yahooId is either null or empty.");
            }
            return;
        }
        Intent trackingIntent = new Intent(ACTION_TRACK);
        trackingIntent.putExtra(EXTRA_TRACKING_APPID, mAppId);
        trackingIntent.putExtra(EXTRA_TRACKING_EVENT, trackingEventId);
        trackingIntent.putExtra(EXTRA_TRACKING_YID, yahooId);
        trackingIntent.putExtra(EXTRA_TRACKING_Y_COOKIE, yCookie);
        trackingIntent.putExtra(EXTRA_TRACKING_T_COOKIE, tCookie);
        mAppContext.sendBroadcast(trackingIntent, Constants.YAHOO_APPS_RECEIVER_PERMISSION);
    }

    @Override
    public int updateAPPIDsForAccount(String pUsername, List<String> pAppIds,
            boolean pAdd) throws IllegalArgumentException {
        return updateAPPIDsForAccount(pUsername, pAppIds, pAdd, mAppId);
    }

    /**
     * @param username username of the existing account.
     * @param appIDs appIds to be added/removed from the account.
     * @param add whether to add or remove.
     * @param appID app id, must not be empty.
     * @return the result of the last add or remove.
     * @throws IllegalArgumentException if parameters are invalid.
     */
    @Override
    public int updateAPPIDsForAccount(String username, List<String> appIDs,
            boolean add, String appID) throws IllegalArgumentException {
        // Applies each id in turn under the cache lock and returns the count from the last one,
        // not a total: adding always gives 1, and removing gives 1 only if the last id was
        // present. For example removing [a, b] when only a is present returns 0. An empty list
        // returns 0; appID is only validated and the lookup uses mAppId.
        if (Util.isEmpty(username) || Util.isEmpty(appID)) {
            throw new IllegalArgumentException("Username or APP ID cannot be null or empty");
        }
        int updateCount = 0;
        // getAccount takes the same monitor again inside, which Java allows because intrinsic
        // locks are reentrant.
        synchronized (mAccountsCache) {
            IAccount aInstance = getAccount(username);
            if (aInstance != null) {
                if (add) {
                    for (String lAppId : appIDs) {
                        updateCount = aInstance.insertAppIDForAccount(lAppId);
                    }
                } else {
                    for (String lAppId : appIDs) {
                        updateCount = aInstance.removeAppIDForAccount(lAppId);
                    }
                }
            }
            return updateCount;
        }
    }

    @Override
    public int addAppIdToAccount(String pYID, String pAppID)
            throws IllegalArgumentException {
        if (Util.isEmpty(pYID) || Util.isEmpty(pAppID)) {
            throw new IllegalArgumentException("Username or APP ID cannot be null or empty");
        }
        int lCount = 0;

        // insertAppIDForAccount returns 1 in every case, so for an existing name the result is 1
        // whether or not the id was new.
        IAccount lAccount = getAccount(pYID);
        if (lAccount != null) {
            lCount = lAccount.insertAppIDForAccount(pAppID);
        }

        return lCount;
    }

    @Override
    public int removeAppIdFromAccount(String pYID, String pAppID)
            throws IllegalArgumentException {
        if (Util.isEmpty(pYID) || Util.isEmpty(pAppID)) {
            throw new IllegalArgumentException("Username or APP ID cannot be null or empty");
        }
        int lCount = 0;

        // The result is 1 only when pAppID was in the account's valid app-id list.
        IAccount lAccount = getAccount(pYID);
        if (lAccount != null) {
            lCount = lAccount.removeAppIDForAccount(pAppID);
        }

        return lCount;
    }

    @Override
    public Set<IAccount> getAllAccounts() {
        // Each Android account of Constants.ACCOUNT_TYPE is wrapped in a cached or new Account;
        // with no such accounts the result is null, not an empty set.
        final android.accounts.Account[] yahooAccounts = getAllAndroidAccounts();
        if (!Util.isEmpty(yahooAccounts)) {
            Set<IAccount> set = new HashSet<IAccount>();
            IAccount ac;
            for (android.accounts.Account lAccount : yahooAccounts) {
                ac = getAccountSynchronized(lAccount.name);
                set.add(ac);
            }
            return (set.size() > 0) ? set : null;
        }
        return null;
    }

    private android.accounts.Account[] getAllAndroidAccounts() {
        return mAndroidAccMgr.getAccountsByType(Constants.ACCOUNT_TYPE);
    }

    @Override
    public int getAccountCount() {
        final android.accounts.Account[] yahooAccounts = getAllAndroidAccounts();
        // Counts Android accounts directly, without building Account objects.
        return yahooAccounts != null ? yahooAccounts.length : 0;
    }

    @Override
    public Set<String> getAllAccountsName() {
        // Null, not an empty set, when there are no accounts.
        Set<IAccount> accounts = getAllAccounts();
        if (!Util.isEmpty(accounts)) {
            Set<String> set = new HashSet<String>();
            for (IAccount account : accounts) {
                set.add(account.getAccountName());
            }
            return set;
        } else {
            return null;
        }
    }

    @Override
    public Map<String, List<String>> getAppSTCs() {
        // Maps account name to [Y cookie, T cookie] for accounts whose app-id list has mAppId as a
        // whole entry and that hold both cookies; others are left out. Returns an empty map when
        // accounts exist but none qualify, and null when there are none.
        Set<IAccount> lAccounts = getAllAccounts();
        if (!Util.isEmpty(lAccounts)) {
            Map<String, List<String>> map = new HashMap<String, List<String>>();
            for (IAccount lAccount : lAccounts) {
                List<String> lAppIDs = lAccount.getAppIDsForAccount();
                if (lAppIDs.contains(mAppId)) {

                    List<String> lYTcookies = new ArrayList<String>();
                    if (!Util.isEmpty(lAccount.getYCookie()) && !Util.isEmpty(lAccount.getTCookie())) {
                        lYTcookies.add(lAccount.getYCookie());
                        lYTcookies.add(lAccount.getTCookie());
                        map.put(lAccount.getAccountName(), lYTcookies);
                    }
                }
            }
            return map;
        } else {
            return null;
        }
    }

    @Override
    public Set<String> getAppActiveAccounts() {

        // Keys of getAppSTCs, or null when that map is null or empty according to Util.isEmpty.
        Map<String, List<String>> lAppSTCs = getAppSTCs();
        return (!Util.isEmpty(lAppSTCs)) ? lAppSTCs.keySet() : null;
    }

    @Override
    public String getCurrentActiveAccount() {
        // Confirms the stored name still names an Android account; a stale name is cleared and
        // null returned, so callers see null rather than "" when nothing is current.
        String lCurrentActiveAccount = mAppContext
                .getSharedPreferences(Util.getSharedPrefsId(), Context.MODE_PRIVATE).getString(
                        AccountManager.KEY_LAST_ACTIVE_USER, ""),
                targetAccountName = null;
        if (!Util.isEmpty(lCurrentActiveAccount)) {
            android.accounts.Account account = AccountUtils.findAccountInAndroidAccountMgr(
                    mAppContext, lCurrentActiveAccount);
            if (account == null) {
                setCurrentActiveAccount("");
            } else {
                targetAccountName = account.name;
            }
        }
        return targetAccountName;
    }

    /**
     * The "zt" preference holds YIDs excluded from zero-tap sign-in, joined by ';'. Returns false
     * when yid is listed and true otherwise, including for an empty yid; with "a;b" stored, a
     * gives false and c gives true.
     */
    public boolean getZeroTapStatus(String yid) {

        if (!Util.isEmpty(yid)) {
            List<String> signOutList = new ArrayList<String>();
            String signoutYids = null;
            try {
                // getString throws ClassCastException when the key holds a non-string value; the
                // entry is then removed and the account treated as excluded.
                signoutYids = mAppContext.getSharedPreferences(Util.getSharedPrefsId(),
                        Context.MODE_PRIVATE).getString("zt", null);
            } catch (ClassCastException e) {
                mAppContext.getSharedPreferences(Util.getSharedPrefsId(),
                        Context.MODE_PRIVATE).edit().remove("zt").commit();
                return false;
            }
            if (!Util.isEmpty(signoutYids)) {
                signOutList = new ArrayList<String>(Arrays.asList(StringHelper.split(signoutYids, ';')));
            }
            return !signOutList.contains(yid);
        }
        return true;
    }

    /**
     * status false adds yid to the exclusion list and true removes it; the preference is rewritten
     * only when membership changes. With "a;b" stored, setZeroTapStatus(c, false) writes the three
     * ids joined by ';' in HashSet order. A non-string entry is removed and nothing else happens.
     */
    public void setZeroTapStatus(String yid, boolean status) {

        if (!Util.isEmpty(yid)) {
            Set<String> signOutList = new HashSet<String>();
            String signoutYids = null;
            try {
                signoutYids = mAppContext.getSharedPreferences(Util.getSharedPrefsId(),
                        Context.MODE_PRIVATE).getString("zt", null);
            } catch (ClassCastException e) {
                mAppContext.getSharedPreferences(Util.getSharedPrefsId(),
                        Context.MODE_PRIVATE).edit().remove("zt").commit();
                return;
            }
            if (!Util.isEmpty(signoutYids)) {
                signOutList = new HashSet<String>(Arrays.asList(StringHelper.split(signoutYids, ';')));
            }
            boolean isChanged = false;
            if (!status) {
                if (!signOutList.contains(yid)) {
                    isChanged = true;
                    signOutList.add(yid);
                }
            } else {
                if (signOutList.contains(yid)) {
                    isChanged = true;
                    signOutList.remove(yid);
                }
            }
            if (isChanged) {
                mAppContext
                        .getSharedPreferences(Util.getSharedPrefsId(), Context.MODE_PRIVATE).edit()
                        .putString("zt", Util.listToString(new ArrayList<String>(signOutList), ';'))
                        .commit();
            }
        }
    }

    public String getCurrent2LCAccount() {
        // Same check as getCurrentActiveAccount for the challenge entry, except that a stale name
        // is replaced by "" here rather than removed.
        String lCurrent2LCAccount = mAppContext
                .getSharedPreferences(Util.getSharedPrefsId(), Context.MODE_PRIVATE).getString(
                        KEY_LAST_2LC_USER, null),
                targetAccountName = null;
        if (!Util.isEmpty(lCurrent2LCAccount)) {
            android.accounts.Account account = AccountUtils.findAccountInAndroidAccountMgr(
                    mAppContext, lCurrent2LCAccount);
            if (account == null) {
                mAppContext.getSharedPreferences(Util.getSharedPrefsId(), Context.MODE_PRIVATE)
                        .edit().putString(KEY_LAST_2LC_USER, "").commit();
            } else {
                targetAccountName = account.name;
            }
        }
        return targetAccountName;
    }

    /**
     * Stores the matching Android account's name, or null when none matches; a null putString
     * removes the key, so any id without a matching account, such as the "" used by the sign-out
     * paths, clears the entry.
     */
    public void setCurrentActiveAccount(String pYid) {
        String targetAccountName = null;
        android.accounts.Account account = AccountUtils.findAccountInAndroidAccountMgr(mAppContext,
                pYid);
        if (account != null) {
            targetAccountName = account.name;
        }
        mAppContext.getSharedPreferences(Util.getSharedPrefsId(), Context.MODE_PRIVATE).edit()
                .putString(KEY_LAST_ACTIVE_USER, targetAccountName).commit();
    }

    /**
     * Same steps as setCurrentActiveAccount for the challenge entry.
     */
    public void setCurrent2LCAccount(String pYid) {
        String targetAccountName = null;
        android.accounts.Account account = AccountUtils.findAccountInAndroidAccountMgr(mAppContext,
                pYid);
        if (account != null) {
            targetAccountName = account.name;
        }
        mAppContext.getSharedPreferences(Util.getSharedPrefsId(), Context.MODE_PRIVATE).edit()
                .putString(KEY_LAST_2LC_USER, targetAccountName).commit();
    }

    @Override
    public void removeAccount(String pYID) {
        // Goes through the cache, so an uncached name first builds an Account; removal then
        // broadcasts, clears the current-account entry if needed and deletes the Android account.
        IAccount lAccount = getAccountSynchronized(pYID);
        lAccount.removeAccount();
    }

    @Override
    public void signoutFromDevice(String pYID) {
        // Signs out for mAppId first, then deletes the account from the device, then logs a device
        // sign-out; when the sign-out step returns false (empty id) nothing else happens.
        boolean signoutSuccess = signOutAccount(pYID, mAppId);
        if (signoutSuccess) {
            removeAccount(pYID);
            // log user events for sign out on the device
            PageParams pageParams = new PageParams();
            pageParams.addPair("a_method", "signout_device");
            pageParams.addPair("a_err", Constants.TRACKING_PARAM_VALUE_USERSIGNOUT);
            AccountUtils.logEvent("asdk_signout", pageParams);
        }
    }

    @Override
    public void signIn(Activity pActivity, String pYid) {
        signIn(pActivity, pYid, null);
    }

    /**
     * User interface sign-in flow.
     *
     * @param pActivity parent activity
     * @param pYid pre-selected Yid (optional)
     * @param filteredOutYids list of filtered out yids (optional)
     * @see AccountFilter
     */
    public void signIn(Activity pActivity, String pYid, Collection<String> filteredOutYids) {

        boolean isSecondLogin = false;
        boolean toSSO = false;

        // Asks the auth checker to look up its fallback URI, which the last branch reads when
        // neither a challenge nor SSO is chosen.
        updateFallbackUri("auth");

        // only one second login available
        String lLast2LCAccount = getCurrent2LCAccount();
        String lCurrentAccount = getCurrentActiveAccount();
        // filter.filter is applied to lAccountSet, and the single-account test below counts the
        // set after that call.
        Set<IAccount> lAccountSet = getInstance(mAppContext).getAllAccounts();

        AccountFilter filter = new AccountFilter(filteredOutYids);
        filter.filter(lAccountSet);

        boolean isSingleAccount = false;
        if ( !Util.isEmpty(lAccountSet) && lAccountSet.size() == 1 ) {
            isSingleAccount = true;
        }

        //at this point, 2LC might not have pre-selected yid.
        if ( !Util.isEmpty(lLast2LCAccount) && ((Util.isEmpty(pYid) && isSingleAccount) || lLast2LCAccount.equals(pYid)) ) {
            // Reached when a challenge account is recorded and either no YID was given and exactly
            // one account remains, or the given YID names that account.
            IAccount lThelast2LCAccount = getInstance(mAppContext)
                    .getAccountSynchronized(lLast2LCAccount);
            if (lThelast2LCAccount.getLoginState() == AccountLoginHelper.LoginState.SECOND_CHALLENGE) { //if the second login was interupted by app activity destroy, re-trigger it here
                // The challenge resumes only when no account is current and the stored challenge
                // state is none of the six listed states; an account with no stored challenge
                // state reads as SECOND_FAILED and is not resumed.
                if (Util.isEmpty(lCurrentAccount)
                        && lThelast2LCAccount
                        .getSecondLoginState() != SecondLoginChallengeHelper.SecondChallengeState.SECOND_ONLY_AEA
                        && lThelast2LCAccount.getSecondLoginState() != SecondLoginChallengeHelper.SecondChallengeState.SECOND_END
                        && lThelast2LCAccount.getSecondLoginState() != SecondLoginChallengeHelper.SecondChallengeState.SECOND_ABORT
                        && lThelast2LCAccount.getSecondLoginState() != SecondLoginChallengeHelper.SecondChallengeState.SECOND_SUSPEND
                        && lThelast2LCAccount.getSecondLoginState() != SecondLoginChallengeHelper.SecondChallengeState.SECOND_EXPIRED
                        && lThelast2LCAccount.getSecondLoginState() != SecondLoginChallengeHelper.SecondChallengeState.SECOND_FAILED) {
                    isSecondLogin = true;
                }
            }
        }
        // Without a YID, SSO is chosen whenever accounts remain and no challenge resumes; with a
        // YID, only an account holding a legacy token but no current token goes to SSO, and any
        // other account goes to the login or fallback screen.
        if (Util.isEmpty(pYid)) {
            if (!Util.isEmpty(lAccountSet) && !isSecondLogin) {
                toSSO = true;
            }
        } else {
            IAccount lAccount = getAccountSynchronized(pYid);
            if (Util.isEmpty(lAccount.getToken()) && !Util.isEmpty(lAccount.getLegacyToken())) {
                //if no token and have legacy token
                toSSO = true;
            }
        }

        // Order of precedence: challenge resumption first, then SSO, then the login screen or the
        // fallback web page.
        if (isSecondLogin) {
            Intent intent = new Intent(pActivity, Login2ndChallengeActivity.class);
            intent.putExtra("account_yid", lLast2LCAccount);
            intent.putExtra("account_password", "");
            intent.putExtra(KEY_NOTIFY_LISTENER, true);
            pActivity.startActivity(intent);
        } else if (toSSO) {
            Intent intent = new Intent(pActivity, SSOActivity.class);
            intent.putExtra("account_yid", pYid);
            intent.putExtra(KEY_NOTIFY_LISTENER, true);

            if (filter != null) {
                filter.writeToIntent(intent);
            }

            // SSO, login and fallback all use this request code, and so do the SSO verify and
            // upgrade screens. The result cannot be told apart by code alone.
            pActivity.startActivityForResult(intent, ACTIVITY_REQUEST_CODE_LOGIN);
        } else {
            //check fallback
            String fallbackUri = getFallbackUri("auth");
            // A null or empty fallback URI opens the native login screen; otherwise the fallback
            // web activity opens at that URI with the shared cookies as extras.
            if (Util.isEmpty(fallbackUri)) {
                Intent intent = new Intent(mAppContext, LoginActivity.class);
                intent.putExtra("account_yid", pYid);
                intent.putExtra(KEY_NOTIFY_LISTENER, true);

                if (!Util.isEmpty(pYid)) {
                    // The session-expired message is added only when a YID was given, i.e. an
                    // existing account is signing in again.
                    intent.putExtra("account_status_message", R.string.account_session_expired);
                }

                pActivity.startActivityForResult(intent, ACTIVITY_REQUEST_CODE_LOGIN);
            } else {
                //fallback
                Intent intent = new Intent(mAppContext, FallbackWebActivity.class);
                // Each shared cookie is null here when missing or invalid.
                intent.putExtra("intent_para_bcookie", getBCookie());
                intent.putExtra("intent_para_fscookie", getFSCookie());
                intent.putExtra("intent_para_fcookie", getFCookie());
                intent.putExtra("fallback_uri", fallbackUri);
                intent.putExtra("fallback_method", "signin");
                intent.putExtra(KEY_NOTIFY_LISTENER, true);
                pActivity.startActivityForResult(intent, ACTIVITY_REQUEST_CODE_LOGIN);
            }
        }
    }

    /**
     * Implicit user authentication flow.
     *
     * @param pListener the implicit login listener
     */
    @Override
    public void signIn(final IAccountImplicitLoginListener pListener) {
        IAccount lOnlyAccount = null;
        boolean isImplicitLogin = false;

        updateFallbackUri("auth");

        // A null listener returns after the fallback lookup has started but before the network
        // check.
        if ( pListener == null )  {
            return;
        }

        // LOGIN_FAILED_IMPLICIT_LOGGEDIN_ERROR means the account is not eligible for implicit login.
        if ( mNetworkApi.isNetworkAvail(mAppContext, false) == -1 ){
            // A result of -1 is treated as no network; airplane mode gets its own error code and
            // message, and neither case tries to sign in.
            if ( mNetworkApi.isInAirplaneMode(mAppContext) ) {
                String message = mAppContext.getResources().getString(R.string.account_login_airplane_mode);
                pListener.onLoginFailure(LOGIN_FAILED_AIRPLANE_MODE, message);
            } else {
                String message = mAppContext.getResources().getString(R.string.network_unavailable_error);
                pListener.onLoginFailure(LOGIN_FAILED_NETWORK_UNAVAILABLE, message);
            }
            return;
        }

        // Implicit sign-in needs exactly one account, no current account, the account not excluded
        // from zero-tap, a login state other than FAILURE or SECOND_CHALLENGE, and passwords not
        // required; two accounts, for example, always end in LOGIN_FAILED_IMPLICIT_LOGGEDIN_ERROR.
        Set<IAccount> lAccountSet = getInstance(mAppContext).getAllAccounts();
        String lCurrentActiveAccount = getCurrentActiveAccount();
        if (lAccountSet != null && lAccountSet.size() == 1) {
            lOnlyAccount = lAccountSet.iterator().next();
            if (getZeroTapStatus(lOnlyAccount.getYID()) && Util.isEmpty(lCurrentActiveAccount)
                    && isAccountActive(lOnlyAccount) && !mPasswordRequired) {
                isImplicitLogin = true;
            }
        }
        if ( isImplicitLogin ){
            // The task gets the username with null password and slcc, so only the stored-token
            // path can succeed; unlike the activity overload, this task is not recorded in
            // mZeroTapAccountMap.
            final AccountLoginTask loginTask = new AccountLoginTask(mAppContext);
            loginTask.doLogin(
                    new AccountLoginTask.LoginParameter(lOnlyAccount.getUserName(), null, null, true, true,
                            "signin_zerotap", mExchangeYidInterface),
                        new IAccountLoginListener() {
                            @Override
                            public void onLoginSuccess(final String pYid) {
                                pListener.onLoginSuccess(pYid);
                            }
                            @Override
                            public void onLoginFailure(final int pInfo, final String pMessage) {
                                pListener.onLoginFailure(pInfo, pMessage);
                            }

                            // An auto-login success is reported to the implicit listener as a
                            // plain login success.
                            @Override
                            public void onAutoLoginSuccess(String yid) {
                                pListener.onLoginSuccess(yid);
                            }
                    });
        } else {
            pListener.onLoginFailure(LOGIN_FAILED_IMPLICIT_LOGGEDIN_ERROR, null);
        }
    }

    @Override
    public void signIn(final Activity activity, final String pYid, final Collection<String> filteredOutYids, final IAccountLoginListener pListener) {
        // Stored before any branch, replacing any earlier listener, including when the interactive
        // flow is chosen.
        mListener = pListener;

        updateFallbackUri("auth");

        // Zero-tap sign-in is tried only with a network and passwords not required; otherwise the
        // interactive flow starts with no pre-selected YID.
        boolean networkOk = mNetworkApi.isNetworkAvail(mAppContext, false) != -1;
        if (!mPasswordRequired && networkOk) {
            // getZeroTapAccount applies the same account conditions as implicit sign-in; the
            // password setting was already checked above.
            final IAccount zeroTapAccount = getZeroTapAccount();
            boolean isZeroTap = zeroTapAccount != null;
            // A task already recorded for this username makes the call return at once, without
            // calling the listener; the entry stays until clearLoginTaskForAccount removes it.
            if (isZeroTap && mZeroTapAccountMap.get(zeroTapAccount.getUserName()) != null) {
                //One AccountLoginTask per account at a time
                return;
            }

            if (isZeroTap) {
                final AccountLoginTask loginTask = new AccountLoginTask(mAppContext);
                //add task
                mZeroTapAccountMap.put(zeroTapAccount.getUserName(), loginTask);
                loginTask.doLogin(
                        new AccountLoginTask.LoginParameter(zeroTapAccount.getUserName(), null, null, true, true,
                                "signin_zerotap", mExchangeYidInterface),
                            new IAccountLoginListener() {
                                @Override
                                public void onLoginSuccess(final String pYid) {
                                    if (pListener != null) {
                                        pListener.onLoginSuccess(pYid);
                                    }
                                }
                                @Override
                                public void onLoginFailure(final int pInfo, final String pMessage) {
                                    // Redirect user to SSO for re-authentication
                                    if (pInfo == LOGIN_GENERAL_ERROR || pInfo == LOGIN_TOKEN_EXPIRE_ERROR) {
                                        // Without a message, the interactive flow reopens for this
                                        // username, which goes to SSO only when the account holds
                                        // just a legacy token; with a message, SSO opens in
                                        // reverify mode carrying that message.
                                        if (Util.isEmpty(pMessage)) {
                                            String username = zeroTapAccount.getUserName();
                                            signIn(activity, username, null);
                                        } else {
                                            gotoSSOForVerify(pMessage, activity);
                                        }
                                    } else if (pInfo == LOGIN_ACCT_LIMITED_CAPABILITIES) {
                                        if (pListener != null) {
                                            pListener.onLoginFailure(pInfo, pMessage);
                                        }
                                        // The listener is told first, and then the SSO upgrade
                                        // screen opens.
                                        gotoSSOForUpgrade(pMessage, activity);
                                    } else if (pListener != null){
                                        //other errors simply passing up
                                        pListener.onLoginFailure(pInfo, pMessage);
                                    }
                                }

                                @Override
                                public void onAutoLoginSuccess(String yid) {
                                    // Here an auto-login success is passed on as such, unlike the
                                    // implicit overload, which reports it as a login success.
                                    if (pListener != null) {
                                        pListener.onAutoLoginSuccess(yid);
                                    }
                                }
                        });
            } else {
                //User interactive login
                signIn(activity, null);
            }
        } else {
            //password required or network not found
            signIn(activity, null);
        }
    }

    private void gotoSSOForVerify(String info, Activity context) {
        // Both SSO entry points reuse ACTIVITY_REQUEST_CODE_LOGIN; the need_reverify or
        // need_upgrade extra marks the mode, and upgrade_info carries the error message.
        Intent intent = new Intent(context, SSOActivity.class);
        intent.putExtra("need_reverify", true);
        intent.putExtra("upgrade_info", info);
        context.startActivityForResult(intent, ACTIVITY_REQUEST_CODE_LOGIN);
    }

    private void gotoSSOForUpgrade(String info, Activity context) {
        Intent intent = new Intent(context, SSOActivity.class);
        intent.putExtra("need_upgrade", true);
        intent.putExtra("upgrade_info", info);
        context.startActivityForResult(intent, ACTIVITY_REQUEST_CODE_LOGIN);
    }

    /**
     * User interface sign-up flow.
     *
     * @param activity parent activity
     */
    @Override
    public void signUp(Activity activity) {
        // A null activity does nothing; shared cookies go in as extras (null when missing or
        // invalid), and progressive registration is requested only when its config flag is set.
        if (activity != null) {
            Intent intent = new Intent(activity, SignUpActivity.class);
            intent.putExtra("intent_para_bcookie", getBCookie());
            intent.putExtra("intent_para_fcookie", getFCookie());
            intent.putExtra("intent_para_fscookie", getFSCookie());
            if (ApplicationBase.getBooleanConfig("ENABLE_PROGRESSIVE_REGISTRATION")) {
                intent.putExtra("request_code", SignUpActivity.PROG_SIGN_UP);
            }
            activity.startActivityForResult(intent, ACTIVITY_REQUEST_CODE_SIGNUP);
        }
    }

    /**
     * Upgrade an existing account.
     *
     * @param userName name of the account
     * @param activity parent activity
     */
    @Override
    public void upgrade(String userName, Activity activity) {
        if (activity != null) {
            // Adds the account's Y, T and SSL cookies to the shared ones; an empty userName throws
            // from getAccountSynchronized.
            IAccount account = getAccountSynchronized(userName);
            if (account != null) {
                Intent intent = new Intent(activity, SignUpActivity.class);
                intent.putExtra("intent_para_bcookie", getBCookie());
                intent.putExtra("intent_para_fcookie", getFCookie());
                intent.putExtra("intent_para_fscookie", getFSCookie());
                intent.putExtra("intent_para_ycookie", account.getYCookie());
                intent.putExtra("intent_para_tcookie", account.getTCookie());
                intent.putExtra("intent_para_sslcookie", account.getSSLCookie());
                intent.putExtra("request_code", SignUpActivity.ACCOUNT_UPGRADE);
                intent.putExtra("upgrade_url", ApplicationBase.getStringConfig("ACCOUNT_UPGRADE_URL"));
                activity.startActivityForResult(intent, ACTIVITY_REQUEST_CODE_SIGNUP);
            }
        }
    }

    /**
     * Passes back the newly created account back to your custom handler.
     * @param url sign-up url
     * @param activity parent activity
     * @param listener callback for a successful sign-up
     */
    @Override
    public void customizedSignUp(String url, Activity activity, IAccountCustomizedSignUpListener listener) {
        // The listener is kept until clearHandoffListener; a null activity or empty URL leaves any
        // earlier listener in place.
        if (activity != null && !Util.isEmpty(url)) {
            mCustomizedSignUpListener = listener;

            Intent intent = new Intent(activity, SignUpActivity.class);
            intent.putExtra("intent_para_bcookie", getBCookie());
            intent.putExtra("intent_para_fcookie", getFCookie());
            intent.putExtra("intent_para_fscookie", getFSCookie());
            intent.putExtra("request_code", SignUpActivity.ACCOUNT_CUSTOMIZED_SIGN_UP);
            intent.putExtra("cus_sign_up_url", url);
            activity.startActivityForResult(intent, ACTIVITY_REQUEST_CODE_SIGNUP);
        }
    }

    /**
     * Returns the only account when no account is current, its state is neither FAILURE nor
     * SECOND_CHALLENGE and it is not in the zero-tap exclusion list; any other case gives null.
     */
    private IAccount getZeroTapAccount() {
        IAccount zeroTapAccount = null;

        Set<IAccount> lAccountSet =
                getInstance(mAppContext).getAllAccounts();
        String lCurrentActiveAccount = getCurrentActiveAccount();
        if (lAccountSet != null && lAccountSet.size() == 1 && Util.isEmpty(lCurrentActiveAccount)) {
            IAccount account = lAccountSet.iterator().next();
            if (isAccountActive(account) && getZeroTapStatus(account.getYID())) {
                zeroTapAccount = account;
            }
        }
        return zeroTapAccount;
    }

    public void clearLoginTaskForAccount(String username){
        // Nothing else in this class removes entries, so each zero-tap task stays recorded, and
        // blocks a new one for the same username, until this is called.
        mZeroTapAccountMap.remove(username);
    }

    public void clearHandoffListener() {
        mCustomizedSignUpListener = null;
    }

    private boolean firstLaunchOfApp() {
        // Returns true once: a missing flag reads as true and is immediately stored as false, so
        // later calls and later constructions return false.
        boolean firstLaunch = mAppContext.getSharedPreferences(Util.getSharedPrefsId(),
                Context.MODE_PRIVATE).getBoolean(
                AccountManager.KEY_FIRST_LAUNCH, true);
        if (firstLaunch) {
            mAppContext.getSharedPreferences(Util.getSharedPrefsId(), Context.MODE_PRIVATE)
                    .edit().putBoolean(AccountManager.KEY_FIRST_LAUNCH, false).commit();
        }
        return firstLaunch;
    }

    private boolean isAccountActive(IAccount loginAccount) {
        // Every state other than FAILURE and SECOND_CHALLENGE counts as active, including
        // NOT_INITIALIZED for an account with no stored state.
        LoginState loginState = loginAccount.getLoginState();
        return loginState != AccountLoginHelper.LoginState.FAILURE
                && loginState != AccountLoginHelper.LoginState.SECOND_CHALLENGE;
    }

    /**
     * Set Cookie Expire Listener.
     * @param pAccountCookieExpiredListener Cookie Expire Listener
     */
    @Override
    public void setCookieExpiredListener(IAccountCookieExpiredListener pAccountCookieExpiredListener) {
        mAccountCookieExpiredListener = pAccountCookieExpiredListener;
    }

    /**
     * get shared channel to handle B,F,FS cookie internally.
     *
     * @param bCookie B cookie
     * @param fCookie F cookie
     * @param fsCookie FS cookie
     */
    public void storeSharedCookies(String bCookie, String fCookie, String fsCookie) {
        // The B cookie is only stored locally, while F and FS are also broadcast to other apps
        // with their values. Empty arguments leave stored values untouched; a value that fails
        // validation is not stored but is still broadcast.
        if (!Util.isEmpty(bCookie)) {
            setBCookie(bCookie);
        }
        if (!Util.isEmpty(fCookie)) {
            setFCookie(fCookie);
            updateCookie("fc", fCookie);
        }
        if (!Util.isEmpty(fsCookie)) {
            setFSCookie(fsCookie);
            updateCookie("fsc", fsCookie);
        }
    }

    /**
     * Clears the singleton instance.<p>
     *
     * Not for use by application.
     *
     * @hide
     */
    synchronized static void resetInstance(){
        // The next getInstance builds a new manager with an empty cache; Account objects made by
        // the old manager keep referring to it as their outer instance.
        sInstance = null;
    }

    /**
     * @return helper for SuppReg
     */
    public SuppRegHelper getSuppRegHelper() {
        return mSuppRegHelper;
    }

    public void clearSuppRegInfo() {
        // Also drops the in-memory scrumb that all accounts share.
        mSuppRegHelper.clearSuppRegInfo();
        mSTCscrumb = null;
    }

    /**
     * Use in Account-unaware applications.
     * The interface is handed to zero-tap login tasks to exchange YIDs.
     * @param exchangeYidInterface an instance of IExchangeYid to do YIDs exchange
     */
    @Override
    public void setExchangeYidInterface(IExchangeYid exchangeYidInterface) {
        mExchangeYidInterface = exchangeYidInterface;
    }

    public IExchangeYid getExchangeYidInterface() {
        return mExchangeYidInterface;
    }

    public static ICustomBackgroundProvider getCustomBackgroundProvider(){
        return sCustomBackgroundProvider;
    }

    public static void setCustomBackgroundProvider(ICustomBackgroundProvider provider){
        sCustomBackgroundProvider = provider;
    }

    /**
     * Internal use.<p>
     *
     * This class represents a Yahoo! account that has been logged in from this device. This
     * object can be accessed and queried using the getAccount APIs defined in {@link IAccountManager}
     * class. This object can also be queried using the getImageLoader to fetch the associated image
     * for the accounts and display it to the user.
     *
     * @hide
     */
    final public class Account implements IAccount {
        /**
         * Parsed form of the all-cookies JSON, filled only by getAllCookiesFormatted and never
         * reset, so once it has entries later cookie updates do not change it.
         */
        private List<Cookie> mCookies;
        /**
         * Gates resetCookies; set once by initialize and set again by login and by the captcha
         * result handling.
         */
        private boolean mIsInitialized;
        /**
         * Derived from the stored Y and T cookies at construction, set true after a successful
         * login and false by logout; isLoggedIn also requires mAppId in the app-id list.
         */
        private boolean mIsLoggedIn;
        //volatile use to safe publish. once mAccount is initialized, other thread can access it safely without sync.
        private volatile android.accounts.Account mAccount;

        /**
         * Per-object read cache of user data; updateAccountData clears all of it on each write,
         * and getCachedAccountData refills it key by key.
         */
        private HashMap<String, String> mCachedAccountData = new HashMap<String, String>(20);

        private AccountLoginHelper mAccountLoginMgr;

        /**
         * Uses the Android account with this name when one exists; otherwise an unregistered
         * in-memory account, which addAccountExplicitly can add later.
         */
        public Account(String pYID) {
            mAccount = AccountUtils.findAccountInAndroidAccountMgr(mAppContext, pYID);
            if (mAccount == null) {
                mAccount = new android.accounts.Account(pYID, Constants.ACCOUNT_TYPE);
            }
            initialize();
        }

        /**
         * Every stored write goes through here: it writes the key (a null pAccount means this
         * account), evicts the manager cache entry under getYID(), clears this object's data cache
         * and broadcasts ACTION_ACCOUNT_MODIFIED with the account name. After it, the next lookup
         * by that key builds a new object, while this one keeps working with an empty cache.
         */
        private void updateAccountData(android.accounts.Account pAccount, String pKey, String pValue) {
            if (pAccount == null) {
                pAccount = mAccount;
            }
            if (mAccount != null){
                mAndroidAccMgr.setUserData(pAccount, pKey, pValue);
                mAccountsCache.remove(getYID());
                mCachedAccountData.clear();
                Intent lAccountManagerUpdateBroadcast = new Intent(AccountChangedReceiver.ACTION_ACCOUNT_MODIFIED);
                lAccountManagerUpdateBroadcast.putExtra("yid", pAccount.name);
                mAppContext.sendBroadcast(lAccountManagerUpdateBroadcast, Constants.YAHOO_APPS_RECEIVER_PERMISSION);
            }
            else if (Log.sLogLevel <= Log.ERROR) {
                Log.e(TAG, "Data could not be updated as account does not exist");
            }
        }

        public void addAccountExplicitly() {

            // Adds the account with no password only when it is not already registered, then
            // stores INITIALIZED as its state; otherwise it only logs.
            if (mAccount != null &&
                    AccountUtils.findAccountInAndroidAccountMgr(mAppContext, this.getAccountName()) == null) {

                mAndroidAccMgr.addAccountExplicitly(mAccount, null,
                        null);
                updateAccountData(mAccount, "v2_st", AccountLoginHelper.LoginState.INITIALIZED.name());
            } else if (Log.sLogLevel <= Log.ERROR) {
                Log.e(TAG, "Add Account to Android AccountManager failed");
            }
        }

        /**
         * Returns a cached non-empty value, else reads the user data and caches it; null and empty
         * values are cached too but read again on each call. Any exception, such as the
         * IllegalArgumentException the Android AccountManager throws for a null account after
         * removal, is logged and gives null.
         */
        private String getCachedAccountData(String pKey) {
            String lValue = mCachedAccountData.get(pKey);
            if (Util.isEmpty(lValue)) {
                try {
                    lValue = mAndroidAccMgr
                            .getUserData(mAccount, pKey);
                    mCachedAccountData.put(pKey, lValue);
                } catch (Exception e) {
                    if (Log.sLogLevel <= Log.ERROR) {
                        Log.e(TAG, "Android AccountManager getUserData failed");
                    }
                }
            }
            return lValue;
        }

        @Override
        public void resetCache() {
            mCachedAccountData.clear();
            // Evicts by account name, whereas updateAccountData evicts by YID.
            mAccountsCache.remove(getAccountName());
        }

        @Override
        public void resetAccount(boolean pRemoveAppId, String pAppID) {

            // Does nothing unless pAppID is in the valid app-id list; otherwise logout clears the
            // cookies, stores INITIALIZED and, when pRemoveAppId is set, drops the id.
            List<String> lAppIDs = getAppIDsForAccount();
            if (!Util.isEmpty(lAppIDs) && lAppIDs.contains(pAppID)) {
                logout(pAppID, pRemoveAppId);
            }
        }

        @Override
        public int insertAppIDForAccount(String pAppID) {

            // Two lists are kept, the valid ids and the "appids" key, and pAppID is added to each
            // that lacks it; returns 1 even when nothing changed. Valid "a" and "appids" "a;b"
            // with pAppID b give valid ids a and b, and "appids" stays as it was.
            List<String> lAppIDs = getAppIDsForAccount();
            List<String> lOldAppIDs = getOldAppIDsForAccount();

            if (!lAppIDs.contains(pAppID)) {
                lAppIDs.add(pAppID);
                updateAccountData(mAccount, Constants.KEY_VALID_APP_IDS, Util.listToString(lAppIDs,
                        AccountManager.APP_ID_SPLITTER));
            }
            if (!lOldAppIDs.contains(pAppID)) {
                lOldAppIDs.add(pAppID);
                updateAccountData(mAccount, "appids", Util.listToString(lOldAppIDs,
                        AccountManager.APP_ID_SPLITTER));
            }

            return 1;
        }

        @Override
        public int removeAppIDForAccount(String pAppID) {

            // Returns 1 only when pAppID was in the valid list; both lists are rewritten on every
            // call, even when unchanged, and each write broadcasts.
            int lModified = 0;

            List<String> lExistingAppIDs = getAppIDsForAccount();
            List<String> lExistingOldAppIDs = getOldAppIDsForAccount();

            if (lExistingAppIDs.remove(pAppID)) {
                lModified = 1;
            }
            lExistingOldAppIDs.remove(pAppID);
            updateAccountData(mAccount, Constants.KEY_VALID_APP_IDS, Util.listToString(lExistingAppIDs,
                    AccountManager.APP_ID_SPLITTER));
            updateAccountData(mAccount, "appids", Util.listToString(lExistingOldAppIDs,
                    AccountManager.APP_ID_SPLITTER));

            return lModified;
        }

        @Override
        public List<String> getAppIDsForAccount() {

            // Returns a new mutable list on every call, empty when the key is missing, so callers
            // may add to it and remove from it freely.
            List<String> lAppIDs = new ArrayList<String>();
            String lExistingAppID = getCachedAccountData(Constants.KEY_VALID_APP_IDS);
            if (!Util.isEmpty(lExistingAppID)) {
                lAppIDs = new ArrayList<String>(
                        Arrays.asList(StringHelper
                                .split(lExistingAppID, AccountManager.APP_ID_SPLITTER)));
            }
            return lAppIDs;
        }

        private List<String> getOldAppIDsForAccount() {

            List<String> lAppIDs = new ArrayList<String>();
            String lExistingAppID = getCachedAccountData("appids");
            if (!Util.isEmpty(lExistingAppID)) {
                lAppIDs = new ArrayList<String>(
                        Arrays.asList(StringHelper
                                .split(lExistingAppID, AccountManager.APP_ID_SPLITTER)));
            }
            return lAppIDs;
        }

        @Override
        public void removeAccount() {
            // Broadcasts the removal while the name is still readable, clears the current-account
            // entry if it points here, starts the Android removal without waiting for it, clears
            // the whole manager cache, and finally nulls mAccount; later calls see a null name and
            // skip removal.
            if (mAccount != null) {
                Intent lAccountManagerUpdateBroadcast = new Intent("com.yahoo.android.account.removed");
                lAccountManagerUpdateBroadcast.putExtra("yid", this.getAccountName());
                lAccountManagerUpdateBroadcast.putExtra("appid", mAppId);
                mAppContext.sendBroadcast(lAccountManagerUpdateBroadcast, Constants.YAHOO_APPS_RECEIVER_PERMISSION);
                if (Util.isEqual(getCurrentActiveAccount(), this.getAccountName())) {
                    setCurrentActiveAccount("");
                    clearSuppRegInfo();
                }
                mAndroidAccMgr.removeAccount(mAccount, null, null);
                mAccountsCache.clear();
                // Taken on this object, the same monitor as login and getAccountName, so they
                // never see mAccount change midway.
                synchronized (this) {
                    mAccount = null;
                }
            }
        }

        @Deprecated
        @Override
        public int deleteAccount() {
            // Waits for the removal result; returns 1 only for a true result, and 0 on false, on
            // any of the three caught exceptions or for a null future.
            AccountManagerFuture<Boolean> lResult = mAndroidAccMgr.removeAccount(mAccount, null, null);
            int lIntResult = 0;
            if (lResult != null) {
                Boolean lBooleanResult = Boolean.FALSE;
                try {
                    lBooleanResult = lResult.getResult();
                } catch (OperationCanceledException | AuthenticatorException | IOException e) {
                }
                if (Boolean.TRUE.equals(lBooleanResult)) {
                    lIntResult = 1;
                } else {
                    lIntResult = 0;
                }
            }
            return lIntResult;
        }

        private void initialize() {
            // Runs once per object: derives mIsLoggedIn from the stored cookies and builds the
            // login helper bound to this account.
            if (!mIsInitialized) {
                mIsInitialized = true;
                mIsLoggedIn = !(Util.isEmpty(getYCookie()) || Util.isEmpty(getTCookie()));

                mAccountLoginMgr = new AccountLoginHelper(mAccountNetworkAPI, mAppContext,this);
            }
        }

        public void update2LCData(String sqData, String aeaData, String mobileData) {
            // Empty values are stored as null rather than as "".
            updateAccountData(mAccount, "v2_2lc_sq", !Util.isEmpty(sqData) ? sqData : null);
            updateAccountData(mAccount, "v2_2lc_aea", !Util.isEmpty(aeaData) ? aeaData : null);
            updateAccountData(mAccount, "v2_2lc_mobile", !Util.isEmpty(mobileData) ? mobileData : null);
        }

        public void updateSLCC(String slcc) {
            updateAccountData(mAccount, "v2_slcc", slcc);
        }

        public void update2LCSendAttempts(SecondLoginChallengeType type, String sendAttempts) {
            // Only AEA and MOBILE keep send attempts; SQ and any other type are ignored.
            switch (type) {
                case AEA:
                    updateAccountData(mAccount, "v2_2lc_aea_sd", sendAttempts);
                    break;
                case MOBILE:
                    updateAccountData(mAccount, "v2_2lc_mobile_sd", sendAttempts);
                    break;
                case SQ:
                default:
                    break;
            }
        }

        public void update2LCLoginAttempts(SecondLoginChallengeType type, int attempts) {
            switch (type) {
                case AEA:
                    // Stored as decimal text; get2LCLoginAttempts parses it back and reads a
                    // missing value as 0.
                    updateAccountData(mAccount, "v2_2lc_aea_at", String.valueOf(attempts));
                    break;
                case MOBILE:
                    updateAccountData(mAccount, "v2_2lc_mobile_at", String.valueOf(attempts));
                    break;
                case SQ:
                    updateAccountData(mAccount, "v2_2lc_sq_at", String.valueOf(attempts));
                    break;
            }
        }

        public void update2LCSubErrorCode(int err) {
            // Read back by get2LCSubErrorCode, which gives 0 when unset.
            updateAccountData(mAccount, "v2_2lc_sub_err", String.valueOf(err));
        }

        public void update2LCTarget(SecondLoginChallengeType type, String target, String channel) {
            updateAccountData(mAccount, "v2_2lc_code_type", type.name());
            updateAccountData(mAccount, "v2_2lc_code_target", target);
            updateAccountData(mAccount, "v2_2lc_code_channel", channel);
        }

        @Override
        public void updateAccountLoginState(LoginState launchstate) {
            // Stored by enum name; getLoginState maps it back with valueOf, so renaming a
            // LoginState constant makes earlier stored values unreadable.
            updateAccountData(mAccount, "v2_st", launchstate.name());
        }

        @Override
        public void updateUserName(String username) {
            updateAccountData(mAccount, "username", username);
        }

        @Override
        public void updateYid(String yid) {
            updateAccountData(mAccount, "yid", yid);
        }

        public void updateToken(String token) {
            updateAccountData(mAccount, "v2_t", token);
        }

        @Override
        public void updateAccountSecondLoginState(SecondChallengeState state) {
            updateAccountData(mAccount, "v2_2lc_st", state.name());
        }

        @Override
        public String getSuppRegUri() {
            // All SuppReg getters read the manager's single SuppRegHelper, so every account
            // returns the same values.
            return mSuppRegHelper.getSuppRegUri();
        }

        @Override
        public String getSuppRegTargetSQ() {
            return mSuppRegHelper.getSuppRegTargetSQ();
        }

        @Override
        public String getSuppRegTargetAEA() {
            return mSuppRegHelper.getSuppRegTargetAEA();
        }

        @Override
        public String getSuppRegTargetMobile() {
            return mSuppRegHelper.getSuppRegTargetMobile();
        }

        @Override
        public String getSuppRegCrumb() {
            return mSuppRegHelper.getSuppRegCrumb();
        }

        @Override
        public String getSuppRegScrumb() {
            return mSuppRegHelper.getSuppRegScrumb();
        }

        @Override
        public String getSuppRegSSLCookie() {
            return mSuppRegHelper.getSuppRegSSLCookie();
        }

        @Override
        public String getSuppRegYCookie() {
            return mSuppRegHelper.getSuppRegYCookie();
        }

        @Override
        public String getSuppRegTCookie() {
            return mSuppRegHelper.getSuppRegTCookie();
        }

        @Override
        public String checkAccountCapabilities() {
            // Asks requestSTC with the stored token. Only a LOGIN_ACCT_LIMITED_CAPABILITIES result
            // is acted on: the returned cookies, expiry, crumb and scrumb are stored, and JSON
            // holding user_name, url and the result code is returned. A LOGIN_GENERAL_ERROR
            // exception returns its message; any other result or error code gives null.
            String token = getCachedAccountData("v2_t");
            try {
                Bundle response = mAccountLoginMgr.requestSTC(token);
                int ret = response.getInt(Constants.KEY_RESULT_CODE);

                if (ret == LOGIN_ACCT_LIMITED_CAPABILITIES) {
                    String tCookie = response.getString(Constants.KEY_T_COOKIE);
                    if (!Util.isEmpty(tCookie)) {
                        updateAccountData(mAccount, Constants.KEY_T_COOKIE, tCookie);
                    }

                    String yCookie = response.getString(Constants.KEY_Y_COOKIE);
                    if (!Util.isEmpty(yCookie)) {
                        updateAccountData(mAccount, Constants.KEY_Y_COOKIE, yCookie);
                    }

                    String sslCookie = response.getString(Constants.KEY_SSL_COOKIE);
                    if (!Util.isEmpty(sslCookie)) {
                        updateAccountData(mAccount, Constants.KEY_SSL_COOKIE, sslCookie);
                    }

                    String bCookie = response.getString("bc");
                    String fCookie = response.getString("fc");
                    String fsCookie = response.getString("fsc");
                    AccountManager.this.storeSharedCookies(bCookie, fCookie, fsCookie);

                    String expireStr = response.getString(Constants.KEY_T_COOKIE_EXPIRE);
                    // The expiry is written even when absent, which clears the old value.
                    updateAccountData(mAccount, Constants.KEY_T_COOKIE_EXPIRE, expireStr);
                    String stcCrumb = response.getString("v2_c");
                    if (!Util.isEmpty(stcCrumb)) {
                        updateAccountData(mAccount, "v2_c", stcCrumb);
                    }
                    String stcScrumb = response.getString("v2_sc");
                    // Here the scrumb is stored as user data under "v2_sc", whereas login keeps it
                    // only in mSTCscrumb, and getScrumb reads only the latter.
                    if (!Util.isEmpty(stcScrumb)) {
                        updateAccountData(mAccount, "v2_sc", stcScrumb);
                    }

                    String url = response.getString("progreg_uri");
                    JSONObject errorJO = new JSONObject();
                    JSONHelper.writeJONObject(errorJO, "user_name", getUserName());
                    JSONHelper.writeJONObject(errorJO, "url", url);
                    JSONHelper.writeJONObject(errorJO, Constants.KEY_RESULT_CODE, ret);
                    return errorJO.toString();
                }
            } catch (AccountLoginHelper.LoginErrorException errorLogin) {
                if (errorLogin.getErrorCode() == LOGIN_GENERAL_ERROR) {
                    return errorLogin.getErrorMessage();
                }
            }
            return null;
        }

        /**
         * Synchronized on this object, so logins, blocking refreshes and the clearing of mAccount
         * in removeAccount for the same object run one at a time. Branches: requestLTC when a
         * password or a pending challenge exists, then requestSTC when a token exists and no
         * challenge is pending, else a legacy-token migration that calls login again.
         */
        @Override
        synchronized public AccountLoginHelper.LoginState login(String userName, String pPwd, String pSLCC, AccountLoginTask.ILoginTask pLoginTask)
                throws AccountLoginHelper.LoginErrorException {
            AccountLoginHelper.LoginState lCurrentState;

            //mAccount could be null in two scenarios.
            //1. due to upgrade. username is passed in
            //2. due to removeAccount() in the middle of the flow. just return.
            if (mAccount == null) {
                // After removal, a login continues only with both a username and a password, which
                // rebuild the in-memory Android account.
                if (Util.isEmpty(userName) || Util.isEmpty(pPwd)){
                    lCurrentState = AccountLoginHelper.LoginState.FAILURE;
                    return lCurrentState;
                }
                mAccount = new android.accounts.Account(userName, Constants.ACCOUNT_TYPE);
                initialize();
            }

            // Stored token, used for requestSTC when no new one comes back from requestLTC.
            String token = getToken();
            boolean lHasAccount = false;

            // Records whether the account was already registered, so a cancellation or error
            // removes only an account this call created.
            if (AccountUtils.findAccountInAndroidAccountMgr(mAppContext, this.getAccountName()) != null) {
                lHasAccount = true;
            }

            lCurrentState = AccountLoginHelper.LoginState.NOT_INITIALIZED;

            // second challenge state will need password for finishing second challenge process.
            if (!Util.isEmpty(pPwd) || getLoginState() == AccountLoginHelper.LoginState.SECOND_CHALLENGE) {

                // A cancelled task stops before the network request, removing an account this call
                // created.
                if (pLoginTask != null && pLoginTask.isLoginCancelled()) {
                    if (!lHasAccount) {
                        removeAccount();
                    }
                    lCurrentState = AccountLoginHelper.LoginState.FAILURE;
                    return lCurrentState;
                }

                Bundle response;
                try {
                    // When the response names a YID, this object is pointed at the Android account
                    // that the manager holds for that YID, after evicting this object's cache
                    // entry by name.
                    response = mAccountLoginMgr.requestLTC(userName, pPwd, pSLCC);
                    if (!Util.isEmpty(response)) {
                        String lYid = response.getString("yid");
                        if (!Util.isEmpty(lYid)) {
                            mAccountsCache.remove(getAccountName());
                            this.updateAccount(AccountManager.getInstance(mAppContext)
                                    .getAccountSynchronized(lYid).getAccount());
                        }
                    }
                } catch (AccountLoginHelper.LoginErrorException e) {
                    if (!lHasAccount) {
                        this.removeAccount();
                    }
                    // Rethrown after removing a newly created account, so a failed first login
                    // leaves no account on the device.
                    throw e;
                }
                //second login challenge may have moved to another state.
                lCurrentState = getLoginState();
                // A token in the response replaces the stored one; without one, a SECOND_CHALLENGE
                // state read back from storage records this account as the pending challenge
                // account.
                if (!Util.isEmpty(response) && response.containsKey("v2_t")) {
                    token = response.getString("v2_t");
                } else if (lCurrentState == AccountLoginHelper.LoginState.SECOND_CHALLENGE) {
                    //set the current second challenge account
                    setCurrent2LCAccount(this.getAccountName());
                }
            }

            // requestSTC runs only with a token and no pending challenge.
            if (!Util.isEmpty(token) && !lCurrentState.equals(AccountLoginHelper.LoginState.SECOND_CHALLENGE)) {

                //Update our token and proceed to get remaining cookies
                updateAccountData(mAccount, "v2_t", token);

                // Set again so that resetCookies works for this object after a later logout.
                mIsInitialized = true;

                if (pLoginTask != null && pLoginTask.isLoginCancelled()) {
                    if (!lHasAccount) {
                        removeAccount();
                    }
                    lCurrentState = AccountLoginHelper.LoginState.FAILURE;
                } else {
                    // A LoginErrorException from requestSTC passes straight to the caller.
                    Bundle response = mAccountLoginMgr.requestSTC(token);
                    if (!Util.isEmpty(response)) {
                        // Each cookie is stored only when present, so a missing one keeps its
                        // previous value.
                        String tCookie = response
                                .getString(Constants.KEY_T_COOKIE);
                        if (!Util.isEmpty(tCookie)) {
                            updateAccountData(mAccount, Constants.KEY_T_COOKIE, tCookie);
                        }

                        String yCookie = response
                                .getString(Constants.KEY_Y_COOKIE);
                        if (!Util.isEmpty(yCookie)) {
                            updateAccountData(mAccount, Constants.KEY_Y_COOKIE, yCookie);
                        }

                        String sslCookie = response
                                .getString(Constants.KEY_SSL_COOKIE);
                        if (!Util.isEmpty(sslCookie)) {
                            updateAccountData(mAccount, Constants.KEY_SSL_COOKIE, sslCookie);
                        }

                        String allCookies = response.getString(Constants.KEY_ALL_COOKIES);
                        if (!Util.isEmpty(allCookies)) {
                            updateAccountData(mAccount, Constants.KEY_ALL_COOKIES, allCookies);
                        }

                        String bCookie = response.getString("bc");
                        String fCookie = response.getString("fc");
                        String fsCookie = response.getString("fsc");
                        AccountManager.this.storeSharedCookies(bCookie, fCookie, fsCookie);

                        String expireStr = response
                                .getString(Constants.KEY_T_COOKIE_EXPIRE);
                        // Written even when absent, so getCookieExpiredTime then reads 0 and the
                        // constructor's expiry check would refresh again.
                        updateAccountData(mAccount, Constants.KEY_T_COOKIE_EXPIRE, expireStr);
                        String stcCrumb = response.getString("v2_c");
                        if (!Util.isEmpty(stcCrumb)) {
                            updateAccountData(mAccount, "v2_c", stcCrumb);
                        }

                        String stcScrumb = response.getString("v2_sc");
                        if (!Util.isEmpty(stcScrumb)) {
                            // Kept only in the manager-wide field, shared by every account, not in
                            // user data.
                            mSTCscrumb = stcScrumb;
                        }

                        // A missing result code reads as 0 from the Bundle.
                        int ret = response.getInt(Constants.KEY_RESULT_CODE);

                        // Here the Y, T and SSL cookies and the expiry are already stored. The
                        // caller gets a LoginErrorException whose message is JSON holding
                        // user_name and url, and the state stays what it was rather than SUCCESS.
                        if (ret == LOGIN_ACCT_LIMITED_CAPABILITIES) {
                            //passing url
                            String url = response.getString("progreg_uri");
                            JSONObject errorJO = new JSONObject();
                            JSONHelper.writeJONObject(errorJO, "user_name", userName);
                            JSONHelper.writeJONObject(errorJO, "url", url);
                            throw mAccountLoginMgr.new LoginErrorException(ret, errorJO.toString());
                        } else {

                            // save the cookie expiry of the most recent login
                            mAppContext.getSharedPreferences(Util.getSharedPrefsId(), Context.MODE_PRIVATE)
                                    .edit()
                                    .putString(AccountManager.KEY_LAST_ACTIVE_USER_EXPIRE, expireStr)
                                    .commit();
                            // Adds mAppId to both app-id lists, which isLoggedIn needs for this
                            // app.
                            insertAppIDForAccount(mAppId);

                            if (pLoginTask != null && pLoginTask.isLoginCancelled()) {
                                if (!lHasAccount) {
                                    removeAccount();
                                }
                                lCurrentState = AccountLoginHelper.LoginState.FAILURE;
                            } else {
                                // The reload result is not checked; a failed profile reload still
                                // ends in SUCCESS.
                                reloadUserProfile();

                                if (pLoginTask != null && pLoginTask.isLoginCancelled()) {
                                    if (!lHasAccount) {
                                        removeAccount();
                                    }
                                    lCurrentState = AccountLoginHelper.LoginState.FAILURE;
                                } else {
                                    // The in-memory flag and the stored SUCCESS state are set
                                    // last, after every cancellation check has passed.
                                    mIsLoggedIn = true;
                                    updateAccountLoginState(AccountLoginHelper.LoginState.SUCCESS);
                                    lCurrentState = AccountLoginHelper.LoginState.SUCCESS;
                                }
                            }
                        }
                    } else {
                        // An empty requestSTC response gives FAILURE without removing a newly
                        // created account.
                        lCurrentState = AccountLoginHelper.LoginState.FAILURE;
                    }
                }
            } else if (lCurrentState != AccountLoginHelper.LoginState.SECOND_CHALLENGE) {
                // Reached without a usable token. If a legacy token migrates, login calls itself
                // and then takes the requestSTC path; for example a stored legacy token and no
                // current token lead to migration storing a token and the recursive call fetching
                // cookies.
                if (pLoginTask != null && pLoginTask.isLoginCancelled()) {
                    if (!lHasAccount) {
                        removeAccount();
                    }
                    lCurrentState = AccountLoginHelper.LoginState.FAILURE;
                } else {
                    if (Util.isEmpty(userName)){
                        lCurrentState = AccountLoginHelper.LoginState.FAILURE;
                    } else {
                        //check if legacy token, migrate if legacy token exist
                        boolean tokenMigrated = migrateLegacyToken(userName);
                        // Reread because the migration may have written account data.
                        lCurrentState = getLoginState();

                        if (tokenMigrated) {
                            lCurrentState = login(userName, pPwd, pSLCC, pLoginTask);
                        } else if (lCurrentState == AccountLoginHelper.LoginState.SECOND_CHALLENGE) {
                            //migration failed while in 2LC: set the current second challenge account and retry
                            setCurrent2LCAccount(this.getAccountName());
                            // In the recursive call the stored SECOND_CHALLENGE state sends it
                            // through requestLTC even without a password.
                            lCurrentState = login(userName, pPwd, pSLCC, pLoginTask);
                        }
                    }
                }
            }

            return lCurrentState;
        }

        /*
         * delegate method for migrating from legacy
         *
         * @return migrate result
         */
        @Override
        public boolean migrateLegacyToken(String userName) throws AccountLoginHelper.LoginErrorException {
            // getLegacyToken also records mLegacySrcId, so it must run before migrateLTC, which
            // sends that id. A response YID already held by another Android account (per
            // findDupAccountInAndroidAccountMgr) makes that account be removed and this one take
            // the YID and username. A returned token is stored, the whole manager cache cleared
            // and true returned; otherwise false, and migrateLTC errors propagate.
            String lLegacyToken = getLegacyToken();

            if (!Util.isEmpty(lLegacyToken)) {
                Bundle response = mAccountLoginMgr.migrateLTC(userName, lLegacyToken, mLegacySrcId);
                if (!Util.isEmpty(response)) {
                    String lYid = response.getString("yid");
                    // if already registered
                    if (!Util.isEmpty(lYid)) {
                        if (AccountUtils.findDupAccountInAndroidAccountMgr(mAppContext, lYid,userName)) {
                            // remove the duplicate account
                            AccountManager.getInstance(mAppContext).removeAccount(lYid);
                            // update back the current account with the new real yid. We willn't change the label here
                            this.updateYid(lYid);
                            //legacy token username could be different when it
                            //  migration happens, need to update it right here
                            this.updateUserName(userName);
                        }
                    }
                }

                if (!Util.isEmpty(response) && response.containsKey("v2_t")) {
                    String lToken = response.getString("v2_t");
                    updateAccountData(mAccount, "v2_t", lToken);
                    // Cleared entirely, not just this entry, because a duplicate account may have
                    // been removed above.
                    mAccountsCache.clear();
                    return true;
                }
            }
            return false;
        }

        @Override
        public Account exchangeToken(String pSLCC) throws AccountLoginHelper.LoginErrorException {
            return mAccountLoginMgr.exchangeLTC(pSLCC);
        }

        @Override
        public void updateAccountWithCaptchaLoginResult(BaseWebViewActivity.WebViewResult antiBotResult) throws IllegalArgumentException {
            if (antiBotResult == null) {
                throw new IllegalArgumentException("captcha login result could not be null.");
            }

            // Logs out for mAppId (cookies cleared, id dropped), then marks the object initialized
            // and stores the result's B and F cookies; no FS cookie is passed.
            this.logout(mAppId, true);

            //we need to activate the account again, to work after signout
            mIsInitialized = true;
            AccountManager.this.storeSharedCookies(antiBotResult.mBCookie, antiBotResult.mFCookie, null);
        }

        private void logout(String pAppId, boolean pRemoveAppId) {
            // Holds the manager-wide sLoginSync for the whole sequence of cookie reset, state
            // change and app-id removal.
            synchronized (AccountManager.sLoginSync) {
                resetCookies();

                updateAccountLoginState(AccountLoginHelper.LoginState.INITIALIZED);

                if (pRemoveAppId) {
                    removeAppIDForAccount(pAppId);
                }

                mIsLoggedIn = false;
            }
        }

        private void resetCookies() {
            // Does nothing for an object not yet initialized; each nulled key triggers its own
            // write, cache eviction and broadcast.
            if (mIsInitialized) {
                updateAccountData(mAccount, Constants.KEY_Y_COOKIE, null);
                updateAccountData(mAccount, Constants.KEY_T_COOKIE, null);
                updateAccountData(mAccount, Constants.KEY_SSL_COOKIE, null);
                updateAccountData(mAccount, Constants.KEY_T_COOKIE_EXPIRE, null);
                updateAccountData(mAccount, Constants.KEY_ALL_COOKIES, null);
            }
        }

        public void resetToken() {
            updateAccountData(mAccount, "v2_t", null);
        }

        public String getSLCCHeader() {
            return getCachedAccountData("v2_slcc");
        }

        public String get2LCData(SecondLoginChallengeType type) {
            String data = null;
            switch (type) {
                case SQ:
                    data = getCachedAccountData("v2_2lc_sq");
                    break;
                case AEA:
                    data = getCachedAccountData("v2_2lc_aea");
                    break;
                case MOBILE:
                    data = getCachedAccountData("v2_2lc_mobile");
                    break;
            }
            return data;
        }

        public int get2LCSubErrorCode() {
            String code = getCachedAccountData("v2_2lc_sub_err");
            // 0 when unset; a stored value that is not a number makes Integer.valueOf throw
            // NumberFormatException.
            return Util.isEmpty(code) ? 0 : Integer.valueOf(code).intValue();
        }

        public int get2LCLoginAttempts(SecondLoginChallengeType type) {
            String attempts = null;
            switch (type) {
                case SQ:
                    attempts = getCachedAccountData("v2_2lc_sq_at");
                    break;
                case AEA:
                    attempts = getCachedAccountData("v2_2lc_aea_at");
                    break;
                case MOBILE:
                    attempts = getCachedAccountData("v2_2lc_mobile_at");
                    break;
            }
            // 0 when unset or for a type without a stored count; non-numeric text throws
            // NumberFormatException.
            return Util.isEmpty(attempts) ? 0 : Integer.valueOf(attempts).intValue();
        }

        public String get2LCSendAttempts(SecondLoginChallengeType type) {
            String sendAttempts = null;
            // SQ has no stored send attempts, so it always gives null.
            switch (type) {
                case AEA:
                    sendAttempts = getCachedAccountData("v2_2lc_aea_sd");
                    break;
                case MOBILE:
                    sendAttempts = getCachedAccountData("v2_2lc_mobile_sd");
                    break;
                case SQ:
                default:
                    break;
            }
            return sendAttempts;
        }

        @Override
        public SecondChallengeState getSecondLoginState() {
            // A missing state reads as SECOND_FAILED; a stored name that matches no constant makes
            // valueOf throw IllegalArgumentException.
            String state = getCachedAccountData("v2_2lc_st");
            return Util.isEmpty(state) ? SecondChallengeState.SECOND_FAILED :
                    SecondChallengeState.valueOf(state);
        }

        public String get2LCTarget() {
            return getCachedAccountData("v2_2lc_code_target");
        }

        public SecondLoginChallengeType get2LCTargetType() {
            String type = getCachedAccountData("v2_2lc_code_type");
            SecondLoginChallengeType challengeType;

            // Unlike the state getters, an unrecognised stored type is erased and ERROR returned,
            // so later reads give ERROR without an exception.
            if (!Util.isEmpty(type)) {
                try {
                    challengeType = SecondLoginChallengeType.valueOf(type);
                } catch (IllegalArgumentException e) {
                    updateAccountData(mAccount, "v2_2lc_code_type", null);
                    challengeType = SecondLoginChallengeType.ERROR;
                }
            } else {
                challengeType = SecondLoginChallengeType.ERROR;
            }

            return challengeType;
        }

        public String get2LCTargetChannel() {
            return getCachedAccountData("v2_2lc_code_channel");
        }

        @Override
        public LoginState getLoginState() {
            // A missing state reads as NOT_INITIALIZED; an unknown stored name makes valueOf
            // throw.
            String state = getCachedAccountData("v2_st");
            return Util.isEmpty(state) ? LoginState.NOT_INITIALIZED
                    : LoginState.valueOf(state);
        }

        @Override
        public boolean isLoggedIn() {
            // Needs both the in-memory flag and mAppId in the valid app-id list, so a sign-out by
            // another app that drops only its own id leaves this app's result unchanged.
            return mIsLoggedIn && isAppIdValidForAccount(mAppId);
        }

        private boolean isAppIdValidForAccount(String pAppId) {
            String lValidAppIDs = getCachedAccountData(Constants.KEY_VALID_APP_IDS);
            // A text search over the stored joined string rather than a comparison of list
            // entries; a missing or empty list gives false.
            return (!Util.isEmpty(lValidAppIDs) && lValidAppIDs.indexOf(pAppId) > -1);
        }

        @Override
        public String getToken() {
            return getCachedAccountData("v2_t");
        }

        /*
         * Get legacy token. The token could from different legacy source id. Remember the
         * id that we got it from, because when we migrate, need to pass the proper srcid to BE.
         */
        @Override
        public String getLegacyToken() {
            String lLegacyToken = null;

            // On first use it tries each source in mLegacySrcs order through the "<source>_t" key
            // and records the first source with a token in the manager-wide mLegacySrcId; after
            // that only that source's key is read, for every account. If only the last source's
            // key is set, the first call checks all four keys and returns it.
            if (mLegacySrcId == null) {
                for (String legacySrc : mLegacySrcs) {
                    lLegacyToken = getCachedAccountData(legacySrc + "_t");
                    if (!Util.isEmpty(lLegacyToken)) {
                        mLegacySrcId = legacySrc;
                        return lLegacyToken;
                    }
                }
                lLegacyToken = null;
            } else {
                lLegacyToken = getCachedAccountData(mLegacySrcId + "_t");
            }

            return lLegacyToken;
        }

        @Override
        public String getUserName() {
            // Falls back to the Android account name when no username is stored; getYID below does
            // the same for a missing YID.
            String userName = getCachedAccountData("username");
            if (Util.isEmpty(userName)) {
                userName = getAccountName();
            }
            return userName;
        }

        @Override
        public String getYID() {
            String yid = getCachedAccountData("yid");
            if (Util.isEmpty(yid)) {
                yid = getAccountName();
            }
            return yid;
        }

        @Override
        synchronized public String getAccountName() {
            // Null once removeAccount has run.
            return mAccount != null ? mAccount.name : null;
        }

        @Override
        public String getCrumb() {
            return getCachedAccountData("v2_c");
        }

        @Override
        public String getScrumb() {
            // Manager-wide value from the most recent successful requestSTC answer seen by any
            // account's login.
            return mSTCscrumb;
        }

        @Override
        public String getYCookie() {
            // A value failing AccountUtils.isValidCookies is returned as null; the T and SSL
            // getters follow the same rule.
            String ycookie = getCachedAccountData(Constants.KEY_Y_COOKIE);
            if (!AccountUtils.isValidCookies(ycookie)) {
                ycookie = null;
            }
            return ycookie;
        }

        @Override
        public String getTCookie() {
            String tcookie = getCachedAccountData(Constants.KEY_T_COOKIE);
            if (!AccountUtils.isValidCookies(tcookie)) {
                tcookie = null;
            }
            return tcookie;
        }

        @Override
        public String getSSLCookie() {
            String sslCookie = getCachedAccountData(Constants.KEY_SSL_COOKIE);
            if (!AccountUtils.isValidCookies(sslCookie)) {
                sslCookie = null;
            }
            return sslCookie;
        }

        @Override
        public String getAllCookies() {
            return getCachedAccountData(Constants.KEY_ALL_COOKIES);
        }

        /*
         * @return Cookie
         */
        @Override
        public List<Cookie> getAllCookiesFormatted() {
            // Parses the stored JSON object once, one Cookie per property via
            // AccountUtils.parseCookie; later calls return the same list while it has entries.
            // With nothing stored and no list built, returns null. On a JSON error the cookies
            // parsed before it stay in the list.
            if (Util.isEmpty(mCookies)) {
                String allCookiesString = getCachedAccountData(Constants.KEY_ALL_COOKIES);
                if (Util.isEmpty(allCookiesString)) {
                    if (Log.sLogLevel <= Log.DEBUG) {
                        Log.d(TAG, "No cookies present");
                    }
                    return mCookies;
                }

                try {
                    JSONObject allCookies = new JSONObject(allCookiesString);
                    JSONArray cookieNames = allCookies.names();

                    if (mCookies == null) {
                        mCookies = new ArrayList<Cookie>();
                    }
                    for (int i = 0; i < cookieNames.length(); i++) {
                        Cookie cookie = AccountUtils.parseCookie(
                                cookieNames.getString(i),
                                allCookies.getString(cookieNames.getString(i)));
                        mCookies.add(cookie);
                    }
                } catch (JSONException e) {
                    if (Log.sLogLevel <= Log.ERROR) {
                        Log.e(TAG, "Error generating cookie, as JSON representation is invalid",
                                e);
                    }
                }
            }

            return mCookies;
        }

        @Override
        public String getFormattedYTCookie() {
            // A missing cookie appears as the text "null", since StringBuilder appends null that
            // way; a signed-out account gives "null;null".
            StringBuilder lFormatedYT = new StringBuilder(400);
            lFormatedYT.append(getYCookie())
                    .append(TOK_SEPARATOR)
                    .append(getTCookie());
            return lFormatedYT.toString();
        }

        @Override
        public long getCookieExpiredTime() {
            String time = getCachedAccountData(Constants.KEY_T_COOKIE_EXPIRE);
            // 0 when unset, which makes the constructor's expiry check always true; a non-numeric
            // value throws NumberFormatException.
            return Util.isEmpty(time) ? 0 : Long.parseLong(time);
        }

        @Override
        public String getGUID() {
            return getCachedAccountData("guid");
        }

        @Override
        public String getFirstName() {
            return getCachedAccountData("first_name");
        }

        @Override
        public String getLastName() {
            return getCachedAccountData("last_name");
        }

        @Override
        public Date getDateOfRegistration() {
            // Returns null when the value is missing; otherwise parses it as a UTC timestamp in
            // the pattern below, giving null when parsing fails.
            String strDate = getCachedAccountData("member_since");
            if (Util.isEmpty(strDate)) {
                return null;
            }
            String format = "yyyy-MM-dd'T'HH:mm:ss'Z'";
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = null;
            try {
                date = sdf.parse(strDate);
            } catch (ParseException e) {
                if (Log.sLogLevel <= Log.ERROR) {
                    Log.e(TAG, "Error when parsing date Of registration(memberSince field in profile).", e);
                }
            }
            return date;
        }

        @Override
        public String getImageUri() {
            return getCachedAccountData("img_uri");
        }

        @Override
        public void getImageBitmap(final IAccountImageLoaderListener listener) {
            // Uses the manager's shared loader, which is created on first use.
            getImageLoader().getImageBitmap(getImageUri(), listener);
        }

        @Override
        public String getPrimaryEmail() {
            return getCachedAccountData("pri_email");
        }


        /**
         * Makes two requests, both sending the Y;T pair as the Cookie header: getGUIDByYID fetches
         * the GUID for this YID, and the profile is stored only when its GUID equals that one.
         * Each non-empty field is written separately and broadcasts; empty fields keep old values.
         * Returns true only on a GUID match; HTTP, JSON and membership errors are logged and give
         * false.
         */
        @Override
        public boolean reloadUserProfile() {
            boolean lReloadSuccess = false;

            // PROFILE_URL must hold a format placeholder for the query; a configured value of
            // base?%s yields base followed by ? and PROFILE_QUERY.
            String lUrl = String.format(Locale.US,
                    ApplicationBase.getStringConfig("PROFILE_URL"), PROFILE_QUERY);

            String[] lHeaders = new String[2];
            lHeaders[0] = COOKIE;
            lHeaders[1] = getFormattedYTCookie();

            String lContent;

            try {
                lContent = mAccountNetworkAPI.executeGet(lUrl, lHeaders);
                if (!Util.isEmpty(lContent)) {
                    /*
                     * Check yahoo.identity for GUID. We need to check the userProfile result
                     * to see if the returned guid is the same for the user yid.
                     */
                    String expectedGuid = getGUIDByYID();
                    // A null or empty expected GUID, as when the lookup failed, skips the update
                    // and leaves the result false.
                    if (!Util.isEmpty(expectedGuid)) {
                        GoodProfileResponse goodProfileResponse = new GoodProfileResponse(lContent);
                        String lguid = goodProfileResponse.getGuid();
                        if (expectedGuid.equals(lguid)) {
                            if (!Util.isEmpty(lguid)) {
                                updateAccountData(mAccount, "guid", goodProfileResponse.getGuid());
                            }
                            if (!Util.isEmpty(goodProfileResponse.getFirstName())) {
                                updateAccountData(mAccount, "first_name", goodProfileResponse.getFirstName());
                            }
                            if (!Util.isEmpty(goodProfileResponse.getLastName())) {
                                updateAccountData(mAccount, "last_name", goodProfileResponse.getLastName());
                            }
                            if (!Util.isEmpty(goodProfileResponse.getImageUri())) {
                                updateAccountData(mAccount, "img_uri", goodProfileResponse.getImageUri());
                            }
                            if (!Util.isEmpty(goodProfileResponse.getPrimaryEmail())) {
                                updateAccountData(mAccount, "pri_email", goodProfileResponse.getPrimaryEmail());
                            }
                            if (!Util.isEmpty(goodProfileResponse.getMemberSince())) {
                                updateAccountData(mAccount, "member_since", goodProfileResponse.getMemberSince());
                            }
                            lReloadSuccess = true;
                        }
                    }
                }
            } catch (HttpConnException e) {
                if (Log.sLogLevel <= Log.ERROR) {
                    Log.e(TAG, "Error getting profile.", e);
                }
            } catch (JSONException e) {
                if (Log.sLogLevel <= Log.ERROR) {
                    Log.e(TAG, "Error getting profile.", e);
                }
            } catch (MemberShipException e) {
                if (Log.sLogLevel <= Log.ERROR) {
                    Log.e(TAG, "Error getting profile.", e);
                }
            }

            return lReloadSuccess;
        }

        /**
         * Get the GUID for the yid using a yahoo.identity query.
         */
        private String getGUIDByYID() {

            String[] lHeaders = new String[2];
            lHeaders[0] = COOKIE;
            lHeaders[1] = getFormattedYTCookie();

            // the query is formatted twice: first into the url, then with the yid
            String url = String.format(Locale.US,
                    ApplicationBase.getStringConfig("PROFILE_URL"),
                    "q=select%%20*%%20from%%20yahoo.identity%%20where%%20yid%%3D'%1$s'&format=json");

            String getGUIDByYIDResult;
            try {
                // In the first format the query is only an argument, so its doubled percent signs
                // and %1$s pass through unchanged; this second format uses the URL as the pattern,
                // turning each doubled percent sign into one and putting the YID at %1$s. For YID
                // u1, the tail yid%%3D'%1$s' becomes yid%3D'u1'.
                getGUIDByYIDResult = mAccountNetworkAPI.executeGet(
                        String.format(Locale.US, url, getYID()), lHeaders);
            } catch (HttpConnException e) {
                if (Log.sLogLevel <= Log.ERROR) {
                    Log.e(TAG, e);
                }
                return null;
            }

            //get guid
            String lguid;
            try {
                // Reads query.results.identity.guid; a missing guid field gives "" through
                // optString, and a missing outer object throws and gives null.
                lguid = new JSONObject(getGUIDByYIDResult)
                        .getJSONObject("query")
                        .getJSONObject("results")
                        .getJSONObject("identity")
                        .optString("guid");
            } catch (JSONException e) {
                if (Log.sLogLevel <= Log.ERROR) {
                    Log.e(TAG, "Can not read guid from yahoo.identity query.", e);
                }
                lguid = null;
            }

            return lguid;
        }

        /**
         * If the call goes to the protected world through proxy, the Account object pass into the proxy
         * and can automatically refresh the account cookie based on the Account object.
         *
         * @return the Account Login Helper <br>
         *
         *         Not for use by application.
         */
        @Override
        public AccountLoginHelper getAccountLoginHelper() {
            return mAccountLoginMgr;
        }

        /**
         * Refresh the cookie with current objects information.
         */
        @Override
        public void refreshCookies(
                final IAccountCookieExpiredListener pAccountCookieExpiredListener) {

            // Runs login with no credentials on a new thread, so only the stored-token path or
            // legacy migration can succeed, and reports through the listener on that thread.
            // SUCCESS calls onSuccess only while the account still exists; other states report
            // ACCOUNT_DATA_TRANSPORT_ERROR. LOGIN_GENERAL_ERROR and LOGIN_TOKEN_EXPIRE_ERROR are
            // both reported as LOGIN_GENERAL_ERROR and other codes pass through, with a null name
            // after removal.
            new Thread() {
                @Override
                public void run() {
                    AccountUtils.logEvent("asdk_cookie_refresh", null);
                    try {
                        AccountLoginHelper.LoginState state = login(null, null, null, null);
                        if (state == AccountLoginHelper.LoginState.SUCCESS) {
                            if (pAccountCookieExpiredListener != null && mAccount != null) {
                                pAccountCookieExpiredListener.onSuccess(getAccountName());
                            }
                        } else {
                            if (pAccountCookieExpiredListener != null) {
                                if (mAccount != null) {
                                    pAccountCookieExpiredListener.onFailure(AccountErrors.ACCOUNT_DATA_TRANSPORT_ERROR,
                                            getAccountName());
                                } else {
                                    pAccountCookieExpiredListener.onFailure(AccountErrors.ACCOUNT_DATA_TRANSPORT_ERROR,
                                            null);
                                }
                            }
                        }
                    } catch (AccountLoginHelper.LoginErrorException e) {
                        int code = e.getErrorCode();
                        // both are reported as token expiration
                        if (code == LOGIN_GENERAL_ERROR || code == LOGIN_TOKEN_EXPIRE_ERROR) {
                            AccountUtils.logEvent("asdk_token_expiration", null);
                            if (pAccountCookieExpiredListener != null) {
                                if (mAccount != null) {
                                    pAccountCookieExpiredListener.onFailure(LOGIN_GENERAL_ERROR,
                                            getAccountName());
                                } else {
                                    pAccountCookieExpiredListener.onFailure(LOGIN_GENERAL_ERROR,
                                            null);
                                }
                            }
                        } else {
                            if (pAccountCookieExpiredListener != null) {
                                if (mAccount != null) {
                                    pAccountCookieExpiredListener.onFailure(e.getErrorCode(),
                                            getAccountName());
                                } else {
                                    pAccountCookieExpiredListener.onFailure(e.getErrorCode(), null);
                                }
                            }
                        }
                    }
                }
            }.start();
        }

        /**
         * Refresh the cookie with current objects information.
         */
        @Override
        public boolean refreshCookies() {
            // Same credential-less login on the caller's thread, blocking until it ends; any
            // LoginErrorException becomes false.
            boolean success = false;

            try {
                AccountLoginHelper.LoginState state = login(null, null, null, null);
                if (state == AccountLoginHelper.LoginState.SUCCESS) {
                    success = true;
                }
            } catch (AccountLoginHelper.LoginErrorException e) {
            }

            return success;
        }

        @Override
        public android.accounts.Account getAccount() {
            return mAccount;
        }

        @Override
        public void updateAccount(android.accounts.Account account) {
            // Repoints this object at another Android account without touching the cache or stored
            // data; login uses it to switch to the account named in a requestLTC response.
            this.mAccount = account;
        }
    }
}
