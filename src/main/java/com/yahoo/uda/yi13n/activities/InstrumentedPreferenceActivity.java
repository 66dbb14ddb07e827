package com.yahoo.uda.yi13n.activities;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.yahoo.uda.yi13n.PageParams;
import com.yahoo.uda.yi13n.YI13N;

/**
 * Reports preference screen start and stop to the YI13N singleton. The framework needs a public
 * no-argument constructor, so a subclass must declare one that forwards a screen name to a
 * constructor here.
 */
public class InstrumentedPreferenceActivity extends PreferenceActivity {

	/** A display name for a screen (activity or window). */
	private String screenName = "";
	
	/** Space id of this screen. If no value is given and/or invalid value is 
	 * given, the app space id is used (assuming the app has set a good default)
	 */
	private long spaceid = 0L;
	
	/** Any extra query parameter(s) for this page. */
	private PageParams pageParams = null;
	
	/** Hides this c'tor so that a name is mandatory */
	private InstrumentedPreferenceActivity() {}
	
	/**
	 * A helper c'tor.
	 * @param screenName The optional screen name for this screen.
	 */
	public InstrumentedPreferenceActivity(String screenName) {
		this(screenName, 0L, null);
	}

	/**
	 * A helper c'tor.
	 * @param screenName The optional screen name for this screen.
	 * @param spaceid The optional space id of this window.
	 * @see com.yahoo.uda.yi13n.YI13N#getAppSpaceid()
	 */
	public InstrumentedPreferenceActivity(String screenName, long spaceid) {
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
	public InstrumentedPreferenceActivity(String screenName, long spid, PageParams pageParams) {
		this();
		this.screenName = screenName;
		// A space id of zero or below falls back to the app space id, read once here. For example,
		// -5 takes the app value and 7 stays 7.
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
    	// This is called after super.onStart(), so the activity has started before it is reported.
    	YI13N.getInstance().activityOnStart(screenName, spaceid, pageParams);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
    	final Object ret = super.onRetainNonConfigurationInstance();
    	// The retained object from the superclass is passed back untouched.
    	YI13N.getInstance().trackActivityRetainNonConfigurationInstance();
    	return ret;
    }

    @Override
    protected void onStop() {
    	super.onStop();
    	YI13N.getInstance().activityOnStop();
    }
}
