/*
 * Declares a blocking HTTP connector: set whether non-200 answers throw, send a GET or POST, read
 * the returned stream, then look up headers of that response. getHeader sees only the last
 * response, so read its headers before sending the next request.
 */
package com.yahoo.mobile.client.share.network;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;

/**
 * Runs one HTTP request at a time and hands back the response body.
 */
public interface IHTTPConnector {

    /**
     * @param throwConnException true to raise an answer other than 200 as HttpConnException
     */
    void setThrowConnException(boolean throwConnException);

    /**
     * @param headerPairs header names and values, alternating, or null
     */
    InputStream doHttpGetRequest(String url, String[] headerPairs) throws IOException;

    InputStream doHttpPostRequest(String url, String[] headerPairs, String contentType, byte[] body) throws IOException;

    /**
     * @return the first header of that name in the last response, or null
     */
    Header getHeader(String name);
}
