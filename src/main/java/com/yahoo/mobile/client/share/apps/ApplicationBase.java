package com.yahoo.mobile.client.share.apps;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.yahoo.mobile.client.share.logging.Log;
import com.yahoo.mobile.client.share.util.Util;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 *
 * ApplicationBase.
 *
 * This is the base application class that holds the application configuration.
 *
 */
public class ApplicationBase extends Application {

    @Deprecated
    private static ApplicationBase _instance = null;

    private static final String TAG = "ApplicationBase";

    private static final String TYPE_BOOLEAN = "boolean";
    private static final String TYPE_BYTE = "byte";
    private static final String TYPE_SHORT = "short";
    private static final String TYPE_INT = "int";
    private static final String TYPE_LONG = "long";
    private static final String TYPE_FLOAT = "float";
    private static final String TYPE_DOUBLE = "double";
    private static final String TYPE_CHAR = "char";
    private static final String TYPE_STRING = "String";

    private static final String STRING_CONFIG = "Config";
    private static final String STRING_ID = "id";
    private static final String STRING_TYPE = "type";
    private static final String STRING_VALUE = "value";

    private static final String LIB_CONFIG_METADATA_KEY_PREFIX = "ylibconfig_";
    private static final String APP_CONFIG_METADATA_KEY = "yappconfig";

    private String mVersion;

    private int mVersionCode;

    private String mVersionString;

    static final Map<String, Object> sApplicationConfig = new HashMap<>();

