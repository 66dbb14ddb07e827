/*
 * Builds and sends the JSON requests of an account sign-in flow and returns the raw response
 * bodies. The token, login and legacy-token methods assemble a JSON body and add the source fields
 * and device signals through addSrcAndSignals. They post it with executeJSONPost, while the status
 * and SLCC URI methods use executeGet; both turn connector failures into HttpConnException values
 * carrying one of the NETWORK_* codes. LoginHeaders holds request headers shared by all calls: it
 * rebuilds the Cookie header on each getHeaders call and keeps a challenge header until a method
 * removes it. init() must run before any request, since it creates the network API and starts the
 * salt lookup that SignalsProducer needs to hash device details.
 */
package com.yahoo.mobile.client.share.accountmanager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import com.yahoo.mobile.client.android.libs.account.R;
import com.yahoo.mobile.client.share.account.AccountManager;
import com.yahoo.mobile.client.share.account.json.JSONHelper;
import com.yahoo.mobile.client.share.account.slc.SecondLoginChallengeHelper;
import com.yahoo.mobile.client.share.apps.ApplicationBase;
import com.yahoo.mobile.client.share.logging.Log;
import com.yahoo.mobile.client.share.network.DefaultNetworkApi;
import com.yahoo.mobile.client.share.network.HttpClientProvider;
import com.yahoo.mobile.client.share.network.HttpConnException;
import com.yahoo.mobile.client.share.network.HttpConnector;
import com.yahoo.mobile.client.share.network.IHTTPConnector;
import com.yahoo.mobile.client.share.network.INetworkApi;
import com.yahoo.mobile.client.share.util.Base64;
import com.yahoo.mobile.client.share.util.Util;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.Header;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.params.AbstractHttpParams;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

/**
 * 
 * Network helper for the account login APIs.
 * 
 */
public class AccountNetworkAPI
{

    private static final String TAG = "AccountNetworkAPI";
    private static final String UTF8 = "UTF-8";
    private static final String COOKIE = "Cookie";
    /**
     * Appended after each non-empty cookie in getHeaders, so the Cookie value always ends with a
     * separator, e.g. "B=1;F=2;".
     */
    private static final Character TOK_SEPARATOR = ';';

    /**
     * Keys inside the signals object built by SignalsProducer.
     */
    private static final String ELEM_DATA_MAC = "mac";
    private static final String ELEM_DATA_UNIQMOBID = "uniqmobid";
    private static final String ELEM_DATA_MODEL = "model";
    private static final String ELEM_DATA_DEVSTATE = "devstate";
    private static final String ELEM_DATA_SIGNALS = "signals";
    
    /**
     * Written into every JSON body by addSrcAndSignals and into the query string of the fallback
     * status URL.
     */
    private static final String ELEM_DATA_SRC = "src";
    private static final String ELEM_DATA_SRCV = "srcv";
    private static final String ELEM_DATA_APPSRC = "appsrc";
    private static final String ELEM_DATA_APPSRCV = "appsrcv";
    
    /**
     * Keys under which requestLTC sends a challenge answer; requestLTCWithUserName picks one by
     * challenge type.
     */
    private static final String ELEM_DATA_MOBILE_CODE = "mobile_code";
    private static final String ELEM_DATA_SQ_ANSWER = "sanswer";
    private static final String ELEM_DATA_AEA_CODE = "aea_code";

    /**
     * Request keys for the password, for the legacy token and source sent by migrateLTC, and for
     * the flag that requestSTC adds when a config switch is on.
     */
    private static final String ELEM_DATA_PASSWD = "passwd";
    private static final String ELEM_DATA_LEGACY_TOKEN = "token";
    private static final String ELEM_DATA_LEGACY_SRC = "legacysrc";
    private static final String ELEM_DATA_ISSUE_SCRUMB_CRUMB = "issueScrumb";

    // key sent to client in response
    public static final String ELEM_DATA_USERNAME = "alias";
    public static final String ELEM_DATA_AUTH_URIS = "auth_uris";
    public static final String ELEM_DATA_DEFAULT_URI = "default_uri";
    public static final String ELEM_DATA_FALLBACK_URI = "uri";
    public static final String ELEM_DATA_PASSWORD_URI = "password_uri";
    public static final String ELEM_DATA_SMS_URI = "sms_uri";
    public static final String ELEM_DATA_LOGIN = "login";
    public static final String ELEM_DATA_TOKEN = "token";
    public static final String ELEM_DATA_COOKIE_SSL = "SSL";

    /**
     * Response header names read back by executeGet and executeJSONPost; the SLCC name is also the
     * request header that LoginHeaders carries.
     */
    public static final String ELEM_HEADER_CONTENT_TYPE = "Content-Type";
    public static final String ELEM_HEADER_SLCC = "X-Yahoo-SLCC";
    
    /**
     * Bundle keys filled by requestLTC: the raw response body and the last SLCC header value seen.
     */
    public static final String KEY_BODY_RESPONSE = "response";
    public static final String KEY_HEADER_SLCC = "XYahooSLCC";

    /**
     * Both timeouts go into the HTTP params in init and into each HttpConnector built per request.
     */
    private static final int HTTP_CONNECTION_TIMEOUT = 30000; // ms
    private static final int HTTP_SOCKET_TIMEOUT = 30000; // ms

    /** Broadcast intent for global salt related functions */
    private static final String ACCOUNT_GLOBAL_SALT_BROADCAST = "com.yahoo.android.account.globalsalt";
    
