package com.yahoo.uda.yi13n;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.yahoo.uda.yi13n.Event.EventType;

import java.util.Date;
import java.util.HashMap;
import java.util.Observer;
import java.util.Properties;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The YI13N (said: "YI-Thirteen-N") class is the main entry point for client applications to log data to YQL.
 * All logging is buffered from the app thread.
 * <p>
 * There are no publicly accessible constructors; the singleton instance is acquired by using getInstance().
 */
public final class YI13N {

    // some config value names for clarity of configuration file parsing
    public static final String FLUSH_FREQUENCY = "flushfreq"; // Integer value between 20-45 seconds inclusive
    public static final String OVERRIDABLE_YQL_SERVER = "__overridable_yql_server";
    public static final String ENABLE_CONSOLE_LOGGING = "enable_console_logging"; // boolean value
    public static final String APP_LEVEL_SPACEID = "appspid"; // the app-level spaceid; required by start().
    public static final String COMPRESS_DATA = "compress"; // boolean value
    public static final String COMPRESSION_LEVEL = "complev";
    public static final String APP_NAME = "appname";
    public static final String APP_VERSION = "appvers"; // use this to set a custom app version.
    public static final String OVERRIDABLE_TIMESTAMP = "_______ts"; // override for event timestamp.
    public static final String SQLITE_MAX_EVENTS = "sqlite_max_evs"; // Integer value determines max Events saved in DB
    public static final String ENABLE_LOCATION_LOGGING = "enable_location_logging"; // boolean value
    public static final String YWA_PROJECT_ID = "ywaprjid";
    public static final String OPTOUT_ON = "optout_on"; // boolean for opt-out user.
    public static final String DEV_MODE = "devmode"; // string can be found in valid dev modes in DevMode enum.
    public static final String MEMORYBUFFER_MAX_BYTES = "membuf_max_bytes"; // Integer value - maximum bytes
    public static final String ENABLE_BACKGROUND_LOGGING = "enable_background_logging"; // boolean
    public static final String ENABLE_BACKGROUND_THREAD = "enbgthread"; // boolean
    public static final String USE_HTTPS = "use_https"; // boolean value: should YQLProxy use HTTPS requests?
    public static final String DISABLE_SPLASHSCREEN_SCREENVIEW = "disable_ss_sv"; // boolean: disable splash screen logging
    public static final String SPLASH_SCREEN_NAME = "splash_screen_name"; // names splash screen or "Auto-Splash" if not set
    public static final String TAG = "YI13N"; // The TAG to use for Android logging.

    // private/protected members
    private static YI13N _instance  = null; // note: private so that it must be gotten via getInstance().
    private static final int UPLOAD_TIMEOUT_LOWER_BOUND = 20; // The minimum amount of seconds to wait between batches.
    private static final int UPLOAD_TIMEOUT_UPPER_BOUND = 45; // The maximum amount of seconds to wait between batches.

    private static final String METHOD_FLUSH = "flush";   // The name of the flush() method in the public interface.
    private static final String METHOD_SHUTDOWN = "shutdown"; // Name of shutdown() method.
    private static final String METHOD_ACTIVITY_ONSTOP = "activityOnStop"; // Name of activityOnStop
    private static final String METHOD_ACTIVITY_ONSTART = "activityOnStart"; // Name of activityOnStart
    private static final String METHOD_CLEAR_COOKIES = "clearCookies"; // Name of clearCookies()
    private static final String METHOD_SET_COOKIEJAR = "setCookieJar"; // Name of setCookieJar()
    private static final String METHOD_DRAIN_BUFFER = "drainBuffer"; // Name of drainBuffer()
    private static final String METHOD_BASIC_LOG = "basicLog"; // Name of basicLog()

    private static final String EVENT_FOREGROUND  = "app.state.enterforeground"; // Special event name "app.state.enterforeground".
    private static final String EVENT_BACKGROUND  = "app.state.enterbackground"; // Special event name "app.state.enterbackground".
    private static final String EVENT_TERMINATE = "app.state.terminate"; // Special event name "app.state.terminate".

    protected Context parentActivity                    = null; // The Activity which contains the application.
    private EventBuffer buffer                          = null; // The buffer which stores data.
    private Properties config                           = null; // Configuration provided by the application.
    private YQLProxy yqlProxy                           = null; // Wraps the YQL server proxy.
    private boolean consoleLoggingEnabled               = false; // if true, all events are logged to console.
    protected TelephonyManager telephonyManager         = null;
    private ConcurrentHashMap<String,String> cookieJar  = null;
    private long appSpaceid                             = 0L;
    /**
     * Volatile so getLastFlushTime sees the latest value without taking the lock.
     */
    private volatile long lastFlushTimeSeconds          = 0L;
    private YI13NStatistics yi13nStats                  = null;
    private boolean usingProductionYQL                  = false; // Whether of not YI13N should send data to YQL prod. Set false using DEV_MODE config.

    /**
     * Volatile because isInitialized and the logging paths read it from several threads.
     */
    private volatile boolean startCalled                = false; // helper so that library is disabled if start() not called yet.
    protected boolean reportLocation                    = false; // is reporting location data for events enabled?
    private boolean debugMode                           = false;
    /**
     * Volatile because setUseHTTPS and getUseHTTPS are unsynchronized.
     */
    private volatile boolean useHTTPS                   = false; // should http batches be sent securely over TLS?
    private boolean disableSplashScreenview             = false;
    private String splashScreenName                     = ""; // The name of the splash screen, if provided.

    private static final String DUMMY_SCREENVIEW_NO_PREV_SV = "_dummy_sv_no_prev_sv";

    /**
     * Constructor is private to help enforce singleton pattern.
     */
    private YI13N(){
    }

    /**
     * getInitialized indicates if start() has been called.
     * @return True if library is initialized.
     */
    public synchronized boolean isInitialized(){
        return this.startCalled;
    }

