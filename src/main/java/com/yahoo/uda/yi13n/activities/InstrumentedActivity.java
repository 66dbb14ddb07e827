package com.yahoo.uda.yi13n.activities;

import android.app.Activity;
import android.os.Bundle;

import com.yahoo.uda.yi13n.PageParams;
import com.yahoo.uda.yi13n.YI13N;

/**
 * Reports this screen's start and stop to the YI13N singleton. The framework creates activities
 * through a public no-argument constructor, so a subclass must declare one that passes its screen
 * name here.
 */
public class InstrumentedActivity extends Activity {

	/** A display name for a screen (activity or window). */
	private String screenName = "";
	
	/** Space id of this screen. If no value is given and/or invalid value is 
	 * given, the app space id is used (assuming the app has set a good default)
	 */
	private long spaceid = 0L;
	
	/** Any extra query parameter(s) for this page. */
	private PageParams pageParams = null;
	
	/** Hides this c'tor so that a name is mandatory */
	private InstrumentedActivity() {}
	
	/**
	 * A helper c'tor.
	 * @param screenName The optional screen name for this screen.
	 */
	public InstrumentedActivity(String screenName) {
		this(screenName, 0L, null);
	}

	/**
	 * A helper c'tor.
	 * @param screenName The optional screen name for this screen.
	 * @param spaceid The optional space id of this window.
	 * @see com.yahoo.uda.yi13n.YI13N#getAppSpaceid()
	 */
	public InstrumentedActivity(String screenName, long spaceid) {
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
	public InstrumentedActivity(String screenName, long spid, PageParams pageParams) {
		this();
		this.screenName = screenName;
		// A space id of zero or below is replaced by the app space id at construction. For
		// example, 0 or -1 takes that value, while 42 stays 42.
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
    	// This runs after the framework's own start, on every start rather than only at creation.
    	YI13N.getInstance().activityOnStart(screenName, spaceid, pageParams);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
    	final Object ret = super.onRetainNonConfigurationInstance();
    	// The superclass value is returned unchanged, and this call only records the event.
    	YI13N.getInstance().trackActivityRetainNonConfigurationInstance();
    	return ret;
    }

    @Override
    protected void onStop() {
    	super.onStop();
    	YI13N.getInstance().activityOnStop();
    }
}