    public static final String KEY_PARTNER_NAME = "PARTNER_NAME";
    public static final String KEY_PARTNER_VERSION = "PARTNER_VERSION";
    public static final String KEY_APPS_MANIFEST_URL = "APPS_MANIFEST_URL";
    public static final String KEY_YMAD_CONFIG_URL = "YMAD_CONFIG_URL";
    public static final String KEY_YMAD_AD_URL = "YMAD_AD_URL";
    public static final String KEY_ENABLEMENT_MANIFEST_URL = "ENABLEMENT_MANIFEST_URL";
    public static final String KEY_MAXUPDATE_TIME_LEASE = "MAXUPDATE_TIME_LEASE";
    public static final String KEY_YSECRET = "YSECRET";
    public static final String KEY_CHECK_INTERVAL = "CHECK_INTERVAL";
    public static final String KEY_CHECK_INTERVAL_SECURITY_DISABLED = "CHECK_INTERVAL_SECURITY_DISABLED";
    public static final String KEY_CHECK_INTERVAL_THREASHOLD = "CHECK_INTERVAL_THREASHOLD";
    public static final String KEY_TOS_LINK = "TOS_LINK";
    public static final String KEY_HANDOFF_URL = "HANDOFF_URL";
    public static final String KEY_APPGW_URL = "APPGW_URL";
    public static final String KEY_FALLBACK_ENVIRONMENT = "FALLBACK_ENVIRONMENT";
    public static final String KEY_LOGIN_ENVIRONMENT = "LOGIN_ENVIRONMENT";
    public static final String KEY_LOGIN_FORGOT_PASSWORD_URL = "LOGIN_FORGOT_PASSWORD_URL";
    public static final String KEY_ENABLE_INSTRUMENTATION = "ENABLE_INSTRUMENTATION";
    public static final String KEY_ENABLE_TELEMETRY = "ENABLE_TELEMETRY";
    public static final String KEY_ENABLE_CIPHER = "ENABLE_CIPHER";
    public static final String KEY_ENABLE_PASSWORD_REQUIRED = "ENABLE_PASSWORD_REQUIRED";
    public static final String KEY_VIDEO_SEARCH_URL_HOST_PATH_TEMPLATE = "VIDEO_SEARCH_URL_HOST_PATH_TEMPLATE";
    public static final String KEY_IMAGE_SEARCH_URL_HOST_PATH_TEMPLATE = "IMAGE_SEARCH_URL_HOST_PATH_TEMPLATE";
    public static final String KEY_SEARCH_SUGGEST_URL_HOST_PATH_TEMPLATE = "SEARCH_SUGGEST_URL_HOST_PATH_TEMPLATE";
    public static final String KEY_WEB_SEARCH_URL_HOST_PATH_TEMPLATE = "WEB_SEARCH_URL_HOST_PATH_TEMPLATE";
    public static final String KEY_CARD_URL_HOST_PATH_TEMPLATE = "CARD_URL_HOST_PATH_TEMPLATE";
    public static final String KEY_ENABLE_CARD_SEARCH = "ENABLE_CARD_SEARCH";
    public static final String KEY_ENABLE_VOICE_SEARCH = "ENABLE_VOICE_SEARCH";
    public static final String KEY_ENABLE_SHARE = "ENABLE_SHARE";
    public static final String KEY_ENABLE_FLICKR_RECOVER = "ENABLE_FLICKR_RECOVER";
    public static final String KEY_FLICKR_GROUP = "FLICKR_GROUP";
    public static final String KEY_CARD_TEMPLATE_VERSION = "CARD_TEMPLATE_VERSION";
    public static final String KEY_DEBUG_QA_CARD_URL_HOST_PATH_TEMPLATE = "DEBUG_QA_CARD_URL_HOST_PATH_TEMPLATE";
    public static final String KEY_DEBUG_PRODUCTION_CARD_URL_HOST_PATH_TEMPLATE = "DEBUG_PRODUCTION_CARD_URL_HOST_PATH_TEMPLATE";
    public static final String KEY_DEBUG_DEVEL_CARD_URL_HOST_PATH_TEMPLATE = "DEBUG_DEVEL_CARD_URL_HOST_PATH_TEMPLATE";
    public static final String KEY_DEBUG_QA_WEB_SEARCH_URL_HOST_PATH_TEMPLATE = "DEBUG_QA_WEB_SEARCH_URL_HOST_PATH_TEMPLATE";
    public static final String KEY_DEBUG_PRODUCTION_WEB_SEARCH_URL_HOST_PATH_TEMPLATE = "DEBUG_PRODUCTION_WEB_SEARCH_URL_HOST_PATH_TEMPLATE";
    public static final String KEY_DEBUG_DEVEL_WEB_SEARCH_URL_HOST_PATH_TEMPLATE = "DEBUG_DEVEL_WEB_SEARCH_URL_HOST_PATH_TEMPLATE";
    public static final String KEY_DEBUG_PRODUCTION_IMAGE_SEARCH_URL_HOST_PATH_TEMPLATE = "DEBUG_PRODUCTION_IMAGE_SEARCH_URL_HOST_PATH_TEMPLATE";
    public static final String KEY_DEBUG_QA_IMAGE_SEARCH_URL_HOST_PATH_TEMPLATE = "DEBUG_QA_IMAGE_SEARCH_URL_HOST_PATH_TEMPLATE";
    public static final String KEY_DEBUG_DEVEL_IMAGE_SEARCH_URL_HOST_PATH_TEMPLATE = "DEBUG_DEVEL_IMAGE_SEARCH_URL_HOST_PATH_TEMPLATE";
    public static final String KEY_DEBUG_PRODUCTION_VIDEO_SEARCH_URL_HOST_PATH_TEMPLATE = "DEBUG_PRODUCTION_VIDEO_SEARCH_URL_HOST_PATH_TEMPLATE";
    public static final String KEY_DEBUG_QA_VIDEO_SEARCH_URL_HOST_PATH_TEMPLATE = "DEBUG_QA_VIDEO_SEARCH_URL_HOST_PATH_TEMPLATE";
    public static final String KEY_DEBUG_DEVEL_VIDEO_SEARCH_URL_HOST_PATH_TEMPLATE = "DEBUG_DEVEL_VIDEO_SEARCH_URL_HOST_PATH_TEMPLATE";
    public static final String KEY_REGISTRATION_DESKTOP_URL = "REGISTRATION_DESKTOP_URL";
    public static final String KEY_REGISTRATION_DESKTOP_DONE_URL = "REGISTRATION_DESKTOP_DONE_URL";
    public static final String KEY_RECOVER_DONE_URL = "RECOVER_DONE_URL";
    public static final String KEY_REGISTRATION_SMS_INFO_URL = "REGISTRATION_SMS_INFO_URL";
    public static final String KEY_ENFORCE_SCHEMA_VALIDATION = "ENFORCE_SCHEMA_VALIDATION";
    public static final String KEY_ENFORCE_HTTPS_VALIDATION = "ENFORCE_HTTPS_VALIDATION";
    public static final String KEY_ENFORCE_DOMAIN_VALIDATION = "ENFORCE_DOMAIN_VALIDATION";
    public static final String KEY_APP_VERSION_LOGIN = "APP_VERSION_LOGIN";
    public static final String KEY_APP_ID_LOGIN = "APP_ID_LOGIN";
    public static final String KEY_APP_ID_REGISTRATION = "APP_ID_REGISTRATION";
    public static final String KEY_APP_ID = "APP_ID";
    public static final String KEY_APP_ID_MRS = "APP_ID_MRS";
    public static final String KEY_APP_PATCH = "APP_PATCH";
    public static final String KEY_PROPERTY_SHORTNAME = "PROPERTY_SHORTNAME";
    public static final String KEY_ENABLE_HOCKEY = "ENABLE_HOCKEY";
    public static final String KEY_HOCKEY_SERVER = "HOCKEY_SERVER";
    public static final String KEY_AMONG_YAHOO_APP_PERMISSION = "AMONG_YAHOO_APP_PERMISSION";
    public static final String KEY_TARGET = "TARGET";
    public static final String KEY_BUILD_ID = "BUILD_ID";
    public static final String KEY_UPDATE_URL = "UPDATE_URL";
    public static final String KEY_YEAR_BUILT = "YEAR_BUILT";
    public static final String KEY_ENABLE_DEBUG_ENVIRONMENT = "ENABLE_DEBUG_ENVIRONMENT";
    public static final String KEY_PRIVACY_LINK = "PRIVACY_LINK";
    public static final String KEY_LEAGAL_AND_PRIVACY_LINK = "LEAGAL_AND_PRIVACY_LINK";
    public static final String KEY_REPORT_A_PROBLEM_URL_SSL = "REPORT_A_PROBLEM_URL_SSL";
    public static final String KEY_REPORT_A_PROBLEM_URL = "REPORT_A_PROBLEM_URL";
    public static final String KEY_WEATHER_YQL_ENDPOINT = "WEATHER_YQL_ENDPOINT";
    public static final String KEY_WEATHER_YQL_ENDPOINT_ALERT = "WEATHER_YQL_ENDPOINT_ALERT";
    public static final String KEY_WEATHER_YQL_ENV = "WEATHER_YQL_ENV";
    public static final String KEY_IMAGE_CACHE_SIZE = "IMAGE_CACHE_SIZE";
    public static final String KEY_ENABLE_CRASHANALYTICS = "ENABLE_CRASHANALYTICS";
    public static final String KEY_CRASHANALYTICS_APPID = "CRASHANALYTICS_APPID";
    public static final String KEY_CRASHANALYTICS_EXPIRATION = "CRASHANALYTICS_EXPIRATION";
    public static final String KEY_GIT_HASHES = "GIT_HASHES";
    public static final String KEY_PROGRESSIVE_REGISTRATION_URL = "PROGRESSIVE_REGISTRATION_URL";
    public static final String KEY_ENABLE_PROGRESSIVE_REGISTRATION = "ENABLE_PROGRESSIVE_REGISTRATION";
    public static final String KEY_SMS_MESSAGE_OVERRIDE = "SMS_MESSAGE_OVERRIDE";
    public static final String KEY_SEARCH_ENTRY_POINT_ORIGIN = "SEARCH_ENTRY_POINT_ORIGIN";
    public static final String KEY_DEBUG_LEVEL = "DEBUG_LEVEL";
    public static final String KEY_ENABLE_CONSUMPTION_MODE = "ENABLE_CONSUMPTION_MODE";
    public static final String KEY_IGNORE_SSL_ERROR_FOR_WEBVIEW = "IGNORE_SSL_ERROR_FOR_WEBVIEW";
    public static final String KEY_MANDATORY_SIGN_IN = "MANDATORY_SIGN_IN";
    public static final String KEY_HTTP_CONNECTION_TIMEOUT = "HTTP_CONNECTION_TIMEOUT";
    public static final String KEY_DISK_CACHE_DIR = "DISK_CACHE_DIR";
    public static final String KEY_DISK_CACHE_SIZE = "DISK_CACHE_SIZE";
    public static final String KEY_MAX_MEMORY_USAGE = "MAX_MEMORY_USAGE";
    public static final String KEY_MMC_MEDIA_SERVER = "MMC_MEDIA_SERVER";
    public static final String KEY_PROFILE_URL = "PROFILE_URL";
    public static final String KEY_LOCATION_UPDATE_MIN_DIST = "LOCATION_UPDATE_MIN_DIST";
    public static final String KEY_LOCATION_UPDATE_MIN_TIME = "LOCATION_UPDATE_MIN_TIME";
    public static final String KEY_SHOULD_SHOW_SPLASH = "SHOULD_SHOW_SPLASH";
    public static final String KEY_SHOULD_SHOW_SPLASH_MASK = "SHOULD_SHOW_SPLASH_MASK";
    public static final String KEY_SPLASH_BACKGROUND_RESOURCE = "SPLASH_BACKGROUND_RESOURCE";
    public static final String KEY_MAX_IMAGES_FIRST_LOAD = "MAX_IMAGES_FIRST_LOAD";
    public static final String KEY_MAX_IMAGES_NEXT_LOAD = "MAX_IMAGES_NEXT_LOAD";
    public static final String KEY_MAX_VIDEOS_PER_LOAD = "MAX_VIDEOS_PER_LOAD";
    public static final String KEY_DOWNLOAD_PATH = "DOWNLOAD_PATH";
    public static final String KEY_APP_DATA_DIR = "APP_DATA_DIR";
    public static final String KEY_SETTING_INITIAL_SHOW_LOCATION_WEATHER = "SETTING_INITIAL_SHOW_LOCATION_WEATHER";
    public static final String KEY_LOCATION_IMAGE_DOWNLOAD_CAP_RESET_INTERVAL_HOURS = "KEY_LOCATION_IMAGE_DOWNLOAD_CAP_RESET_INTERVAL_HOURS";
    public static final String KEY_LOCATION_IMAGE_DOWNLOAD_CAP_BYTES = "KEY_LOCATION_IMAGE_DOWNLOAD_CAP_BYTES";
    public static final String KEY_LOCATION_IMAGE_DOWNLOAD_INTERVAL_MS = "KEY_LOCATION_IMAGE_DOWNLOAD_INTERVAL_MS";
    public static final String KEY_SETTING_ENABLE_DOWNLOAD_ONLY_IN_WIFI = "SETTING_ENABLE_DOWNLOAD_ONLY_IN_WIFI";
    public static final String KEY_MAX_PERCENT_CLEANUP = "MAX_PERCENT_CLEANUP";
    public static final String KEY_PACKAGE_NAME_BASE = "PACKAGE_NAME_BASE";
    public static final String KEY_IS_RELEASE = "IS_RELEASE";
    public static final String KEY_IS_OVERLAY_ACTIONBAR = "IS_OVERLAY_ACTIONBAR";
    public static final String KEY_UA_TEMPLATE = "UA_TEMPLATE";
    public static final String KEY_UA_PUSH_TEMPLATE = "UA_PUSH_TEMPLATE";
    public static final String KEY_ENABLE_MANDATORY_SIGNIN = "ENABLE_MANDATORY_SIGNIN";
    public static final String KEY_CAPTCHA_URL = "CAPTCHA_URL";
    public static final String KEY_CAPTCHA_DONE_URL = "CAPTCHA_DONE_URL";
    public static final String KEY_CAPTCHA_FAIL_URL = "CAPTCHA_FAIL_URL";
    public static final String KEY_SPLASH_SHOW_TIME = "SPLASH_SHOW_TIME";
    public static final String KEY_DEEPLINK_SYNC_TIME = "DEEPLINK_SYNC_TIME";
    public static final String KEY_DEEPLINK_SYNC_MIN_TTL = "DEEPLINK_SYNC_MIN_TTL";
    public static final String KEY_DEEPLINK_CHECK_INSTALL_TIMEOUT_SHOW_LOADING = "DEEPLINK_CHECK_INSTALL_TIMEOUT_SHOW_LOADING";
    public static final String KEY_DEEPLINK_CHECK_INSTALL_TIMEOUT_TRACKER_URL = "DEEPLINK_CHECK_INSTALL_TIMEOUT_TRACKER_URL";
    public static final String KEY_DEEPLINK_CHECK_INSTALL_TIMEOUT_SHOW_MARKET = "DEEPLINK_CHECK_INSTALL_TIMEOUT_SHOW_MARKET";
    public static final String KEY_DEEPLINK_NOTIFICATION_ENABLED = "DEEPLINK_NOTIFICATION_ENABLED";
    public static final String KEY_OVERRIDE_ACTIVITY_ANIMATION_LOGIN = "OVERRIDE_ACTIVITY_ANIMATION_LOGIN";
    public static final String KEY_OVERRIDE_ACTIVITY_ANIMATION_SIGNUP = "OVERRIDE_ACTIVITY_ANIMATION_SIGNUP";
    public static final String KEY_OVERRIDE_ACTIVITY_ANIMATION_RECOVER = "OVERRIDE_ACTIVITY_ANIMATION_RECOVER";
    public static final String KEY_OVERRIDE_ACTIVITY_ANIMATION_ANTIBOT = "OVERRIDE_ACTIVITY_ANIMATION_ANTIBOT";
    public static final String KEY_ACCOUNT_SDK_NAME = "ACCOUNT_SDK_NAME";
    public static final String KEY_ACCOUNT_SDK_VERSION = "ACCOUNT_SDK_VERSION";
    public static final String KEY_ACCOUNT_REGISTRATION_REFERER = "ACCOUNT_REGISTRATION_REFERER";
    public static final String KEY_ACCOUNT_MODIFIED_PERMISSION = "ACCOUNT_MODIFIED_PERMISSION";
    public static final String KEY_ACCOUNT_SHOW_3PA_LINK = "ACCOUNT_SHOW_3PA_LINK";
    public static final String KEY_ACCOUNT_3PA_URL_1 = "ACCOUNT_3PA_URL_1";
    public static final String KEY_ACCOUNT_3PA_URL_2 = "ACCOUNT_3PA_URL_2";
    public static final String KEY_ACCOUNT_UPGRADE_URL = "ACCOUNT_UPGRADE_URL";
    public static final String KEY_ACCOUNT_REGISTRATION_IN_BROWSER = "ACCOUNT_REGISTRATION_IN_BROWSER";
    public static final String KEY_ACCOUNT_THEME = "ACCOUNT_THEME";
    public static final String KEY_ACCOUNT_HIDE_ON_PAUSE = "ACCOUNT_HIDE_ON_PAUSE";
    public static final String KEY_ACCOUNT_HIDE_SIGNUP = "ACCOUNT_HIDE_SIGNUP";
    public static final String KEY_ACCOUNT_TYPE_FOR_AUTHENTICATOR = "ACCOUNT_TYPE_FOR_AUTHENTICATOR";
    public static final String KEY_SYNCADATPER_CARDDAV_SERVER = "CARD_DAV_SERVER";
    public static final String KEY_SMART_CONTACTS_CLOUD_URL = "SMART_CONTACTS_CLOUD_URL";
    public static final String KEY_YI13N_YWA_PROJECT_ID = "YI13N_YWA_PROJECT_ID";
    public static final String KEY_OAUTH_CONSUMER_KEY = "OAUTH_CONSUMER_KEY";
    public static final String KEY_OAUTH_CONSUMER_SECRET = "OAUTH_CONSUMER_SECRET";
    public static final String KEY_MRS_URL = "MRS_URL";
    public static final String KEY_MRS_SECRET = "MRS_SECRET";
    public static final String KEY_SIDEBAR_SDK_NAME = "SIDEBAR_SDK_NAME";
    public static final String KEY_SIDEBAR_SDK_VERSION = "SIDEBAR_SDK_VERSION";
    public static final String KEY_YCONFIG_SDK_NAME = "YCONFIG_SDK_NAME";
    public static final String KEY_YCONFIG_SDK_VERSION = "YCONFIG_SDK_VERSION";
    public static final String KEY_MAIL_ENABLE_YAPPMODULE_ALL_YAHOO = "MAIL_ENABLE_YAPPMODULE_ALL_YAHOO";
    public static final String KEY_MAIL_ENABLE_YAPPMODULE_NEWS = "MAIL_ENABLE_YAPPMODULE_NEWS";
    public static final String KEY_YMAD_UA_UPDATE_DELAY = "YMAD_UA_UPDATE_DELAY";
    public static final String KEY_TRAFFIC_SPLITTER_URL_DEV = "TRAFFIC_SPLITTER_URL_DEV";
    public static final String KEY_TRAFFIC_SPLITTER_URL_STAGING = "TRAFFIC_SPLITTER_URL_STAGING";
    public static final String KEY_TRAFFIC_SPLITTER_URL_PRODUCTION = "TRAFFIC_SPLITTER_URL_PRODUCTION";
    public static final String KEY_TRAFFIC_SPLITTER_ENV = "TRAFFIC_SPLITTER_ENV";
    public static final String KEY_ISSUE_SCRUMB_CRUMB = "ISSUE_SCRUMB_CRUMB";