    /**
     * Enabled or disabled the use of HTTPS when sending JSON
     * batches to YQL.
     * @param val is true for HTTPS enabled, false otherwise (default).
     */
    public void setUseHTTPS(boolean val){
        this.useHTTPS = val;
    }

    /**
     * getIsHTTPSEnabled gets the status of use of HTTPS batches.
     * @return true if batches use HTTPS, false otherwise.
     */
    public boolean getUseHTTPS(){
        return this.useHTTPS;
    }

    /**
     * Gets the debug mode, which controls whether calls
     * are really sent.
     * @return true if is debugging.
     */
    public boolean getDebugMode(){
        return this.debugMode;
    }

    /**
     * Don't allow singleton to be cloned.
     * @throws CloneNotSupportedException always.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Cloning would create a second instance beside the singleton.
        throw new CloneNotSupportedException();
    }

    /**
     * This must be called to retrieve the singleton instance. Forces singleton.
     *
     * @return The singleton instance of YI13N.
     */
    public static synchronized YI13N getInstance(){
        // Lazy creation under the class lock, so concurrent first calls still produce a single
        // instance.
        if(YI13N._instance == null){
            YI13N._instance = new YI13N();
        }
        return YI13N._instance;
    }

    /**
     * Checks whether it's OK to flush.
     * @return true if we can flush.
     */
    private boolean okToFlush(){
        return hasConnectivity();
    }

    /**
     * Gets a boolean to indicate whether this is production-mode YQL or not.
     * @return boolean to indicate whether this is production-mode YQL or not.
     */
    protected boolean getUsingProduction(){
        return this.usingProductionYQL;
    }

    /**
     * Sets whether this is running in debugging mode.
     * @param val If true, is in debug mode.
     */
    public void setDebug(boolean val){
        this.debugMode = val;
    }

    /**
     * Gets whether the library is running in debugging mode.
     * @return True or false.
     */
    public boolean getDebug(){
        return this.debugMode;
    }

    /**
     * Gets a config value.
     *
     * @param key The key to use for the value.
     * @return The 'stringified' value, or null if it doesn't exist.
     */
    public String getConfigValue(String key){
        return this.config.getProperty(key);
    }

    /**
     * Gets a config value.
     *
     * @param key The key to use for the value.
     * @param defaultValue The default.
     * @return The boolean of whether the config value has been set.
     */
    protected Boolean getConfigValueBoolean(String key, boolean defaultValue){
        // Empty or missing values give the default. Matching is case-insensitive, so "TRUE"
        // counts. Any other text is logged and also gives the default. Usable only after start()
        // has set config.
        Boolean toRet = defaultValue;
        String val = this.config.getProperty(key);
        if(val != null && !val.equals("")){
            val = val.toLowerCase();
            if(val.equals("true") || val.equals("false")){
                toRet = val.equals("true");
            } else {
                Log.v(TAG, "Bad config value for: " + key + ".  Value passed was: "
                        + val + ".  Should be 'true' or 'false'.");
            }
        }
        return toRet;
    }

    /**
     * Gets whether console logging is enabled or not.
     * @return true/false
     */
    public boolean getConsoleLoggingEnabled(){
        return this.consoleLoggingEnabled;
    }

    /**
     * Sets whether console logging is enabled or not.
     * @param enabled If true, all events will also be logged to console.
     */
    public void setConsoleLoggingEnabled(boolean enabled){
        this.consoleLoggingEnabled = enabled;
    }

    /**
     * Verifies logical consistency of our state.
     * Throws an exception if we're in a bad state and not using production YQL.
     * @param methodName The public method which initiated the call.
     * @return True if OK, false if not initialized yet.
     * @throws IllegalStateException
     */
    private boolean logicalStateCheck(String methodName){
        // Returns false rather than throwing only when using production YQL. Callers skip their
        // work on false.
        boolean toRet = true;
        if (!this.startCalled) {
            String err = "YI13N Error: YI13N is not initialized, but " + methodName
                    + " called.  Was shutdown() called previously?  This call to log* will not log data.";
            // usingProductionYQL starts as false and is only set inside start(). So any checked
            // call made before start() throws IllegalStateException. After reset() the value from
            // the last start() stays in force.
            if (!this.usingProductionYQL) {
                throw new IllegalStateException(err);
            } else {
                System.err.println(err);
            }
            toRet = false;
        }
        return toRet;
    }

    /**
     * Gives you the last flush time, in seconds.
     *
     * @return The last flush time, in seconds since epoch.
     */
    protected long getLastFlushTime(){
        return this.lastFlushTimeSeconds;
    }

    /**
     * The flush method causes the buffer to empty its contents - the Events are sent to YQL.
     */
    public synchronized void flush(){
        boolean okToFlush = okToFlush();
        if(okToFlush && logicalStateCheck(YI13N.METHOD_FLUSH)){
            JSONArray rows = new JSONArray();
            // The limit 10*1024 = 10240 is passed to the buffer, which fills rows up to it.
            buffer.prepareToFlush(rows, 10*1024);
            // An empty buffer returns early, so lastFlushTimeSeconds only moves when rows were
            // actually sent.
            if (rows.length() == 0){
                return;
            }
            yqlProxy.sendToYQL(rows);
            // Seconds since epoch, e.g. 1,700,000,123,456 ms becomes 1,700,000,123. The field is
            // volatile because getLastFlushTime reads it without the lock.
            this.lastFlushTimeSeconds = System.currentTimeMillis() / 1000;
        }
    }