    /**
     * Passed as the third argument of the HttpConnException thrown to callers, so they can tell
     * which kind of network failure occurred.
     */
    public static final int NETWORK_TIME_OUT = 2;
    public static final int NETWORK_UNAVAILABLE_ERROR = 3;
    public static final int NETWORK_UNAVAILABLE_AIRPLANE_MODE = 4;
    public static final int NETWORK_AUTHENTICATION_REQUIRED = 5;
    public static final int NETWORK_UNREACHABLE_ERROR = 6;

    // response codes used when wrapping connection failures
    private static final int ERROR_TYPE_HTTP_RESPONSE_EXCEPTION = 500;
    /**
     * Codes for exceptions raised here rather than by the connector: a URL rejected by
     * URLValidator, a JSON response failing the content-type or length check, and a handshake
     * failure.
     */
    private static final int INVALID_URL = 2400;
    private static final int INVALID_CONTENT_TYPE = 2200;
    private static final int INVALID_RESPONSE_LENGTH = 2200;
    private static final int SSL_CONNECTION = 2308;

    // error types reported by the connector
    private static final int ERROR_TYPE_NO_ROUTE_TO_HOST = 2;
    private static final int ERROR_TYPE_AUTHENTICATION_REQUIRED = 5;

    /**
     * Limit on JSON response bodies read by executeJSONPost; the read loop there fixes the exact
     * byte count accepted.
     */
    private static final int MAX_RESPONSE_LENGTH = 262144;
    
    /**
     * Paths appended to AccountManager.LOGIN_SERVER by the URL builders below; the fallback path
     * goes to the fallback server instead.
     */
    static final String STC_PATH = "/auth/1.0/login";
    static final String LTC_PATH = "/auth/1.0/token";
    static final String FALLBACK_PATH = "/mobile/1.0/status";
    static final String LEGACY_LTC_PATH = "/auth/1.0/legacytoken";
    
    static final String CONTENT_TYPE = "application/json";
    
    private Context mContext;
    
    private String mSrc = "";
    private String mSrcv = "";
    private String mAppsrc = "";
    private String mAppsrcv = "";
    /**
     * Null until init() runs; each HttpConnector is built from it.
     */
    private INetworkApi mNetworkApi = null;
    
    /**
     * Shared by all requests, so a challenge header set by one call is still sent by later calls
     * until removeHeader clears it.
     */
    LoginHeaders mHeaders ;
    /**
     * Last challenge header value seen in any response; a response without the header leaves it
     * unchanged, so requestLTC may return a value from an earlier request.
     */
    private String mXYahooSLCC;
    /**
     * Sent with every JSON body; null until init() finds a stored salt or the salt receiver
     * generates a new one.
     */
    private JSONObject mSignals;

    public AccountNetworkAPI(Context context, String srcName, String srcVer, String appSrc,
            String appVer)
    {
        // Keeps the application context, so this object does not hold on to the caller's activity.
        mContext = context.getApplicationContext();
        mHeaders = new LoginHeaders();
        // Nulls become empty strings so addSrcAndSignals and the status query get string values.
        mSrc = srcName == null ? "" : srcName;
        mSrcv = srcVer == null ? "" : srcVer;
        mAppsrc = appSrc == null ? "" : appSrc;
        mAppsrcv = appVer == null ? "" : appVer;
    }

    /**
     * Method to set application source.
     * @param appSrc
     */
    public void setAppSrc(String appSrc)
    {
        // Unlike the constructor, this stores the value as given, without turning null into an
        // empty string.
        mAppsrc = appSrc;
    }
    
    /**
     * Method to set up HTTP and also trigger to pull global salt
     */
    public void init()
    {
    	// Requests made before this call find mNetworkApi still null.
    	HttpClientProvider httpClientProvider = new HttpClientProvider(mContext);
    	
    	//set http parameter
    	AbstractHttpParams httpParams = new BasicHttpParams();
    	HttpConnectionParams.setConnectionTimeout(httpParams, HTTP_CONNECTION_TIMEOUT);
    	HttpConnectionParams.setSoTimeout(httpParams, HTTP_SOCKET_TIMEOUT);
    	httpClientProvider.setHttpParams(httpParams);
    	
    	//set schemeRegistry for non-production login servers
    	if(!"login.yahoo.com".equals(AccountManager.LOGIN_SERVER)) {
    		// A custom registry is only installed for a non-production login host;
    		// getSchemeRegistry returns null on failure, and the provider then keeps its default
    		// schemes.
    		SchemeRegistry  registry = getSchemeRegistry();
            if(registry!=null) {
            	httpClientProvider.setSchemeRegistry(registry);
            }
    	}

        // Every request builds its own HttpConnector on top of this shared network API.
        mNetworkApi = new DefaultNetworkApi(httpClientProvider);

        // The salt under V2_SALT is the one that the receiver in updateGlobalSalt stores.
        SharedPreferences prefs = mContext.getSharedPreferences(Util.getSharedPrefsId(), Context.MODE_PRIVATE);
        String lGlobalSalt = prefs.getString(V2_SALT, "");
        
        // With no stored salt the signals can't be built yet, so the lookup runs as a broadcast.
        // mSignals stays null until its receiver generates a salt or a later init() finds one
        // stored.
        if (Util.isEmpty(lGlobalSalt))
        {
            updateGlobalSalt(null);
        }
        else
        {
            // With a stored salt the signals are built right away, before init returns.
            mSignals = new SignalsProducer().generateSignals(mContext,lGlobalSalt);
        }
    }

