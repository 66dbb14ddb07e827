/*
 * Holds string identifiers for other apps, a startup broadcast action and an inter-app permission
 * name. The permission value matches ApplicationConfig's AMONG_YAHOO_APP_PERMISSION entry, so the
 * two must change together.
 */
package com.yahoo.mobile.client;

public class ShareConstants {

    public static final String MAIL_APP_ID = "mail";
    public static final String MESSENGER_APP_ID = "messenger";
    public static final String IM_APP_ID = "im";
    public static final String IMVIDEO_APP_ID = "imvideo";
    public static final String CONTACTS_APP_ID = "contacts";

    //broadcast intent action
    public static final String BROADCAST_INTENT_STARTUP = "com.yahoo.mobile.client.android.APP_STARTUP";
    
    //permissions
    public static final String YAHOO_INTER_APP_PERMISSION = "com.yahoo.mobile.client.android.permissions.YAHOO_INTER_APP";
    
}
