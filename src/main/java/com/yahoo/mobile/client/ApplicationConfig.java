/*
 * Holds a single static map from configuration key to value, filled once by the static initializer
 * when the class is first loaded. The values mix types (String, Boolean, Integer and a list of
 * String arrays), so each reader must cast to the type stored under its key. Several URL entries
 * are String.format templates with positional %n$s specifiers, and the argument order differs from
 * one template to another.
 */
package com.yahoo.mobile.client;

import java.util.ArrayList;
import java.util.HashMap;

public class ApplicationConfig {
	
	/**
	 * Booleans and ints are stored autoboxed as Boolean and Integer. Casting a value to the wrong
	 * wrapper type throws ClassCastException at the read site.
	 */
	public final static HashMap<String, Object> sAppConfig = new HashMap<String, Object>();
	
	static {
		sAppConfig.put("APP_ID", "hkauctions");
		sAppConfig.put("APP_PATCH", "");
		sAppConfig.put("BUILD_ID", "140411024545380");
		sAppConfig.put("PACKAGE_NAME_BASE", "com.yahoo.mobile.client.android.");
		sAppConfig.put("IS_RELEASE", true);
		sAppConfig.put("DEBUG_LEVEL", 0);
		// The seven %s placeholders are filled in order by String.format. Passing fewer than seven
		// arguments throws MissingFormatArgumentException.
		sAppConfig.put("UA_TEMPLATE", "YahooMobileApp/%s (Android App; %s) (%s; %s; %s; %s/%s)");
		sAppConfig.put("APP_DATA_DIR", "hkauctions");
		sAppConfig.put("YEAR_BUILT", 2014);
		sAppConfig.put("TARGET", "production");
		// Each entry's first element names a component and its second holds a revision string. The
		// mobi-libs entry carries two extra elements, a path and a second revision, so readers
		// cannot assume every array has length 2. The capacity of 5 is only a sizing hint, since
		// six entries are added.
		ArrayList<String[]> lGitHashes = new ArrayList<String[]>(5);
		lGitHashes.add(new String[] {"account",
				"b86ebcd060974c19e16991fdbd6afbdd2f1d6b17 4/10/14 12:09 AM b86ebcd060974c19e16991fdbd6afbdd2f1d6b17"});
		lGitHashes.add(new String[] {"mobi-libs",
				"37ea767d66dba69f0512c0c9bb2091ac735801f9 4/10/14 3:16 PM 37ea767d66dba69f0512c0c9bb2091ac735801f9",
				"FoundationSDK/common/yui", "c6bb989c70342f090c1ed76c715c1dd54e1cc62b"});
		lGitHashes.add(new String[] {"android-support-v13",
				"4e4b90025d0be92ea4748e7d6f58cab76f1baa1c 3/12/14 2:27 PM 4e4b90025d0be92ea4748e7d6f58cab76f1baa1c"});
		lGitHashes.add(new String[] {"yapps",
				"a4f02f56d35f5e51016f2214d14976936794f321 4/10/14 3:44 PM a4f02f56d35f5e51016f2214d14976936794f321"});
		lGitHashes.add(new String[] {"telemetry_android",
				"a218982135f8fe27f6339539a1e5422ebaa94d24 3/25/14 4:28 PM a218982135f8fe27f6339539a1e5422ebaa94d24"});
		lGitHashes.add(new String[] {"hkauctions",
				"f97c34b675ab626745ddf08ea9a95c857c694132 4/11/14 2:44 AM f97c34b675ab626745ddf08ea9a95c857c694132"});
		sAppConfig.put("GIT_HASHES", lGitHashes);
		sAppConfig.put("SMS_MESSAGE_OVERRIDE", "");
		sAppConfig.put("ACCOUNT_HIDE_ON_PAUSE", false);
		sAppConfig.put("TOS_LINK", "http://info.yahoo.com/privacy/us/yahoo");
		sAppConfig.put("ACCOUNT_HIDE_SIGNUP", false);
		sAppConfig.put("APP_VERSION_LOGIN", "");
		sAppConfig.put("IGNORE_SSL_ERROR_FOR_WEBVIEW", false);
		sAppConfig.put("ISSUE_SCRUMB_CRUMB", false);
		sAppConfig.put("OVERRIDE_ACTIVITY_ANIMATION_ANTIBOT", false);
		// The positional arguments go in this order: intl, lang, done, login, src.
		sAppConfig.put("LOGIN_FORGOT_PASSWORD_URL", "https://edit.yahoo.com/mforgot?intl=%1$s&lang=%2$s&done=%3$s&login=%4$s&src=%5$s&ostype=android");
		sAppConfig.put("ENABLE_CIPHER", true);
		// This template takes one argument, the query string.
		sAppConfig.put("PROFILE_URL", "https://yaccounts.query.yahoo.com/v1/console/yql?%1$s");
		sAppConfig.put("HANDOFF_URL", "https://mobileexchange.yahoo.com?slcc=0");
		sAppConfig.put("OVERRIDE_ACTIVITY_ANIMATION_LOGIN", false);
		// The argument order here is intl, lang, src, done, cc. It differs from the
		// forgot-password template, where done comes before src.
		sAppConfig.put("REGISTRATION_DESKTOP_URL", "https://edit.yahoo.com/registration?.intl=%1$s&.lang=%2$s&.src=%3$s&.done=%4$s&.cc=%5$s");
		sAppConfig.put("ENABLE_TELEMETRY", false);
		sAppConfig.put("FALLBACK_ENVIRONMENT", "");
		sAppConfig.put("OVERRIDE_ACTIVITY_ANIMATION_SIGNUP", false);
		sAppConfig.put("ACCOUNT_MODIFIED_PERMISSION", "com.yahoo.android.account.modified");
		sAppConfig.put("LEAGAL_AND_PRIVACY_LINK", "http://info.yahoo.com/privacy/us/yahoo/details.html");
		sAppConfig.put("CAPTCHA_DONE_URL", "https://mobileexchange.yahoo.com");
		sAppConfig.put("PRIVACY_LINK", "http://info.yahoo.com/privacy/us/yahoo/products.html");
		sAppConfig.put("ENFORCE_DOMAIN_VALIDATION", false);
		sAppConfig.put("ENFORCE_HTTPS_VALIDATION", false);
		sAppConfig.put("ACCOUNT_SDK_NAME", "androidasdk");
		sAppConfig.put("ACCOUNT_SHOW_3PA_LINK", false);
		sAppConfig.put("ENABLE_FLICKR_RECOVER", false);
		// Both third-party login templates take lang first, then intl, then done. This is the
		// reverse of the intl-then-lang order used by the other templates.
		sAppConfig.put("ACCOUNT_3PA_URL_2", "https://mlogin.yahoo.com/w/login/openlogin?.lang=%1$s&.intl=%2$s&.done=%3$s&.pc=5135&stage=start&idp_name=google&.asdk_embedded=1");
		sAppConfig.put("ACCOUNT_3PA_URL_1", "https://mlogin.yahoo.com/w/login/openlogin?.lang=%1$s&.intl=%2$s&.done=%3$s&.pc=5135&stage=start&idp_name=facebook&.asdk_embedded=1");
		// The argument order is intl, lang, done, login.
		sAppConfig.put("CAPTCHA_URL", "https://mlogin.yahoo.com/?captcha=1&.intl=%1$s&.lang=%2$s&.done=%3$s&login=%4$s");
		sAppConfig.put("APPGW_URL", "");
		sAppConfig.put("ACCOUNT_TYPE_FOR_AUTHENTICATOR", "com.yahoo.mobile.client.share.account");
		sAppConfig.put("OVERRIDE_ACTIVITY_ANIMATION_RECOVER", false);
		sAppConfig.put("ACCOUNT_SDK_VERSION", "1.7.2");
		sAppConfig.put("RECOVER_DONE_URL", "https://mobileexchange.yahoo.com");
		sAppConfig.put("APP_ID_LOGIN", "");
		sAppConfig.put("YSECRET", "");
		sAppConfig.put("AMONG_YAHOO_APP_PERMISSION", "com.yahoo.mobile.client.android.permissions.YAHOO_INTER_APP");
		sAppConfig.put("ENABLE_PROGRESSIVE_REGISTRATION", false);
		sAppConfig.put("PROGRESSIVE_REGISTRATION_URL", "https://edit.yahoo.com/progreg/signup");
		sAppConfig.put("ENABLE_MANDATORY_SIGNIN", false);
		sAppConfig.put("ACCOUNT_UPGRADE_URL", "https://edit.yahoo.com/progreg/upgrade");
		sAppConfig.put("ENABLE_PASSWORD_REQUIRED", false);
		sAppConfig.put("LOGIN_ENVIRONMENT", "");
		// The value ends with an empty _err parameter, so any error value must be appended to it.
		sAppConfig.put("CAPTCHA_FAIL_URL", "https://mlogin.yahoo.com/w/login/user?_err=");
	}

}