    public Bundle requestLTCWithUserName(String yid, String passwd ) throws HttpConnException
    {
    	// Drops any challenge header left by an earlier call, so a plain password login never
    	// carries a stale challenge.
    	mHeaders.removeHeader(ELEM_HEADER_SLCC);
    	return requestLTC(yid, passwd , null, null, mHeaders.getHeaders());
    }
    
    public Bundle requestLTCWithUserName(String yid,String xyslcc, SecondLoginChallengeHelper.SecondLoginChallengeType challengeType, 
    			String challengeResponse) throws HttpConnException
    {
    	Bundle ltcBundle = null;
        
    	// Returns null when no challenge cookie is given; otherwise the cookie becomes a request
    	// header before any request is sent.
    	if(!Util.isEmpty(xyslcc)) {
    		mHeaders.updateHeader(ELEM_HEADER_SLCC, xyslcc);
                
    		if(challengeType != null) {
    			// Each answered challenge type sends its answer under its own key, e.g. a
    			// security-question answer goes under "sanswer"; any other type, or no type,
    			// trades the challenge header alone for a token through exchangeLTC.
    			switch(challengeType){
    			case SQ:
    				ltcBundle = requestLTC(yid,null,ELEM_DATA_SQ_ANSWER,challengeResponse, mHeaders.getHeaders());
    				break;
    			case AEA:
    				ltcBundle = requestLTC(yid, null, ELEM_DATA_AEA_CODE, challengeResponse, mHeaders.getHeaders());
    				break;
    			case MOBILE:
    				ltcBundle = requestLTC(yid, null, ELEM_DATA_MOBILE_CODE, challengeResponse, mHeaders.getHeaders());
    				break;
    			default:
    				ltcBundle = exchangeLTC(xyslcc);
    				break;
    			}
    		} else {
    			ltcBundle = exchangeLTC(xyslcc);
    		}
    	}
    	
    	return ltcBundle;
    }
    
    public Bundle migrateLTC(String pYid, String pLegacyToken, String pLegacySrc) throws HttpConnException{
    	// Clears the challenge header, then posts the login, legacy token and legacy source to the
    	// legacy-token endpoint; empty arguments are left out of the body.
    	mHeaders.removeHeader(ELEM_HEADER_SLCC);
    	String url = getLegacyTokenUrl();
        
        JSONObject postData = new JSONObject();
        if(!Util.isEmpty(pYid)) {
            JSONHelper.writeJONObject(postData, ELEM_DATA_LOGIN, pYid);
        }
        if(!Util.isEmpty(pLegacyToken)) {
            JSONHelper.writeJONObject(postData, ELEM_DATA_LEGACY_TOKEN, pLegacyToken);
        }
        if(!Util.isEmpty(pLegacySrc)) {
            JSONHelper.writeJONObject(postData, ELEM_DATA_LEGACY_SRC, pLegacySrc);
        }
    	addSrcAndSignals(postData);
    	String ret = executeJSONPost(url, mHeaders.getHeaders(), postData.toString());
    	
    	Bundle response = new Bundle();
    	response.putString(KEY_BODY_RESPONSE, ret);
    	
    	return response;
    }

    public String requestSTC(String ltc) throws HttpConnException
    {   
        String url = getLoginUrl();

        JSONObject postData = new JSONObject();
        // The long-term token goes into the body only when non-empty.
        if(!Util.isEmpty(ltc)) {
            JSONHelper.writeJONObject(postData, ELEM_DATA_TOKEN, ltc);
        }
        
        // When the app config flag is on, the body carries the issueScrumb field as the string
        // "true".
        if(ApplicationBase.getBooleanConfig("ISSUE_SCRUMB_CRUMB")) {
            JSONHelper.writeJONObject(postData, ELEM_DATA_ISSUE_SCRUMB_CRUMB, "true");
        }

        addSrcAndSignals(postData);

        // Uses the shared headers without clearing the challenge header, so a challenge set by an
        // earlier call is sent as well.
        return executeJSONPost(url, mHeaders.getHeaders() , postData.toString());
    }

    public String requestFallbackStatus(String service) throws HttpConnException
    {
        String url = getFallbackStatusUrl(service);
        // No headers are passed, so neither cookies nor the challenge header go with the status
        // request.
        return executeGet(url, null);
    }
    
    public String requestURIWithSLCC(String url, String xyslcc) throws HttpConnException
    {
    	// An empty challenge value leaves any existing header in place rather than clearing it.
    	if(!Util.isEmpty(xyslcc)) {
    		mHeaders.updateHeader(ELEM_HEADER_SLCC, xyslcc);
    	}
    	
    	return executeGet(url, mHeaders.getHeaders());
    }
    
    /**
     * /auth/1.0/token generate LTC from password, 2FA code, 2SQ  
     * @param yid
     * @param passwd
     * @param type 2FA code, 2SQ
     * @param code 2FA code, 2SQ
     * @param headers request headers
     * @return
     * @throws HttpConnException
     */
    private Bundle requestLTC(String yid, String passwd, String type, String code, String[] headers) throws HttpConnException
    {
        String url = getTokenUrl();
        
        JSONObject postData = new JSONObject();
        // The challenge answer is written only when both its key and value are non-empty; a
        // password login passes null for both.
        if(!Util.isEmpty(type)
        		&&!Util.isEmpty(code)) {
        	JSONHelper.writeJONObject(postData, type, code);
        }
        
        if(!Util.isEmpty(yid)) {
            JSONHelper.writeJONObject(postData, ELEM_DATA_LOGIN, yid);
        }
        if(!Util.isEmpty(passwd)) {
            JSONHelper.writeJONObject(postData, ELEM_DATA_PASSWD, passwd);
        }
        addSrcAndSignals(postData);
        String ret = executeJSONPost(url, headers, postData.toString());
        
        Bundle response = new Bundle();
    	response.putString(KEY_BODY_RESPONSE, ret);
    	// executeJSONPost has just refreshed mXYahooSLCC if this response carried the header.
    	response.putString(KEY_HEADER_SLCC, mXYahooSLCC);
    	
    	return response;
    }
    
