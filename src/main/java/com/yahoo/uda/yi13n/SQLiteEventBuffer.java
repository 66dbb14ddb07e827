package com.yahoo.uda.yi13n;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** ** 
 * Manages event buffer logic.  Events are queued in memory and persisted
 * into a local SQLite table, from which they are read back for flushing.
 */
public class SQLiteEventBuffer extends EventBuffer {
	/**
	 * Opens the "YI13N" database; SQLiteOpenHelper runs onCreate on first open and onUpgrade when
	 * the stored version is below DATABASE_VERSION.
	 */
	private static class DBHelper extends SQLiteOpenHelper {
		public DBHelper(final Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
		
		@Override
		public void onCreate(final SQLiteDatabase db) {
			// Runs in array order: the RowCount table and both triggers are dropped first, then
			// EventLog and its index are created. IF NOT EXISTS lets the statements run against an
			// existing schema.
			for (int i=0; i < creates.length; i++) {
				db.execSQL(creates[i]);
			}
		}

		@Override
		public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
			// Upgrading only drops the RowCount table and the two triggers; EventLog and its rows
			// are kept as they are.
			db.execSQL(SQL_DROP_ROWCOUNT);
			db.execSQL(SQL_DROP_UPDATE_TRIGGER);
			db.execSQL(SQL_DROP_TEST_TRIGGER);
		}
	}

	private final static int DATABASE_VERSION = 2 ;
	private final static String DATABASE_NAME = "YI13N" ;

	// Column indexes of the rows returned by select_data_sql
	private final static int COL_ROWID = 0 ;
	private final static int COL_TIMESTAMP = 1 ;
	private final static int COL_TYPE = 2 ;
	private final static int COL_SPACEID = 3 ;
	private final static int COL_PP = 4 ;
	private final static int COL_LV = 5 ;
	private final static int COL_CI = 6 ;
	private final static int COL_LOGLEVEL = 7 ;
	private final static int COL_RESERVED = 8 ;

	private final static String TABLE_NAME = "EventLog" ;

	private final static String SQL_DROP_ROWCOUNT = "DROP TABLE IF EXISTS RowCount;" ;
	private final static String SQL_DROP_UPDATE_TRIGGER = "DROP TRIGGER IF EXISTS test_trigger_update;" ;
	private final static String SQL_DROP_TEST_TRIGGER = "DROP TRIGGER IF EXISTS test_trigger_del;" ;
	/**
	 * Order matters: the drops come before the table, and the table must exist before its index.
	 */
	private final static String[] creates = {
		SQL_DROP_ROWCOUNT,
		SQL_DROP_UPDATE_TRIGGER,
		SQL_DROP_TEST_TRIGGER,
		"CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (ID INTEGER PRIMARY KEY AUTOINCREMENT, TIMESTAMP INTEGER, ETYPE INTEGER, SPACEID INTEGER, PAGEPARAMS TEXT, LINKVIEWS TEXT, CLICKINFO TEXT, LOGLEVEL INTEGER, RESERVED TEXT);",
		"CREATE INDEX IF NOT EXISTS eventlog_ts_idx ON " + TABLE_NAME + " (timestamp ASC);",	
		} ;

	/**
	 * The constructor clamps maxRows into [128, 256]; for example, 50 becomes 128 and 1000 becomes
	 * 256.
	 */
	private final static int DEFAULT_MAX_ROWS_UPPER_BOUND = 256 ;
	private final static int DEFAULT_MAX_ROWS_LOWER_BOUND = 128 ;

	/**
	 * Caps how many rows one prepareToFlush call reads and deletes. Any remaining rows stay for
	 * the next call.
	 */
	private final static int MAX_ROWS_TO_SEND = 40 ;

	private DBHelper dbhelper = null ;
	SQLiteDatabase dbpointer = null ;
	int maxNumRows = DEFAULT_MAX_ROWS_UPPER_BOUND ;

	/**
	 * ID is bound to NULL so AUTOINCREMENT assigns it. Placeholders 1..8 map to
	 * TIMESTAMP..RESERVED and must match the bind indexes in appendToDB.
	 */
	private final static String insert_sql = "INSERT INTO " + TABLE_NAME + " (ID, TIMESTAMP, ETYPE, SPACEID, PAGEPARAMS, LINKVIEWS, CLICKINFO, LOGLEVEL, RESERVED) VALUES (NULL, ?, ?, ?, ?, ?, ?, ?, ?)" ;
	private SQLiteStatement insertStmt = null ;
	private final static String select_rowcount_sql = "SELECT COUNT(id) FROM " + TABLE_NAME ;
	private SQLiteStatement rowCountStmt = null ;
	/**
	 * Column order here must match the COL_* indexes. ORDER BY ID returns rows in insertion order.
	 */
	private final static String select_data_sql = "SELECT ID, TIMESTAMP, ETYPE, SPACEID, PAGEPARAMS, LINKVIEWS, CLICKINFO, LOGLEVEL, RESERVED FROM EventLog ORDER BY ID ASC" ;
	private boolean dbOpen = false ;

