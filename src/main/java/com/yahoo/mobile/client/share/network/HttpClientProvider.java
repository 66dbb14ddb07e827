/*
 * Lazily builds and caches one HttpClient. The setters take effect only when called before the
 * first getHttpClient(); after that the cached client is returned unchanged and later settings are
 * ignored. Without a scheme registry it defers to Util.getDefaultHTTPClient; with one it builds a
 * DefaultHttpClient over a thread-safe connection manager so the single client can serve
 * concurrent requests.
 */
package com.yahoo.mobile.client.share.network;

import android.content.Context;

import com.yahoo.mobile.client.share.util.Util;

import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

/**
 * Builds one thread-safe client on the first getHttpClient() call, from the parameters and the
 * scheme registry set before it (the defaults of Util.getDefaultHTTPClient otherwise), and hands
 * out that client from then on.
 */
public class HttpClientProvider implements IHttpClientProvider {

    private HttpParams mHttpParams;
    private SchemeRegistry mSchemeRegistry;
    private AbstractHttpClient mHttpClient;

    /**
     * @param context not needed to build the client; callers hand it in
     */
    public HttpClientProvider(Context context) {
    }

    public void setHttpParams(HttpParams httpParams) {
        mHttpParams = httpParams;
    }

    public void setSchemeRegistry(SchemeRegistry schemeRegistry) {
        mSchemeRegistry = schemeRegistry;
    }

    @Override
    public synchronized AbstractHttpClient getHttpClient() {
        // synchronized makes the null check and the build one step, so concurrent first calls
        // create only one client.
        if (mHttpClient == null) {
            // Missing params become an empty BasicHttpParams, which is used for both the
            // connection manager and the client.
            HttpParams lParams = mHttpParams == null ? new BasicHttpParams() : mHttpParams;
            if (mSchemeRegistry == null) {
                mHttpClient = Util.getDefaultHTTPClient(lParams);
            } else {
                // ThreadSafeClientConnManager pools connections so the shared client can run
                // requests from several threads.
                mHttpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(lParams, mSchemeRegistry), lParams);
            }
        }
        return mHttpClient;
    }
}