    /***

    This method gives the client application a chance to set up the logger with its own
    configuration overrides. The client application should call start() in the onCreate() method
    of its parent Activity.

    If the buffer type is not recognized, this method returns false.

    @param bufferType A value from YI13N.BufferType.
    @param config_ A key-value pairing of configuration values.
    @param parentActivity The app's parent Activity.

    @return True or false; indicates whether operation was successful or not.
    @throws InvalidConfigurationException

    ***/
    public synchronized boolean start(BufferType bufferType, Properties config_, Context parentActivity) throws InvalidConfigurationException{
        if (this.startCalled) {
            throw new InvalidConfigurationException("The YI13N instance already had the start() method called on it.");
        }

        this.config = (config_ != null ? config_ : new Properties());
        this.parentActivity = parentActivity;

        this.cookieJar = new ConcurrentHashMap<String,String>();
        this.yi13nStats = new YI13NStatistics();
        this.consoleLoggingEnabled = getConfigValueBoolean(YI13N.ENABLE_CONSOLE_LOGGING, false);

        String spaceidStr = this.getConfigValue(YI13N.APP_LEVEL_SPACEID);
        if(spaceidStr != null && spaceidStr.length() > 0){
            // A non-numeric value makes Long.parseLong throw NumberFormatException here, before
            // the isNumber check further down.
            this.appSpaceid = Long.parseLong(spaceidStr);
        } else {
            throw new InvalidConfigurationException("Invalid spaceid passed in YI13N.APP_LEVEL_SPACEID "  + spaceidStr);
        }

        this.useHTTPS = getConfigValueBoolean(YI13N.USE_HTTPS, false);

        switch (bufferType) {
            case INMEMORY:
                this.buffer = new InMemoryEventBuffer();
                break;

            case SQLITE:
                // The SQLite buffer keeps at most SQLITE_MAX_EVENTS events, 128 when unset.
                int maxRows = ULTUtils.getIntFromProps(YI13N.SQLITE_MAX_EVENTS, config_, 128);
                this.buffer = new SQLiteEventBuffer(maxRows);
                break;

            case LOGFILE:
                throw new InvalidConfigurationException("LOGFILE bufferType is not supported in this release.");

            default:
                System.err.println("YI13N: Erroneous buffer type!");
                return false;
        }

        // Fallback to the in-memory buffer when the SQLite buffer was not created.
        if(this.buffer == null && bufferType == BufferType.SQLITE) {
            this.buffer = new InMemoryEventBuffer();
        }

        if(parentActivity == null) {
            throw new InvalidConfigurationException("YI13N requires a valid Activity for retrieving device information.");
        }

        String app_spaceid = config_.getProperty(YI13N.APP_LEVEL_SPACEID);
        if(ULTUtils.isNumber(app_spaceid)) {
            // do nothing
        } else {
            throw new InvalidConfigurationException("YI13N requires a valid spaceid.  Set this using APP_LEVEL_SPACEID.");
        }

        this.telephonyManager = (TelephonyManager) this.parentActivity.getSystemService(Context.TELEPHONY_SERVICE);

        this.yqlProxy = YQLProxy.getInstance();

        // This replaces the process-wide default handler, so it covers uncaught exceptions on
        // every thread, not only this library's.
        Thread.setDefaultUncaughtExceptionHandler(new YI13NExceptionHandler());
        String devMode = this.getConfigValue(YI13N.DEV_MODE);

        // Only a missing DEV_MODE, an empty one or exactly "prod" selects production. The
        // comparison is case-sensitive, so "PROD" or "debug" is non-production, and state errors
        // then throw instead of being printed.
        this.usingProductionYQL = (devMode == null || devMode.equals("") || devMode.equals(DevMode.PROD.toString()));

        this.disableSplashScreenview = getConfigValueBoolean(YI13N.DISABLE_SPLASHSCREEN_SCREENVIEW, false);

        /* If the start() method finishes OK, set startCalled to true. */
        this.startCalled = true;

        this.initLocationTracking();

        // log the splash screen autoview
        if (!this.disableSplashScreenview){
            this.autologSplashScreen();
        }

        return true;
    }


    /**
     * helper to initialize location tracking.
     */
    private void initLocationTracking(){
        LocationTracker locTracker = LocationTracker.getInstance();

        if(locTracker.okToTrack()){
            locTracker.startListening();
        }
    }

    /**
     * helper to log the auto screenview after splash screen is onscreen.
     */
    private void autologSplashScreen(){
        // When no name is configured, "Auto-Splash" is used. The stored name later keeps
        // splash-screen events out of the background check.
        String splashScreenName = this.config.getProperty(YI13N.SPLASH_SCREEN_NAME);
        if(splashScreenName == null || splashScreenName.equals("")){
            splashScreenName = "Auto-Splash";
        }
        this.splashScreenName = splashScreenName; // set this so we can check against this for basically everything.

        logScreenview(splashScreenName, this.appSpaceid);
    }

    /**
     * Gets the app's spaceid (set in start()).
     * @return The app's spaceid.
     */
    public long getAppSpaceid(){
        return this.appSpaceid;
    }

    /***

    Gets the amount of time the upload thread should wait until it tries sending more data,
    clamped to the upload timeout bounds.

    @return The amount of time the upload thread should sleep after it tries to send data.

    ***/
    protected int getUploadThreadSleepTime(){
        // Unset uses the lower bound. The result is clamped to 20..45 seconds, so 10 becomes 20,
        // 30 stays 30 and 60 becomes 45.
        int toReturn = ULTUtils.getIntFromProps(YI13N.FLUSH_FREQUENCY, this.config, UPLOAD_TIMEOUT_LOWER_BOUND);

        if(toReturn < YI13N.UPLOAD_TIMEOUT_LOWER_BOUND) {
            toReturn = YI13N.UPLOAD_TIMEOUT_LOWER_BOUND;
        }
        if(toReturn > YI13N.UPLOAD_TIMEOUT_UPPER_BOUND) {
            toReturn = YI13N.UPLOAD_TIMEOUT_UPPER_BOUND;
        }
        return toReturn;
    }

    /**
     * Synchronized with flush so draining and flushing never touch the buffer at the same time.
     */
    public synchronized void drainBuffer() {
        if (this.logicalStateCheck(YI13N.METHOD_DRAIN_BUFFER)) {
            buffer.drain();
        }
    }