    /**
     * /auth/1.0/token generate LTC from SLCC
     * @param slcc
     * @return
     * @throws HttpConnException
     */
    private Bundle exchangeLTC(String slcc) throws HttpConnException
    {
    	String url = getTokenUrl();
        
        JSONObject postData = new JSONObject();
        addSrcAndSignals(postData);
        // The challenge cookie reaches the server through the shared headers, which the caller set
        // beforehand; the body holds only the source fields and signals.
        String ret = executeJSONPost(url, mHeaders.getHeaders(), postData.toString());
        
        Bundle response = new Bundle();
    	response.putString(KEY_BODY_RESPONSE, ret);
    	
    	return response;
    }

    public String executeGet(String url, String[] headers) throws HttpConnException
    {
    	// Rejects the URL before any connection is made, with code INVALID_URL and no error type.
    	if(!URLValidator.validateUrl(url)){
    		throw new HttpConnException(INVALID_URL, "Input url is invalid.", null);
    	}
    	
        InputStream instream = null;
        try {
            IHTTPConnector httpConnector = new HttpConnector(mContext , mNetworkApi,
                    HTTP_SOCKET_TIMEOUT ,HTTP_CONNECTION_TIMEOUT);
            // Makes the connector throw HttpConnException on failure, which the first catch below
            // remaps.
            httpConnector.setThrowConnException(true);
            instream = httpConnector.doHttpGetRequest(url, headers);
            
            // mXYahooSLCC is only overwritten when this response has the header.
            Header header = httpConnector.getHeader(ELEM_HEADER_SLCC);
            if(header !=null ) {
        	    mXYahooSLCC = header.getValue();
            }
            // Reads the whole body in 1024-byte chunks, with no size limit, and decodes it as
            // UTF-8.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length = 0;
            while ( (length = instream.read(buffer)) != -1) {
                baos.write(buffer, 0, length);
            }
            return new String(baos.toByteArray(), UTF8);
        }catch (HttpConnException he){
        	// Code 500 is remapped by error type: no route to host becomes
        	// NETWORK_UNAVAILABLE_AIRPLANE_MODE and any other type becomes
        	// NETWORK_UNAVAILABLE_ERROR. Other codes are rethrown unchanged.
        	int responseCode = he.getRespCode();
        	switch(responseCode){
        	case ERROR_TYPE_HTTP_RESPONSE_EXCEPTION:
				int errorType = he.getErrorType();
				switch(errorType){
	                case ERROR_TYPE_NO_ROUTE_TO_HOST:
	                    throw new HttpConnException(responseCode, mContext.getString(R.string.account_login_airplane_mode), NETWORK_UNAVAILABLE_AIRPLANE_MODE);
	                default:
	                    throw new HttpConnException(responseCode, mContext.getString(R.string.network_unavailable_error), NETWORK_UNAVAILABLE_ERROR);
				}
	        default:
	        	throw he;
        	}
        } catch (ConnectTimeoutException ce) {
            // The timeout and socket catches come before the IOException catch because they are
            // its subclasses; all three report code 500 with NETWORK_TIME_OUT.
            throw new HttpConnException(ERROR_TYPE_HTTP_RESPONSE_EXCEPTION, mContext.getString(R.string.account_network_timeout),NETWORK_TIME_OUT);
        } catch (SocketTimeoutException se) {
            throw new HttpConnException(ERROR_TYPE_HTTP_RESPONSE_EXCEPTION, mContext.getString(R.string.account_network_timeout),NETWORK_TIME_OUT);
        }catch (SocketException se) {
            throw new HttpConnException(ERROR_TYPE_HTTP_RESPONSE_EXCEPTION, mContext.getString(R.string.account_network_timeout),NETWORK_TIME_OUT);
        } catch (IOException e) {
            // Any other read or connect failure is reported as NETWORK_UNREACHABLE_ERROR.
            throw new HttpConnException(ERROR_TYPE_HTTP_RESPONSE_EXCEPTION, mContext.getString(R.string.account_login_general_error), NETWORK_UNREACHABLE_ERROR);
        } finally {
            // The stream is closed on every path; a failure while closing is ignored, so it cannot
            // replace the result or the exception already thrown.
            if (instream != null) {
                try {
                    instream.close();
                } catch (IOException e) { }
            }
        }
    }    

