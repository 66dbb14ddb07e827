/*
 * Keeps upload rows in memory as JSON text. The queue thread sessionizes each event and appends
 * its row, counting its characters in bytes. prepareToFlush hands rows out from the front up to a
 * payload limit, and trim drops the oldest. The list and the count change together under the
 * buffer's lock.
 */
package com.yahoo.uda.yi13n;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the sessionized events as upload rows in memory, at most YI13N.MEMORYBUFFER_MAX_BYTES
 * (32768 by default) of JSON; the oldest rows go first when that is passed.
 */
public class InMemoryEventBuffer extends EventBuffer {

    private static final int DEFAULT_MAX_BYTES = 32768;

    private final LinkedList<String> rows = new LinkedList<String>();
    private int bytes = 0;
    private final int maxBytes;

    public InMemoryEventBuffer() {
        YI13N yi13n = YI13N.getInstance();
        String max = yi13n.getConfigValue(YI13N.MEMORYBUFFER_MAX_BYTES);
        // A missing or non-numeric config value falls back to 32768.
        maxBytes = ULTUtils.isNumber(max) ? Integer.parseInt(max) : DEFAULT_MAX_BYTES;
        // The flag is set before the thread starts, so the loop does not exit on its first check.
        queueThreadShouldRun = true;
        startQueueThread();
    }

    public void addEvent(Event e) {
        eventQueue.offer(e);
    }

    public void sessionizeAndPersist(Event e) {
        e.setSessionContext(SessionManager.getInstance().trackActivity(e));
        String row = e.toJSONObject().toString();
        synchronized (this) {
            rows.add(row);
            bytes += row.length();
        }
        if (YI13N.getInstance().getConsoleLoggingEnabled()) {
            InternalLogger.log("YI13N buffered: " + row);
        }
    }

    public synchronized void prepareToFlush(JSONArray out, int maxPayloadSize) {
        int size = 0;
        // The first row is always taken, even if it alone is over the limit. For example, with a
        // limit of 100 and rows of 60, 30 and 20, it takes 60 and 30, then stops because adding 20
        // would reach 110.
        while (!rows.isEmpty() && (size == 0 || size + rows.getFirst().length() <= maxPayloadSize)) {
            String row = rows.removeFirst();
            bytes -= row.length();
            size += row.length();
            try {
                out.put(new JSONObject(row));
            } catch (org.json.JSONException e) {
                InternalLogger.log("YI13N Error: buffered row is not JSON: " + e);
            }
        }
    }

    public synchronized boolean needsToFlush() {
        return bytes >= maxBytes;
    }

    public synchronized void trim() {
        // At least one row is kept: rows of 50, 40 and 30 with a limit of 100 lose only the 50,
        // leaving 70.
        while (bytes > maxBytes && rows.size() > 1) {
            bytes -= rows.removeFirst().length();
        }
    }

    public synchronized void drain() {
        eventQueue.clear();
        rows.clear();
        bytes = 0;
    }

    public synchronized void cleanup() {
        // The flag is cleared before the wake-up event is queued, so the woken thread sees it and
        // ends without storing anything.
        queueThreadShouldRun = false;
        eventQueue.clear();
        // wakes the queue thread so that it sees the flag and ends
        addEvent(new Event(Event.EventType.DUMMY, 0L));
    }
}
