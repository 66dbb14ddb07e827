/*
 * Sends GET, POST, PUT and DELETE requests through the Apache HTTP client and hands the response
 * body back as an HttpConnInputStream whose close releases the connection. The GET, POST, PUT and
 * DELETE methods funnel into doHttpRequest, which checks connectivity, builds the request in
 * initHttpConnection, runs it in executeHttpClient and retries once after an IOException or
 * HttpConnException. In gateway mode, requests also carry device and client identifiers and, once
 * a nonce is known for the host, a digest authorization header; a 401 carrying a new nonce stores
 * it and triggers the retry. The identifiers, nonce map and request counter are static, shared by
 * every instance under one lock and persisted in shared preferences. A separate GET path returns
 * Set-Cookie values instead of the body.
 */
package com.yahoo.mobile.client.share.network_old;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.gt.yahoo.auctions.AuctionApplication;
import com.gt.yahoo.auctions.R;
import com.yahoo.mobile.client.share.logging.Log_old;
import com.yahoo.mobile.client.share.network.HttpConnException;
import com.yahoo.mobile.client.share.util.Util_old;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Holds the state of one request at a time: the request, client, response, stream and status code
 * are overwritten by each call, so sharing one instance across concurrent requests would mix these
 * fields.
 */
public class HttpConnector implements HttpConnInputStreamCloseListener {

  /**
   * Verb selectors passed to doHttpRequest and initHttpConnection; setAppGatewayHeaders maps them
   * to the GET/POST/DELETE/PUT strings below when hashing the digest.
   */
  public static final int HTTP_GET_CONNECTION = 1;
  public static final int HTTP_POST_CONNECTION = 2;
  public static final int HTTP_DELETE_CONNECTION = 3;
  public static final int HTTP_PUT_CONNECTION = 4;
  public static final String GET = "GET";
  public static final String POST = "POST";
  public static final String DELETE = "DELETE";
  public static final String PUT = "PUT";
  public final static int HTTP_OK = 200;
  public final static int HTTP_NOT_FOUND = 404;
  public final static int HTTP_UNAUTH = 401;
  private static final String ACCEPT_ALL = "*/*";
  private static final String CACHE_CONTROL = "no-cache, no-transform";
  /**
   * Read once at class load; used whenever no user agent was set on the instance and as the input
   * for the gateway hash H1.
   */
  private static final String DEFAULT_USER_AGENT = AuctionApplication.getBrowserUserAgent();
  private static final String HTTP_HEADER_ACCEPT = "Accept";
  private static final String HTTP_HEADER_ACCEPT_ENCODING = "Accept-Encoding";
  private static final String HTTP_HEADER_CACHE_CONTROL = "Cache-Control";
  private static final String HTTP_HEADER_CONTENT_TYPE = "Content-Type";
  private static final String HTTP_HEADER_SET_COOKIE = "Set-Cookie";
  private static final String HTTP_HEADER_USER_AGENT = "User-Agent";
  private static final String HTTP_HEADER_X_DEVICE_UDID = "X-Device-UDID";
  private static final String HTTP_HEADER_X_CLIENT_UUID = "X-Client-UUID";
  private static final String HTTP_HEADER_X_REQUEST_ID = "X-Request-Id";
  private static final String HTTP_HEADER_X_DEVICE_USER_AGENT = "X-Device-User-Agent";
  private static final String HTTP_HEADER_X_DEVICE_INFO = "X-Device-Info";
  private static final String HTTP_HEADER_X_PROXY_AUTHENTICATE = "X-Proxy-Authenticate";
  private static final String HTTP_HEADER_X_PROXY_AUTHORIZATION = "X-Proxy-Authorization";
  private static final String STORAGE_ID_DEVICE_UDID = "http.conn.udid";
  private static final String STORAGE_ID_CLIENT_UUID = "http.conn.uuid";
  private static final String STORAGE_ID_PROXY_NONCE = "http.conn.nonces";
  private static final String LOG_TAG = "HttpConnector";
  private static final String GZIP = "gzip";
  /**
   * Lock guarding lazy initialisation of the gateway statics, the nonce map and its persisted
   * copy, and the request counter.
   */
  private static Object s_appGwSyncObj = new Object();
  private static String s_appGwDeviceUDID;
  private static String s_appGwClientUUID;
  private static String s_appGwRequestIdPrefix;
  /**
   * Incremented only inside the lock in setAppGatewayHeaders; each request uses the value from
   * before the increment.
   */
  private static volatile int s_appGwRequestCounter;
  private static String s_appGwBrowserUserAgent;
  private static String s_appGwDeviceInfo;
  /**
   * MD5-based hash of the default user agent joined with the gateway key, computed once and reused
   * as the first part of every digest response.
   */
  private static String s_appGwProxyAuthH1;
  /**
   * Host-to-nonce map; null doubles as the flag that initAppGwValues has not run yet.
   */
  private static HashMap<String, String> s_appGwNonces;
  
