/*
 * Supplies the Apache AbstractHttpClient that requests run on, such as one built by
 * Util.getDefaultHTTPClient.
 */
package com.yahoo.mobile.client.share.network;

import org.apache.http.impl.client.AbstractHttpClient;

/**
 * Hands out the HTTP client that DefaultNetworkApi runs its requests on.
 */
public interface IHttpClientProvider {

    AbstractHttpClient getHttpClient();
}