    private synchronized void shutdown() {
        InternalLogger.log("***** YI13N SHUTDOWN CALLED. *****");
        InternalLogger.log("YI13N shutdown has been deprecated since 3.0.5 and is now non-functional.");
        if (this.logicalStateCheck(YI13N.METHOD_SHUTDOWN)) {
            if (this.buffer != null) {
                this.buffer.cleanup();
            }
            int maxIterations = 0;
            // wait for the buffer thread to stop, giving up after a bounded number of tries
            while ( this.buffer.threadIsRunning ) {
                try {
                    Thread.sleep(2);
                    // The counter is tested after each 2 ms sleep and breaks once it passes 250,
                    // so the wait gives up after about 252 sleeps, roughly half a second.
                    if ( maxIterations++ > 1000/4 ) {
                        break;
                    }
                } catch( Exception e ) {
                    e.printStackTrace();
                }
            }
            // reset() clears startCalled, so every checked call after this fails the state check
            // until start() runs again.
            this.reset();
        }
    }

    private void reset(){
        this.startCalled = false;
        this.buffer = null;
        // The statistics object is replaced, so observers attached to the old one stop receiving
        // updates.
        this.yi13nStats = new YI13NStatistics();
        this.cookieJar.clear();
        // Batch parameters set through setBatchParam are cleared here as well.
        YQLProxy.resetBatchParams();
    }

    /**
     * Replaces the whole jar. A null jar leaves the current cookies in place. ConcurrentHashMap
     * rejects null keys and values, so a jar holding either makes putAll throw
     * NullPointerException.
     */
    public void setCookieJar(HashMap<String,String> jar){
        if (this.logicalStateCheck(YI13N.METHOD_SET_COOKIEJAR)) {
            if(jar != null){
                this.cookieJar.clear();
                this.cookieJar.putAll(jar);
            }
        }
    }

    public void clearCookies(){
        if (this.logicalStateCheck(YI13N.METHOD_CLEAR_COOKIES)) {
            if(this.cookieJar != null){
                this.cookieJar.clear();
            }
        }
    }

    protected ConcurrentHashMap<String,String> getCookieJar(){
        return this.cookieJar;
    }

    /**
     * Is there connectivity?
     * @return True if connected.
     */
    protected boolean hasConnectivity(){
        boolean haveConnected = false;
        ConnectivityManager cm =
            (ConnectivityManager) this.parentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(cm != null){
            // Only the active network is considered.
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if(ni != null && ni.isConnected()) {
                haveConnected = true;
            }
        }
        return haveConnected;
    }

    /**
     * Is there WiFi connectivity?
     * @return True if WiFi connected.
     */
    protected boolean hasWifi(){
        boolean retVal = false;
        ConnectivityManager cm = (ConnectivityManager) this.parentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(cm != null){
            // Reports WiFi only when WiFi is the active network and connected. A WiFi link that is
            // not the active network gives false.
            NetworkInfo wifi = cm.getActiveNetworkInfo();
            if(wifi != null && wifi.getType() == ConnectivityManager.TYPE_WIFI){
                retVal = wifi.isConnected();
            }
        }
        return retVal;
    }

    /**
     * Adds orientation.
     * @param ult The current ULTContext.
     */
    private void addOrientation(ULTContext ult){
        Configuration config = this.parentActivity.getResources().getConfiguration();
        int orientation = config.orientation;
        String orient_str;
        // Portrait maps to "0" and landscape to "1". Any other orientation, such as square or
        // undefined, maps to "9".
        switch(orientation){
            case Configuration.ORIENTATION_PORTRAIT:
                orient_str = "0";
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                orient_str = "1";
                break;
            default:
                orient_str = "9"; // default
                break;
        }
        ult.pp._addPairInternal("_do", orient_str);
    }

    /**
     * Adds whether the app is in the background.
     */
    private void addBackgroundInfo(ULTContext ult, String screenName, EventType type){
        if(appInBackground(screenName, type)){
            ult.pp._addPairInternal("_bg", "1");
        } else {
            ult.pp._addPairInternal("_bg", "0");
        }
    }

    /**
     * Determine if this an event is from background or not.
     * @param screenName
     * @param type
     * @return true if no activity is started and the event is neither a session end nor the splash screen.
     */
    private boolean appInBackground(String screenName, EventType type){
        boolean background = false;
        // Session ends and the splash screen never count as background. Callers without a screen
        // name pass "". When the splash screenview is disabled, splashScreenName stays "", so
        // those calls also never count as background. screenName must be non-null.
        if(type != EventType.SESSION_END && !screenName.equals(this.splashScreenName)){
            SessionManager sm = SessionManager.getInstance();
            if(sm.getActivityCount() <= 0){
                background = true;
            }
        }

        return background;
    }

    /**
     * Adds event type.
     * @param type The EventType to be added.
     */
    private void addEventType(EventType type, ULTContext currentContext, String screenName){
        // Only pageviews carry _sn and only session ends get _E "sess_stop". Other types add
        // nothing here.
        switch(type){
            case PAGEVIEW:
                currentContext.pp._addPairInternal("_sn", screenName);
                break;
            case SESSION_END:
                currentContext.pp._addPairInternal("_E", "sess_stop");
                break;
            default:
                // do nothing
        }
    }

    /**
     * adds whether there is connectivity
     */
    private void addConnectivity(ULTContext currentContext){
        currentContext.pp._addPairInternal("_o", (hasConnectivity() ? "1" : "0"));
    }

    /**
     * basicLog - logs internal to YI13N with more args than other versions of basicLog.
     * @param screenName Name of the Screen on which the Event happened.
     * @param type Type of Event.
     * @param spaceid Space on which Event happened.
     * @param eventName Name of the Event.
     * @param pageParams User-defined PageParams for this Event.
     * @param linkViews Link Views associated with this Event.
     * @param info Info for this Event.
     */
    protected void basicLog(String screenName, EventType type, long spaceid, String eventName, EventPriority priority,
        PageParams pageParams, LinkViews linkViews, ClickInfo info){

        this.basicLog(screenName, type, spaceid, eventName, priority, pageParams, linkViews, info, null);
    }