  private Context m_context;
  
  private HttpRequestBase m_connection;
  private InputStream m_stream;
  /**
   * Status of the last response, or 0 when the response had no status line.
   */
  private int m_httpConnRespCode;
  private HttpResponse m_response;
  private DefaultHttpClient httpClient;
  /**
   * Timeouts in milliseconds; zero or negative leaves the client defaults in place.
   */
  private int m_connectionTimeout = -1;
  private int m_socketTimeout = -1;

  private boolean m_useAppGw;
  private String m_userAgent;
  /**
   * Host the current request went to, returned by setAppGatewayHeaders and used as the map key
   * when a 401 delivers a fresh nonce.
   */
  private String m_appGwNonceKey;
  /**
   * Stream handed to the caller; closing it calls onClose, which tears down the connection.
   */
  private HttpConnInputStream m_httpRespInputStream;
  /**
   * When true, each request first fails fast with a 500 HttpConnException carrying the
   * connect_error text if isNetworkAvail reports no usable network.
   */
  private boolean m_networkAvailablityCheck = true; 

  public HttpConnector(Context context) {
    m_context = context;
  }

  public HttpConnector(Context context,int connectionTimeout,int socketTimeout) {
    this(context);
    m_connectionTimeout = connectionTimeout;
    m_socketTimeout = socketTimeout;
  }

  /**
   * With the gateway flag set, every request gets the identifier headers and takes part in the
   * nonce exchange.
   */
  public HttpConnector(Context context, boolean useYahooApplicationGateway) {
    this(context);
    m_useAppGw = useYahooApplicationGateway;
  }

  public HttpConnector(Context context, boolean useYahooApplicationGateway,int connectionTimeout,int socketTimeout) {
    this(context, useYahooApplicationGateway);
    m_connectionTimeout = connectionTimeout;
    m_socketTimeout = socketTimeout;
  }

  public final void setUserAgent(String userAgent) {
    m_userAgent = userAgent;
  }

  public void setNetworkAvailablityCheck(boolean bNeedCheck) {
    m_networkAvailablityCheck = bNeedCheck;
  }

  public boolean getNetworkAvailablityCheck() {
    return m_networkAvailablityCheck;
  }

  public int getRespCode() {
    return m_httpConnRespCode;
  }

  public final int getReturnCode() {
    return m_httpConnRespCode;
  }

  /**
   * Looks up the first header of the most recent response; null before any request has completed.
   */
  public Header getHeader(String headerName) {
    return (m_response != null) ? m_response.getFirstHeader(headerName) : null;
  }

  /**
   * Returns the wrapped body stream; the caller closes it to release the connection.
   */
  public final HttpConnInputStream doHttpGetRequest(String reqURL, String[] reqProperties)
      throws IOException, HttpConnException {
    return doHttpRequest(HTTP_GET_CONNECTION, reqURL, reqProperties, null, true);
  }

  public final HttpConnInputStream doHttpDeleteRequest(String reqURL, String[] reqProperties)
  throws IOException, HttpConnException {
	  return doHttpRequest(HTTP_DELETE_CONNECTION, reqURL, reqProperties, null, true);
	  }
  
  /**
   * contentType is appended after the caller's pairs by getContentTypeHeaders, so it replaces any
   * Content-Type already in reqProperties.
   */
  public final HttpConnInputStream doHttpPostRequest(String reqURL, String[] reqProperties,
      String contentType, byte[] reqData, boolean useExpectContinue)
      throws IOException, HttpConnException {
    return doHttpRequest(HTTP_POST_CONNECTION, reqURL, getContentTypeHeaders(contentType,
        reqProperties), reqData, useExpectContinue);
  }

  /**
   * Defaults to sending Expect: 100-continue.
   */
  public final HttpConnInputStream doHttpPostRequest(String reqURL, String[] reqProperties,
      String contentType, byte[] reqData) throws IOException, HttpConnException {
    return doHttpPostRequest(reqURL, reqProperties, contentType, reqData, true);
  }

  /**
   * Same as the POST variant but builds an HttpPut.
   */
  public final HttpConnInputStream doHttpPutRequest(String reqURL, String[] reqProperties,
	      String contentType, byte[] reqData, boolean useExpectContinue)
	      throws IOException, HttpConnException {
	    return doHttpRequest(HTTP_PUT_CONNECTION, reqURL, getContentTypeHeaders(contentType,
	        reqProperties), reqData, useExpectContinue);
	  }
  