    private String executeJSONPost(String url, String[] headers, String data) throws HttpConnException
    {
    	if(!URLValidator.validateUrl(url)){
    		throw new HttpConnException(INVALID_URL, "Input url is invalid.", null);
    	}
        InputStream instream = null;
        try {
            IHTTPConnector httpConnector = new HttpConnector(mContext , mNetworkApi,
                    HTTP_SOCKET_TIMEOUT ,HTTP_CONNECTION_TIMEOUT);
            httpConnector.setThrowConnException(true);
            // The JSON text is sent as UTF-8 bytes under the application/json content type.
            instream = httpConnector.doHttpPostRequest(url, headers, CONTENT_TYPE, data.getBytes(UTF8));
            // As in executeGet, mXYahooSLCC changes only when the header is present.
            Header header = httpConnector.getHeader(ELEM_HEADER_SLCC);
            if(header !=null ) {
            	mXYahooSLCC = header.getValue();
            }
            // Checked only when the header exists: the lowercased value must start with
            // application/json, so "application/json; charset=utf-8" passes and "text/html" throws
            // INVALID_CONTENT_TYPE.
            header = httpConnector.getHeader(ELEM_HEADER_CONTENT_TYPE);
            if(header != null) {
            	String contentType = header.getValue().toLowerCase();
            	if (contentType == null || contentType.indexOf(CONTENT_TYPE) != 0) {
            		throw new HttpConnException(INVALID_CONTENT_TYPE, null, 0);
            	}
            }
            // The size is checked before each byte is written, so a 262145-byte body is accepted,
            // while reading a 262146th byte throws INVALID_RESPONSE_LENGTH.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            BufferedInputStream bis = new BufferedInputStream(instream);
            int len;
            while( ( len = bis.read() ) != -1 ) {
                if ( baos.size() > MAX_RESPONSE_LENGTH ) {
                	throw new HttpConnException(INVALID_RESPONSE_LENGTH, null, 0);
                }
                baos.write(len);
            }
            return new String(baos.toByteArray(), UTF8);
        } catch (HttpConnException he){
        	int responseCode = he.getRespCode();
        	switch(responseCode){
        	case ERROR_TYPE_HTTP_RESPONSE_EXCEPTION:
        		int errorType = he.getErrorType();
				switch(errorType){
					// Same remapping as executeGet, plus error type 5, which becomes
					// NETWORK_AUTHENTICATION_REQUIRED.
					case ERROR_TYPE_AUTHENTICATION_REQUIRED:
						throw new HttpConnException(responseCode, mContext.getString(R.string.account_login_airplane_mode), NETWORK_AUTHENTICATION_REQUIRED);
	                case ERROR_TYPE_NO_ROUTE_TO_HOST:
	                    throw new HttpConnException(responseCode, mContext.getString(R.string.account_login_airplane_mode), NETWORK_UNAVAILABLE_AIRPLANE_MODE);
	                default:
	                    throw new HttpConnException(responseCode, mContext.getString(R.string.network_unavailable_error), NETWORK_UNAVAILABLE_ERROR);
				}
	        default:
	        	// For any code other than 500, an exception caused by a TLS handshake failure
	        	// becomes SSL_CONNECTION with no message; all others pass through unchanged.
	        	if( he.getCause() instanceof SSLHandshakeException ) {
		            throw new HttpConnException(SSL_CONNECTION, null, 0);
		        } else {
		        	throw he;
		        }
        	}
        } catch (ConnectTimeoutException ce) {
            throw new HttpConnException(ERROR_TYPE_HTTP_RESPONSE_EXCEPTION, mContext.getString(R.string.account_network_timeout),NETWORK_TIME_OUT);
        } catch (SocketTimeoutException se) {
            throw new HttpConnException(ERROR_TYPE_HTTP_RESPONSE_EXCEPTION, mContext.getString(R.string.account_network_timeout),NETWORK_TIME_OUT);
        }catch (SocketException se) {
            throw new HttpConnException(ERROR_TYPE_HTTP_RESPONSE_EXCEPTION, mContext.getString(R.string.account_network_timeout),NETWORK_TIME_OUT);
        } catch (IOException e) {
        	throw new HttpConnException(ERROR_TYPE_HTTP_RESPONSE_EXCEPTION, mContext.getString(R.string.account_login_general_error), NETWORK_UNREACHABLE_ERROR);
        } finally {
            if (instream != null) {
                try {
                    instream.close();
                } catch (IOException e) { }
            }
        }
    }

    /**
     * Called by every JSON request just before posting; mSignals may still be null here if the
     * salt lookup has not produced signals yet.
     */
    private void addSrcAndSignals(JSONObject data)
    {
        JSONHelper.writeJONObject(data, ELEM_DATA_SRC, mSrc);
        JSONHelper.writeJONObject(data, ELEM_DATA_SRCV, mSrcv);
        JSONHelper.writeJONObject(data, ELEM_DATA_APPSRC, mAppsrc);
        JSONHelper.writeJONObject(data, ELEM_DATA_APPSRCV, mAppsrcv);
        JSONHelper.writeJONObject(data, ELEM_DATA_SIGNALS, mSignals);
    }
    
    /**
     * Registers plain http on port 80 and https on port 443 through HttpSocketFactory; any
     * exception is logged and null is returned.
     */
    SchemeRegistry getSchemeRegistry() {
        // Sets up the http part of the service.
        final SchemeRegistry supportedSchemes = new SchemeRegistry();
        SchemeRegistry schemeRegistry = null;
        try{
	        // Register the "http" protocol scheme, it is required
	        // by the default operator to look up socket factories.
	        KeyStore trustStore;
			trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
		    // Loading with null inputs creates an empty keystore for the parent constructor;
		    // certificate checks come from the default trust managers that HttpSocketFactory sets
		    // up.
		    trustStore.load(null, null);
		 
		    SSLSocketFactory sf = new HttpSocketFactory(trustStore);
		 
		    supportedSchemes.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		    supportedSchemes.register(new Scheme("https", sf, 443));
		    
		    schemeRegistry = supportedSchemes;
	    }catch (KeyStoreException e) {
			if (Log.sLogLevel <= Log.ERROR) {
				Log.e(TAG, e.getMessage());
			}
	    } catch (IOException e) {
			if (Log.sLogLevel <= Log.ERROR) {
				Log.e(TAG, e.getMessage());
			}
	    } catch (NoSuchAlgorithmException e) {
			if (Log.sLogLevel <= Log.ERROR) {
				Log.e(TAG, e.getMessage());
			}
	    } catch (CertificateException e) {
			if (Log.sLogLevel <= Log.ERROR) {
				Log.e(TAG, e.getMessage());
			}
	    } catch (KeyManagementException e) {
			if (Log.sLogLevel <= Log.ERROR) {
				Log.e(TAG, e.getMessage());
			}
	    } catch (UnrecoverableKeyException e) {
			if (Log.sLogLevel <= Log.ERROR) {
				Log.e(TAG, e.getMessage());
			}
	    }
	    
	    return schemeRegistry;
    }
    