    private String s_UserAgent;
    private String s_UserAgent_Push;

    private final String configurationTAG;

    @SuppressWarnings("TD")
    @edu.umd.cs.findbugs.annotations.SuppressWarnings(
            value = "ST_WRITE_TO_STATIC_FROM_INSTANCE_METHOD",
            justification = "This is known to be wrong and it was already deprecated. But currently is sitll used by some consumers.")
    public ApplicationBase() {

        super();
        configurationTAG = "ApplicationBase - Configuration";

        _instance = this;

    }

    /**
     * Method to return config key value
     *
     * @param pKey the Key value
     * @return the stored value
     */
    public static boolean getBooleanConfig(String pKey) {

        boolean ret = false;

        if (!Util.isEmpty(sApplicationConfig)) {
            Boolean objValue = (Boolean) sApplicationConfig.get(pKey);
            if (objValue != null) {
                ret = (boolean) objValue;
            }
        }
        return ret;
    }

    /**
     * Method to return config key value
     *
     * @param pKey the Key value
     * @return the stored value
     */
    public static byte getByteConfig(String pKey) {

        byte ret = -1;
        if (!Util.isEmpty(sApplicationConfig)) {
            Byte objValue = (Byte) sApplicationConfig.get(pKey);
            if (objValue != null) {
                ret = (byte) objValue;
            }
        }
        return ret;
    }

