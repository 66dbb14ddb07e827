/*
 * Holds a fixed snapshot of a position: toJSON writes latitude, longitude and horizontal accuracy
 * under ULTUtils keys, and makeLocationContext reads the same keys back.
 */
package com.yahoo.uda.yi13n;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Where the device was when an event happened ("_loc" of an uploaded row).
 */
public class LocationContext {

    private final double latitude;
    private final double longitude;
    private final float accuracy;

    LocationContext(double latitude, double longitude, float accuracy) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
    }

    public JSONObject toJSON() {
        JSONObject obj = new JSONObject();
        try {
            obj.put(ULTUtils.KEYNAME_LATITUDE, latitude);
            obj.put(ULTUtils.KEYNAME_LONGITUDE, longitude);
            obj.put(ULTUtils.KEYNAME_ACCURACY_HORIZONTAL, accuracy);
        } catch (JSONException e) {
            // On failure the object is returned with only the keys written before it.
            InternalLogger.log("YI13N Error: location not encoded: " + e);
        }
        return obj;
    }

    static LocationContext makeLocationContext(JSONObject obj) throws JSONException {
        // getDouble throws JSONException when a key is missing or not numeric, so a partial object
        // cannot be read back. The accuracy comes back as a double and is narrowed to float again.
        return new LocationContext(obj.getDouble(ULTUtils.KEYNAME_LATITUDE),
                obj.getDouble(ULTUtils.KEYNAME_LONGITUDE),
                (float) obj.getDouble(ULTUtils.KEYNAME_ACCURACY_HORIZONTAL));
    }
}
