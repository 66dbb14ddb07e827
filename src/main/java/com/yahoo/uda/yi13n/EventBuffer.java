/*
 * Holds an abstract store together with the loop of its single daemon consumer thread. Subclasses
 * decide how rows are kept, trimmed and handed out, while the loop decides when. The volatile
 * flags let another thread stop the loop.
 */
package com.yahoo.uda.yi13n;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

/**
 * Base of the event buffers. YI13N adds events from the app thread; the queue thread takes them
 * one by one and sessionizes and stores each (sessionizeAndPersist); it flushes YI13N every
 * flushfreq seconds (YI13N.getUploadThreadSleepTime) and as soon as the store is full
 * (needsToFlush), and keeps the store within its limit when no flush could empty it (trim).
 * cleanup() stops the thread.
 */
public abstract class EventBuffer {

    /**
     * The queue is unbounded, so offer on the app thread never blocks, and poll on the queue
     * thread waits for either an event or the flush deadline.
     */
    protected final LinkedBlockingQueue<Event> eventQueue = new LinkedBlockingQueue<Event>();
    protected volatile boolean queueThreadShouldRun = false;
    protected volatile boolean threadIsRunning = false;

    public abstract void addEvent(Event e);

    public abstract void sessionizeAndPersist(Event e);

    public abstract void prepareToFlush(JSONArray rows, int maxPayloadSize);

    public abstract boolean needsToFlush();

    public abstract void trim();

    public abstract void drain();

    public abstract void cleanup();

    protected void startQueueThread() {
        threadIsRunning = true;
        Thread thread = new Thread("YI13N-EventBuffer") {
            @Override
            public void run() {
                YI13N yi13n = YI13N.getInstance();
                // The first flush is one upload interval away; for example, a sleep time of 30
                // gives now + 30,000 ms.
                long nextFlush = System.currentTimeMillis() + yi13n.getUploadThreadSleepTime() * 1000L;
                try {
                    while (queueThreadShouldRun) {
                        // The wait lasts only until the next flush is due; once that time has
                        // passed, poll returns at once.
                        long wait = Math.max(nextFlush - System.currentTimeMillis(), 0L);
                        Event e = eventQueue.poll(wait, TimeUnit.MILLISECONDS);
                        // The flag is checked again after waking, so the event cleanup queues to
                        // wake the thread is never stored.
                        if (!queueThreadShouldRun) {
                            break;
                        }
                        if (e != null) {
                            sessionizeAndPersist(e);
                        }
                        // A flush happens when the interval has elapsed, or right after an event
                        // is stored if the store is full; the deadline then restarts from after
                        // the flush.
                        if (System.currentTimeMillis() >= nextFlush || (e != null && needsToFlush())) {
                            yi13n.flush();
                            nextFlush = System.currentTimeMillis() + yi13n.getUploadThreadSleepTime() * 1000L;
                        }
                        // Trim runs after the flush attempt, so it only drops rows that are still
                        // left after any flush.
                        if (e != null) {
                            trim();
                        }
                    }
                } catch (InterruptedException ie) {
                    InternalLogger.log("YI13N event queue interrupted");
                } finally {
                    threadIsRunning = false;
                }
            }
        };
        // The thread is a daemon, so it does not keep the process alive.
        thread.setDaemon(true);
        thread.start();
    }
}
