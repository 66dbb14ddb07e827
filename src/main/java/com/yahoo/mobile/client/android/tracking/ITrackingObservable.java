package com.yahoo.mobile.client.android.tracking;

/**
 * An observable object that publishes tracking information. Implementors will be observed and receive tracking information.
 */
public interface ITrackingObservable {

    /**
     * Adds a Tracking listener to the list of observers.
     * 
     * @param observer The Tracking listener to add.
     */
    void register(ITrackingObserver observer);

    /**
     * Remove an Tracking listener from the list of observers.
     * 
     * @param observer The Tracking listener to remove.
     */
    void unregister(ITrackingObserver observer);
 	
}
