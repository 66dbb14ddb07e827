/*
 * Acts as the process-wide application object. It allows a single instance, reachable through
 * getInstance, and lazily builds shared helpers: the account manager, the cache and the content
 * service. Login state lives in memory and in the SharedPreferences file named by
 * Constant.PREFS_NAME. The token, username, notification switches, last buyer and seller times and
 * update-prompt flags are each read and written there, and every write ends in commit. onCreate
 * captures the WebView default user agent and starts YI13N tracking, with properties chosen from
 * the release and staging config. sendNotification posts a notice that reopens MainActivity with a
 * tag extra.
 */
package com.gt.yahoo.auctions;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.gt.common.Log;
import com.gt.yahoo.auctions.pojo.Account;
import com.gt.yahoo.auctions.pojo.Setting;
import com.gt.yahoo.auctions.service.ContentService;
import com.gt.yahoo.auctions.service.impl.ContentServiceImpl;
import com.gt.yahoo.auctions.util.AuctionHttpClient;
import com.gt.yahoo.auctions.util.CacheUtil;
import com.yahoo.mobile.client.share.SpaceId;
import com.yahoo.mobile.client.share.account.AccountManager;
import com.yahoo.mobile.client.share.apps.ApplicationBase;
import com.yahoo.uda.yi13n.InvalidConfigurationException;
import com.yahoo.uda.yi13n.YI13N;

import java.util.Date;
import java.util.Properties;

public class AuctionApplication extends ApplicationBase {
    /**
     * Sent to YI13N as the ywaprjid property in initializeYI13NProperties.
     */
    public static final int PROJECT_ID = 1684551579;
    public static final int SPACE_ID = 980776606;
    private static String s_UserAgent_Push;
    private static String s_BrowserUserAgent;
    private static String s_UserAgent;
    /**
     * Held only in memory, unlike the token and username, which go to preferences. It stays null
     * after a process restart until setAccount is called again.
     */
    private Account account;
    private ContentService contentService;
    private CacheUtil cacheUtil;
    private Bitmap cacheBitmap;
    /**
     * Set by the constructor and read by getInstance. The static block starts it at null when the
     * class loads.
     */
    private static AuctionApplication _instance;
    private AccountManager mAccountManager;
    private Intent imageIntent;

    static {
        // Runs at class load, before any constructor or onCreate, so the ApplicationBase config
        // getters used later already see ApplicationConfig.sAppConfig.
        ApplicationBase.setConfig(ApplicationConfig.sAppConfig);
        _instance = null;
    }

    public AccountManager getAccountManager() {
        // Built on first request from the application context and reused afterwards.
        if (this.mAccountManager == null) {
            this.mAccountManager = AccountManager.getInstance(this.getApplicationContext());
        }
        return this.mAccountManager;
    }

    public String getImei() {
        // Whatever getDeviceId returns is passed into ContentServiceImpl the first time
        // getContentService runs.
        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getDeviceId();
    }

    public ContentService getContentService() {
        // Created once. The cache directory and device id captured here stay fixed for the life of
        // this service object.
        if (contentService == null) {
            contentService = new ContentServiceImpl(getCacheUtil(), getImei(), this);
        }
        return contentService;
    }

