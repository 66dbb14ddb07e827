/*
 * Declares two ways to run an Apache HTTP request, with or without per-call HttpParams, plus
 * connectivity queries. Each query takes an Android Context, through which system services are
 * reached.
 */
package com.yahoo.mobile.client.share.network;

import android.content.Context;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.params.HttpParams;

/**
 * Networking operations: executing HTTP requests and asking about the device's networks.
 */
public interface INetworkApi {

    /**
     * ClientProtocolException is a subclass of IOException, so one IOException catch covers both
     * declared failures.
     */
    HttpResponse executeHttpRequest(HttpRequestBase req) throws ClientProtocolException, IOException;

    HttpResponse executeHttpRequest(HttpParams httpParams, HttpRequestBase req) throws IOException;

    boolean isOnSlowNetwork(Context pContext);

    boolean isOn3GNetwork(Context pContext);

    boolean isWifiActive(Context pContext);

    boolean isWimaxActive(Context pContext);

    int getMobileNetworkType(Context pContext);

    boolean isAnyDataNetworkAvailable(Context pContext);

    /**
     * @return the type of the connected network, or -1 when no connection is possible
     */
    int isNetworkAvail(Context pContext, boolean isBackgroundConn);

    boolean isBackgroundDataAllowed(Context pContext);

    boolean isInAirplaneMode(Context context);
}