    /**
     * Method to return config key value
     *
     * @param pKey the Key value
     * @return the stored value
     */
    public static short getShortConfig(String pKey) {

        short ret = -1;

        if (!Util.isEmpty(sApplicationConfig)) {
            Short objValue = (Short) sApplicationConfig.get(pKey);
            if (objValue != null) {
                ret = (short) objValue;
            }
        }
        return ret;
    }

    /**
     * Method to return config key value
     *
     * @param pKey the Key value
     * @return the stored value
     */
    public static int getIntConfig(String pKey) {

        int ret = -1;

        if (!Util.isEmpty(sApplicationConfig)) {
            Integer objValue = (Integer) sApplicationConfig.get(pKey);
            if (objValue != null) {
                ret = (int) objValue;
            }
        }
        return ret;
    }

    /**
     * Method to return config key value
     *
     * @param pKey the Key value
     * @return the stored value
     */
    public static long getLongConfig(String pKey) {

        long ret = -1;

        if (!Util.isEmpty(sApplicationConfig)) {
            Long objValue = (Long) sApplicationConfig.get(pKey);
            if (objValue != null) {
                ret = (long) objValue;
            }
        }

        return ret;
    }

    /**
     * Method to return config key value
     *
     * @param pKey the Key value
     * @return the stored value
     */
    public static float getFloatConfig(String pKey) {

        float ret = -1;

        if (!Util.isEmpty(sApplicationConfig)) {
            Float objValue = (Float) sApplicationConfig.get(pKey);
            if (objValue != null) {
                ret = (float) objValue;
            }
        }
        return ret;
    }

