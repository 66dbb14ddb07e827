package com.yahoo.uda.yi13n.activities;

import android.app.ListActivity;
import android.os.Bundle;

import com.yahoo.uda.yi13n.PageParams;
import com.yahoo.uda.yi13n.YI13N;

/**
 * Reports list screen start and stop to the YI13N singleton. A subclass needs its own public
 * no-argument constructor for the framework, and that constructor must call one of these with a
 * screen name.
 */
public class InstrumentedListActivity extends ListActivity {

	/** A display name for a screen (activity or window). */
	private String screenName = "";
	
	/** Space id of this screen. If no value is given and/or invalid value is 
	 * given, the app space id is used (assuming the app has set a good default)
	 */
	private long spaceid = 0L;
	
	/** Any extra query parameter(s) for this page. */
	private PageParams pageParams = null;
	
	/** Hides this c'tor so that a name is mandatory */
	private InstrumentedListActivity() {}
	
	/**
	 * A helper c'tor.
	 * @param screenName The optional screen name for this screen.
	 */
	public InstrumentedListActivity(String screenName) {
		this(screenName, 0L, null);
	}

	/**
	 * A helper c'tor.
	 * @param screenName The optional screen name for this screen.
	 * @param spaceid The optional space id of this window.
	 * @see com.yahoo.uda.yi13n.YI13N#getAppSpaceid()
	 */
	public InstrumentedListActivity(String screenName, long spaceid) {
		this(screenName, spaceid, null);
	}
	
	/**
	 * A helper c'tor.
	 * @param screenName The optional screen name for this screen.
	 * @param spid The optional space id of this window.
	 * @param pageParams Additional params of this page.
	 * @see com.yahoo.uda.yi13n.YI13N#getAppSpaceid()
	 * @see com.yahoo.uda.yi13n.PageParams
	 */
	public InstrumentedListActivity(String screenName, long spid, PageParams pageParams) {
		this();
		this.screenName = screenName;
		// A space id that is not positive, such as 0 or -3, becomes the app space id read now. A
		// later change to the app space id does not reach this screen.
		spaceid = spid <=0 ? YI13N.getInstance().getAppSpaceid() : spid;
		this.pageParams = pageParams;
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
    	super.onStart();
    	// The name, id and params are passed as stored, and may be null.
    	YI13N.getInstance().activityOnStart(screenName, spaceid, pageParams);
    }

    @Override
    protected void onStop() {
    	super.onStop();
    	YI13N.getInstance().activityOnStop();
    }
}
