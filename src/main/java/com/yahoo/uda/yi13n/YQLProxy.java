/*
 * Batches tracking rows into one JSON object, gzip-compresses and encodes it, and posts it as a
 * YQL INSERT query through a shared HTTP client from a small thread pool. sendToYQL queues each
 * array of rows, and a pool thread runs doSend. doSend first builds the default batch parameters
 * (locale, app, OS and device fields plus a hashed device ID) once, then wraps the rows and those
 * parameters together. The batch parameters are static state guarded by bpLock, with a flag that
 * marks whether the defaults have been built. setBatchParam, removeBatchParam and doSend all build
 * the defaults before touching the parameters, and resetBatchParams clears both. The destination
 * host and query flags come from configuration read through YI13N at send time.
 */
package com.yahoo.uda.yi13n;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.Deflater;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  YQLProxy handles batching and asynchronous sending of data to YQL
 */
public class YQLProxy {
    private final static String OS_NAME = "Android";
    protected final static String PLATFORM_VERSION = "5"; //'5' for Android devices
    private final static String LIB_VERSION = "3.8.0.2"; // version of yi13n library
    /**
     * makeURI picks one of these three hosts from the devmode config, and falls back to the first
     * one.
     */
    private final static String YQL_HOST = "analytics.query.yahoo.com";
    private final static String YQL_HOST_DEBUG = "yosnightly.internal.query.yahoo.com";
    private final static String YQL_HOST_GAMMA = "staging.analytics.query.yahoo.com";
    private final static String YQL_ENDPOINT = "/v1/public/yql?format=json";
    private final static String YQL_TABLE_NAME = "data.track2";
    private final static String USER_AGENT = "User-Agent";
    private final static String CONTENT_TYPE = "Content-Type";
    private final static String URL_ENCODED = "application/x-www-form-urlencoded";
    private final static String UNKNOWN = "unknown";
    private final static String PLACEHOLDER_MAC = "02:00:00:00:00:00";
    private final static String ERROR_SHA1 = "no_sha_1";
    /**
     * SharedPreferences file and key under which getUUID persists its generated random ID so it is
     * reused on later runs.
     */
    private final static String UUID_FILE = "com.yahoo.uda.yi13n.uuid_file";
    private final static String UUID_KEY = "com.yahoo.uda.yi13n.uuid_key";
    private final static String UTF8 = "UTF-8";
    /**
     * Guards every read and write of batchParamsData, including its serialization in doSend, since
     * pool threads and setBatchParam callers touch it at the same time.
     */
    private static Object bpLock = new Object();
    /**
     * Assigned only in initBatchParams; useHttps, getAndroidID, getCompressionLevel and the debug
     * check at the end of doSend read it, so they depend on initBatchParams having run first.
     */
    private static YI13N yi13n = null;
    private final static int CONNECTION_TIMEOUT_MILLIS = 10000;
    private final static int SOCKET_TIMEOUT_MILLIS = 10000;
    private ThreadPoolExecutor threadPool = null;
    private LinkedBlockingQueue<Runnable> queue = null;
    private final static int JSON_PAYLOAD_VERSION = 1;
    /**
     * Default and caller-set parameters, sent as "bp" in every payload; initBatchParams and
     * resetBatchParams replace the whole object.
     */
    private static JSONObject batchParamsData = null;
    /**
     * Built in initBatchParams and sent as the User-Agent header; null until then.
     */
    private static String userAgent = null;
    /**
     * Shared by all pool threads; the thread-safe connection manager set up in the constructor
     * lets concurrent doSend calls use it.
     */
    public HttpClient httpClient = null;
    private ClientConnectionManager clientConnectionManager = null;
    private SchemeRegistry schemeRegistry = null;
    /**
     * Deflater level for the gzip stream, set from the complev config in initBatchParams; stays 0
     * if that method exits before reaching it.
     */
    private static int COMPRESSION_LEVEL = 0;
    /**
     * True once initBatchParams has built the defaults since class load or the last
     * resetBatchParams.
     */
    private static boolean implicitBatchParamsAdded = false;

    /**
     * Records which source the last getDeviceID call used; its ordinal goes out as _uuidsrc.
     */
    private static UUID_SRC uuid_src = UUID_SRC.WIFI;

