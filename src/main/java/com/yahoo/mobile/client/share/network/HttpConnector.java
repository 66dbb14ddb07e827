/*
 * Sends GET and POST requests through an INetworkApi and hands back the body stream. Each call
 * checks connectivity first, then sets timeouts and headers on the request, executes it, and wraps
 * the entity in a GZIPInputStream when the answer is gzip-encoded. The last response is kept in
 * m_response so getHeader can read its headers after the call; each request clears it first, so
 * one connector serves one request at a time. Status checking is opt-in through
 * setThrowConnException.
 */
package com.yahoo.mobile.client.share.network;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.params.HttpConnectionParams;

/**
 * The HTTP connector of network_old.HttpConnector, run through an INetworkApi: it checks the
 * network first, sends the same default headers and the caller's header pairs, unpacks gzip
 * answers, and with setThrowConnException(true) raises an answer other than 200 as
 * HttpConnException carrying the status and the body.
 * A request that can't be made raises HttpConnException(500, msg, errorType).
 */
public class HttpConnector implements IHTTPConnector {

    private final static int HTTP_OK = 200;
    private final static int HTTP_PROXY_AUTH_REQUIRED = 407;
    /**
     * Used as the response code of every failure raised before a real answer, and of a 407 answer.
     */
    private final static int HTTP_CONNECTION_ERROR = 500;

    /** Error types: no network, airplane mode (no route to host), a proxy wants authentication. */
    private final static int ERROR_TYPE_NETWORK_UNAVAILABLE = 1;
    private final static int ERROR_TYPE_NO_ROUTE_TO_HOST = 2;
    private final static int ERROR_TYPE_AUTHENTICATION_REQUIRED = 5;

    private static final String ACCEPT_ALL = "*/*";
    private static final String CACHE_CONTROL = "no-cache, no-transform";
    private static final String GZIP = "gzip";

    private final Context m_context;
    private final INetworkApi m_networkApi;
    private final int m_socketTimeout;
    private final int m_connectionTimeout;
    private boolean m_throwConnException;
    /**
     * Replaced on every request; null before the first one and after a failed network check.
     */
    private HttpResponse m_response;

    public HttpConnector(Context context, INetworkApi networkApi, int socketTimeout, int connectionTimeout) {
        m_context = context;
        m_networkApi = networkApi;
        m_socketTimeout = socketTimeout;
        m_connectionTimeout = connectionTimeout;
    }

    @Override
    public void setThrowConnException(boolean throwConnException) {
        m_throwConnException = throwConnException;
    }

    @Override
    public Header getHeader(String headerName) {
        // Reads only the last response; before any request, or after a failed network check, it
        // returns null.
        return (m_response != null) ? m_response.getFirstHeader(headerName) : null;
    }

    @Override
    public InputStream doHttpGetRequest(String reqURL, String[] reqProperties) throws IOException {
        return doHttpRequest(new HttpGet(reqURL), reqProperties);
    }

    @Override
    public InputStream doHttpPostRequest(String reqURL, String[] reqProperties, String contentType, byte[] reqData)
            throws IOException {
        HttpPost lPost = new HttpPost(reqURL);
        // Content-Type is set only when given, and a null reqData sends the POST with no body.
        if (contentType != null) {
            lPost.setHeader("Content-Type", contentType);
        }
        if (reqData != null) {
            lPost.setEntity(new ByteArrayEntity(reqData));
        }
        return doHttpRequest(lPost, reqProperties);
    }

    private InputStream doHttpRequest(HttpRequestBase request, String[] reqProperties) throws IOException {
        // Cleared first so getHeader never reports a previous request's headers if this one fails
        // before an answer.
        m_response = null;
        if (m_networkApi.isNetworkAvail(m_context, false) == -1) {
            // Fails before touching the network; airplane mode is reported as type 2 and any other
            // lack of network as type 1.
            throw new HttpConnException(HTTP_CONNECTION_ERROR, "Network unavailable",
                    m_networkApi.isInAirplaneMode(m_context) ? ERROR_TYPE_NO_ROUTE_TO_HOST : ERROR_TYPE_NETWORK_UNAVAILABLE);
        }

        // Timeouts go on this request's own params, so they apply per request.
        HttpConnectionParams.setConnectionTimeout(request.getParams(), m_connectionTimeout);
        HttpConnectionParams.setSoTimeout(request.getParams(), m_socketTimeout);
        // The defaults are set before the caller's pairs, and setHeader replaces a header of the
        // same name, so a caller can override any of them.
        request.setHeader("Cache-Control", CACHE_CONTROL);
        request.setHeader("Accept-Encoding", GZIP);
        request.setHeader("Accept", ACCEPT_ALL);
        // reqProperties holds name/value pairs
        if (reqProperties != null) {
            // Walks pairs at even indexes; a trailing odd element is ignored, and a pair with a
            // null or empty name or a null value is skipped, so {"A","1","","2","B"} sets only A.
            for (int n = 0; n + 1 < reqProperties.length; n += 2) {
                if (reqProperties[n] != null && reqProperties[n].length() > 0 && reqProperties[n + 1] != null) {
                    request.setHeader(reqProperties[n], reqProperties[n + 1]);
                }
            }
        }

        // Any IOException from execution reaches the caller as it is, not as an HttpConnException.
        m_response = m_networkApi.executeHttpRequest(request);
        int lCode = m_response.getStatusLine().getStatusCode();
        InputStream lStream = null;
        HttpEntity lEntity = m_response.getEntity();
        if (lEntity != null) {
            lStream = lEntity.getContent();
            Header lEncoding = lEntity.getContentEncoding();
            // Only a Content-Encoding of gzip, in any case, is unwrapped; other encodings come
            // back raw.
            if (lEncoding != null && GZIP.equalsIgnoreCase(lEncoding.getValue())) {
                lStream = new GZIPInputStream(lStream);
            }
        }

        // Without the flag, a 404 returns its body stream just as a 200 does.
        if (m_throwConnException && lCode != HTTP_OK) {
            String lReason = m_response.getStatusLine().getReasonPhrase();
            // A 407 becomes an error type instead of a status, and its body is closed unread.
            if (lCode == HTTP_PROXY_AUTH_REQUIRED) {
                if (lStream != null) {
                    lStream.close();
                }
                throw new HttpConnException(HTTP_CONNECTION_ERROR, lReason, ERROR_TYPE_AUTHENTICATION_REQUIRED);
            }
            // Other statuses keep their own code plus the body read as UTF-8, so a 503 with body
            // "busy" becomes HttpConnException(503, reason, "busy").
            throw new HttpConnException(lCode, lReason, readAndClose(lStream));
        }
        // The caller owns and must close the returned stream; it is null when the answer has no
        // entity.
        return lStream;
    }

    private static String readAndClose(InputStream stream) throws IOException {
        if (stream == null) {
            // No entity gives a null body.
            return null;
        }
        try {
            ByteArrayOutputStream lBody = new ByteArrayOutputStream();
            byte[] lBuffer = new byte[1024];
            int lLength;
            while ((lLength = stream.read(lBuffer)) != -1) {
                lBody.write(lBuffer, 0, lLength);
            }
            return lBody.toString("UTF-8");
        } finally {
            // Closed in finally, so the stream is released even when reading fails.
            stream.close();
        }
    }
}
