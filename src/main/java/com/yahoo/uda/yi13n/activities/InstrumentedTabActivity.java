package com.yahoo.uda.yi13n.activities;

import android.app.TabActivity;
import android.os.Bundle;

import com.yahoo.uda.yi13n.PageParams;
import com.yahoo.uda.yi13n.YI13N;

/**
 * Reports tab screen start and stop to the YI13N singleton. A subclass must declare a public
 * no-argument constructor that passes its screen name here, because the framework instantiates
 * activities that way.
 */
public class InstrumentedTabActivity extends TabActivity {

	/** A display name for a screen (activity or window). */
	private String screenName = "";
	
	/** Space id of this screen. If no value is given and/or invalid value is 
	 * given, the app space id is used (assuming the app has set a good default)
	 */
	private long spaceid = 0L;
	
	/** Any extra query parameter(s) for this page. */
	private PageParams pageParams = null;
	
	/** Hides this c'tor so that a name is mandatory */
	private InstrumentedTabActivity() {}
	
	/**
	 * A helper c'tor.
	 * @param screenName The optional screen name for this screen.
	 */
	public InstrumentedTabActivity(String screenName) {
		this(screenName, 0L, null);
	}

	/**
	 * A helper c'tor.
	 * @param screenName The optional screen name for this screen.
	 * @param spaceid The optional space id of this window.
	 * @see com.yahoo.uda.yi13n.YI13N#getAppSpaceid()
	 */
	public InstrumentedTabActivity(String screenName, long spaceid) {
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
	public InstrumentedTabActivity(String screenName, long spid, PageParams pageParams) {
		this();
		this.screenName = screenName;
		// A space id that is not positive falls back to the app space id at construction. For
		// example, 0 becomes that value, while 12 is kept.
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
    	// This runs on every start, not only at creation, and after the framework's own start.
    	YI13N.getInstance().activityOnStart(screenName, spaceid, pageParams);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
    	final Object ret = super.onRetainNonConfigurationInstance();
    	// This only records the event, and the superclass result is returned unchanged.
    	YI13N.getInstance().trackActivityRetainNonConfigurationInstance();
    	return ret;
    }

    @Override
    protected void onStop() {
    	super.onStop();
    	YI13N.getInstance().activityOnStop();
    }
}
