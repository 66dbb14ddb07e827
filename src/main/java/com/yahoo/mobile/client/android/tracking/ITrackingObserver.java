package com.yahoo.mobile.client.android.tracking;

import android.content.Context;

import java.util.Map;

/**
 * An observer object that receives tracking information from an Tracking object. Implementors can receive Tracking information.
 */
public interface ITrackingObserver {
	
    /**
     * Logs an event. If the page uses asynchronous Javascript 
     * (AJAX or other Javascript dynamically accessing server content), you 
     * can log AJAX user actions and target page. 
     *
     * @param spaceId The tracking event space id.
     * @param eventName The name of the view or the event id to log.
     * @param pageParams Page parameters object.
     */
    void logEvent(int spaceId, String eventName, PageParameters pageParams);

    /**
     * Logs a view or screen view. Unlike a page view, the screen parameters 
     * has the generic name (e.g entertainment, abc, news), not 
     * scoop - articles. 
     *
     * @param screenName name of screen.
     * @param spaceId tracking event space id.
     * @param pageParams Page parameters object.
     */
    void logScreenview(String screenName, int spaceId, PageParameters pageParams);

    /**
     * Logs a view or screen view. Unlike a screen view, the page parameters 
     * has generic names like articles - entertainment - abc. 
     *
     * @param spaceId tracking event space id.
     * @param pageParams Page parameters object.
     */
    public void logPageview(int spaceId, PageParameters pageParams);

    /**
     * Logs an event that data is being transferred from an Activity's onRetainNonConfigurationInstance method.
     */
    void onRetainNonConfigurationInstance();
    
    /**
     * Logs shutdown
     */
    void shutdown();
    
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

    /**
     * Returns the name of this observer.
     * 
     * @return The name.
     */
    public String getName();

}