	/** ** ** ** ** ** ** ** **
	 * Creates a buffer object, which encapsulates a SQLite buffer
	 * via the transaction log.
	 * 
	 * If the database pointer is already set, an error is logged and
	 * nothing else is done.  Otherwise the row limit is clamped to
	 * its bounds, the database is opened, the statements are compiled
	 * and the queue thread is started.
	 * 
	 * @param maxRows - The maximum number of rows kept in the log
	 */
	public SQLiteEventBuffer(final int maxRows) {
		if (dbpointer != null) {
			InternalLogger.log("YI13N Error: dbpointer was not null!") ;
		} else {
			// Set up the maximum number of allowed SQLite rows.
			maxNumRows = maxRows ;
			if (maxNumRows < DEFAULT_MAX_ROWS_LOWER_BOUND) {
				maxNumRows = DEFAULT_MAX_ROWS_LOWER_BOUND ;
			} else if (maxNumRows > DEFAULT_MAX_ROWS_UPPER_BOUND){
				maxNumRows = DEFAULT_MAX_ROWS_UPPER_BOUND ;
			}
			if (YI13N.getInstance().getConsoleLoggingEnabled()) {
				InternalLogger.log("sqlite max rows: " + maxNumRows) ;
			}

			// Set before the queue thread starts; cleanup clears it.
			queueThreadShouldRun = true ;

			// Fields are set under the same monitor the synchronized methods take, so they see a
			// fully opened database.
			synchronized (this) {	    	
				//Define and initialize local state
				this.dbhelper = new DBHelper(YI13N.getInstance().parentActivity) ;
				this.dbpointer = dbhelper.getWritableDatabase() ;
				this.insertStmt = dbpointer.compileStatement(insert_sql) ;
				this.rowCountStmt = dbpointer.compileStatement(select_rowcount_sql) ;		

				dbOpen = true ;	
			}
			
			startQueueThread();
		}		
	}

	// check if the database is open
	private boolean logicalStateCheck() {
		// Callers skip all database work when this returns false. In production the error goes to
		// stderr; otherwise it throws IllegalStateException.
		YI13N y = YI13N.getInstance();
		if ((dbpointer == null) || (!dbpointer.isOpen())) {
			String err = "YI13N Error: YI13N SQLite not open but attempt to access made.";
			if (y.getUsingProduction()) {
				System.err.println(err) ;
			} else {
				throw new IllegalStateException(err);
			}
			return false;
		} else {
			return true;
		}
	}

	/** ** 
	 * {@inheritDoc}
	 */
	public void startup() {
		// SQLiteEventBuffer starts up in the constructor, so we ignore this
		return;
	}

	/** ** 
	 * {@inheritDoc}
	 */
	public synchronized void cleanup() {
		if (YI13N.getInstance().getConsoleLoggingEnabled()) {
			InternalLogger.log("YI13N sqlitebuffer cleanup called") ;
		}
		// Order matters: the flag is cleared and the queue emptied before the dummy event is
		// offered, so the dummy is the only entry left.
		queueThreadShouldRun = false ;
		eventQueue.clear();

		// Push a dummy event into the queue, so the queue can exit
		addEvent(new Event(Event.EventType.DUMMY, 0L));

		if (dbpointer.isOpen()) {
			dbpointer.close() ;
		}
		// After this, dbpointer is null, so later calls fail logicalStateCheck.
		dbOpen = false ;
		dbpointer = null ;
		dbhelper = null ;
	}

	/** ** 
	 * Inserts a new event at the end of the queue
	 * 
	 * @param e - The event to insert into the queue
	 */
	public void addEvent(Event e) {
		eventQueue.offer(e) ;
	}

	public void sessionizeAndPersist(Event event) {
		// First, process through session manager
		SessionContext sessionContext = SessionManager.getInstance().
		trackActivity(event);
		// The session context must be set before appendToDB, because formatReservedJSON writes its
		// count and id into RESERVED. trackActivity returns null for TELEMETRY events, and then no
		// session keys are stored.
		event.setSessionContext(sessionContext);

		// Then save to the DB
		appendToDB(event);
	}