    public CacheUtil getCacheUtil() {
        if (cacheUtil == null) {
            // Rooted at the app's private cache directory path.
            cacheUtil = new CacheUtil(this.getCacheDir().getPath());
        }
        return cacheUtil;
    }

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        Log.i("applicatino", " set Account >>>  ");
        this.account = account;
    }

    public String getYahooId() {
        String yahooId = null;
        // Returns null whenever no account has been set.
        if (this.account != null) {
            yahooId = this.account.getUserName();
        }
        return yahooId;
    }

    public void saveToken(String token) {

        SharedPreferences settings = this.getSharedPreferences(
                Constant.PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Both branches behave alike: putString with null removes the key, so getToken then
        // returns its null default.
        if (token != null) {
            editor.putString(Key.token, token);
        } else {
            editor.putString(Key.token, null);
        }
        // commit writes synchronously, so a getToken call right after this sees the new value.
        editor.commit();
    }

    public String getToken() {

        SharedPreferences settings = this.getSharedPreferences(
                Constant.PREFS_NAME, MODE_PRIVATE);
        String token = settings.getString(Key.token, null);
        return token;
    }

    /**
     * Null removes the stored key.
     */
    public void saveUsername(String username) {
        SharedPreferences settings = this.getSharedPreferences(
                Constant.PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        if (username != null) {
            editor.putString(Key.username, username);
        } else {
            editor.putString(Key.username, null);
        }
        editor.commit();
    }

    public String getUsername() {

        SharedPreferences settings = this.getSharedPreferences(
                Constant.PREFS_NAME, MODE_PRIVATE);
        String username = settings.getString(Key.username, null);
        return username;
    }

    public Bitmap getCacheBitmap() {
        return cacheBitmap;
    }

    public void setCacheBitmap(Bitmap cacheBitmap) {
        this.cacheBitmap = cacheBitmap;
    }

    /**
     * Answers from the stored update-prompt flags, and on the very first call it records one.
     * Example: with nothing stored, the call (2.1f, 5) saves prompt_2.1_5 = true and appPromptId =
     * 5, then returns true. A later call (2.2f, 6) finds appPromptId 5, reads the missing
     * prompt_2.2_6 and returns false.
     */
    public boolean isPromptUpdateBefore(float versionNumber, int id) {
        boolean prompt = true;
        SharedPreferences settings = this.getSharedPreferences(
                Constant.PREFS_NAME, MODE_PRIVATE);
        int appId = settings.getInt(Key.appPromptId, 0);
        Log.i("prompt", " appId >>>  " + appId);
        // A stored id above zero means some prompt was recorded before. If the first call used id
        // 0, this branch is never reached and every call rewrites and returns true.
        if (appId > 0) {
            // The float is joined into the key as text, so 2.1f gives prompt_2.1_5. Callers must
            // pass the same float and id that savePromptUpdate stored.
            prompt = settings.getBoolean(Key.prompt + "_" + versionNumber + "_" + id, false);
            Log.i("prompt", " key >>>  " + Key.prompt + "_" + versionNumber + "_" + id + "   result >>>  " + prompt);

        } else {
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean(Key.prompt + "_" + versionNumber + "_" + id, true);
            editor.putInt(Key.appPromptId, id);
            editor.commit();

        }
        return prompt;

    }

    public void savePromptUpdate(float versionNumber, int id) {
        SharedPreferences settings = this.getSharedPreferences(
                Constant.PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Also moves appPromptId to this id, which sends later isPromptUpdateBefore calls down the
        // lookup branch.
        editor.putBoolean(Key.prompt + "_" + versionNumber + "_" + id, true);
        editor.putInt(Key.appPromptId, id);
        editor.commit();
    }

    public void saveSetting(Setting setting) {

        SharedPreferences settings = this.getSharedPreferences(
                Constant.PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Writes all twelve switches in the same grouping as Constant's notification types.
        if (setting != null) {
            editor.putBoolean(Key.notiNCC, setting.isNotiNCC());
            editor.putBoolean(Key.notiNRA, setting.isNotiNRA());
            editor.putBoolean(Key.notiNRR, setting.isNotiNRR());
            editor.putBoolean(Key.notiNOB, setting.isNotiNOB());

            editor.putBoolean(Key.notiNBI, setting.isNotiNBI());
            editor.putBoolean(Key.notiNBC, setting.isNotiNBC());
            editor.putBoolean(Key.notiNBM, setting.isNotiNBM());
            editor.putBoolean(Key.notiNWL, setting.isNotiNWL());

            editor.putBoolean(Key.notiNCN, setting.isNotiNCN());
            editor.putBoolean(Key.notiNAN, setting.isNotiNAN());
            editor.putBoolean(Key.notiNNW, setting.isNotiNNW());
            editor.putBoolean(Key.notiNQA, setting.isNotiNQA());

        } else {
            // A null setting removes all twelve switches and both last-seen times. After that,
            // getSetting reads false for every type and getLastestTime falls back to the current
            // time.
            editor.putString(Key.notiNCC, null);
            editor.putString(Key.notiNRA, null);
            editor.putString(Key.notiNRR, null);
            editor.putString(Key.notiNOB, null);

            editor.putString(Key.notiNBI, null);
            editor.putString(Key.notiNBC, null);
            editor.putString(Key.notiNBM, null);
            editor.putString(Key.notiNWL, null);

            editor.putString(Key.notiNCN, null);
            editor.putString(Key.notiNAN, null);
            editor.putString(Key.notiNNW, null);
            editor.putString(Key.notiNQA, null);

            editor.putString(Key.lastestBuyTime, null);
            editor.putString(Key.lastestSellTime, null);
        }
        editor.commit();

    }

    public Setting getSetting() {
        long time = new Date().getTime();
        time /= 1000;
        SharedPreferences settings = this.getSharedPreferences(
                Constant.PREFS_NAME, MODE_PRIVATE);
        // A key that is missing reads as false, so a fresh install reports every notification type
        // as off.
        boolean notiNCC = settings.getBoolean(Key.notiNCC, false);
        boolean notiNRA = settings.getBoolean(Key.notiNRA, false);
        boolean notiNRR = settings.getBoolean(Key.notiNRR, false);
        boolean notiNOB = settings.getBoolean(Key.notiNOB, false);

        boolean notiNBI = settings.getBoolean(Key.notiNBI, false);
        boolean notiNBC = settings.getBoolean(Key.notiNBC, false);
        boolean notiNBM = settings.getBoolean(Key.notiNBM, false);
        boolean notiNWL = settings.getBoolean(Key.notiNWL, false);

        boolean notiNCN = settings.getBoolean(Key.notiNCN, false);
        boolean notiNAN = settings.getBoolean(Key.notiNAN, false);
        boolean notiNNW = settings.getBoolean(Key.notiNNW, false);
        boolean notiNQA = settings.getBoolean(Key.notiNQA, false);

        Setting setting = new Setting();
        setting.setNotiNCC(notiNCC);
        setting.setNotiNRA(notiNRA);
        setting.setNotiNRR(notiNRR);
        setting.setNotiNOB(notiNOB);

        setting.setNotiNBI(notiNBI);
        setting.setNotiNBC(notiNBC);
        setting.setNotiNBM(notiNBM);
        setting.setNotiNWL(notiNWL);

        setting.setNotiNCN(notiNCN);
        setting.setNotiNAN(notiNAN);
        setting.setNotiNNW(notiNNW);
        setting.setNotiNQA(notiNQA);
        return setting;
    }

    public void saveLastestTime(long time, String type) {
        SharedPreferences settings = this.getSharedPreferences(
                Constant.PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Matching is case-sensitive against "buyer" and "Seller". Any other type writes nothing,
        // though commit still runs.
        if (Constant.NOTIC_ROLE_BUYER.equals(type)) {
            editor.putLong(Key.lastestBuyTime, time);

        } else if (Constant.NOTIC_ROLE_SELLER.equals(type)) {
            editor.putLong(Key.lastestSellTime, time);
        }
        editor.commit();
    }

    public long getLastestTime(String type) {
        // Returns 0 for an unknown type. For a known type with nothing saved, it returns the
        // current time in seconds, for example 1700000000123 ms becomes 1700000000, so a first
        // query treats now as the last time.
        long time = 0;
        long now = new Date().getTime();
        now /= 1000;
        SharedPreferences settings = this.getSharedPreferences(
                Constant.PREFS_NAME, MODE_PRIVATE);
        if (Constant.NOTIC_ROLE_BUYER.equals(type)) {
            time = settings.getLong(Key.lastestBuyTime, now);
        } else if (Constant.NOTIC_ROLE_SELLER.equals(type)) {
            time = settings.getLong(Key.lastestSellTime, now);
        }
        return time;
    }

    public void sendNotification(String title, String content, String noticTag) {
        NotificationManager notificationManager =
                (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        Bundle bundle = new Bundle();
        // Carried to MainActivity as an intent extra under Key.noticTag.
        bundle.putString(Key.noticTag, noticTag);
        // Prepare intent which is triggered if the
        // notification is selected
        Intent intent = new Intent(this, MainActivity.class);
        // If MainActivity is already on top of its task, it is reused instead of a second copy
        // being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtras(bundle);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notice share one PendingIntent. Its
        // extras are replaced by the latest noticTag, so an older notice opens with the newest
        // tag.
        PendingIntent pendIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Build notification
        Notification notification = new Notification();
        notification.icon = R.drawable.icon;
        notification.tickerText = getString(R.string.new_notification);
        notification.defaults = Notification.DEFAULT_SOUND;
        // The notice clears itself when tapped.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.setLatestEventInfo(this, title, content, pendIntent);
        // The id is fixed at 0, so each new notice replaces the one still showing rather than
        // adding another.
        notificationManager.notify(0, notification);
    }


    public Intent getImageIntent() {
        return imageIntent;
    }

    public void setImageIntent(Intent imageIntent) {
        this.imageIntent = imageIntent;
    }


    public boolean isLogined() {

        // True only when all three cookies held by AuctionHttpClient are non-null. The account
        // field is not consulted.
        return !(AuctionHttpClient.getbCookie() == null || AuctionHttpClient.gettCookie() == null || AuctionHttpClient.getyCookie() == null);
    }

    public AuctionApplication() {
        // A second construction in the same process throws, so getInstance always refers to the
        // first instance.
        if (_instance != null) {
            throw new IllegalStateException("Only one ApplicationBase allowed!");
        }

        _instance = this;
    }

    @Override
    public void onCreate() {
        // Super class onCreate()

        super.onCreate();
        //获取User Agent
        WebView m_webView = new WebView(this.getApplicationContext());
        // A short-lived WebView is used only to read the default user-agent string and is
        // destroyed right away. getBrowserUserAgent returns null until this has run.
        WebSettings webSettings = m_webView.getSettings();
        s_BrowserUserAgent = webSettings.getUserAgentString();
        m_webView.destroy();

        final YI13N yi13n = YI13N.getInstance();
        Properties props = new Properties();
        props.setProperty("appspid", String.valueOf(SpaceId.Android));
        props.setProperty("appname", "HK Auctions");
        props.setProperty("devmode", YI13N.DevMode.PROD.toString());
        props.setProperty("membuf_max_bytes", "32768");
        props.setProperty("flushfreq", "45");
        props.setProperty("enable_console_logging", "true");
        try {
            // Uses the properties from initializeYI13NProperties with an in-memory buffer. A
            // configuration error is only printed, so onCreate still completes.
            yi13n.start(YI13N.BufferType.INMEMORY, initializeYI13NProperties(), this);
            yi13n.setOneTrackProperty(1);
        } catch (InvalidConfigurationException e) {
            e.printStackTrace();
        }
    }
    

    /**
     * Initialize properties for YI13N.start()
     */
    private Properties initializeYI13NProperties() {
	    Properties properties = new Properties();
	    
	    properties.setProperty("ywaprjid", Integer.toString(PROJECT_ID));
	    properties.setProperty("appspid", String.valueOf(SpaceId.Android));
	    // appname, compress, enbgthread, membuf_max_bytes and flushfreq come from ApplicationBase
	    // config keys set in the static block.
	    properties.setProperty("appname", ApplicationBase.getStringConfig("APP_ID"));
	    properties.setProperty("appvers", "1.0");
	    properties.setProperty("compress", ApplicationBase.getStringConfig("YI13N_COMPRESS_DATA"));
	    properties.setProperty("enbgthread", ApplicationBase.getStringConfig("YI13N_ENABLE_BACKGROUND_THREAD"));
	    properties.setProperty("complev", "comp_best");
	    properties.setProperty("membuf_max_bytes", ApplicationBase.getStringConfig("YI13N_MEMORYBUFFER_MAX_BYTES"));
	    properties.setProperty("flushfreq", ApplicationBase.getStringConfig("YI13N_FLUSH_FREQUENCY"));
	    properties.setProperty("use_https", "true");
	
	    // Production mode with console logging off needs IS_RELEASE true and YI13N_USE_STAGING not
	    // equal to 1. For example, a release build with YI13N_USE_STAGING set to 1 still uses
	    // staging with logging on.
	    if (ApplicationBase.getBooleanConfig("IS_RELEASE") && ApplicationBase.getIntConfig("YI13N_USE_STAGING") != 1) {
	        properties.setProperty("devmode", YI13N.DevMode.PROD.toString());
	        properties.setProperty("enable_console_logging", "false");
        } else {
            properties.setProperty("devmode", YI13N.DevMode.STAGING.toString());
            properties.setProperty("enable_console_logging", "true");
        }
	
	    return properties;
	}

    /////////////////////////////////////////////////////////////////////////
    // onTerminate
    @Override
    public void onTerminate() {
        // Super class onTerminate()
        super.onTerminate();
    }

    public static AuctionApplication getInstance() {
        // Null until the framework has constructed the application object.
        return _instance;
    }

    public static String getBrowserUserAgent() {
        return s_BrowserUserAgent;
    }
    
}