  public final HttpConnInputStream doHttpPutRequest(String reqURL, String[] reqProperties,
	      String contentType, byte[] reqData)
	      throws IOException, HttpConnException {
	    return doHttpPutRequest(reqURL, reqProperties, contentType, reqData,true);
	  } 
  /**
   * Performs a GET and returns the Set-Cookie values of a 200 response rather than the body, with
   * the same at-most-two-attempts rule as doHttpRequest.
   */
  public final ArrayList<String> doHttpGetRequestForCookies(String reqURL, String[] reqProperties)
      throws IOException, HttpConnException {
    if (m_networkAvailablityCheck && isNetworkAvail(false) == -1) {
      String genError = m_context.getResources().getString(R.string.connect_error);
      throw new HttpConnException(500, genError, genError);
    }

    ArrayList<String> cookies = new ArrayList<String>(8);
    m_httpRespInputStream = null;
    int lExcpCnt = 0;
    do {
      // Before the second attempt, release the first attempt's connection and drop any cookies it
      // gathered.
      if (lExcpCnt > 0) {
        resetHttpConnection();
        cookies.clear();
      }

      lExcpCnt++;
      boolean lRetry = false;
      
      try {
        initHttpConnection(reqURL, HTTP_GET_CONNECTION, reqProperties, null, true);
        m_response = executeHttpClient();
        StatusLine sl = m_response.getStatusLine();
        // A missing status line gives code 0, which skips cookie collection.
        m_httpConnRespCode = (sl == null) ? 0 : sl.getStatusCode(); 
        Header contentEncoding;
        HttpEntity entity = m_response.getEntity();
        if (entity != null) {
          m_stream = entity.getContent();
          contentEncoding = entity.getContentEncoding();
          if (contentEncoding != null && GZIP.equalsIgnoreCase(contentEncoding.getValue())) {
            m_stream = new GZIPInputStream(m_stream);
          }
          // Cookies are collected only on a 200; other statuses fall through to the body check
          // below.
          if (m_httpConnRespCode == HTTP_OK) {
            Header[] hdrs = m_response.getHeaders(HTTP_HEADER_SET_COOKIE);
            if (hdrs != null) {
              for (int n = 0; n < hdrs.length; ++n) {
                cookies.add(hdrs[n].getValue());
              }
            }
          }
        }

        if (cookies.isEmpty() && m_stream != null) {
          // Without cookies the body carries a numeric error code
          BufferedReader lBReader = new BufferedReader(new InputStreamReader(m_stream));
          String lCode = lBReader.readLine();
          int lRespCode = -1;
          try {
            lRespCode = Integer.parseInt(lCode);
          } catch (NumberFormatException lFormatExcp) {
          }
          if (lRespCode > 0) {
            // This exception is caught by the handler below, so on the first attempt it only
            // triggers a retry; only a second error code reaches the caller, e.g. a body of "12"
            // on both attempts ends in HttpConnException(12).
            throw new HttpConnException(lRespCode, null, null);
          }
        }

        // An empty list is returned when the body is missing, blank, non-numeric or not positive.
        return cookies;
      } catch (HttpConnException lExcp) {
        // On the second failure the connection is torn down and the exception reaches the caller.
        if (lExcpCnt > 1) {
          resetHttpConnection();
          throw lExcp;
        }
        lRetry = true;
      } catch (IOException lExcp) {
        if (lExcpCnt > 1) {
          resetHttpConnection();
          throw lExcp;
        }

        lRetry = true;
      }

      // The loop runs at most twice: a first failure sets lRetry, and the counter stops any third
      // pass.
      if (!lRetry || (lExcpCnt > 1)) {
        break;
      }
    } while (true);

    return cookies;
  }