	/**
	 * Builds the RESERVED column. prepareToFlush reads back the same keys: _ms, optional _loc and
	 * _telemetry, and the session keys. On a JSONException, the keys put so far are still
	 * returned.
	 */
	private static String formatReservedJSON(Event event) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("_ms", event.timestamp_ms);
			if (event.location != null) {
				obj.put("_loc", event.location.toJSON());
			}
			if (event.telemetry != null) {
				obj.put("_telemetry", event.telemetry.toJSON());
			}
			if (event.sessionContext != null) {
				obj.put(SessionContext.KEY_SESSION_TOTAL_ALL_TIME, event.
						sessionContext.numSessionsAllTime);
				obj.put(SessionContext.KEY_SESSION_SID, event.sessionContext.sessionID);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	/** ** ** ** ** ** ** ** **
	 * Inserts the event, e, into the local SQLite store.
	 * 
	 * @param e - The event to be inserted into the local SQLite database
	 * 
	 * Preconditions:
	 * 1.  The transaction log is currently open
	 * 
	 * Postconditions:
	 * 1.  The event is inserted in the transaction log, unless the
	 *     insert fails, in which case the error is printed
	 */
	public synchronized void appendToDB(final Event e) {
		// insertStmt corresponds to a prepared SQL statement, and helps prevent SQL injections.
		if (logicalStateCheck()) {
			if (insertStmt != null) {
				// Bind indexes follow the placeholder order in insert_sql.
				insertStmt.bindLong(1, e.timestamp) ;
				insertStmt.bindLong(2, e.type.ordinal()) ;
				insertStmt.bindLong(3, e.spaceid) ;
				String pp = e.ult.pp.toJSON();
				// A missing lv or ci is stored as an empty string, not NULL.
				String lv = "";
				if (e.ult.lv != null) {
					lv = e.ult.lv.toJSONArray().toString();
				}
				String ci = "";
				if (e.ult.ci != null) {
					ci = e.ult.ci.toJSON();
				}
				insertStmt.bindString(4, pp) ;
				insertStmt.bindString(5, lv) ;
				insertStmt.bindString(6, ci) ;
				// The priority ordinal is stored, but prepareToFlush rebuilds every event as INFO.
				insertStmt.bindLong(7, e.priority.ordinal()) ;
				insertStmt.bindString(8, formatReservedJSON(e));

				try {
					// A failed insert is only printed and the event is not stored. "Executed
					// Insert" is logged either way.
					insertStmt.executeInsert() ;
				} catch (SQLException ex) {
					ex.printStackTrace();
				}
				if (YI13N.getInstance().getConsoleLoggingEnabled()) {
					InternalLogger.log("Executed Insert") ;
				}
			}
		}
	}

	/** ** ** ** ** ** ** ** **
	 * Preconditions:
	 * 1.  The transaction log is currently open
	 * 
	 * Postconditions:
	 * 1.  The number of rows in the transaction log that haven't been removed is returned
	 * 
	 */
	private synchronized int getEventLogRowCount() {
		// A failed or skipped count reports zero rows. That means needsToFlush and trim do nothing
		// in that case.
		long count = 0L;
		if (logicalStateCheck()) {
			try {
				count = rowCountStmt.simpleQueryForLong() ;
			} catch (SQLiteException ex) {
				// a failed count is reported as zero rows
			}
		}
		return (int) count;
	}

	public synchronized void drain() {
		if (logicalStateCheck()) {
			eventQueue.clear();
			// A null where clause deletes every row.
			dbpointer.delete(TABLE_NAME, null, null);
		}
	}

	/** ** ** ** ** ** ** ** **
	 * Removes the oldest rows beyond the maximum allowed row count.
	 * 
	 * Preconditions:
	 * 1. The SQLite DB is open
	 * 
	 * Postconditions:
	 * 1.  DB holds at most maxNumRows rows
	 *  
	 */
	public synchronized void trim( ) {
		if (logicalStateCheck()) {
			if (YI13N.getInstance().getConsoleLoggingEnabled()) {
				InternalLogger.log("Trimmed event from YI13N");
			}
			//check the row count. if there are more rows than the  max allowed, remove
			// the oldest rows in an effort to cut down uploads when they resume.

			int numrows = getEventLogRowCount();
			// Example: 300 rows with maxNumRows 256 gives diff 44, so the 44 oldest rows by
			// timestamp are deleted.
			int diff = numrows-maxNumRows;
			if (YI13N.getInstance().getConsoleLoggingEnabled()) {
				InternalLogger.log("num rows: " +numrows);
			}
			if (diff > 0) {
				final String query = "rowid IN (SELECT rowid FROM " +
				TABLE_NAME + " ORDER BY " + "timestamp" + " ASC " + "LIMIT " + diff + ")";			
				dbpointer.delete(TABLE_NAME, query, null);
			}
		}
	}

	/** ** ** ** ** ** ** ** **
	 * Checks to see if the log is full
	 * 
	 * Preconditions:
	 * 1. The SQLite DB is open
	 * 
	 */
	public synchronized boolean needsToFlush() {
		// True once the count reaches the limit, not only after it is exceeded.
		if (getEventLogRowCount() >= maxNumRows) {
			return true ;
		} else {
			return false ;
		}
	}

	/** ** ** ** ** ** ** ** **
	 * Reads up to MAX_ROWS_TO_SEND rows of the DB into a JSONArray and
	 * deletes the rows that were read.
	 * 
	 * @param rows - the JSONArray to put rows into
	 * @param maxPayloadSize - The maximum size of the JSON we will send back
    	 * 
    	 * Preconditions:
    	 * 1.  The transaction log is currently open
    	 *  
    	 */
	public synchronized void prepareToFlush(final JSONArray rows, final int maxPayloadSize) {
		if (logicalStateCheck()) {
			int rowsPulled = 0 ;

			Cursor cursor = dbpointer.rawQuery(select_data_sql, null);

			if (cursor != null) {
				cursor.moveToFirst();

				// Row ids are collected and deleted only after the cursor is closed. Only rows
				// actually put into the array are removed.
				final ArrayList<Integer> to_del = new ArrayList<Integer>();
				while (!cursor.isAfterLast()) {
					if (rowsPulled >= MAX_ROWS_TO_SEND) {
						break ;		//Break out if we've got enough
					}
					final long rowid = cursor.getLong(COL_ROWID) ;
					final long ts = cursor.getLong(COL_TIMESTAMP) ;
					final long type = cursor.getLong(COL_TYPE) ;
					final long spaceid = cursor.getLong(COL_SPACEID) ;
					final String pp = cursor.getString(COL_PP) ;
					final String lv = cursor.getString(COL_LV) ;
					final String ci = cursor.getString(COL_CI) ;
					final String reserved = cursor.getString(COL_RESERVED);

					// These defaults remain when RESERVED is null or cannot be parsed.
					int ms = 0;
					LocationContext location = null;
					TelemetryContext telemetry = null;

					int numSessionsAllTime = 0;
					String curSessionID = "";

					ULTContext ult = ULTContext.ultContextFromJSON(pp, lv, ci);

					if (reserved != null) {
						JSONObject reserved_json;
						try {
							reserved_json = new JSONObject(reserved);
							// _ms is read without a has() check. If it is absent, the exception
							// skips the session, location and telemetry keys as well.
							ms = reserved_json.getInt("_ms");
							if (reserved_json.has(SessionContext.KEY_SESSION_TOTAL_ALL_TIME)) {
								numSessionsAllTime = reserved_json.getInt(SessionContext.KEY_SESSION_TOTAL_ALL_TIME);
							}
							if (reserved_json.has(SessionContext.KEY_SESSION_SID)) {
								curSessionID = reserved_json.getString(SessionContext.KEY_SESSION_SID);
							}
							if (reserved_json.has("_loc")) {
								location = LocationContext.makeLocationContext(
										(JSONObject) reserved_json.get("_loc"));
							}
							if (reserved_json.has("_telemetry")) {
								telemetry = TelemetryContext.makeTelemetryContext(
										(JSONObject) reserved_json.get("_telemetry"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					int type_int = (int) type;
					// Stored types are enum ordinals, so reordering EventType changes the meaning
					// of existing rows. Out-of-range values fall back to EVENT.
					if ((type_int < 0) || (type_int > Event.EventType.values().length-1)) {
						type_int = Event.EventType.EVENT.ordinal();
					}
					// Timestamp and spaceid are narrowed to int, and priority is always INFO.
					Event e = new Event(Event.EventType.values()[type_int], (int) spaceid, YI13N.EventPriority.INFO, ult, (int) ts, ms);
					SessionContext sessionContext = new SessionContext(numSessionsAllTime, curSessionID);
					e.setSessionContext(sessionContext);
					e.setLocation(location);
					e.setTelemetry(telemetry);
					rows.put(e.toJSONObject());
					to_del.add((int) rowid);
					rowsPulled++ ;
					cursor.moveToNext();
				}

				cursor.close() ;

				final String joined = ULTUtils.join(to_del, ',');
				final String query = "rowid IN (" + joined + ")";
				dbpointer.delete(TABLE_NAME, query, null);		
			}
		}
	}
}