    /**
     * Method to return config key value
     *
     * @param pKey the Key value
     * @return the stored value
     */
    public static double getDoubleConfig(String pKey) {

        double ret = -1;

        if (!Util.isEmpty(sApplicationConfig)) {
            Double objValue = (Double) sApplicationConfig.get(pKey);
            if (objValue != null) {
                ret = (double) objValue;
            }
        }
        return ret;
    }

    /**
     * Method to return config key value
     *
     * @param pKey the Key value
     * @return the stored value
     */
    public static char getCharConfig(String pKey) {

        char ret = ' ';

        if (!Util.isEmpty(sApplicationConfig)) {
            Character objValue = (Character) sApplicationConfig.get(pKey);
            if (objValue != null) {
                ret = (char) objValue;
            }
        }
        return ret;
    }

    /**
     * Method to return config key value
     *
     * @param pKey the Key value
     * @return the stored value
     */
    public static String getStringConfig(String pKey) {

        String ret = null;

        if (!Util.isEmpty(sApplicationConfig)) {
            ret = (String) sApplicationConfig.get(pKey);
        }
        return ret;
    }

    /**
     * Method to return config key value
     *
     * @param pKey the Key value
     * @return the stored value
     */
    @SuppressWarnings("unchecked")
    public static <T> ArrayList<T> getArrayListConfig(String pKey) {

        ArrayList<T> ret = null;

        if (!Util.isEmpty(sApplicationConfig) && sApplicationConfig.get(pKey) instanceof ArrayList) {
            ret = (ArrayList<T>) sApplicationConfig.get(pKey);
        }

        return ret;
    }