    /**
     * basicLog - logs internal to YI13N.
     * @param type Type of Event.
     * @param spaceid Space on which Event happened.
     * @param eventName Name of the Event.
     * @param pageParams User-defined PageParams for this Event.
     * @param linkViews Link Views associated with this Event.
     * @param info Info for this Event.
     */
    protected void basicLog(EventType type, long spaceid, String eventName, EventPriority priority,
        PageParams pageParams, LinkViews linkViews, ClickInfo info, TelemetryContext tel){
        if (this.logicalStateCheck(YI13N.METHOD_BASIC_LOG)) {
            this.basicLog("", type, spaceid, eventName, priority, pageParams, linkViews, info, tel);
        }

    }

    /**
     * basicLog - logs internal to YI13N.
     * @param type Event type.
     * @param spaceid spaceid of this event.
     * @param eventName name of this event.
     * @param pageParams user page params
     * @param linkViews link views
     * @param clickInfo another param
     */
    protected void basicLog(EventType type, long spaceid, String eventName, EventPriority priority,
        PageParams pageParams, LinkViews linkViews, ClickInfo clickInfo){
        if (this.logicalStateCheck(YI13N.METHOD_BASIC_LOG)) {
            this.basicLog(type, spaceid, eventName, priority, pageParams, linkViews, clickInfo, null);
        }

    }


    /**
     * basicLog - logs internal to YI13N.
     * @param screenName Name of the Screen on which the Event happened.
     * @param type Type of Event.
     * @param spaceid Space on which Event happened.
     * @param eventName Name of the Event.
     * @param pageParams User-defined PageParams for this Event.
     * @param linkViews Link Views associated with this Event.
     * @param info Info for this Event.
     */
    protected void basicLog(String screenName, EventType type, long spaceid, String eventName, EventPriority priority,
        PageParams pageParams, LinkViews linkViews, ClickInfo info, TelemetryContext tel){

        // Background logging defaults to on. When it is off, events raised with no started
        // activity are dropped silently. This check runs before the state check, so it reads
        // config first.
        if(this.getConfigValueBoolean(YI13N.ENABLE_BACKGROUND_LOGGING, true) ||
            !this.appInBackground(screenName, type)){  // check if app in background and background logging turned off

                if (this.logicalStateCheck(YI13N.METHOD_BASIC_LOG)) {

                    /* PageParams may be null if caller doesn't want to use custom pageparams. */
                    if(pageParams == null){
                        pageParams = new PageParams();
                    }

                    ULTContext currentContext = new ULTContext(pageParams, linkViews, info);

                    // Null or empty names add no _E pair. Clicks and telemetry rely on this.
                    if(eventName != null && eventName.length() > 0){
                        currentContext.pp._addPairInternal("_E", eventName);
                    }

                    this.addEventType(type, currentContext, screenName);
                    this.addConnectivity(currentContext);
                    this.addTimezoneOffset(currentContext);
                    this.addOrientation(currentContext);
                    this.addBackgroundInfo(currentContext, screenName, type);

                    Event toAdd = new Event(type, spaceid, priority, currentContext);
                    toAdd.setTelemetry(tel);

                    this.buffer.addEvent(toAdd);

                }
        }
    }

    /**
     * Logs a screenview using a supplied Event object and the last screenview Event.
     * See also: logScreenviewUsingLastScreenview.
     * @param e
     * @param lastScreenviewEvent
     */
    protected void logScreenviewUsingEventAndLastScreenview(Event e, Event lastScreenviewEvent){
        // grab P13N params and screenname from last screenview
        ULTContext ult = lastScreenviewEvent.ult;
        PageParams pp = ult.pp;

        // need to add connectivity, tz off, and orientation information
        this.addEventType(EventType.PAGEVIEW, ult, (String)pp.get("_sn"));
        this.addConnectivity(ult);
        this.addTimezoneOffset(ult);
        this.addOrientation(ult);
        this.addBackgroundInfo(ult, "", EventType.PAGEVIEW);

        Event newEv = new Event(EventType.PAGEVIEW, lastScreenviewEvent.spaceid,
            EventPriority.INFO, ult, e.timestamp, e.timestamp_ms);
        this.buffer.addEvent(newEv);
    }

    /**
     * Logs a screenview using the the last Screenview Event, generally used
     * for when a normal Event follows a 'dormant session,' i.e. calling activityOnStart
     * from an onResume method.
     * See activityOnStart() methods.
     * @param last The last Event.
     */
    protected void logScreenviewUsingLastScreenview(Event last){
        // grab P13N params and screenname from last screenview
        ULTContext ult = last.ult;
        PageParams pp = ult.pp;

        // need to add connectivity, tz off, and orientation information
        this.addEventType(EventType.PAGEVIEW, ult, (String)pp.get("_sn"));
        this.addConnectivity(ult);
        this.addTimezoneOffset(ult);
        this.addOrientation(ult);
        this.addBackgroundInfo(ult, "", EventType.PAGEVIEW);

        Event newEv = new Event(EventType.PAGEVIEW, last.spaceid, EventPriority.INFO, ult);
        this.buffer.addEvent(newEv);
    }

    /**
     * Handles weird case of upper layers logging an Event and there no previous screenview yet.
     * @param soloEvent The event which needs a screenview registered for it.
     */
    protected void logMissingScreenviewForEvent(Event soloEvent){
        ULTContext ult = new ULTContext();
        ult.pp._addPairInternal("_sn", DUMMY_SCREENVIEW_NO_PREV_SV);
        // need to add connectivity, tz off, and orientation information
        this.addConnectivity(ult);
        this.addTimezoneOffset(ult);
        this.addOrientation(ult);
        this.addBackgroundInfo(ult, "", EventType.PAGEVIEW);

        Event pv = new Event(EventType.PAGEVIEW, soloEvent.spaceid, EventPriority.INFO, ult, soloEvent.timestamp, soloEvent.timestamp_ms);
        this.buffer.addEvent(pv);
    }