  /**
   * Drives up to two attempts of one request and wraps the final body stream. A retry happens
   * after an IOException or HttpConnException on the first attempt, or when the gateway answers
   * 401 with a parseable nonce; the second attempt's result or exception is final. A response with
   * no entity ends the loop without assigning a new stream, whatever its status.
   */
  private HttpConnInputStream doHttpRequest(int lHttpConnRequestType, String reqURL, String[] reqProperties,
                                            byte[] reqData,
                                            boolean useExpectContinue)
      throws IOException, HttpConnException {
    if (m_networkAvailablityCheck && isNetworkAvail(false) == -1) {
      String genError = m_context.getResources().getString(R.string.connect_error);
      throw new HttpConnException(500, genError, genError);
    }

    m_httpRespInputStream = null;
    int lExcpCnt = 0;
    do {
      if (lExcpCnt > 0) {
        // From the second pass on, the first attempt's request, stream and client are released
        // before the new request is built.
        resetHttpConnection();
      }
      
      lExcpCnt++;
      boolean lRetry = false;
      
      try {
        initHttpConnection(reqURL, lHttpConnRequestType, reqProperties, reqData, useExpectContinue);
        m_response = executeHttpClient();

        StatusLine sl = m_response.getStatusLine();
        // A missing status line leaves code 0, which is neither 200 nor 401.
        m_httpConnRespCode = (sl == null) ? 0 : sl.getStatusCode();
        System.out.println("tracking= beacon response code="+m_httpConnRespCode);
        HttpEntity entity = m_response.getEntity();
        if (entity != null) {
          m_stream = entity.getContent();
          Header contentEncoding = entity.getContentEncoding();
          // Accept-Encoding asks for gzip, so a gzip-encoded body is unwrapped here and the caller
          // reads decompressed bytes.
          if (contentEncoding != null && GZIP.equalsIgnoreCase(contentEncoding.getValue())) {
              m_stream = new GZIPInputStream(m_stream);
          }
          // Outside gateway mode, or for any status but 401, the first response is final.
          if (!m_useAppGw || HTTP_UNAUTH != m_httpConnRespCode) {
            break;
          }

          // A 401 without this header, or with no nonce in it, is returned to the caller as is.
          Header hdr = m_response.getFirstHeader(HTTP_HEADER_X_PROXY_AUTHENTICATE);
          if (hdr != null) {
            String nonce = parseXProxyAuthForNonce(hdr.getValue());
            if (nonce != null) {
              String msg = "";
              // The nonce goes into the shared map and is persisted under the lock, so the retry's
              // setAppGatewayHeaders finds it for this host, and other instances and later runs
              // reuse it.
              synchronized (s_appGwSyncObj) {
                s_appGwNonces.put(m_appGwNonceKey, nonce);
                SharedPreferences sharedPref = AuctionApplication.getInstance().
                    getSharedPreferences(Util_old.getSharedPrefsId(), Context.MODE_PRIVATE);
                SharedPreferences.Editor lEditor = sharedPref.edit();
                lEditor.putString(STORAGE_ID_PROXY_NONCE, Util_old.entryMapToString(s_appGwNonces));
                lEditor.commit();
              }

              // Read the response body and log it together with the "Proxy-Authenticate" header
              try {
                // The 401 body is drained only for the log line; a read error just leaves msg
                // shorter.
                BufferedReader readerBuffer = new BufferedReader(new InputStreamReader(m_stream));
                String line = readerBuffer.readLine();
                while (line != null) {
                  if (line.length() > 0) {
                    if (msg.length() > 0) {
                      msg += "; ";
                    }
                    msg += line;
                  }
                  line = readerBuffer.readLine();
                }
              } catch (IOException ioe) {
              }
              Log_old.d(LOG_TAG, "Proxy-Authenticate (401 Error): \"" +
                  hdr.getName() + ":" + hdr.getValue() + "; " + msg);

              // The retry rebuilds the request, which now carries X-Proxy-Authorization computed
              // from the new nonce.
              lRetry = true;
            }
          }
        }
      } catch (HttpConnException lExcp) {
        if (lExcpCnt > 1) {
          resetHttpConnection();
          throw lExcp;
        }

        lRetry = true;
      } catch (IOException lExcp) {
        if (lExcpCnt > 1) {
          resetHttpConnection();
          throw lExcp;
        }

        lRetry = true;
      }

      if (!lRetry || (lExcpCnt > 1)) {
        break;
      }
    } while (true);
    // Wraps the stream from the last attempt; the listener makes closing it release this
    // connector's request and client.
    m_httpRespInputStream = new HttpConnInputStream(m_stream);
    m_httpRespInputStream.setHttpConnInputStreamCloseListener(this);
    return m_httpRespInputStream;
  }

