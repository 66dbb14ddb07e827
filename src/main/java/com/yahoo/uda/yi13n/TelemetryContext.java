/*
 * Pairs a telemetry type with a JSON message and converts both to and from a two-key JSON object.
 * toJSON is the writer and makeTelemetryContext is the reader.
 */
package com.yahoo.uda.yi13n;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The telemetry payload of a TELEMETRY event ("_telemetry" of an uploaded row): its type number
 * and the caller's JSON message.
 */
public class TelemetryContext {

    private static final String KEY_TYPE = "type";
    private static final String KEY_DATA = "data";

    private final YI13N.TelemetryEventType type;
    private final String json;

    public TelemetryContext(YI13N.TelemetryEventType type, String json) {
        this.type = type;
        this.json = json;
    }

    public JSONObject toJSON() {
        JSONObject obj = new JSONObject();
        try {
            obj.put(KEY_TYPE, type.getVal());
            // If json is not a JSON object, the exception comes after "type" is already set, so
            // the returned object has a type but no "data".
            obj.put(KEY_DATA, new JSONObject(json));
        } catch (JSONException e) {
            InternalLogger.log("YI13N Error: telemetry is not JSON: " + e);
        }
        return obj;
    }

    /**
     * Throws JSONException when either key is missing, so an object written without "data" cannot
     * be read back this way.
     */
    static TelemetryContext makeTelemetryContext(JSONObject obj) throws JSONException {
        return new TelemetryContext(YI13N.TelemetryEventType.typeForVal(obj.getInt(KEY_TYPE)),
                obj.getJSONObject(KEY_DATA).toString());
    }
}