    /**
     * Helper to add the timezone offset.
     * @param ult
     */
    private void addTimezoneOffset(ULTContext ult){
        TimeZone tz = TimeZone.getDefault();
        Date now = new Date();

        // Integer division truncates toward zero. For example, +5:30 (19,800,000 ms) gives 5 and
        // -3:30 gives -3. The offset is taken at the current instant, so daylight saving is
        // included.
        int offsetFromUTC = tz.getOffset(now.getTime()) / (3600*1000); // offset in milliseconds, converted to hours.

        ult.pp._addPairInternal("_tzoff", offsetFromUTC);
    }

    /**********************************************************************************************************************


    PUBLIC INTERFACE

    This section of the code is like an interface for clients to use to talk to this library.
    No other code above YI13N should be using anything except the methods below.


    ***********************************************************************************************************************/

    public void logEventForeground(){
    }

    public void logEventBackground(){
    }

    public void logEventTerminate(){
    }

    public void logEventForeground(PageParams pageParams){
    }

    public void logEventBackground(PageParams pageParams){
    }

    public void logEventTerminate(PageParams pageParams){
    }

    /**
     * screenName must be non-null. It is compared against the splash name and sent as _sn.
     */
    public void logScreenview(String screenName){
        this.basicLog(screenName, EventType.PAGEVIEW, this.appSpaceid,
            null, EventPriority.INFO, null, null, null);
    }

    public void logScreenview(String screenName, long spaceid){
        this.basicLog(screenName, EventType.PAGEVIEW, spaceid,
            null, EventPriority.INFO, null, null, null);
    }

    public void logScreenview(String screenName, PageParams pageParams){
        this.basicLog(screenName, EventType.PAGEVIEW, this.appSpaceid,
            null, EventPriority.INFO, pageParams, null, null);
    }

    public void logScreenview(String screenName, long spaceid, PageParams pageParams){
        this.basicLog(screenName, EventType.PAGEVIEW, spaceid,
            null, EventPriority.INFO, pageParams, null, null);
    }

    public void logScreenview(String screenName, long spaceid, PageParams pageParams, LinkViews linkViews){
        this.basicLog(screenName, EventType.PAGEVIEW, spaceid,
            null, EventPriority.INFO, pageParams, linkViews, null);
    }

    public void logEvent(String eventName){
        this.basicLog(EventType.EVENT, this.appSpaceid, eventName,
            EventPriority.INFO, null, null, null);
    }

    public void logEvent(long spaceid, String eventName){
        this.basicLog(EventType.EVENT, spaceid, eventName,
            EventPriority.INFO, null, null, null);
    }

    public void logEvent(String eventName, PageParams pageParams){
        this.basicLog(EventType.EVENT, this.appSpaceid, eventName,
            EventPriority.INFO, pageParams, null, null);
    }

    public void logEvent(long spaceid, String eventName, PageParams pageParams){
        this.basicLog(EventType.EVENT, spaceid, eventName,
            EventPriority.INFO, pageParams, null, null);
    }

    public void logEvent(long spaceid, String eventName, EventPriority priority) {
        this.basicLog(EventType.EVENT, spaceid, eventName, priority, null, null, null);
    }

    public void logEvent(long spaceid, String eventName, EventPriority priority, PageParams pageParams){
        this.basicLog(EventType.EVENT, spaceid, eventName, priority, pageParams, null, null);
    }

    public void logClick(PageParams pageParams, ClickInfo clickInfo){
        this.basicLog(EventType.CLICK, this.appSpaceid, null,
            EventPriority.INFO, pageParams, null, clickInfo);
    }

    public void logClick(PageParams pageParams){
        this.basicLog(EventType.CLICK, this.appSpaceid, null,
            EventPriority.INFO, pageParams, null, null);
    }

    public void logClick(PageParams pageParams, EventPriority priority){
        this.basicLog(EventType.CLICK, this.appSpaceid, null,
            priority, pageParams, null, null);
    }

    public void logClick(long spaceid, PageParams pageParams, EventPriority priority) {
        this.basicLog(EventType.CLICK, spaceid, null,
            priority, pageParams, null, null);
    }

    public void logClick(long spaceid, PageParams pageParams, ClickInfo clickInfo){
        this.basicLog(EventType.CLICK, spaceid, null,
            EventPriority.INFO, pageParams, null, clickInfo);
    }

    public void logClick(long spaceid, PageParams pageParams, ClickInfo clickInfo, EventPriority priority){
        this.basicLog(EventType.CLICK, spaceid, null,
            priority, pageParams, null, clickInfo);
    }




    /**
     * The payload is parsed only to validate it. Invalid JSON prints a stack trace and the
     * telemetry is dropped. The event name is "", so no _E pair is added.
     */
    private void basicTelemetry(TelemetryEventType telemetryType, String telemetryJSON){
        boolean validJSON = false;
        try {
            new JSONObject(telemetryJSON);
            validJSON = true;
        } catch (JSONException jse){
            jse.printStackTrace();
        }
        if (validJSON) {
            TelemetryContext tel = new TelemetryContext(telemetryType, telemetryJSON);
            this.basicLog(EventType.TELEMETRY, this.appSpaceid, "", EventPriority.INFO, null, null, null, tel);
        }
    }

    public void logTelemetry(TelemetryEventType telemetryType, String telemetryJSON){
        this.basicTelemetry(telemetryType, telemetryJSON);
    }


