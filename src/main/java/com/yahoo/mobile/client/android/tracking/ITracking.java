package com.yahoo.mobile.client.android.tracking;

import android.content.Context;

import java.util.Map;

/**
 * An observable object that publishes tracking information. Implementors will be observed and receive tracking information.
 */
public interface ITracking extends ITrackingObservable {

    /**
     * Logs an event. If your page uses asynchronous Javascript 
     * (AJAX or other Javascript dynamically accessing server content), you 
     * can log AJAX user actions and target page. 
     *
     * @param spaceId The tracking event space id.
     * @param eventName The name of a view or the id of an event.
     * @param pageParams Page parameters object.
     */
    void logEvent(int spaceId, String eventName, PageParameters pageParams);

    /**
     * Logs an event. If your page uses asynchronous Javascript 
     * (AJAX or other Javascript dynamically accessing server content), you 
     * can log AJAX user actions and target page. 
     *
     * @param spaceId The tracking event space id.
     * @param eventName The name of a view or the id of an event.
     */
    void logEvent(int spaceId, String eventName);
    
    /**
     * Logs a view or screen view. Unlike a page view, the screen parameters 
     * has the generic name (e.g. entertainment, abc, news), not 
     * scoop - articles. 
     * 
     * @param screenName name of screen
     * @param spaceId tracking event space id.
     * @param pageParams Page parameters object.
     */
    void logScreenview(String screenName, int spaceId, PageParameters pageParams);

    /**
     * Logs a view or screen view. 
     * 
     * @param spaceId tracking event space id.
     * @param pageParams Page parameters object.
     */
    @Deprecated
    public void logPageview(int spaceId, PageParameters pageParams);

    /**
     * Notify of onRetainNonConfigurationInstance 
     */
    public void onRetainNonConfigurationInstance();
    
    /**
     * Notify of shutdown 
     */
    public void shutdown();
    
    /**
     * Notify of flush 
     */
    public void flush();
    
    /**
     * Notify of ssl 
     */
    public void enableSSL(boolean enableSSL);

    /**
     * Update Cookie Jar
     */
    public void updateCookieJar(CookieJar cookieJar);
    
    /**
     * Set space id map
     */
    public void setSpaceIdMap(Map<Integer,String> spaceIdMap);
    
    /**
     * Notify of onStart 
     * This variant does its own call to logScreenview for you.
     * @param context the current context
     * @param spaceId tracking event space id.
     * @param pageParams Page parameters object.
     */
    public void onStart(Context context, String screenName, int spaceId, PageParameters pageParams);

    /**
     * Notify of onStart 
     * This version will do a call to either startSession activity or tag manager.
     * After calling this, you need to either call logScreenview or logPageView
     * @param context the current context
     */
    public void onStart(Context context);

    /**
     * Notify of onStop that a session has ended.
     * @param context the current context
     */
    public void onStop(Context context);

}
