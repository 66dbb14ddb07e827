package com.yahoo.uda.yi13n;

import android.content.Context;
import android.content.SharedPreferences;

/** ** ** ** ** ** ** ** **
 * Tracks session state across events: the first visit timestamp,
 * the total number of sessions, the current session identifier and
 * the last screenview event.  Counters are persisted in shared
 * preferences.
 * 
 */
public final class SessionManager {
	private static final String KEY_FIRST_VISIT = "fv";
	public static final String KEY_NUM_SESSIONS_ALL_TIME = "total_sessions";
	// The name of the shared preferences file.  
	private static final String PREFS_FILE = "yi13n_ywa_session_data"; 

	private static final int SESSION_NO_TIMESTAMP = -1;
	/**
	 * Timestamps are in seconds. Example: a last event at 1000 and a current event at 2801 give a
	 * gap of 1801, which starts a new session; 2800 does not.
	 */
	protected static final int SESSION_TIMEOUT = 30 * 60; // 30 minutes,  in seconds
	
	private static SessionManager _instance = null;

	private boolean sessionNeeded = false;
	private int activeActivitiesCount = 0;
	private SharedPreferences sharedPrefs = null;

	protected String currentSessionID = null;
	/**
	 * Starting at -1 means the first event after construction has a gap of curTimestamp + 1. Any
	 * timestamp above 1799 therefore starts a new session.
	 */
	protected int lastEventTimestamp = SESSION_NO_TIMESTAMP; 
	protected int firstVisitTimestamp = SESSION_NO_TIMESTAMP;
	protected int numSessionsAllTime = 0;
	private Event lastScreenviewEvent = null;

	/**
	 * YI13N's parentActivity must be set before the first getInstance call.
	 */
	private SessionManager() {
		final YI13N yi13n = YI13N.getInstance();
		sharedPrefs = yi13n.parentActivity.getSharedPreferences(
				PREFS_FILE, Context.MODE_PRIVATE);
		if (sharedPrefs != null) {
			initValues();
		}
	}

	public int getFirstVisitTimestamp() {
		return firstVisitTimestamp;
	}
	
	public Event getLastScreenviewEvent() {
		return lastScreenviewEvent;
	}

	private String makeSessionIdentifier() {
		// The session id is the current time in milliseconds as a decimal string.
		return String.valueOf(System.currentTimeMillis());
	}

	// process events and maintain some state for sessions and timing
	// return session context if created
	public synchronized SessionContext trackActivity(Event e) {
		SessionContext context = null;
		if (e != null) {
			int curTimestamp = e.timestamp;
			
			// if timestamp is not yet set, assume first event ever
			// and set first event timestamp. Also assume a new session
			if (firstVisitTimestamp == SESSION_NO_TIMESTAMP) {
				// Stores the first visit and the current count. Resetting lastEventTimestamp to -1
				// makes the timeout check below also start a session, which increments the count.
				e.firstEventEver = true;
				firstVisitTimestamp = curTimestamp;
				SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.putInt(KEY_FIRST_VISIT, firstVisitTimestamp);
				editor.putInt(KEY_NUM_SESSIONS_ALL_TIME, numSessionsAllTime);
				editor.commit();
				lastEventTimestamp = SESSION_NO_TIMESTAMP;
				currentSessionID = makeSessionIdentifier();
				lastScreenviewEvent = null;  // reset the last screenview reference
			}

			// do session logic
			switch (e.type) {
				// Falls through on purpose so pageviews also run the timeout check.
				case PAGEVIEW:
					// track last screenview event
					lastScreenviewEvent = e;
					// falls through to the timeout check
				case EVENT:
				case CLICK:
				case LINKVIEWS:
					// check if activity has timed out, which would start a new session
					if ((curTimestamp - lastEventTimestamp) > SESSION_TIMEOUT) {
						// check if we need to log a screenview for the new session.
						 // Only need to send if this is not a screenview event.
						if (e.type != Event.EventType.PAGEVIEW) {
							// different methods are called based on whether we have a previous screenview event.
							// if we have one, we annotate that and resend that instead of creating a new one
							if (lastScreenviewEvent != null) {
								InternalLogger.log("Will call logScreenviewUsingEventAndLastScreenview");
								YI13N.getInstance().logScreenviewUsingEventAndLastScreenview(e, lastScreenviewEvent);
							} else {
								// if for some reason we don't have a screenview event, just send the current event
								// as a missing screenview event
								InternalLogger.log("Will call logMissingScreenviewForEvent: " +
										"no lastScreenviewEvent for event processed in SessionManager.");
								YI13N.getInstance().logMissingScreenviewForEvent(e);	
							}
						}
						// newSession increments the all-time count and commits it before returning
						// the new id.
						currentSessionID = newSession();
						e.isSessionStart = true;
					}
					lastEventTimestamp = curTimestamp;
					break;
				case SESSION_END:
					// The next tracked event after SESSION_END starts a new session.
					lastEventTimestamp = SESSION_NO_TIMESTAMP;
					break;
				case DUMMY:
					lastEventTimestamp = curTimestamp;
					break;
				case TELEMETRY:
					// Telemetry gets no location annotation and a null context.
					return context;
			}

			// annotate location variables to session context
			LocationTracker.getInstance().annotateLocation(e);
			
			// return a session context
			context = new SessionContext(numSessionsAllTime, currentSessionID);
		}

		return context;
	}

	// return a session context based on the current state
	public SessionContext getCurrentSessionContext() {
		return new SessionContext(numSessionsAllTime, currentSessionID);
	}
	
	private String newSession() {
		numSessionsAllTime++;
		commitInt(KEY_NUM_SESSIONS_ALL_TIME, numSessionsAllTime);
		return makeSessionIdentifier();
	}

	private void initValues() {
		firstVisitTimestamp = sharedPrefs.getInt(KEY_FIRST_VISIT, SESSION_NO_TIMESTAMP);
		numSessionsAllTime = sharedPrefs.getInt(KEY_NUM_SESSIONS_ALL_TIME, 0);
	}
	
	/**
	 * Synchronized so only one instance is created across threads.
	 */
	public static synchronized SessionManager getInstance() {
		if (_instance == null) {
			_instance = new SessionManager();
		}
		return _instance;
	}

	private void commitInt(String key, int val) {
		final SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putInt(key, val);
		editor.commit();
	}

	public boolean getSessionNeeded() {
		return sessionNeeded;
	}

	public void incActivityCount() {
		activeActivitiesCount++;
	}
	
	public void decActivityCount() {
		activeActivitiesCount--;
	}
	
	public int getActivityCount() {
		return activeActivitiesCount;
	}
	
	public void setSessionNeeded(boolean needed) {
		sessionNeeded = needed;
	}
}
