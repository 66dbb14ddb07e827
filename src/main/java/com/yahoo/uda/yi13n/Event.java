/*
 * Carries the data of one tracking event. It is built with a type, space id, priority and ULT
 * context, then the setters attach session, location and telemetry contexts. toJSONObject flattens
 * all of it into one JSON row, and only the optional parts that are non-null reach the row.
 */
package com.yahoo.uda.yi13n;

import com.yahoo.uda.yi13n.YI13N.EventPriority;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One logged event. Its time is taken when it is built: seconds since the epoch, and the
 * milliseconds within that second. toJSONObject gives the row that is uploaded.
 */
public class Event {

    /**
     * SQLiteEventBuffer stores the ordinal, so new types go at the end.
     */
    public static enum EventType {
        /**
         * DUMMY is the type InMemoryEventBuffer.cleanup queues to wake the queue thread.
         */
        EVENT, PAGEVIEW, CLICK, LINKVIEWS, SESSION_END, ORIENTATION_CHANGE, EXCEPTION, TELEMETRY, DUMMY
    }

    EventType type;
    long spaceid;
    EventPriority priority;
    ULTContext ult;
    /**
     * These hold the whole seconds and the leftover milliseconds of the event time; the
     * six-argument constructor takes both as given instead of reading the clock.
     */
    int timestamp;
    int timestamp_ms;
    LocationContext location = null;
    TelemetryContext telemetry = null;
    SessionContext sessionContext = null;
    boolean firstEventEver = false;
    boolean isSessionStart = false;

    public Event(EventType type, long spaceid) {
        // The two-argument form uses INTERNAL priority and a new ULTContext, and stamps the
        // current time.
        this(type, spaceid, EventPriority.INTERNAL, new ULTContext());
    }

    public Event(EventType type, long spaceid, EventPriority priority, ULTContext ult) {
        // This chains with zero times, then overwrites both from a single clock reading so they
        // agree. For example, 1,234,567 ms gives timestamp 1234 and timestamp_ms 567.
        this(type, spaceid, priority, ult, 0, 0);
        long now = System.currentTimeMillis();
        this.timestamp = (int) (now / 1000);
        this.timestamp_ms = (int) (now % 1000);
    }

    public Event(EventType type, long spaceid, EventPriority priority, ULTContext ult, int timestamp, int timestamp_ms) {
        this.type = type;
        this.spaceid = spaceid;
        this.priority = priority;
        this.ult = ult;
        this.timestamp = timestamp;
        this.timestamp_ms = timestamp_ms;
    }

    public void setSessionContext(SessionContext sessionContext) {
        this.sessionContext = sessionContext;
    }

    public void setLocation(LocationContext location) {
        this.location = location;
    }

    public void setTelemetry(TelemetryContext telemetry) {
        this.telemetry = telemetry;
    }

    public JSONObject toJSONObject() {
        JSONObject row = new JSONObject();
        try {
            row.put(ULTUtils.KEYNAME_SPACEID, spaceid);
            row.put(ULTUtils.KEYNAME_TIMESTAMP, timestamp);
            row.put(ULTUtils.KEYNAME_TIMESTAMP_MS, timestamp_ms);
            row.put(ULTUtils.KEYNAME_TYPE, type.toString());
            // ult and its pp are read without a null check, so every event needs a page-params
            // object.
            row.put(ULTUtils.KEYNAME_PAGEPARAMS, ult.pp.toJSONObject());
            if (ult.lv != null) {
                row.put(ULTUtils.KEYNAME_LINKVIEWS, ult.lv.toJSONArray());
            }
            if (ult.ci != null) {
                // The ClickInfo's JSONObject is nested as an object, not as its string form.
                row.put(ULTUtils.KEYNAME_CLICKINFO, ult.ci.info);
            }
            if (sessionContext != null) {
                row.put(ULTUtils.KEYNAME_YWA_SESSION_ID, sessionContext.sessionID);
                row.put(SessionContext.KEY_SESSION_TOTAL_ALL_TIME, sessionContext.numSessionsAllTime);
            }
            if (location != null) {
                row.put(ULTUtils.KEYNAME_LOCATION, location.toJSON());
            }
            if (telemetry != null) {
                row.put(ULTUtils.KEYNAME_TELEMETRY, telemetry.toJSON());
            }
        } catch (JSONException e) {
            // A JSON failure is logged, and the row is returned with whatever keys were added
            // before it.
            InternalLogger.log("YI13N Error: event not encoded: " + e);
        }
        return row;
    }
}
