/*
 * Spreads tracking calls to a set of registered observers through one lazily created shared
 * instance. Callers register ITrackingObserver objects, and each logging or lifecycle method then
 * walks that set and calls the observer method of the same name. Every call sits in its own
 * try/catch, so an exception from one observer is logged and the remaining observers are still
 * called. Observers only receive calls made after they register: the SSL flag and space id map are
 * not replayed to late observers. The class also keeps a static active ID and offers a static
 * helper that sends a permission-restricted broadcast.
 */
package com.yahoo.mobile.client.android.tracking.publisher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.yahoo.mobile.client.android.tracking.CookieJar;
import com.yahoo.mobile.client.android.tracking.ITracking;
import com.yahoo.mobile.client.android.tracking.ITrackingObserver;
import com.yahoo.mobile.client.android.tracking.PageParameters;
import com.yahoo.mobile.client.share.logging.Log;
import com.yahoo.mobile.client.share.util.Util;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * The main Tracking event and event distribution singleton. This class notifies observers when it receives an tracking eventcall of the various tracking events, and the observers then
 * log these events to the appropriate tracking systems. Components that use this class to log events should call the static
 * {@link #getInstance()} method to get the instance.
 */
public class Tracking implements ITracking {
    private final static String TAG = Tracking.class.getSimpleName();
    
    /**
     * Static, so the value is shared by every Tracking object, including instances of subclasses,
     * which the protected constructor allows.
     */
    private static String ActiveYID=null;
    
    /**
     * A HashSet, so observers are deduplicated by equals/hashCode and are notified in no fixed
     * order.
     */
    private Set<ITrackingObserver> trackingObservers = null;
    
    private static Tracking instance = null;

    /**
     * Used here only to add a readable name to verbose log lines; observers get their own
     * reference through setSpaceIdMap.
     */
    private Map<Integer,String> spaceIdMap = null;
    
    /**
     * Starts false, so a first enableSSL(false) call changes nothing and reaches no observer.
     */
    private boolean enableSSL = false;
    
    public final static String EXTRA_TRACKING_APPID = "appId";
    public final static String EXTRA_TRACKING_EVENT = "trackEvent";
    
    /**
     * Yahoo! intent permission for tracking broadcasts
     */
    public static final String TRACKING_INTENT_PERMISSIONS = "com.yahoo.mobile.client.android.permissions.YAHOO_INTER_APP";

    /**
     * Default constructor
     */
    protected Tracking() {
        // Created here so every forwarding method can iterate the set without a null check on the
        // set itself.
        trackingObservers = new HashSet<ITrackingObserver>();
    }
	
    /**
     * The static getter for the Tracking instance.
     * 
     * @return The {@link Tracking} instance.
     */
    public static synchronized Tracking getInstance() {
        // The method is synchronized, so concurrent first calls still create only one instance.
        if (instance == null) {
            instance = new Tracking();
        }
        return instance;
    }

    @Override
    public void register(final ITrackingObserver observer) {
        if (observer != null) {
            // add returns false for an observer already in the set, so registering twice is silent
            // and the observer still gets each call only once.
            if (trackingObservers.add(observer)) {
                // The level check avoids building the log string, and calling getName, when
                // verbose logging is off.
                if (Log.sLogLevel <= Log.VERBOSE) {
                    Log.v(TAG, "Registered [" + observer.getName() + "]");
                }
            }
            
        } else {
            // Null is rejected outright rather than ignored, so callers must check before
            // registering.
            throw new IllegalArgumentException("The Observer object can not be null");
        }
        
    }

    @Override
    public void unregister(final ITrackingObserver observer) {
        if (observer != null) {
            // Removing an observer that was never registered returns false and does nothing
            // further.
            if (trackingObservers.remove(observer)) {
                if (Log.sLogLevel <= Log.VERBOSE) {
                    Log.v(TAG, "Unregistered [" + observer.getName() + "]");
                }
            }
            
        } else {
            throw new IllegalArgumentException("The Observer object can not be null");
        }
    }

    @Override
    public void logEvent(final int spaceId, final String eventName, final PageParameters pageParams) {
        Iterator<ITrackingObserver> iterator = trackingObservers.iterator();

        while (iterator != null && iterator.hasNext()) {
            ITrackingObserver obs = iterator.next();

            // Each observer call is wrapped separately; without this, one throwing observer would
            // stop delivery to all observers after it in the iteration.
            try {
                obs.logEvent(spaceId, eventName, pageParams);

                if (Log.sLogLevel <= Log.VERBOSE) {
                    // With a map, the log shows the id and its mapped name, e.g. space id 42
                    // mapped to "home" logs "[42::home]"; an id missing from the map logs
                    // "[42::null]".
                    if (spaceIdMap != null) {
                        Log.v(TAG, "Logging event to [" + obs.getName()
                                + "] for space id [" + spaceId + "::"
                                + spaceIdMap.get(spaceId)
                                + "]");
                    } else {
                        Log.v(TAG, "Logging event to [" + obs.getName()
                                + "] for space id [" + spaceId + "]");
    
                    }
                }
                
            } catch (Exception e) {
                if (Log.sLogLevel <= Log.ERROR) {
                    Log.e(TAG, "ITrackingObserver object [" + obs.getName() + "] threw exception during [logEvent]:" + e);
                }
            }
            
        }
    }

    @Override
    public void logEvent(final int spaceId, final String eventName) {
        // Delegates with null page parameters, so observers must accept a null PageParameters.
        logEvent(spaceId, eventName, null);
    }
    
    @Override
    public void logPageview(final int spaceId, final PageParameters pageParams) {
        // Same fan-out pattern as logEvent, calling logPageview on each observer.
        Iterator<ITrackingObserver> iterator = trackingObservers.iterator();

        while (iterator != null && iterator.hasNext()) {
            ITrackingObserver obs = iterator.next();

            try {
                obs.logPageview(spaceId, pageParams);

                if (Log.sLogLevel <= Log.VERBOSE) {
                    if (spaceIdMap != null) {
                        Log.v(TAG, "Logging page view to [" + obs.getName()
                                + "] for space id [" + spaceId + "::"
                                + spaceIdMap.get(spaceId)
                                + "]");
                    } else {
                        Log.v(TAG, "Logging page view to [" + obs.getName()
                                + "] for space id [" + spaceId + "]");
    
                    }
                }
                
            } catch (Exception e) {
                if (Log.sLogLevel <= Log.ERROR) {
                    Log.e(TAG, "ITrackingObserver object [" + obs.getName() + "] threw exception during [logPageview]:" + e);
                }
            }
            
        }
    }

    @Override
    public void logScreenview(final String screenName, final int spaceId, final PageParameters pageParams) {
        // Same fan-out pattern as logEvent, calling logScreenview on each observer with the screen
        // name passed through unchanged.
        Iterator<ITrackingObserver> iterator = trackingObservers.iterator();

        while (iterator != null && iterator.hasNext()) {
            ITrackingObserver obs = iterator.next();

            try {
                obs.logScreenview(screenName, spaceId, pageParams);

                if (Log.sLogLevel <= Log.VERBOSE) {
                    if (spaceIdMap != null) {
                        Log.v(TAG, "Logging page view to [" + obs.getName()
                                + "] for space id [" + spaceId + "::"
                                + spaceIdMap.get(spaceId)
                                + "]");
                    } else {
                        Log.v(TAG, "Logging page view to [" + obs.getName()
                                + "] for space id [" + spaceId + "]");
    
                    }
                }
                
            } catch (Exception e) {
                if (Log.sLogLevel <= Log.ERROR) {
                    Log.e(TAG, "ITrackingObserver object [" + obs.getName() + "] threw exception during [logPageview]:" + e);
                }
            }
            
        }
    }

    public void onRetainNonConfigurationInstance() {
        // Forwards the activity-retain notification to every observer, each in its own try/catch.
        Iterator<ITrackingObserver> iterator = trackingObservers.iterator();

        while (iterator != null && iterator.hasNext()) {
            ITrackingObserver obs = iterator.next();

            try {
                obs.onRetainNonConfigurationInstance();

                if (Log.sLogLevel <= Log.VERBOSE) {
                    Log.v(TAG, "Logging onRetainNonConfigurationInstance to [" + obs.getName() + "]");
                }
                
            } catch (Exception e) {
                if (Log.sLogLevel <= Log.ERROR) {
                    Log.e(TAG, "ITrackingObserver object [" + obs.getName() + "] threw exception during [shutdown]:" + e);
                }
            }
            
        }
    }

    public void shutdown() {
        // Only notifies observers; the set is not cleared, so the observers stay registered and
        // keep receiving later calls.
        Iterator<ITrackingObserver> iterator = trackingObservers.iterator();

        while (iterator != null && iterator.hasNext()) {
            ITrackingObserver obs = iterator.next();

            try {
                obs.shutdown();

                if (Log.sLogLevel <= Log.VERBOSE) {
                    Log.v(TAG, "Logging shutdown to [" + obs.getName() + "]");
                }
                
            } catch (Exception e) {
                if (Log.sLogLevel <= Log.ERROR) {
                    Log.e(TAG, "ITrackingObserver object [" + obs.getName() + "] threw exception during [shutdown]:" + e);
                }
            }
            
        }
    }

    public void flush() {
        // Unlike the logging methods, a successful flush writes no verbose log line.
        Iterator<ITrackingObserver> iterator = trackingObservers.iterator();

        while (iterator != null && iterator.hasNext()) {
            ITrackingObserver obs = iterator.next();

            try {
                obs.flush();
                
            } catch (Exception e) {
                if (Log.sLogLevel <= Log.ERROR) {
                    Log.e(TAG, "ITrackingObserver object [" + obs.getName() + "] threw exception during [flush]:" + e);
                }
            }
            
        }
    }

    public void enableSSL(boolean enable) {
        // Forwarding happens only when the flag actually changes, so repeated calls with the same
        // value reach no observer. An observer registered after a change never learns the current
        // value from this class.
        if (enableSSL != enable) {
            // Stored before forwarding, so the flag reflects the request even if some observers
            // throw.
            enableSSL = enable;

            Iterator<ITrackingObserver> iterator = trackingObservers.iterator();

            while (iterator != null && iterator.hasNext()) {
                ITrackingObserver obs = iterator.next();

                try {
                    obs.enableSSL(enable);

                    if (Log.sLogLevel <= Log.VERBOSE) {
                        Log.v(TAG, "Enabling SSL [" + enable + "] for [" + obs.getName() + "]");
                    }

                }
                catch (Exception e) {
                    if (Log.sLogLevel <= Log.ERROR) {
                        Log.e(TAG, "ITrackingObserver object [" + obs.getName() + "] threw exception during [enableSSL]:" + e);
                    }
                }
            }
        }
    }
    
    /**
     * Defines the active Yahoo! ID
     * 
     * @param yahooID The active Yahoo! ID
     */
    public void setActiveYID(final String yahooID) {
        
        //  Report any ID changes
        if (Util.isEmpty(ActiveYID)) {
            // The branch only chooses the wording of the verbose log; the assignment below runs in
            // both cases, and null is stored as given.
            if (Log.sLogLevel <= Log.VERBOSE) {
                Log.v(TAG, "Storing new active Yahoo! id [" + yahooID + "]");
            }
            
        } else if (Log.sLogLevel <= Log.VERBOSE) {
            Log.v(TAG, "Replacing existing active Yahoo! id [" + ActiveYID + "] with [" + yahooID + "]");
        }
        
        // No observer is told about the new ID; it is only kept for getActiveYID.
        ActiveYID = yahooID;
        
    }
    
    /**
     * Retrieves the active Yahoo! ID
     * 
     * @return ActiveYID
     */
    public String getActiveYID() {
        
        // Returns null until setActiveYID has been called with a value.
        return ActiveYID;
        
    }
     
    /**
     * Update Cookie Jar
     */
    public void updateCookieJar(final CookieJar cookieJar) {
        // Forwards the same CookieJar reference to every observer; an exception from one observer
        // is logged and the rest still get it.
        Iterator<ITrackingObserver> iterator = trackingObservers.iterator();

        while (iterator != null && iterator.hasNext()) {
            ITrackingObserver obs = iterator.next();

            try {
                obs.updateCookieJar(cookieJar);
                
            } catch (Exception e) {
                if (Log.sLogLevel <= Log.ERROR) {
                    Log.e(TAG, "ITrackingObserver object [" + obs.getName() + "] threw exception during [updateCookieJar]:" + e);
                }
            }
        }
    }

    /**
     * Set space id map
     */
    public void setSpaceIdMap(final Map<Integer,String> spaceIdMap) {
        
        // A null map throws before anything is stored, so the previous map and the observers' maps
        // stay unchanged.
        if (spaceIdMap != null) {
            // The reference itself is kept, so later changes made by the caller to that map show
            // up in the verbose logs here.
            this.spaceIdMap = spaceIdMap;
            
            Iterator<ITrackingObserver> iterator = trackingObservers.iterator();

            while (iterator != null && iterator.hasNext()) {
                ITrackingObserver obs = iterator.next();

                try {
                    obs.setSpaceIdMap(spaceIdMap);
                    
                } catch (Exception e) {
                    if (Log.sLogLevel <= Log.ERROR) {
                        Log.e(TAG, "ITrackingObserver object [" + obs.getName() + "] threw exception during [setSpaceIdMap]:" + e);
                    }
                }
           }

        } else {
            // Unlike register, there is no silent path: a null map always ends in this exception.
            throw new IllegalArgumentException("The space id Map object can not be null.");
        }
    }

    @Override
    public void onStart(Context context) {
        // Callers using this variant must then log a screen view or page view themselves, per the
        // interface contract.
        Iterator<ITrackingObserver> iterator = trackingObservers.iterator();

        while (iterator != null && iterator.hasNext()) {
            ITrackingObserver obs = iterator.next();
            try {
                obs.onStart(context);
            } catch (Exception e) {
                if (Log.sLogLevel <= Log.ERROR) {
                    Log.e(TAG, "ITrackingObserver object [" + obs.getName() + "] threw exception during [onStart]:" + e);
                }
            }
        }
    }

    @Override
    public void onStart(Context context, String screenName, int spaceId, PageParameters pageParams) {
        // Passes the screen details on in one call so each observer can start and log the screen
        // itself.
        Iterator<ITrackingObserver> iterator = trackingObservers.iterator();

        while (iterator != null && iterator.hasNext()) {
            ITrackingObserver obs = iterator.next();

            try {
                obs.onStart(context, screenName, spaceId, pageParams);
            } catch (Exception e) {
                if (Log.sLogLevel <= Log.ERROR) {
                    Log.e(TAG, "ITrackingObserver object [" + obs.getName() + "] threw exception during [onStart]:" + e);
                }
            }
        }
    }


    @Override
    public void onStop(Context context) {
        // Forwards the session end to every observer in the same isolated way as onStart.
        Iterator<ITrackingObserver> iterator = trackingObservers.iterator();

        while (iterator != null && iterator.hasNext()) {
            ITrackingObserver obs = iterator.next();

            try {
                obs.onStop(context);
            } catch (Exception e) {
                if (Log.sLogLevel <= Log.ERROR) {
                    Log.e(TAG, "ITrackingObserver object [" + obs.getName() + "] threw exception during [onStop]:" + e);
                }
            }
        }
    }

    /**
     * Sends a tracking broadcast restricted to holders of the inter-app permission.
     *
     * @param caller The activity sending the broadcast.
     * @param action The intent action.
     * @param appId The app id put into the intent extras.
     * @param trackingEventCode The tracking event code put into the intent extras.
     */
    public static void sendTrackingBroadcast(Activity caller, final String action, final String appId,
            int trackingEventCode)
    {
        // The action comes from the caller, so receivers must filter on that action to get these
        // broadcasts.
        final Intent trackingIntent = new Intent(action);
        trackingIntent.putExtra(EXTRA_TRACKING_APPID, appId);
        // Put as an int extra, so receivers must read it with an int getter under the "trackEvent"
        // key.
        trackingIntent.putExtra(EXTRA_TRACKING_EVENT, trackingEventCode);
        
        // Passing the permission limits delivery to receivers that hold it; a null caller throws a
        // NullPointerException here.
        caller.sendBroadcast(trackingIntent, TRACKING_INTENT_PERMISSIONS);
    }

}