    /**
     * Instantiate a new YQLProxy instance
     * @see YQLProxy
     */
    public YQLProxy() {
        queue = new LinkedBlockingQueue<Runnable>();
        // Core size 2, max 4, idle timeout 90 s. Because the queue is unbounded, the executor
        // queues extra work instead of adding threads past the two core ones, so at most two
        // batches are sent at once.
        threadPool = new ThreadPoolExecutor(2, 4, 90, TimeUnit.SECONDS, queue);

        // Connection settings: HTTP/1.1, UTF-8, a 16 KB socket buffer, 10 s connect and read
        // timeouts, and an 8192-character header line limit.
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, UTF8);
        HttpConnectionParams.setSocketBufferSize(params, 8192*2);
        HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT_MILLIS);
        HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT_MILLIS);
        params.setIntParameter("http.connection.max-line-length", 8192);
        // With expect-continue off, a POST sends its body at once instead of waiting for a 100
        // Continue reply.
        params.setBooleanParameter("http.protocol.expect-continue", false);

        // Create and initialize scheme registry
        schemeRegistry = new SchemeRegistry();
        initHttpsSchemeRegistry(schemeRegistry);
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

        // Create an HttpClient with the ThreadSafeClientConnManager.
        clientConnectionManager = new ThreadSafeClientConnManager(params, schemeRegistry);

        httpClient = new DefaultHttpClient(clientConnectionManager, params);
    }

    /**
     *  Returns true if input string is null, empty, or 'unknown'
     */
    private static boolean isEmpty(String s) {
        boolean rv = false;

        // Matches "unknown" in any case because device properties such as Build.SERIAL report that
        // text when unavailable; for example, "Unknown", "" and null all return true.
        if(s == null || s.equals("") || s.equalsIgnoreCase(UNKNOWN)) {
            rv = true;
        }

        return rv;
    }

    /**
     * returns the sha1 of input string
     * @return sha-1 of the input string, or ERROR_SHA1 on error
     */
    private static String toSHA1(String input) {
        // Any failure from getInstance or getBytes, including a null input, returns the ERROR_SHA1
        // marker instead of throwing, so callers always get a string.
        String rv = ERROR_SHA1;
        MessageDigest md;

        try {
            md = MessageDigest.getInstance("SHA-1");
            md.update(input.getBytes(UTF8), 0, input.length());
        }
        catch(Exception e) {
            // leave rv as ERROR_SHA1
            return rv;
        }

        // SHA-1 yields 20 bytes, and each is formatted as two lowercase hex digits, giving a
        // 40-character string; for example, byte 0x0a becomes "0a".
        byte[] sha1hash = md.digest();

        Formatter formatter = new Formatter();
        for (byte b : sha1hash) {
            formatter.format("%02x", b);
        }
        rv = formatter.toString();

        return rv;
    }

    /**
     * retrieve the android id
     */
    private static String getAndroidID() {
        // Reads the static yi13n field, so it works only after initBatchParams has assigned it.
        return Settings.Secure.getString(yi13n.parentActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The ordinal is sent as _uuidsrc (WIFI 0, SERIAL 1, ANDROID_ID 2, UUID 3), so reordering
     * these constants changes the reported values.
     */
    private enum UUID_SRC {
        WIFI, SERIAL, ANDROID_ID, UUID
    }

    /**
     *  return a SHA-1 of the device ID
     */
    public static String getDeviceID(YI13N yi13n) {
        String rv = null;

        // Sources are tried in the order WiFi MAC, serial, Android ID, stored random UUID,
        // stopping at the first usable one; whichever wins is hashed before it is returned.
        WifiManager wifiMan = (WifiManager)YI13N.getInstance().parentActivity.getSystemService(Context.WIFI_SERVICE);

        WifiInfo wifiInf = wifiMan.getConnectionInfo();
        String candidate = wifiInf.getMacAddress();
        // default uuid_src to the wifi mac address in case we return right now
        uuid_src = UUID_SRC.WIFI;

        // try different sources until we get a uuid candidate; recent platforms report the same
        // placeholder MAC on every device
        if(isEmpty(candidate) || candidate.equals(PLACEHOLDER_MAC)) {
            // Below GINGERBREAD the serial step is skipped, so the next check tests the MAC value
            // itself; a placeholder MAC is not empty, so it stays the candidate with source WIFI.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                candidate = Build.SERIAL;
                uuid_src  = UUID_SRC.SERIAL;
            }

            // Example: the MAC is the placeholder and Build.SERIAL is "unknown", so isEmpty is
            // true and the Android ID is tried with source ANDROID_ID.
            if(isEmpty(candidate)) {
                candidate = getAndroidID();
                uuid_src = UUID_SRC.ANDROID_ID;
            }

            if(isEmpty(candidate)) {
                // Last resort; getUUID never returns empty, since it generates and stores a value
                // when none is saved.
                candidate = getUUID();
                uuid_src  = UUID_SRC.UUID;
            }
        }

        rv = toSHA1(candidate);

        return rv;
    }

    private static String getUUID() {
        String rv = "";
        // Kept in private SharedPreferences so the same random ID is hashed on every later launch.
        SharedPreferences sharedPrefs = YI13N.getInstance().parentActivity.getSharedPreferences(UUID_FILE, Context.MODE_PRIVATE);
        rv = sharedPrefs.getString(UUID_KEY, "");

        if(isEmpty(rv)) {
            rv = UUID.randomUUID().toString();

            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putString(UUID_KEY, rv);
            // commit writes synchronously, so the ID is on disk before it is returned.
            editor.commit();
        }

        return rv;
    }

    /**
     * Initializes the dictionary of default BatchParams data
     * such as Yahoo Experiment IDs, User tracking IDs, device info, etc etc
     */
    private static synchronized void initBatchParams() {
        // Starts from an empty object, so any key set before this runs is discarded; the setters
        // call this first for that reason.
        synchronized(bpLock) {
            batchParamsData = new JSONObject();
        }

        try {
            // Assigns the static yi13n that later helpers such as getCompressionLevel and
            // getAndroidID read.
            yi13n = YI13N.getInstance();

            String language = Locale.getDefault().getLanguage();
            if (language == null) {
                language = "";
            }

            YI13NMetaData meta = YI13NMetaData.getInstance();

            synchronized (bpLock) {
                batchParamsData.put("_lo", language);
                batchParamsData.put("_v", LIB_VERSION);
                batchParamsData.put("_pl", PLATFORM_VERSION);

                String ywaproj = yi13n.getConfigValue("ywaprjid");

                // _ywa is added only for a numeric project id; a null or non-numeric config value
                // leaves it out.
                if(ywaproj != null && ULTUtils.isNumber(ywaproj)) {
                    batchParamsData.put("_ywa", ywaproj);
                }

                batchParamsData.put("_cr", meta.getCarrier());

                // getDeviceID also sets uuid_src, so _uuidsrc must be read after this call.
                String deviceId = getDeviceID(yi13n);

                if(deviceId != null) {
                    batchParamsData.put("_di", deviceId);
                    batchParamsData.put("_uuidsrc", uuid_src.ordinal());
                }

                SessionManager sessionManager = SessionManager.getInstance();

                int firstVisitTimestamp = sessionManager.getFirstVisitTimestamp();
                batchParamsData.put("ywafv", firstVisitTimestamp);

                String appname = meta.getAppName();
                String version = meta.getAppVersion();

                batchParamsData.put("_av", version);
                batchParamsData.put("_an", appname);
                batchParamsData.put("_sr", meta.getScreenResolution());

                // Converts SDK_INT to a code name (for example, 19 gives "KITKAT"); the name is
                // used both for _osvn and in the User-Agent.
                String versionCode = versionCodeForSDK(Build.VERSION.SDK_INT);

                batchParamsData.put("_os", OS_NAME);
                batchParamsData.put("_osvn", versionCode);
                batchParamsData.put("_osv", Build.VERSION.RELEASE);
                batchParamsData.put("_dm", meta.getMake());
                batchParamsData.put("_dl", meta.getModel());
                batchParamsData.put("_dv", Build.DEVICE);

                // The header is the fixed prefix, then "(app name; version); ", then "(Linux; U;
                // Android <release>; <product> Build/<code name>);".
                userAgent = "YahooMobile/1.0 (" + appname + "; " + version + "); "
                             + "(Linux; U; Android " + Build.VERSION.RELEASE + "; " + Build.PRODUCT + " Build/" + versionCode + ");";

                // Read once here so doSend does not consult config on each send.
                COMPRESSION_LEVEL = getCompressionLevel();
            }
        } catch(JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets any explicitly (or automatically, for that matter) set batchparams
     */
    public static void resetBatchParams() {
        // Drops explicit and default keys alike; clearing the flag makes the next doSend or
        // setBatchParam rebuild the defaults before adding anything.
        synchronized(bpLock) {
            batchParamsData = new JSONObject();
            implicitBatchParamsAdded = false;
        }
    }

    private static boolean useHttps() {
        // Reads the static yi13n field set by initBatchParams.
        return yi13n.getUseHTTPS();
    }

    private void initHttpsSchemeRegistry(SchemeRegistry schemeRegistry) {
        // https with strict hostname verification, also used as the default for HttpsURLConnection
        X509HostnameVerifier hostnameVerifier = SSLSocketFactory.STRICT_HOSTNAME_VERIFIER;

        SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
        socketFactory.setHostnameVerifier(hostnameVerifier);

        // Port 443 is the default for the https URLs that makeURI builds.
        schemeRegistry.register(new Scheme("https", socketFactory, 443));

        // This static setter changes the default for every HttpsURLConnection in the process, not
        // only this client.
        HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
    }

    /**
     * Creates the URI for sending POST data to YQL
     */
    private static String makeURI(boolean isCompressed) {
        YI13N yi13n = YI13N.getInstance();
        boolean debug  = yi13n.getDebug();
        String yql_host = YQL_HOST;

        String yql_mode = yi13n.getConfigValue("devmode");

        // devmode selects the host. STAGING and DEBUG use fixed hosts, and MANUAL reads
        // __overridable_yql_server, falling back to production when it is blank. Any other value
        // keeps production but is still sent as yhlEnv, and a missing devmode is sent as the PROD
        // mode's string.
        if(yql_mode != null) {
            if(yql_mode.equals(YI13N.DevMode.STAGING.toString())) {
                yql_host = YQL_HOST_GAMMA;
            } else if(yql_mode.equals(YI13N.DevMode.DEBUG.toString())) {
                yql_host = YQL_HOST_DEBUG;
            } else if(yql_mode.equals(YI13N.DevMode.MANUAL.toString())){
                yql_host = yi13n.getConfigValue("__overridable_yql_server");

                if(yql_host == null || yql_host.equals("")) {
                    InternalLogger.log("Invalid setting for YI13N.OVERRIDABLE_YQL_SERVER.  Must be non-null and non-empty string.  Setting YQL destination as production.");
                    yql_host = YQL_HOST; // if YI13N.OVERRIDABLE_YQL_SERVER isn't set properly, revert to prod
                }
            }
        } else {
            yql_mode = YI13N.DevMode.PROD.toString();
        }

        StringBuilder uriStringBuilder  = new StringBuilder(256); // hardwired default buffer size until considered otherwise
        uriStringBuilder.append(useHttps() ? "https://" : "http://");
        uriStringBuilder.append(yql_host);
        // YQL_ENDPOINT already carries "?format=json", so every later parameter starts with &.
        uriStringBuilder.append(YQL_ENDPOINT);

        if(debug) {
            uriStringBuilder.append("&debug=true").append("&diagnostics=true");
        }

        if(isCompressed) {
            uriStringBuilder.append("&yhlCompressed=true");
        }

        // The timestamp is taken when the URI is built, which is send time, not when the rows were
        // recorded.
        long batchTimeMS = System.currentTimeMillis();
        uriStringBuilder.append("&yhlClient=app&yhlBTMS="+batchTimeMS);

        if(yi13n.getConsoleLoggingEnabled()) {
            InternalLogger.log("yhlEnv: " + yql_mode);
        }

        uriStringBuilder.append("&yhlURLEncoded=0"); // tells YQL that base64 = non-urlencoded base64 version

        uriStringBuilder.append("&yhlEnv=" + yql_mode);
        uriStringBuilder.append("&yhlVer=" + String.valueOf(JSON_PAYLOAD_VERSION));
        uriStringBuilder.append("&cacheAsyncByDefault=true");

        return uriStringBuilder.toString();
    }

    /**
     * Formats JSON payload as a YQL query string
     */
    private static String getYQLQuery(String payload) {
        StringBuilder queryStringBuilder = new StringBuilder(8192);
        // Example: payload "abc" gives INSERT INTO data.track2 (trackdata) VALUES ('abc'); the
        // payload goes between the single quotes unchanged.
        queryStringBuilder.append("INSERT INTO ").append(YQL_TABLE_NAME).append(" (trackdata) VALUES ('").append(payload).append("')");
        return queryStringBuilder.toString();
    }

    private static int getCompressionLevel() {
        // DEFAULT_COMPRESSION is -1; comp_best maps to 9 and comp_fast to 1, and any other value
        // keeps the default.
        int comp_level = Deflater.DEFAULT_COMPRESSION;
        String comp_config = yi13n.getConfigValue("complev");

        if(comp_config != null) {
            if(comp_config.equals("comp_best")) {
                comp_level = Deflater.BEST_COMPRESSION;
            } else if(comp_config.equals("comp_fast")) {
                comp_level = Deflater.BEST_SPEED;
            }
        }

        return comp_level;
    }

    /**
     * This method handles the actual sending to YQL -
     * the custom Runnable that executes this code is called by sendToYQL
     * doSend should not be called directly, only via a custom Runnable
     * @see sendToYQL comment
     */
    public void doSend(JSONArray rows) {
        boolean is_compressed = true;
        JSONObject json = null;
        String payload = null;

        boolean logging     = YI13N.getInstance().getConsoleLoggingEnabled();
        boolean optout = YI13N.getInstance().getConfigValueBoolean("optout_on", false);

        // initializing batchParams on doSend to prevent heavy work on UI thread
        if(!implicitBatchParamsAdded) {
            // Besides building defaults, this assigns the static yi13n that the debug check at the
            // end of this method reads.
            initBatchParams();
            implicitBatchParamsAdded = true;
        }

        // create json payload from the array of rows sent in
        json = new JSONObject();

        try {
            // The payload shape is {"r": rows, "bp": batch params, "optout": 1 only when opted
            // out}.
            json.put("r", rows);
        }
        catch (JSONException e) {
            e.printStackTrace();
            return; // better to drop a batch than send potentially corrupt data :)
        }

        synchronized (bpLock) {
            try {
                // The shared batchParamsData object is stored by reference, so every later
                // serialization of json also runs under bpLock so it cannot overlap another
                // thread's puts.
                json.put("bp", batchParamsData);
            } catch(JSONException e) {
                e.printStackTrace();
                return;
            }
        }

        // optout_on defaults to false when unset.
        if(optout) {
            try {
                json.put("optout", 1); // send opt-out value to ult server
            }
            catch(JSONException e) {
                e.printStackTrace();
                return;
            }
        }

        synchronized(bpLock) {
            try {
                payload = new String(json.toString().getBytes(), UTF8);
            } catch (Exception e) {
                e.printStackTrace();
                // If re-decoding throws, the plain toString output is used instead.
                payload = json.toString();
            }
        }

        if(logging) {
            InternalLogger.log(payload);
        }

        if(logging) {
            try {
                synchronized (bpLock) {
                    // Pretty-prints with an indent of 3 for the log; it serializes the shared bp
                    // object again, hence the lock.
                    InternalLogger.log("YI13N PAYLOAD: " + json.toString(3));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // GZIPping the payload
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Copied to a final local so the anonymous subclass below can read it.
            final int compress_level = COMPRESSION_LEVEL;

            // The instance initializer runs after GZIPOutputStream's constructor and sets the
            // level of its protected Deflater before any payload bytes are compressed; a 4096-byte
            // buffer sits in front.
            BufferedOutputStream bufos = new BufferedOutputStream(new GZIPOutputStream(bos) {{ def.setLevel(compress_level); }}, 4096);
            bufos.write(payload.getBytes(UTF8));
            // close flushes the buffer and finishes the gzip stream, writing its trailer; without
            // it bos would hold incomplete data.
            bufos.close();

            // encode before urlencoding
            payload = Base64.encode(bos.toByteArray());

            if(payload.length() > 0) {
                is_compressed = true;

                if(logging) {
                    InternalLogger.log("payload is now " + payload);
                }
            }
        } catch (Exception e) {
            // If compressing or encoding throws, payload keeps the plain JSON text and makeURI
            // leaves out yhlCompressed=true.
            is_compressed = false;
            e.printStackTrace();
        }

        String url = makeURI(is_compressed);

        if(logging) {
            InternalLogger.log("YI13N sending to " + url);
        }

        HttpPost httppost = new HttpPost(url);
        // Form encoding, because the whole query travels in the body as the single field q.
        httppost.setHeader(CONTENT_TYPE, URL_ENCODED);
        httppost.setHeader(USER_AGENT, userAgent);

        ArrayList<String> cookies = new ArrayList<String>();
        // Each jar entry becomes name=value, joined with ';'; for example, {A=1, B=2} gives
        // "A=1;B=2" in map iteration order. The header is set only when the joined result is
        // non-empty.
        ConcurrentHashMap<String, String> cj = YI13N.getInstance().getCookieJar();

        if(cj != null) {
            Iterator<Map.Entry<String, String>> it = cj.entrySet().iterator();
            while(it.hasNext()) {
                Map.Entry<String, String> pairs = it.next();
                cookies.add(pairs.getKey() + "=" + pairs.getValue());
            }
        }

        String cookieHeader = ULTUtils.join(cookies, ';');

        if(!cookieHeader.equals("")) {
            httppost.setHeader("Cookie", cookieHeader);

            if(YI13N.getInstance().getConsoleLoggingEnabled()) {
                InternalLogger.log("Set cookie header: " + cookieHeader);
            }
        }

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(3);

        String q = getYQLQuery(payload);

        if(logging) {
            InternalLogger.log("QUERY: " + q);
        }

        nameValuePairs.add(new BasicNameValuePair("q", q));
        String rv = null;

        try {
            // UrlEncodedFormEntity URL-encodes q, so the body is q= followed by the encoded INSERT
            // query.
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            // Network and HTTP failures are caught and logged below, and the batch is not resent.
            HttpResponse response = httpClient.execute(httppost);

            if(response.getEntity() != null) {
                rv = EntityUtils.toString(response.getEntity());
                if(logging) {
                    InternalLogger.log(rv);
                }
            }
        } catch (Exception e) {
            InternalLogger.log("YI13N ERROR: Send to YQL Failed.  Dumping stack.");
            InternalLogger.log(e.toString());
        }

        // In debug mode the response's query.results is posted to stats with the URI. If parsing
        // fails, the object still posted holds whatever was put before the exception, such as just
        // the uri.
        if(yi13n.getDebugMode() && rv != null) {
            JSONObject o = new JSONObject();

            try {
                o.put("uri", url);

                JSONObject rvJSONObject = new JSONObject(rv);
                JSONObject query = (JSONObject)rvJSONObject.get("query");
                o.put("results", query.get("results"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            YI13NStatistics stats = yi13n.getStats();
            stats.postStats(o.toString());
        }
    }

    /**
     * Thie method handles enqueueing the payload for sending to YQL
     * @param rows -  The rows to be packed and sent to YQL
     * @return true
     */
    public boolean sendToYQL(JSONArray rows) {
        // The array is captured by reference, so changes the caller makes before a pool thread
        // runs doSend are included in what is sent.
        final JSONArray _rows = rows;

        // enqueue runnable calling our doSend method with our payload
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                doSend(_rows);
            }
        });

        // return immediately
        return true;
    }

    /**
     * Set a batch parameter for inclusion in all url strings
     *
     * @param   key
     *          The key for the element.
     * @param   value
     *          The value for the element.
     */
    public static void setBatchParam(String key, String value) {
        // Keys that fail ULTUtils.isValidULTKey are ignored without any report.
        if (ULTUtils.isValidULTKey(key)) {
            setBatchParamInternal(key, value);
        }
    }


    /**
     * Set a batch parameter for inclusion in all url strings
     *
     * @param   key
     *          The key for the element.
     * @param   value
     *          The value for the element.
     */
    public static void setBatchParam(String key, Integer value) {
        if (ULTUtils.isValidULTKey(key)) {
            setBatchParamInternal(key, value);
        }
    }

    /**
     * Set a batch parameter for inclusion in all url strings
     */
    public static void setBatchParamInternal(String key, Object value) {
        // initialize batch params immediately if we need to
        if(!implicitBatchParamsAdded) {
            // Without this, a later first-time initBatchParams would replace the object and
            // discard the key put below.
            initBatchParams();
            implicitBatchParamsAdded = true;
        }

        // always add the new key to batchParams
        try {
            synchronized(bpLock) {
                // put overwrites an existing key, including default keys such as _lo or _di.
                batchParamsData.put(key, value);
            }
        }
        catch(JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Remove a batch parameter for inclusion in all url strings
     */
    public static void removeBatchParam(String key) {
        // initialize batch params first, so the defaults they add later don't bring the key back
        if(!implicitBatchParamsAdded) {
            initBatchParams();
            implicitBatchParamsAdded = true;
        }

        synchronized(bpLock) {
            // Removing a key that is not present leaves the object unchanged.
            batchParamsData.remove(key);
        }
    }

    /**
     * Created eagerly at class load, after the static fields declared above it, so the HTTP client
     * and pool exist before any getInstance call.
     */
    private static YQLProxy _instance = new YQLProxy();
    /**
     *  returns YQLProxy singleton.
     */
    public static YQLProxy getInstance() {
        return _instance;
    }

    /**
     * static lookup for OS naming of API Version
     */
    private static String versionCodeForSDK(int sdk_int) {
        String rv = "Unknown";

        // Only code names up to KITKAT are listed; any other value, such as a later SDK level,
        // yields "Unknown".
        switch(sdk_int) {
            case Build.VERSION_CODES.BASE:
                rv = "BASE";
                break;
            case Build.VERSION_CODES.BASE_1_1:
                rv = "BASE_1_1";
                break;
            case Build.VERSION_CODES.CUR_DEVELOPMENT:
                rv = "CUR_DEVELOPMENT";
                break;
            case Build.VERSION_CODES.CUPCAKE:
                rv = "CUPCAKE";
                break;
            case Build.VERSION_CODES.DONUT:
                rv = "DONUT";
                break;
            case Build.VERSION_CODES.ECLAIR:
                rv = "ECLAIR";
                break;
            case Build.VERSION_CODES.ECLAIR_0_1:
                rv = "ECLAIR_0_1";
                break;
            case Build.VERSION_CODES.ECLAIR_MR1:
                rv = "ECLAIR_MR1";
                break;
            case Build.VERSION_CODES.FROYO:
                rv = "FROYO";
                break;
            case Build.VERSION_CODES.GINGERBREAD:
                rv = "GINGERBREAD";
                break;
            case Build.VERSION_CODES.GINGERBREAD_MR1:
                rv = "GINGERBREAD_MR1";
                break;
            case Build.VERSION_CODES.HONEYCOMB:
                rv = "HONEYCOMB";
                break;
            case Build.VERSION_CODES.HONEYCOMB_MR1:
                rv = "HONEYCOMB_MR1";
                break;
            case Build.VERSION_CODES.HONEYCOMB_MR2:
                rv = "HONEYCOMB_MR2";
                break;
            case Build.VERSION_CODES.ICE_CREAM_SANDWICH:
                rv = "ICE_CREAM_SANDWICH";
                break;
            case Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1:
                rv = "ICE_CREAM_SANDWICH_MR1";
                break;
            case Build.VERSION_CODES.JELLY_BEAN:
                rv = "JELLY_BEAN";
                break;
            case Build.VERSION_CODES.JELLY_BEAN_MR1:
                rv = "JELLY_BEAN_MR1";
                break;
            case Build.VERSION_CODES.JELLY_BEAN_MR2:
                rv = "JELLY_BEAN_MR2";
                break;
            case Build.VERSION_CODES.KITKAT:
                rv = "KITKAT";
                break;
        }

        return rv;

    }
}