    public static String formatGITHashes() {
        ArrayList<String[]> lGitHashes = getArrayListConfig(KEY_GIT_HASHES);
        StringBuilder lGitHashesText = new StringBuilder();
        for (String[] lRepoEntry : lGitHashes) {
            if (!Util.isEmpty(lRepoEntry)) {
                lGitHashesText.append('\n');
                lGitHashesText.append(lRepoEntry[0]);
                lGitHashesText.append(": ");
                lGitHashesText.append(lRepoEntry[1]);
                if (lRepoEntry.length > 2) {
                    for (int i = 2; i < lRepoEntry.length; i += 2) {
                        lGitHashesText.append("\n\t");
                        lGitHashesText.append(lRepoEntry[i]);
                        lGitHashesText.append(": ");
                        lGitHashesText.append(lRepoEntry[i + 1]);
                    }
                }
            }
        }
        return lGitHashesText.toString();
    }

    protected static Map<String, Object> lConfigCopy = null;

    protected static void setConfig(HashMap<String, Object> lConfig) {
        if (lConfig != null) {
            lConfigCopy = lConfig;

            sApplicationConfig.putAll(lConfig);
        }
    }

    public static Set<String> getConfigKeySet() {
        return sApplicationConfig.keySet();
    }

    private void initVersions() {
        if (mVersion == null) {
            PackageInfo lPackInfo = null;
            try {
                lPackInfo = getPackageManager().getPackageInfo(getApplicationInfo().packageName, 0);
            } catch (PackageManager.NameNotFoundException | NullPointerException e) {
                // Ignore exception
            }

            if (lPackInfo != null) {
                mVersion = lPackInfo.versionName;
                mVersionCode = lPackInfo.versionCode;
                mVersionString = lPackInfo.versionName + "." + lPackInfo.versionCode;
            } else {
                mVersion = "notInit";
                mVersionCode = -1;
                mVersionString = "notInit";
            }
        }
    }

