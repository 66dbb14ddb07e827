/*
 * Static settings table that is filled once, when the class is initialized, and read by key.
 * Values have mixed types, including String, Boolean, Integer and an ArrayList of String arrays,
 * so each reader must cast to the type stored under its key. Several entries are format templates
 * with %s or numbered %n$s placeholders meant for String.format.
 */
package com.gt.yahoo.auctions;

import java.util.ArrayList;
import java.util.HashMap;

public class ApplicationConfig {

	/**
	 * Key names for analytics settings. Each equals a literal key used in the table, so get with a
	 * constant or with the literal returns the same entry.
	 */
	public static final String KEY_YI13N_USE_STAGING = "YI13N_USE_STAGING";
	public static final String KEY_YI13N_MEMORYBUFFER_MAX_BYTES = "YI13N_MEMORYBUFFER_MAX_BYTES";
	public static final String KEY_YI13N_FLUSH_FREQUENCY = "YI13N_FLUSH_FREQUENCY";
	public static final String KEY_YI13N_COMPRESS_DATA = "YI13N_COMPRESS_DATA";
	public static final String KEY_YI13N_EMPTY_ACCOUNT_NAME = "YI13N_EMPTY_ACCOUNT_NAME";
	public static final String KEY_YI13N_ENABLE_BACKGROUND_THREAD = "YI13N_ENABLE_BACKGROUND_THREAD";
	public static final String KEY_YI13N_ONETRACK_PROPERTY_ID = "YI13N_ONETRACK_PROPERTY_ID";
	
