/*
 * Holds compile-time constants for app identifiers, the user-agent template, the data directory
 * and the gateway URL. Several of these share names with keys in ApplicationConfig but hold
 * different values (APP_ID, DEBUG_LEVEL, UA_TEMPLATE, APP_DATA_DIR), so which source a caller
 * reads changes the result.
 */
package com.yahoo.mobile.client;

public class ApplicationConstants {

    public static final String APP_ID = "Auction";
    public static final String APP_ID_REGISTRATION = "yhkauctions";
    
    public static final String PACKAGE_NAME_BASE = "com.yahoo.mobile.client.android.";
    
    public static final int DEBUG_LEVEL = 6;
    
    public static final String UA_TEMPLATE = "YahooMobile/%s (Android Auctions; %s) (%s; %s; %s; %s/%s)";
    /**
     * As a static final String, this constant is inlined into callers at compile time, so changing
     * it requires recompiling them.
     */
    public static final String UA_PUSH_TEMPLATE = UA_TEMPLATE;
    
    public static final String APP_DATA_DIR = "share";
    
    //account
    public static final String PARTNER_NAME = "yhkauctions";
    public static final String APPGW_URL = "http://auctions.android.mobile.yahoo.com";
	public final static String YSECRET = "YOUR_YSECRET";

}