    /**
     * Key of the salt in the broadcast extras.
     */
    private static final String GLOBAL_SALT = "global_salt";
    /**
     * Preferences key of the locally stored salt that init() reads.
     */
    private static final String V2_SALT = "v2_salt";
    
	/**
	 * Sends request to update global salt via a BroadcastReceiver
	 * 
	 * @param globalSalt
	 * @return Always null.
	 */
	private String updateGlobalSalt(final String globalSalt) {

		/*
		 * Receives the global salt and stores it in shared preferences
		 */
		BroadcastReceiver lReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// The outer globalSalt is captured: it is null for the broadcast sent from init(),
				// so only that receiver acts. The second broadcast, which carries a generated
				// salt, gets a receiver that does nothing.
				if (Util.isEmpty(globalSalt)) {
					// getResultExtras(true) returns a bundle even if no earlier receiver set one,
					// so a missing salt simply reads as empty.
					String globalSalt = getResultExtras(true).getString(
							GLOBAL_SALT);
					// Generate global salt if null
					if (Util.isEmpty(globalSalt)) {
						/* This codes is used to make a global salt */
						SecureRandom r = new SecureRandom();
						// A fresh salt is the Y64 text of the SHA-256 hash of a random int's
						// decimal string; it builds mSignals at once and is then passed on in a
						// second broadcast.
						String newSalt = SignalsProducer.enCodeWithY64(SignalsProducer
								.hashWithSHA256(Integer.toString(r.nextInt())));
						mSignals = new SignalsProducer().generateSignals(context,newSalt);
						updateGlobalSalt(newSalt);
					} else {
						// Store global salt locally
						SharedPreferences.Editor editor = mContext
								.getSharedPreferences(Util.getSharedPrefsId(),
										Context.MODE_PRIVATE).edit();
						// A salt returned by the broadcast is only stored here; mSignals is built
						// from it on the next init().
						editor.putString(V2_SALT, globalSalt);
						editor.commit();
					}
				}
			}
		};

		// Pass the new salt as an extra field
		Bundle initBundle = new Bundle();
		// Only a non-empty salt goes into the initial extras, so the first broadcast from init()
		// starts with none.
		if (!Util.isEmpty(globalSalt)) {
			initBundle.putString(GLOBAL_SALT, globalSalt);
		}
		Intent lAccoutGlobalSaltBroadcast = new Intent(
				ACCOUNT_GLOBAL_SALT_BROADCAST);
		// Ordered broadcast limited to holders of the receiver permission; lReceiver runs last and
		// sees the result extras left by the receivers before it.
		mContext.sendOrderedBroadcast(lAccoutGlobalSaltBroadcast, Constants.YAHOO_APPS_RECEIVER_PERMISSION,
				lReceiver, null, Activity.RESULT_OK, null, initBundle);

		return null;
	}

    /* generate token url*/
    private String getTokenUrl() {
        // The token, legacy-token and login URLs are always https on AccountManager.LOGIN_SERVER
        // plus a fixed path.
        StringBuilder url = new StringBuilder(128);
        url.append("https");
        url.append("://").append(AccountManager.LOGIN_SERVER);
        url.append(LTC_PATH);

        return url.toString();
    }
    
    /* generate legacy token  url*/
    private String getLegacyTokenUrl() {
        StringBuilder url = new StringBuilder(128);
        url.append("https");
        url.append("://").append(AccountManager.LOGIN_SERVER);
        url.append(LEGACY_LTC_PATH);

        return url.toString();
    }

    /* STC url*/
    private String getLoginUrl() {
        StringBuilder url = new StringBuilder(128);
        url.append("https");
        url.append("://").append(AccountManager.LOGIN_SERVER);
        url.append(STC_PATH);
    
        return url.toString();
    }

    /* fallback service status url*/
    private String getFallbackStatusUrl(String serviceName) {
        // The host comes from AccountManager.FALLBACK_SERVER, not the login server.
        StringBuilder url = new StringBuilder(128);
        url.append("https");
        url.append("://").append(AccountManager.FALLBACK_SERVER);
        url.append(FALLBACK_PATH);

        Uri.Builder urlBuilder = new Uri.Builder();
        // The whole https URL is set as an encoded path, so Uri.Builder leaves it as is; the query
        // values are then encoded and appended, e.g.
        // ".../mobile/1.0/status?service=x&appsrc=...&appsrcv=...&src=...&srcv=...".
        urlBuilder.encodedPath(url.toString())
        .appendQueryParameter("service", serviceName)
        .appendQueryParameter(ELEM_DATA_APPSRC, mAppsrc)
        .appendQueryParameter(ELEM_DATA_APPSRCV, mAppsrcv)
        .appendQueryParameter(ELEM_DATA_SRC, mSrc)
        .appendQueryParameter(ELEM_DATA_SRCV, mSrcv);
        return urlBuilder.toString();
    }
    
    /**
     * Provides the login headers based on whether or not the user is already
     * logged into yahoo
     * 
     */
    class LoginHeaders {
		/**
		 * A ConcurrentHashMap rejects null values, and its iteration order is not fixed, so header
		 * order in getHeaders may vary.
		 */
		Map<String, String> mHeaders;
		

		LoginHeaders() {
			mHeaders = new ConcurrentHashMap<String, String>();
		}

		/**
		 * Replaces any earlier value for the name; callers pass non-null values, since the map
		 * would throw on null.
		 */
		private void updateHeader(String headerK, String headerV) {
			if (mHeaders.containsKey(headerK)) {
				mHeaders.remove(headerK);
			}
			mHeaders.put(headerK, headerV);
		}

		private void removeHeader(String headerK) {
			mHeaders.remove(headerK);
		}

		/**
		 * Generates the headers based on whether or not the user is logged in.
		 * If the user is already logged in, then the headers contain the
		 * cookies.
		 * 
		 * @return
		 */
		String[] getHeaders() {
			// Rebuilds the Cookie header from the current cookies on each call, so a cookie set
			// between requests is picked up.
			String[] headers = null;

			String bCookie = AccountManager.getInstance(mContext).getBCookie();
			String fCookie = AccountManager.getInstance(mContext).getFCookie();
			String fsCookie = AccountManager.getInstance(mContext).getFSCookie();

			// Empty cookies are skipped; with none left the header value is the empty string,
			// which the loop below leaves out.
			StringBuilder cookies = new StringBuilder();
			if (!Util.isEmpty(bCookie)) {
				cookies.append(bCookie);
				cookies.append(TOK_SEPARATOR);
			}
			if (!Util.isEmpty(fCookie)) {
				cookies.append(fCookie);
				cookies.append(TOK_SEPARATOR);
			}
			if (!Util.isEmpty(fsCookie)) {
				cookies.append(fsCookie);
				cookies.append(TOK_SEPARATOR);
			}
			updateHeader(COOKIE, cookies.toString());

			// The Cookie entry was just put, so the map is never empty here and a non-null array
			// is returned.
			if (!mHeaders.isEmpty()) {
				// Names and values alternate, and the array is sized for every entry; skipped
				// entries leave null slots at the end. Example: an empty Cookie plus an SLCC entry
				// give SLCC name, SLCC value, null, null.
				headers = new String[mHeaders.size() * 2];
				int idx = 0;
				Iterator<Map.Entry<String, String>> it = mHeaders.entrySet()
						.iterator();
				while (it.hasNext()) {
					Map.Entry<String, String> e = it.next();
					String headerName = e.getKey();
					String headerValue = e.getValue();

					if (!Util.isEmpty(headerName)
							&& !Util.isEmpty(headerValue)) {
						headers[idx++] = headerName;
						headers[idx++] = headerValue;
					}
				}
			}

			return headers;
		}
	}
    
    /**
     * Socket factory that validates server certificates against the platform's default trust store for SSL Connection
     * 
     */
    private static class HttpSocketFactory extends SSLSocketFactory {
    	/**
    	 * TLS context initialized in the constructor with the platform's default trust managers
    	 * and no client keys.
    	 */
    	SSLContext mSSLContext = SSLContext.getInstance("TLS");

	    public HttpSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
	        super(truststore);
	 
	        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
	        // A null keystore makes the factory use the platform's default trusted certificates.
	        tmf.init((KeyStore) null);
	        TrustManager[] tms = tmf.getTrustManagers();
	 
	        mSSLContext.init(null, tms, null);
	    }
	 
	    @Override
	    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
	        // Layers TLS over an already connected socket, then checks the host name with the
	        // parent's verifier, which throws when the certificate does not match the host.
	        SSLSocket sslSocket = (SSLSocket) mSSLContext.getSocketFactory().createSocket(socket, host, port, autoClose);
	        getHostnameVerifier().verify(host, sslSocket);
	        return sslSocket;
	    }
	 
	    @Override
	    public Socket createSocket() throws IOException {
	        // Returns an unconnected socket from the same TLS context.
	        return mSSLContext.getSocketFactory().createSocket();
	    }
    }

    /**
     * Creates the signals object that is later embedded into JSON data
     * object. This object contains device information specific to each
     * Android device.
     */
    private static class SignalsProducer {

        /**
         * Set by generateSignals and read by the collector methods, so those run only after it.
         */
        private Context mContext = null;

        /**
         * Byte positions in the 13-byte device-state array; bytes not set stay zero.
         */
        private static final int DEVICE_STATE_VERSION_INDEX = 0;

        private static final int DEVICE_STATE_SCREEN_WIDTH_INDEX = 9;

        private static final int DEVICE_STATE_SCREEN_HEIGHT_INDEX = 11;

        /**
         * Generates JSON object containing signals of the device
         * 
         * @param context
         *            Running application context
         * @param globalSalt
         *            Salt to hash device information.
         * @return JSON object containing device signals
         */
        public JSONObject generateSignals(Context context, String globalSalt) {

            // Must come first, since each collector below reads mContext.
            mContext = context;

            // Compute internal hashes
            String mac = enCodeWithY64(hashWithSHA256(getMac() + globalSalt));
            // Like mac above, model and uniqmobid are the device value with the salt appended,
            // hashed with SHA-256 and Y64-encoded; a null piece turns into the text "null" in the
            // concatenation.
            String model = enCodeWithY64(hashWithSHA256(getModel() + globalSalt));
            String uniqmobid = enCodeWithY64(hashWithSHA256(getUniqmobid() + globalSalt));
            // The device state is encoded without salt or hashing.
            String devstate = enCodeWithY64(getDevstate());

            // Build JSON blob signals.
            JSONObject o = new JSONObject();
            JSONHelper.writeJONObject(o, ELEM_DATA_MAC, mac);
            JSONHelper.writeJONObject(o, ELEM_DATA_UNIQMOBID, uniqmobid);
            JSONHelper.writeJONObject(o, ELEM_DATA_MODEL, model);
            JSONHelper.writeJONObject(o, ELEM_DATA_DEVSTATE, devstate);
            return o;
        }

        // Collects the MAC address
        private String getMac() {

            WifiManager wifiMgr = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            String dev_macadr = "";
            // Without a Wi-Fi service the address stays the empty string.
            if (wifiMgr != null) {
                WifiInfo info = wifiMgr.getConnectionInfo();
                dev_macadr = info.getMacAddress();
            }
            return dev_macadr;
        }

        private String getModel() {
            String manufacture = Build.MANUFACTURER;
            String model = Build.MODEL;
            String version = Build.VERSION.RELEASE;

            // The maker is left out when the model already starts with it: maker "M", model "M1"
            // and release "5.0" give "M15.0", while model "X2" gives "MX25.0".
            if (model != null && model.startsWith(manufacture)) {
                return model + version;
            } else {
                return manufacture + model + version;
            }
        }

        // Collect information to make a unique mobile identifier
        private String getUniqmobid() {
            // Joins the secure Android ID, the build serial and the phone device ID; the device ID
            // stays empty without the READ_PHONE_STATE permission.
            String android_id = Settings.Secure.getString(mContext.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            // Build Serial (reflection method to get the serial).
            String serial_number = getBuildSerial();

            String device_Id = "";
            if (mContext.checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager telMgr = (TelephonyManager) mContext
                        .getSystemService(Context.TELEPHONY_SERVICE);
                if (telMgr != null)
                    device_Id = telMgr.getDeviceId();
            }

            return android_id + serial_number + device_Id;
        }

        // Gets the serial number using reflection
        private String getBuildSerial() {

            String serial = "";

            try {
                // Reads the serial through the hidden SystemProperties.get method by reflection;
                // any failure is logged and leaves the empty string.
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method get = c.getMethod("get", String.class);
                // get is static, so invoke ignores the receiver passed to it.
                serial = (String) get.invoke(c, "ro.serialno");
            } catch (Exception e) {
                if (Log.sLogLevel <= Log.ERROR)
                    Log.e(TAG, e.getMessage());
            }

            return serial;
        }

        // Gets the device state
        private byte[] getDevstate() {

            // Byte 0 holds version 1, bytes 9-10 the width and 11-12 the height, high byte first;
            // e.g. 1080 x 1920 gives 0x04 0x38 and 0x07 0x80.
            byte[] byteData = new byte[13];
            byteData[DEVICE_STATE_VERSION_INDEX] = (byte) 0x01;

            WindowManager winMgr = (WindowManager) mContext
                    .getSystemService(Context.WINDOW_SERVICE);
            if (winMgr != null) {
                Display d = winMgr.getDefaultDisplay();

                int width = d.getWidth();
                int height = d.getHeight();
                byteData[DEVICE_STATE_SCREEN_WIDTH_INDEX] = (byte) (width >> 8);
                byteData[DEVICE_STATE_SCREEN_WIDTH_INDEX + 1] = (byte) width;
                byteData[DEVICE_STATE_SCREEN_HEIGHT_INDEX] = (byte) (height >> 8);
                byteData[DEVICE_STATE_SCREEN_HEIGHT_INDEX + 1] = (byte) height;
            } else {
                // Without a window service the whole state is null rather than a partly filled
                // array.
                byteData = null;
            }
            return byteData;
        }

        /**
         * Utility function used to create a hash using SHA-256
         * 
         * @param rawData
         *            Data to be hashed
         * @return Hash object with the data digested.
         */
        private static byte[] hashWithSHA256(String rawData) {
            MessageDigest md = null;
            try {
                // Returns null if SHA-256 or UTF-8 is unavailable; generateSignals then passes
                // that null to enCodeWithY64.
                md = MessageDigest.getInstance("SHA-256");
                md.update(rawData.getBytes(UTF8));
                return md.digest();
            } catch (NoSuchAlgorithmException e) {
                if (Log.sLogLevel <= Log.ERROR)
                    Log.e(TAG, "Problems with MessageDigest.getInstance");
            } catch (UnsupportedEncodingException e) {
                if (Log.sLogLevel <= Log.ERROR)
                    Log.e(TAG, "Problems with rawData.getBytes");
            }

            return null;
        }

        /**
         * Encodes the hash using "y64" standard
         * 
         * @param data
         *            Data to be encoded
         * @return String representation of the encoded array
         */
        private static String enCodeWithY64(byte[] data) {
            // An encoding failure leaves the empty string.
            String encoded = "";
            try {
                encoded = Base64.encodeBytes(data, Base64.Y64);
            } catch (IOException e) {
                if (Log.sLogLevel <= Log.ERROR)
                    Log.e(TAG, "Problems with generating y64-encoded string.");
            }

            return encoded;
        }
    }
}