  /**
   * Builds m_connection for one attempt. Headers are set in a fixed order (cache, encoding,
   * accept, user agent, gateway headers, then caller pairs), and since setHeader replaces an
   * existing value, a caller pair with the same name overrides the defaults and gateway headers.
   */
  private void initHttpConnection(String reqURL, int httpVerb, String[] reqProperties,
                                  byte[] reqData,
                                  boolean userExpectContinue)
      throws IOException {

    if (HTTP_GET_CONNECTION == httpVerb ) {
    	 m_connection = new HttpGet(reqURL);
    } else if (HTTP_POST_CONNECTION == httpVerb) {
    	   m_connection = new HttpPost(reqURL);
           } else if (HTTP_DELETE_CONNECTION == httpVerb ) {
    	   m_connection = new HttpDelete(reqURL);
           } else if(HTTP_PUT_CONNECTION == httpVerb ){
        	   m_connection = new HttpPut(reqURL);
        	   } 
  
    // enable or disable "Expect: 100-continue" handling
    HttpProtocolParams.setUseExpectContinue(m_connection.getParams(), userExpectContinue);
    m_connection.setHeader(HTTP_HEADER_CACHE_CONTROL, CACHE_CONTROL);
    m_connection.setHeader(HTTP_HEADER_ACCEPT_ENCODING, GZIP);
    m_connection.setHeader(HTTP_HEADER_ACCEPT, ACCEPT_ALL);

    // A null or empty agent falls back to DEFAULT_USER_AGENT, the same string H1 is computed from.
    if (m_userAgent == null || m_userAgent.length() == 0) {
      m_connection.setHeader(HTTP_HEADER_USER_AGENT, DEFAULT_USER_AGENT);
    } else {
      
      m_connection.setHeader(HTTP_HEADER_USER_AGENT, m_userAgent);
    }

    if (m_useAppGw) {
      // Records the host so a later 401 can store its nonce under the right key.
      m_appGwNonceKey = setAppGatewayHeaders(m_connection, reqURL, httpVerb);
    }
    
    // reqProperties holds name/value pairs
    if (reqProperties != null) {
      // The array must have even length, names at even indexes and values at odd ones; pairs with
      // a null or empty name or a null value are skipped, e.g. {"A","1",null,"2"} sets only A: 1.
      for (int n = 0; n < reqProperties.length; ) {
        String name = reqProperties[n++];
        String value = reqProperties[n++];
        if (name != null && name.length() > 0 && value != null) {
          m_connection.setHeader(name, value);
        }
      }
    }

    // A body is attached only for POST and PUT; reqData on GET or DELETE is ignored.
    if (reqData != null) {
      if (HTTP_POST_CONNECTION == httpVerb) {
        ((HttpPost)m_connection).setEntity(new ByteArrayEntity(reqData));
      }else if(HTTP_PUT_CONNECTION == httpVerb) {
    	  ((HttpPut)m_connection).setEntity(new ByteArrayEntity(reqData));
      }
    }
  }

  /**
   * Builds a new DefaultHttpClient on every attempt, applying only the timeouts that are positive;
   * e.g. (5000, -1) sets a 5 s connect timeout and keeps the default read timeout.
   */
  private HttpResponse executeHttpClient() throws IOException, ClientProtocolException {
    Log.i("executeHttpClient", " connectioning >>>>  ");
	  HttpResponse httpResponse = null;
	  
	  if (m_connectionTimeout > 0 || m_socketTimeout > 0) {
		  HttpParams httpParameters = new BasicHttpParams();
		  if (m_connectionTimeout > 0) {
			  HttpConnectionParams.setConnectionTimeout(httpParameters, m_connectionTimeout);
		  }

		  if (m_socketTimeout > 0) {
			  // Set the default socket timeout (SO_TIMEOUT) in milliseconds which is the timeout for
			  // waiting for data.
			  HttpConnectionParams.setSoTimeout(httpParameters,m_socketTimeout);
		  }
		  // Kept in the field so resetHttpConnection can shut down its connection manager.
		  httpClient = new DefaultHttpClient(httpParameters);
		  httpResponse = httpClient.execute(m_connection);
	  }else {
		  httpClient = new DefaultHttpClient();
		  httpResponse = httpClient.execute(m_connection);
	  }

	  return httpResponse;
  }

  /**
   * Releases everything tied to the current attempt. The listener is detached first so the
   * caller's wrapped stream no longer reports back to this connector; the request and stream
   * fields are nulled before being released, and abort or close errors are ignored because the
   * connection is being discarded anyway.
   */
  private void resetHttpConnection() {
    HttpConnInputStream lInputStream = m_httpRespInputStream;
    m_httpRespInputStream = null;
    if (lInputStream != null) {
      lInputStream.resetHttpConnInputStreamCloseListener();
    }

    HttpRequestBase lConn = m_connection;
    m_connection = null;
    if (lConn != null) {
      try {
        lConn.abort();
      } catch (Exception lExp) {}
    }

    InputStream lIs = m_stream;
    m_stream = null;
    if (lIs != null) {
      try {
        lIs.close();
      } catch (Exception lExp) {}
    }
    if(httpClient!=null){
        httpClient.getConnectionManager().shutdown();
    }
  }

  /**
   * Called when the caller closes the stream returned by doHttpRequest.
   */
  @Override
  public void onClose() {
    resetHttpConnection();
  }
  