	/**
	 * The reference is final, but the map is a public, mutable, unsynchronized HashMap, so later
	 * puts change it for every reader.
	 */
	public final static HashMap<String, Object> sAppConfig = new HashMap<String, Object>();
    static {
    	    // A repeated key would overwrite the earlier value, so the last put for a key wins.
    	    sAppConfig.put("APP_ID", "yhkauction");
            sAppConfig.put("BUILD_ID", "14032418202056");
            sAppConfig.put("PACKAGE_NAME_BASE", "com.yahoo.mobile.client.android.");
            // Booleans and integers are stored boxed. Cast to Boolean or Integer when reading
            // them, not to String.
            sAppConfig.put("IS_RELEASE", false);
            sAppConfig.put("DEBUG_LEVEL", 0);
            // Holds seven %s placeholders, so String.format needs seven arguments in order.
            // Missing ones throw MissingFormatArgumentException.
            sAppConfig.put("UA_TEMPLATE", "YahooMobileTemplate/%s (Android Template; %s) (%s; %s; %s; %s/%s)");
            sAppConfig.put("APP_DATA_DIR", "yhkauction");
            sAppConfig.put("YEAR_BUILT", 2014);
            sAppConfig.put("TARGET", "production");
            // Initial capacity 5, but six entries are added. The list simply grows.
            ArrayList<String[]> gitHashes = new ArrayList<String[]>(5);
            gitHashes.add(new String[]{"android-support-v13", "c21f3314ca593e505137a38807f011edc4223f91 3/6/14 1:09 PM c21f3314ca593e505137a38807f011edc4223f91"});
            // Most entries have two elements, a module name and a revision string. This one has
            // four, with an extra name and hash pair appended, so readers must not assume a fixed
            // length.
            gitHashes.add(new String[]{"mobi-libs", "0d309474a3710decd3f7f13050b4a78366d10b18 3/7/14 5:32 AM 0d309474a3710decd3f7f13050b4a78366d10b18", "FoundationSDK/common/yui", "c6bb989c70342f090c1ed76c715c1dd54e1cc62b"});
            gitHashes.add(new String[]{"telemetry_android", "cc342fefa63a4ee219f3286dbeb6c0bf94664cc0 3/7/14 3:51 AM cc342fefa63a4ee219f3286dbeb6c0bf94664cc0"});
            gitHashes.add(new String[]{"accountbasicdemo", "5b5c4d9c08b463f09ee24366fe1cbccdba8a9e16 3/17/14 12:18 PM master"});
            gitHashes.add(new String[]{"yapps", "9d74471d9e4a05f71e779eec75e46be4507128c0 3/7/14 9:28 AM 9d74471d9e4a05f71e779eec75e46be4507128c0"});
            gitHashes.add(new String[]{"account", "6b707a27849e0fda5a279e8359410336a3242cd3 3/19/14 9:32 AM develop"});
            sAppConfig.put("GIT_HASHES", gitHashes);
            sAppConfig.put("SMS_MESSAGE_OVERRIDE", "");
            sAppConfig.put("ACCOUNT_HIDE_ON_PAUSE", false);
            sAppConfig.put("TOS_LINK", "http://info.yahoo.com/privacy/us/yahoo");
            sAppConfig.put("ACCOUNT_HIDE_SIGNUP", false);
            sAppConfig.put("APP_VERSION_LOGIN", "1.0");
            sAppConfig.put("IGNORE_SSL_ERROR_FOR_WEBVIEW", false);
            // Stored as Integer 20. Other analytics values, such as buffer size, flush frequency
            // and compression, are stored as strings, so casting "30" to Integer would throw
            // ClassCastException.
            sAppConfig.put("YI13N_ONETRACK_PROPERTY_ID", 20);
            sAppConfig.put("ISSUE_SCRUMB_CRUMB", false);
            sAppConfig.put("OVERRIDE_ACTIVITY_ANIMATION_ANTIBOT", false);
            // Uses numbered placeholders %1$s to %5$s, so arguments are matched by position, and
            // one argument can fill several slots.
            sAppConfig.put("LOGIN_FORGOT_PASSWORD_URL", "https://edit.yahoo.com/mforgot?intl=%1$s&lang=%2$s&done=%3$s&login=%4$s&src=%5$s&ostype=android");
            sAppConfig.put("ENABLE_CIPHER", true);
            sAppConfig.put("PROFILE_URL", "https://yaccounts.query.yahoo.com/v1/console/yql?%1$s");
            sAppConfig.put("HANDOFF_URL", "https://mobileexchange.yahoo.com?slcc=0");
            sAppConfig.put("OVERRIDE_ACTIVITY_ANIMATION_LOGIN", false);
            // Five numbered placeholders, so this takes five arguments.
            sAppConfig.put("REGISTRATION_DESKTOP_URL", "https://edit.yahoo.com/registration?.intl=%1$s&.lang=%2$s&.src=%3$s&.done=%4$s&.cc=%5$s");
            sAppConfig.put("YI13N_MEMORYBUFFER_MAX_BYTES", "32768");
            sAppConfig.put("ENABLE_TELEMETRY", false);
            sAppConfig.put("FALLBACK_ENVIRONMENT", "");
            sAppConfig.put("OVERRIDE_ACTIVITY_ANIMATION_SIGNUP", false);
            sAppConfig.put("ACCOUNT_MODIFIED_PERMISSION", "com.yahoo.android.account.modified");
            sAppConfig.put("LEAGAL_AND_PRIVACY_LINK", "http://info.yahoo.com/privacy/us/yahoo/details.html");
            sAppConfig.put("CAPTCHA_DONE_URL", "https://mobileexchange.yahoo.com");
            sAppConfig.put("PRIVACY_LINK", "http://info.yahoo.com/privacy/us/yahoo/products.html");
            sAppConfig.put("YI13N_COMPRESS_DATA", "1");
            sAppConfig.put("YI13N_FLUSH_FREQUENCY", "30");
            sAppConfig.put("ENFORCE_DOMAIN_VALIDATION", false);
            sAppConfig.put("ENFORCE_HTTPS_VALIDATION", false);
            sAppConfig.put("ACCOUNT_SDK_NAME", "androidasdk");
            sAppConfig.put("ACCOUNT_SHOW_3PA_LINK", true);
            sAppConfig.put("ENABLE_FLICKR_RECOVER", false);
            sAppConfig.put("ACCOUNT_3PA_URL_2", "https://mlogin.yahoo.com/w/login/openlogin?.lang=%1$s&.intl=%2$s&.done=%3$s&.src=fantasy&stage=start&idp_name=google&.asdk_embedded=1");
            sAppConfig.put("ACCOUNT_3PA_URL_1", "https://mlogin.yahoo.com/w/login/openlogin?.lang=%1$s&.intl=%2$s&.done=%3$s&.src=fantasy&stage=start&idp_name=facebook&.asdk_embedded=1");
            // Four numbered placeholders, so this takes four arguments.
            sAppConfig.put("CAPTCHA_URL", "https://mlogin.yahoo.com/?captcha=1&.intl=%1$s&.lang=%2$s&.done=%3$s&login=%4$s");
            sAppConfig.put("APPGW_URL", "");
            sAppConfig.put("ACCOUNT_TYPE_FOR_AUTHENTICATOR", "com.yahoo.mobile.client.share.account");
            sAppConfig.put("OVERRIDE_ACTIVITY_ANIMATION_RECOVER", false);
            sAppConfig.put("ACCOUNT_SDK_VERSION", "1.7");
            sAppConfig.put("RECOVER_DONE_URL", "https://mobileexchange.yahoo.com");
            sAppConfig.put("APP_ID_LOGIN", "yhkauction");
            // Stored as Integer 1, not as a Boolean or a string, despite the flag-like key.
            sAppConfig.put(KEY_YI13N_USE_STAGING, 1);
            sAppConfig.put(KEY_YI13N_EMPTY_ACCOUNT_NAME, "Account_Name_Unknown");
            sAppConfig.put("YSECRET", "");
            // Stored as the string "true", not as a Boolean, so read it with a String cast and
            // parse it.
            sAppConfig.put(KEY_YI13N_ENABLE_BACKGROUND_THREAD, "true");
            sAppConfig.put("AMONG_YAHOO_APP_PERMISSION", "com.yahoo.mobile.client.android.permissions.YAHOO_INTER_APP");
            sAppConfig.put("ENABLE_PROGRESSIVE_REGISTRATION", true);
            sAppConfig.put("PROGRESSIVE_REGISTRATION_URL", "https://edit.yahoo.com/progreg/signup");
            sAppConfig.put("ENABLE_MANDATORY_SIGNIN", false);
            sAppConfig.put("ACCOUNT_UPGRADE_URL", "https://edit.yahoo.com/progreg/upgrade");
            sAppConfig.put("ENABLE_PASSWORD_REQUIRED", false);
            sAppConfig.put("LOGIN_ENVIRONMENT", "");
            sAppConfig.put("CAPTCHA_FAIL_URL", "https://mlogin.yahoo.com/w/login/user?_err=");
    }
}