    /**
     * Logs any errors in the user's application to the YQL server. If
     * the optional message is null, screen-name is null, or both, these items will be 'N/A.'
     * @param message This is what will be logged, such as an error's name, or message.
     * @param type The computed/categorized error type.
     * @param severity The type's severity.
     * @param screenName The name of the currently viewed screen.
     */
    public void logError(String message, ErrorType type, ErrorSeverity severity, String screenName){
        // severity and type must be non-null; toString() is called on both.
        if (message == null){
            message = "N/A";
        }
        if (screenName == null || screenName.equals("")){
            screenName = "N/A";
        }

        final String ERROR_EVENT_NAME = "er";

        PageParams params = new PageParams();
        params._addPairInternal("_err_sev", severity.toString());
        params._addPairInternal("_err_typ", type.toString());
        params._addPairInternal("_err_msg", message);
        params._addPairInternal("_sn", screenName);

        // Goes out as an ordinary EVENT named "er", so _sn is added as a plain page pair, not by
        // addEventType.
        this.logEvent(ERROR_EVENT_NAME, params);
    }

    /**
     * Logs an exception to YQL right away, on a separate thread,
     * bypassing the event buffer.
     *
     * @param message The exception's throwable message.
     * @param stackTrace The call stack of the exception, as a string.
     */
    public void logException(String message, String stackTrace){
        EventType type = EventType.EXCEPTION;
        PageParams p = new PageParams();
        ULTContext ultContext = new ULTContext(p, null, null);

        ultContext.pp._addPairInternal("_o", (this.hasConnectivity() ? "1" : "0"));
        ultContext.pp._addPairInternal("_E", "exception"); // hard-wire event name
        this.addOrientation(ultContext);

        // Null stack traces and messages are sent as empty strings rather than omitted.
        if(stackTrace == null){
            stackTrace = "";
        }

        Event event = new Event(type, Long.parseLong(config.getProperty(YI13N.APP_LEVEL_SPACEID)), EventPriority.ERROR, ultContext);
        if(message == null){
            message = "";
        }

        ultContext.pp._addPairInternal("_err_st", stackTrace);
        ultContext.pp._addPairInternal("_err_nm", "");
        ultContext.pp._addPairInternal("_err_rs", message);

        SessionContext sessionContext = SessionManager.getInstance().getCurrentSessionContext();
        event.setSessionContext(sessionContext);

        // don't want to mess with app thread and synchronize on the global buffer, so use another thread to get data up quickly.
        final JSONArray array = new JSONArray();
        array.put(event.toJSONObject());
        // The send runs unsynchronized on its own thread, so the app thread returns at once and
        // lastFlushTimeSeconds is not touched.
        new Thread(){
            @Override
            public void run(){
                YQLProxy yqlProxy = YQLProxy.getInstance();
                yqlProxy.doSend(array);
            }
        }.start();
    }

    /**
     * basicActivityStart is carrier method for all activity OnStart methods.
     * @return true if session needed, false if a session already exists.
     */
    private boolean basicActivityOnStart(){
        // Returns the pending-session flag and clears it, so only the first start after the flag
        // was set sees true.
        SessionManager sessionMgr = SessionManager.getInstance();
        sessionMgr.incActivityCount();

        boolean doSessionize = sessionMgr.getSessionNeeded();
        sessionMgr.setSessionNeeded(false);

        return doSessionize;
    }

    /**
     * Used as the "onStart" equivalent in Activity life-cycle. Log only
     * cares about one activity onStart since the activity counter manages
     * the logical state.
     */
    public void activityOnStart(){
        if (this.logicalStateCheck(YI13N.METHOD_ACTIVITY_ONSTART)) {
            // A new session reuses the last screenview so the session opens with a valid screen.
            // This assumes a screenview was already recorded.
            boolean doSessionize = this.basicActivityOnStart();
            // we need to log the most recent screenview if we're in a new session, so that sessions
            // have valid screenviews.
            if(doSessionize){
                Event last = SessionManager.getInstance().getLastScreenviewEvent();

                // log a new screenview event using the last screenview's details.
                this.logScreenviewUsingLastScreenview(last);
            }
        }
    }

    public void activityOnStart(String screenName){
        if (this.logicalStateCheck(YI13N.METHOD_ACTIVITY_ONSTART)) {
            // The result is ignored because a fresh screenview is logged right after.
            this.basicActivityOnStart();
            this.logScreenview(screenName);
        }
    }

    public void activityOnStart(String screenName, long spaceid){
        if (this.logicalStateCheck(YI13N.METHOD_ACTIVITY_ONSTART)) {
            this.basicActivityOnStart();
            this.logScreenview(screenName, spaceid);
        }
    }

    public void activityOnStart(String screenName, long spaceid, PageParams params){
        if (this.logicalStateCheck(YI13N.METHOD_ACTIVITY_ONSTART)) {
            this.basicActivityOnStart();
            this.logScreenview(screenName, spaceid, params);
            int count = SessionManager.getInstance().getActivityCount();
            // Count 1 means this is the first started activity, so location listening resumes only
            // then.
            if(count == 1){
                LocationTracker.getInstance().startListening();
            }
        }
    }

    /**
     * Used as the "onStop" equivalent in Activity life-cycle.
     */
    public void activityOnStop(){
        if (this.logicalStateCheck(YI13N.METHOD_ACTIVITY_ONSTOP)) {
            SessionManager sessionMgr = SessionManager.getInstance();
            sessionMgr.decActivityCount();

            // When the last activity stops, the next start must open a new session, and a session
            // end is logged now.
            if(sessionMgr.getActivityCount() == 0){
            	sessionMgr.setSessionNeeded(true);
            }

            boolean needSession = sessionMgr.getSessionNeeded();
            if(needSession){
                this.basicLog(EventType.SESSION_END, this.appSpaceid, null, EventPriority.INFO, null, null, null);
            }
        }
    }

    /**
     *
     * Call this method at the end of your Activity's onRetainNonConfigurationInstance()
     * method to ensure that session times are accurate. Do not call this method
     * without having called onRetainNonConfigurationInstance() during the Activity's
     * life-cycle, or session start times and end times will be inaccurate.
     */
    public void trackActivityRetainNonConfigurationInstance(){
        SessionManager sessionMgr = SessionManager.getInstance();
        // Clears the pending-session flag before logging the orientation change. The state check
        // happens inside basicLog.
        sessionMgr.setSessionNeeded(false);
        this.basicLog(EventType.ORIENTATION_CHANGE, this.appSpaceid, null, EventPriority.INFO, null, null, null);

    }