  // Returns the active network type, or -1 if no connection is possible
  public static int isNetworkAvail(boolean checkBgData)  {
      int result = -1;
      Log_old.i("dddd", " >>>>>>>>>>>>>  ");
      try {
           ConnectivityManager connect = ((ConnectivityManager)AuctionApplication.getInstance().getApplicationContext().
                   getSystemService(Context.CONNECTIVITY_SERVICE));
     
           String returnMessage = null;
           /**
            * What we check:
            * + If requested, does the user have BG data turned off?
            * + Is there an active network?
            * + Is the active network connected?
            */      
    
           do {
                // The background-data check runs only when asked for; doHttpRequest and
                // doHttpGetRequestForCookies pass false.
                if (checkBgData && !connect.getBackgroundDataSetting())  {                                                                         
                     /* User explicitly turned off background data usage */                  
                     returnMessage = "BG Data not allowed";
                     break;
                }
          
                // No active network, or an active one that is not connected, both end with -1.
                NetworkInfo networkInfo = connect.getActiveNetworkInfo();
                if (networkInfo == null) {
                     returnMessage = "info == null";
                     break;
                }        
          
                if (!networkInfo.isConnected() ) {    
                     /* Active network is not connected */
                     returnMessage = "info not connected";
                     break;
                }        
    
                // we're connected
                Log_old.d(LOG_TAG, Thread.currentThread().getName() + " --- Connection possible and allowed. Connection type: " +
                          networkInfo.getTypeName());
    				
    				// Returns a ConnectivityManager type such as TYPE_MOBILE or TYPE_WIFI, which
    				// are zero or positive, so callers compare only against -1.
    				return networkInfo.isRoaming() ? networkInfo.getType() : networkInfo.getType();
    		} while (false);
    	
    		Log_old.i(LOG_TAG, Thread.currentThread().getName() + " Connection not possible: " + returnMessage);
    	} catch (Exception e) {
    		// Any exception, such as the application instance not being available, is logged and
    		// also yields -1.
    		Log_old.d(LOG_TAG, "Unknown: Check if application extends ApplicationBase");
    	}
    	return result;
  }
  
