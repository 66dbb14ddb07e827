/*
 * A lazily created singleton that, once startListening succeeds, follows the network location
 * provider and copies the latest fix onto events. startListening needs YI13N.parentActivity to be
 * set. Fixes are only attached while YI13N.reportLocation is true.
 */
package com.yahoo.uda.yi13n;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Keeps the device's last known location while location logging is enabled
 * (YI13N.ENABLE_LOCATION_LOGGING) and puts it on each sessionized event.
 */
public final class LocationTracker implements LocationListener {

    /**
     * These are the minimum time and distance between requested updates: 60,000 ms and 100 m.
     */
    private static final long MIN_TIME_MILLIS = 60 * 1000;
    private static final float MIN_DISTANCE_METERS = 100;

    private static LocationTracker _instance = null;

    /**
     * The field is volatile because updates arrive on the main looper, while annotateLocation may
     * read it on another thread.
     */
    private volatile Location lastLocation = null;

    private LocationTracker() {
    }

    public static synchronized LocationTracker getInstance() {
        if (_instance == null) {
            _instance = new LocationTracker();
        }
        return _instance;
    }

    public boolean okToTrack() {
        return YI13N.getInstance().getConfigValueBoolean(YI13N.ENABLE_LOCATION_LOGGING, false);
    }

    public void startListening() {
        YI13N yi13n = YI13N.getInstance();
        if (!okToTrack()) {
            return;
        }
        LocationManager lm = (LocationManager) yi13n.parentActivity.getSystemService(Context.LOCATION_SERVICE);
        try {
            // This seeds the last known fix so events can carry a location before the first update
            // arrives; the fix may be null.
            lastLocation = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_MILLIS, MIN_DISTANCE_METERS,
                    this, Looper.getMainLooper());
            // This is set only after registration succeeds, so a failure below leaves reporting as
            // it was.
            yi13n.reportLocation = true;
        } catch (SecurityException e) {
            InternalLogger.log("YI13N: no permission for location logging: " + e);
        } catch (IllegalArgumentException e) {
            InternalLogger.log("YI13N: no network location provider: " + e);
        }
    }

    public void annotateLocation(Event e) {
        Location loc = lastLocation;
        // The field is read once into a local, so the null check and the use see the same fix.
        if (YI13N.getInstance().reportLocation && loc != null) {
            e.setLocation(new LocationContext(loc.getLatitude(), loc.getLongitude(), loc.getAccuracy()));
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
    }

    /**
     * Status and provider changes are ignored; the last fix stays in use even after the provider
     * is disabled.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
