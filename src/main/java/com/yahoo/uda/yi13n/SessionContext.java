/*
 * Carries a session count and session identifier, written to JSON under the same keys the event
 * buffer uses to store and restore them.
 */
package com.yahoo.uda.yi13n;

import org.json.JSONException;
import org.json.JSONObject;

/** ** 
 * The session context object.  
 * 
 */
public class SessionContext {

	// JSON constants
	public final static String KEY_SESSION_TOTAL_ALL_TIME = "sum_sess";
	/**
	 * When restoring a stored event, the buffer reads this key only if present, otherwise keeping
	 * an empty identifier.
	 */
	public final static String KEY_SESSION_SID = "sid"; // session id key
	
	// session context state
	public int numSessionsAllTime = 0;
	public String sessionID = "";
	
	public SessionContext(int numSessionsEver, String curSessionID) {
		numSessionsAllTime = numSessionsEver;
		sessionID = curSessionID;
	}
	
	public JSONObject toJSON() {
		JSONObject obj = new JSONObject();
		try {
			obj.put(KEY_SESSION_TOTAL_ALL_TIME, numSessionsAllTime);
			obj.put(KEY_SESSION_SID, sessionID);
		} catch (JSONException e) {
			// A failed put is only printed, so the returned object may lack keys.
			e.printStackTrace();
		}
		return obj;
	}
}