    /**
     * Method to return app's current version
     *
     * @return the current app version
     */
    public String getVersion() {
        if (mVersion == null) {
            initVersions();
        }
        return mVersion;
    }

    /**
     * Method to return app's versionCode.
     */
    public int getVersionCode() {
        if (mVersion == null) {
            initVersions();
        }
        return mVersionCode;
    }

    /**
     * Method to return app's versionString (build number appends to version)
     */
    public String getVersionString() {
        if (mVersion == null) {
            initVersions();
        }
        return mVersionString;
    }

    /**
     * Method to return instance of the class
     *
     * @return the current instance of the class
     */
    @Deprecated
    public static ApplicationBase getInstance() {
        return _instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        loadVariantConfigurations();

        // Initialize UA.
        getUserAgent(false);

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                Log.v(TAG, "Init AsyncTask");
                return null;
            }
        };
    }

    /**
     * This method is used to load the configurations we created for each specific variation, using meta-data that are
     * specified in the AndroidManifest.xml.
     */
    private void loadVariantConfigurations() {
        // fetching application meta data
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(configurationTAG, "Can not find the meta data from the manifest for the ApplicationBase configuration", e);
        }

        // Registering available configurations into a global container
        if (applicationInfo != null && applicationInfo.metaData != null) {
            Bundle meta_data = applicationInfo.metaData;

            Set<String> keys = meta_data.keySet();

            // registering LIBRARY configurations
            for (String key : keys) {
                if (key.startsWith(LIB_CONFIG_METADATA_KEY_PREFIX)) {
                    parseAndPopulateConfig(meta_data, key);
                }
            }

            // registering application configurations
            if (meta_data.containsKey(APP_CONFIG_METADATA_KEY)) {
                parseAndPopulateConfig(meta_data, APP_CONFIG_METADATA_KEY);
            }

            if (lConfigCopy != null && !lConfigCopy.isEmpty()) {
                sApplicationConfig.putAll(lConfigCopy);
            }
        }

    }

    /**
     * Read, parse and populate the content of the configuration file referred at the specified key in the meta_data
     * Bundle.
     *
     * @param meta_data the meta_data bundle that contains the configuration file XML reference
     * @param key the key for the configuration file XML reference
     */
    private void parseAndPopulateConfig(Bundle meta_data, String key) {
        String type = null;
        String id = null;
        String value = null;

        try {
            XmlResourceParser xmlResourceParser = getResources().getXml(meta_data.getInt(key));

            if (xmlResourceParser != null) {
                int eventType = xmlResourceParser.next();
                do {
                    switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (xmlResourceParser.getName().equalsIgnoreCase(STRING_CONFIG)) {
                            type = null;
                            id = null;
                            value = null;
                            for (int i = 0; i < xmlResourceParser.getAttributeCount(); i++) {
                                if (STRING_TYPE.equalsIgnoreCase(xmlResourceParser.getAttributeName(i))) {
                                    type = xmlResourceParser.getAttributeValue(i);
                                } else if (STRING_ID.equalsIgnoreCase(xmlResourceParser.getAttributeName(i))) {
                                    id = xmlResourceParser.getAttributeValue(i);
                                } else if (STRING_VALUE.equalsIgnoreCase(xmlResourceParser.getAttributeName(i))) {
                                    value = xmlResourceParser.getAttributeValue(i);
                                }
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (xmlResourceParser.getName().equalsIgnoreCase(STRING_CONFIG)) {
                            if (type != null && id != null && value != null) {
                                if (TYPE_BOOLEAN.equalsIgnoreCase(type)) {
                                    sApplicationConfig.put(id, Boolean.parseBoolean(value));
                                } else if (TYPE_BYTE.equalsIgnoreCase(type)) {
                                    sApplicationConfig.put(id, Byte.parseByte(value));
                                } else if (TYPE_SHORT.equalsIgnoreCase(type)) {
                                    sApplicationConfig.put(id, Short.parseShort(value));
                                } else if (TYPE_INT.equalsIgnoreCase(type)) {
                                    sApplicationConfig.put(id, Integer.parseInt(value));
                                } else if (TYPE_LONG.equalsIgnoreCase(type)) {
                                    sApplicationConfig.put(id, Long.parseLong(value));
                                } else if (TYPE_FLOAT.equalsIgnoreCase(type)) {
                                    sApplicationConfig.put(id, Float.parseFloat(value));
                                } else if (TYPE_DOUBLE.equalsIgnoreCase(type)) {
                                    sApplicationConfig.put(id, Double.parseDouble(value));
                                } else if (TYPE_CHAR.equalsIgnoreCase(type)) {
                                    sApplicationConfig.put(id, new Character(value != null && value.length() > 0 ? value.charAt(0) : '\u0000'));
                                } else if (TYPE_STRING.equalsIgnoreCase(type)) {
                                    sApplicationConfig.put(id, value);
                                }
                            }
                        }
                        break;
                    default:
                        break;
                    }
                    eventType = xmlResourceParser.next();
                } while (eventType != XmlPullParser.END_DOCUMENT);
            }
        } catch (XmlPullParserException e) {
            Log.e(configurationTAG, "Can not parse the configuration resource with the key " + key, e);
        } catch (IOException e) {
            Log.e(configurationTAG, "Can not read the configuration resource with the key " + key, e);
        }
    }

    public String getUserAgent(boolean pPush) {
        if (pPush && s_UserAgent_Push == null) {
            s_UserAgent_Push = String.format(
                    ApplicationBase.getStringConfig(KEY_UA_PUSH_TEMPLATE), "1.0", getVersion(),
                    Build.DEVICE, Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE,
                    Build.ID);
        }
        if (!pPush && s_UserAgent == null) {
            try {
                s_UserAgent = String.format(ApplicationBase.getStringConfig(KEY_UA_TEMPLATE),
                        "1.0", getVersion(), Build.DEVICE, Build.MANUFACTURER, Build.MODEL,
                        Build.VERSION.RELEASE, Build.ID);
            } catch (IllegalFormatException ife) {
                s_UserAgent = String.format(ApplicationBase.getStringConfig(KEY_UA_TEMPLATE),
                        getBrowserUserAgent(this), "1.0", getVersion(), Build.DEVICE,
                        Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE, Build.ID);
            }
        }

        return pPush ? s_UserAgent_Push : s_UserAgent;
    }

    @SuppressLint("NewApi")
    public static String getBrowserUserAgent(Context context) {
        String userAgent = "";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                userAgent = WebSettings.getDefaultUserAgent(context);
            } catch (NullPointerException e) {
                if (Log.sLogLevel <= Log.ERROR) {
                    Log.e(TAG, "Unable to determine web user agent: ", e);
                }
            }
        } else {
            Constructor<WebSettings> constructor;
            try {
                constructor = WebSettings.class.getDeclaredConstructor(Context.class, WebView.class);
                constructor.setAccessible(true);
                try {
                    WebSettings settings = constructor.newInstance(context, null);
                    userAgent = settings.getUserAgentString();
                } finally {
                    constructor.setAccessible(false);
                }
            } catch (Exception e) {
                userAgent = new WebView(context).getSettings().getUserAgentString();
            }
        }
        return userAgent;
    }
}