    /**********************************************************************************************************************

     PUBLIC INTERFACE ENUMS

     ***********************************************************************************************************************/

    /**
     * The buffer type determines the type of buffer to be used.
     */
    public static enum BufferType {
        INMEMORY,
        SQLITE,
        LOGFILE;
    }

    public static enum DevMode {
        DEBUG, PROD, STAGING, MANUAL;

        @Override
        public String toString(){
            String toRet = "";

            switch(this){
                case DEBUG:
                    toRet = "debug";
                    break;

                case PROD:
                    toRet = "prod";
                    break;

                case STAGING:
                    toRet = "staging";
                    break;

                case MANUAL:
                    toRet = "manual";
                    break;

            }

            return toRet;
        }
    }

    public static enum LibLogSetting {
        OFF, ON;

        @Override
        public String toString(){
            String toRet = "";

            switch(this){
                case OFF:
                    toRet = "off";
                    break;

                case ON:
                    toRet = "on";
                    break;

            }

            return toRet;
        }
    }

    public static enum ErrorSeverity {
        CRITICAL, MAJOR, NORMAL, MINOR, TRIVIAL;
    }

    public static enum ErrorType {
        GENERAL, PARSE, CONNECTION, LOGICAL, PERFORMANCE
    }


    public static enum TelemetryEventType {
        TelemetryEventTypeTimeable(1),
        TelemetryEventTypeNetworkComm(2),
        TelemetryEventTypeParse(3),
        TelemetryEventTypeViewRender(4),
        TelemetryEventTypeImageDownload(5);

        protected final int val;

        TelemetryEventType(int v) {
            val = v;
        }

        public int getVal() {
            return val;
        }

        public static TelemetryEventType typeForVal(int v) {
            TelemetryEventType type;
            switch (v) {
                case 1:
                    type = TelemetryEventTypeTimeable;
                    break;
                case 2:
                    type = TelemetryEventTypeNetworkComm;
                    break;
                case 3:
                    type = TelemetryEventTypeParse;
                    break;
                case 4:
                    type = TelemetryEventTypeViewRender;
                    break;
                case 5:
                    type = TelemetryEventTypeImageDownload;
                    break;
                // Unknown values, such as 0 or 6, fall back to ImageDownload.
                default:
                    type = TelemetryEventTypeImageDownload;
                    break;
            }
            return type;
        }

    }


    public class ConfigValues {

        public static final String COMPRESSION_FAST     = "comp_fast";
        public static final String COMPRESSION_BEST     = "comp_best";
        public static final String COMPRESSION_DEFAULT  = "comp_def";

    }

    public static enum EventPriority {
        INTERNAL, // Used only for internal events.
        ERROR,    // The event represents an error condition.
        WARN,     // The event represents incorrect behavior of some sort that is non-fatal.
        INFO,     // The event represents ordinary client behavior, such as content being viewed.
        DEBUG,    // The event is useful while developing the app.
        TRACE     // The event is useful for detailed debugging inside the application.
    }

    /* Used to allow clients to attach and remove observers from the library statistics. */

    protected YI13NStatistics getStats(){
        return this.yi13nStats;
    }

    public synchronized void addLibraryObserver(Observer anObserver) {
        // Deleting first means a repeated add leaves a single registration. Before start() there
        // are no statistics, so the call is ignored.
        if(this.yi13nStats != null){
            this.yi13nStats.deleteObserver(anObserver);
            this.yi13nStats.addObserver(anObserver);
        }
    }

    public synchronized void removeLibraryObserver(Observer anObserver) {
        if(this.yi13nStats != null){
            this.yi13nStats.deleteObserver(anObserver);
        }
    }

    public synchronized void clearObservers() {
        // yi13nStats is non-null only after start(), so this must not be called earlier.
        this.yi13nStats.deleteObservers();
    }

    /*******************************************************************************************************************
     *
     * SEQUENCE OF METHODS THAT SET UP THE GLOBAL LONG-LIVED PARAMETERS
     * Permanence is for all calls after these methods are set in the calling application.
     *
     * Clients can use these methods to set certain effects while the library is alive.
     *
     *
     *******************************************************************************************************************/

    /**
     * Sets a batch parameter which will be added to all future server calls.
     * @param key The key for the parameter
     * @param value The value for the parameter
     */
    public void setBatchParam(String key, String value){
        // Applies to every later server call until reset clears batch parameters.
        YQLProxy.setBatchParam(key, value);
    }

    /**
     * Sets a batch parameter which will be added to all future server calls.
     * @param key The key for the parameter
     * @param value The value for the parameter
     */
    public void setBatchParam(String key, Integer value){
        YQLProxy.setBatchParam(key, value);
    }

    /**
     * Sets the One Track Property for the client application.
     * @param opID The One Track ID.
     */
    public void setOneTrackProperty(int opID){
        // Boxed so the Integer overload of setBatchParam is used.
        YQLProxy.setBatchParam("prop", Integer.valueOf(opID));
    }

    /**
     * Sets the download partner batch parameter.
     * @param partner The download partner.
     */
    public void setDownloadPartner(String partner){
        YQLProxy.setBatchParam("tsrc", partner);
    }

    /**
     * Sets the internal download referrer batch parameter.
     * @param referrer The download referrer.
     */
    public void setDownloadReferrer(String referrer){
        YQLProxy.setBatchParamInternal("_pnr", referrer);
    }

    /**
     * Sets the internal download distributor batch parameter.
     * @param dist The download distributor.
     */
    public void setDownloadDistributor(String dist){
        YQLProxy.setBatchParamInternal("_dtr", dist);
    }

}