  /**
   * Reads the user's background-data setting directly, without the connectivity checks of
   * isNetworkAvail.
   */
  public static boolean isBackgroundDataAllowed()
  {
    ConnectivityManager connect = ((ConnectivityManager) AuctionApplication.getInstance().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE));
    return connect.getBackgroundDataSetting();
  }
  
  /**
   * Appends a Content-Type pair after the caller's pairs in a new array, e.g. {"Accept","a/b"}
   * with "text/xml" becomes {"Accept","a/b","Content-Type","text/xml"}; a null contentType returns
   * reqProperties itself, possibly null.
   */
  private static final String[] getContentTypeHeaders(String contentType, String[] reqProperties) {
    String[] hdrs = reqProperties;
    if (contentType != null) {
      if (reqProperties != null) {
        int len = reqProperties.length;
        int newLen = len + 2;
        hdrs = new String[newLen];
        System.arraycopy(reqProperties, 0, hdrs, 0, len);
        hdrs[len++] = HTTP_HEADER_CONTENT_TYPE;
        hdrs[len++] = contentType;
      } else {
        hdrs = new String[]{ HTTP_HEADER_CONTENT_TYPE, contentType };
      }
    }
    return hdrs;
  }

  /** Time to initialize our app-gw parameters */
  private static final void initAppGwValues() {
    // Runs once, under s_appGwSyncObj from setAppGatewayHeaders; it loads the stored identifiers
    // and nonces and creates and persists any that are missing, so the same UDID and UUID survive
    // restarts.
    SharedPreferences sharedPref = AuctionApplication.getInstance()
        .getSharedPreferences(Util_old.getSharedPrefsId(), Context.MODE_PRIVATE);
    String deviceUDID = sharedPref.getString(STORAGE_ID_DEVICE_UDID, null);
    String clientUUID = sharedPref.getString(STORAGE_ID_CLIENT_UUID, null);
    String nonceMapStr = sharedPref.getString(STORAGE_ID_PROXY_NONCE, null);
    
    // Time to initial our device UDID
    if (deviceUDID == null) {
      AuctionApplication app = AuctionApplication.getInstance();
      String hardwareId = null;
      
      // try to read device IMEI first
      try {
        TelephonyManager tManager;
        tManager = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        hardwareId = tManager.getDeviceId();
        // An empty ID is treated like no ID so the Wi-Fi fallback still runs.
        if (hardwareId != null && hardwareId.length() == 0) {
          hardwareId = null;
        }
      } catch (Exception e) {
        // no telephony services here
      }
      
      if (hardwareId == null) {
        // No luck with telephony services, now try wifi connection
        try {
          WifiManager wifiMgr = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
          if (wifiMgr != null) {
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            if (wifiInfo != null) {
              hardwareId = wifiInfo.getMacAddress();
              // recent platforms report the same placeholder MAC on every device
              if (hardwareId != null && (hardwareId.length() == 0 || hardwareId.equals("02:00:00:00:00:00"))) {
                hardwareId = null;
              }
            }
          }
        } catch (Exception e) {
          // no wifi services here
        }
      }
      
      // Hashing keeps the hardware ID itself out of the header; only when both lookups fail is the
      // UDID random, and since it is persisted it stays fixed afterwards.
      if (hardwareId == null) {
        // Ok, no luck here, pick random number
        deviceUDID = UUID.randomUUID().toString();
      } else {
        // Convert the found IMEI value into UDID
        deviceUDID = Util_old.calcMD5(hardwareId);
      }
      
      SharedPreferences.Editor lEditor = sharedPref.edit();
      lEditor.putString(STORAGE_ID_DEVICE_UDID, deviceUDID);
      lEditor.commit();
    }
    
    // store device udid
    s_appGwDeviceUDID = deviceUDID;
    
    
    // Time to initialize our client UUID
    if (clientUUID == null) {
      clientUUID = UUID.randomUUID().toString();
      SharedPreferences.Editor lEditor = sharedPref.edit();
      lEditor.putString(STORAGE_ID_CLIENT_UUID, clientUUID);
      lEditor.commit();
    }
    
    // store client uuid
    s_appGwClientUUID = clientUUID;
    
    // Time to initialize our "nonce"
    if (nonceMapStr == null) {
      // An empty map still marks initialisation as done, because s_appGwNonces is no longer null.
      s_appGwNonces = new HashMap<String, String>(16);
    } else {
      s_appGwNonces = Util_old.stringToEntryMap(nonceMapStr);
    }
    
    // store prefix of request-id string
    s_appGwRequestIdPrefix = crc32HexString(clientUUID) + "-";

    // store real device user-agent
    s_appGwBrowserUserAgent = AuctionApplication.getBrowserUserAgent();

    // calculate default user-agent hash-1 value
    String apiKey = "YOUR_APP_GATEWAY_SECRET";
    // H1 is built from DEFAULT_USER_AGENT even when an instance sets its own user agent with
    // setUserAgent.
    StringBuilder strBuilder = new StringBuilder(DEFAULT_USER_AGENT.length() + apiKey.length() + 1);
    strBuilder.append(DEFAULT_USER_AGENT).append(':').append(apiKey);
    
    // store md5 value of hash-1 stuff
    s_appGwProxyAuthH1 = Util_old.y64_MD5(strBuilder.toString());
    
    // store device information here
    String device_make = Build.MANUFACTURER;
    String device_model = Build.MODEL;
    // If either build field is missing, both are replaced so the header keeps its fixed shape.
    if (device_make == null || device_model == null) {
      device_make = "virtual";
      device_model = "android";
    }

    // Produces text such as make="A"; model="B".
    StringBuilder devInfoStrBuilder = new StringBuilder(device_make.length() + device_model.length() + 16);
    devInfoStrBuilder.append("make=\"").append(device_make).append("\"; model=\"").append(device_model).append('"');
    s_appGwDeviceInfo = devInfoStrBuilder.toString();
  }
  
  private static final String setAppGatewayHeaders(HttpRequestBase request,
                                                   String reqURL, int httpVerb) {
    // get the protocol length 
    int protocolLength = 0;
    if (reqURL.startsWith("http://")) {
      protocolLength = "http://".length();
    } else if (reqURL.startsWith("https://")) {
      protocolLength = "https://".length();
    }
    
    // now get the start position of uri
    String host = null;
    String uri = null;
    int parseIndex = reqURL.indexOf('/', protocolLength);
    if (parseIndex < 0) {
      host = reqURL.substring(protocolLength);
      uri = "/";
    } else {
      // parse host and uri using it's index
      host = reqURL.substring(protocolLength, parseIndex);
      uri = reqURL.substring(parseIndex);
    }
    
    int reqCounter;
    int reqTime;
    String nonce;
    
    // Lazy init, counter increment and nonce lookup share one lock so two threads never get the
    // same counter value or see half-built statics.
    synchronized (s_appGwSyncObj) {
      // see if we have initialized our static variables, if
      // not, then initialize it right here :)
      if (s_appGwNonces == null) {
        initAppGwValues();
      }
      reqCounter = s_appGwRequestCounter;
      s_appGwRequestCounter = reqCounter + 1;
      // Keeps only the low 32 bits of the millisecond clock; the value only feeds the request-id
      // hash.
      reqTime = (int)System.currentTimeMillis();

      nonce = s_appGwNonces.get(host);
    }

    // set header for device udid
    request.setHeader(HTTP_HEADER_X_DEVICE_UDID, s_appGwDeviceUDID);
    
    // set header for client uuid
    request.setHeader(HTTP_HEADER_X_CLIENT_UUID, s_appGwClientUUID);
    
    // set header for request-id
    request.setHeader(HTTP_HEADER_X_REQUEST_ID,
        getRequestIdString(s_appGwRequestIdPrefix, reqTime, reqCounter));

    // set header for device user agent
    request.setHeader(HTTP_HEADER_X_DEVICE_USER_AGENT, s_appGwBrowserUserAgent);
    
    // set header for device information
    request.setHeader(HTTP_HEADER_X_DEVICE_INFO, s_appGwDeviceInfo);
    
    // Without a stored nonce for this host only the identifier headers are sent; the 401 handling
    // in doHttpRequest can then store one for the retry.
    if (nonce != null) {
      // set header for actual authorization
      // first hash the verb and uri, then hash h1, nonce and h2 together

      String verbStr;
      if (httpVerb == HTTP_GET_CONNECTION) {
        verbStr = GET;
      } else if (httpVerb == HTTP_POST_CONNECTION) {
        verbStr = POST;
      } else if (httpVerb == HTTP_DELETE_CONNECTION) {
        verbStr = DELETE;
      } else if (httpVerb == HTTP_PUT_CONNECTION) {
        verbStr = PUT;    
      } else {
        // An unknown verb hashes as an empty string, giving ":uri".
        verbStr = "";
      }
      
      StringBuilder strBuilder = new StringBuilder(verbStr.length() + 1 + uri.length());
      strBuilder.append(verbStr).append(':').append(uri);
      // The final response is y64_MD5(H1:nonce:h2) with h2 = y64_MD5(VERB:uri); e.g. a GET on uri
      // /p hashes "GET:/p" for h2.
      String h2 = Util_old.y64_MD5(strBuilder.toString());
      
      strBuilder = new StringBuilder(128);
      strBuilder.append(s_appGwProxyAuthH1).append(':').append(nonce).append(':').append(h2);
      String responseStr = Util_old.y64_MD5(strBuilder.toString());
      
      strBuilder = new StringBuilder(512);
      // Sent as Digest nonce="n" uri="/p" response="r", with the fields separated by spaces and no
      // commas.
      strBuilder.append("Digest nonce=\"").append(nonce).append("\" uri=\"").
          append(uri).append("\" response=\"").append(responseStr).append('"');
      request.setHeader(HTTP_HEADER_X_PROXY_AUTHORIZATION, strBuilder.toString());
    }

    return host;
  }

  /**
   * Returns the text between the first nonce=" and the next quote, e.g. Digest realm="r",
   * nonce="abc" gives abc; null when the marker or the closing quote is missing, and an empty
   * string for nonce="".
   */
  private static final String parseXProxyAuthForNonce(String xProxyAuth) {
    // N.B: Currently, we are ignoring the other values 
    // and these things are Case Sensitive and vary strictly
    
    // first find the start
    int startIndex = xProxyAuth.indexOf("nonce=\"");
    String nonce = null;

    if (startIndex >= 0) {
      startIndex += "nonce=\"".length();
    } else {
      return nonce;
    }

    // find the end
    int endIndex = xProxyAuth.indexOf('"', startIndex);
    if (endIndex >= 0) {
      nonce = xProxyAuth.substring(startIndex, endIndex);
    }

    // here is our nonce that we have asked for!
    return nonce;
  }

  /**
   * Hashes only the low byte of each char, so characters above U+00FF collide with lower ones;
   * e.g. "ab" feeds bytes 0x61 and 0x62. A null string hashes as "0".
   */
  private static final long crc32(String str) {
    CRC32 crc = new CRC32();
    if (str == null) {
      str = "0";
    }
    int strLen = str.length();
    for (int n = 0; n < strLen; ++n) {
      crc.update((int)str.charAt(n) & 0xFF);
    }
    return crc.getValue();
  }

  private static final String crc32HexString(String str) {
    // Hex without leading zeros, so the request-id prefix can be shorter than eight digits before
    // its dash.
    return Long.toHexString(crc32(str));
  }

  /**
   * Builds prefix plus a CRC32 over eight bytes that interleave reqTime and reqCounter from the
   * least significant byte up: t0, c0, t1, c1, t2, c2, t3, c3. E.g. reqTime 0x01020304 and
   * reqCounter 5 feed 04 05 03 00 02 00 01 00. The four steps cover all of each int, so a negative
   * reqTime still hashes all its bytes.
   */
  private static final String getRequestIdString(String prefix, int reqTime, int reqCounter) {
    StringBuilder builder = new StringBuilder(17);
    
    builder.append(prefix);

    CRC32 crc = new CRC32();
    
    crc.update(reqTime & 0xFF);
    crc.update(reqCounter & 0xFF);
    reqTime >>= 8;
    reqCounter >>= 8;
    
    crc.update(reqTime & 0xFF);
    crc.update(reqCounter & 0xFF);
    reqTime >>= 8;
    reqCounter >>= 8;
    
    crc.update(reqTime & 0xFF);
    crc.update(reqCounter & 0xFF);
    reqTime >>= 8;
    reqCounter >>= 8;
    
    crc.update(reqTime & 0xFF);
    crc.update(reqCounter & 0xFF);
    reqTime >>= 8;
    reqCounter >>= 8;
    
    // Appended in hex without zero padding, like the prefix.
    builder.append(Long.toHexString(crc.getValue()));
    
    return builder.toString();
  }

}
