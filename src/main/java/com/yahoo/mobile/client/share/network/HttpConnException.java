/*
 * Carries either a failed HTTP answer (code, message and body) or a failure before any answer,
 * recorded as an error type with a null body. The body constructor leaves the error type at 0,
 * which is how callers tell the two cases apart.
 */
package com.yahoo.mobile.client.share.network;

/**
 * The fuller form of network_old.HttpConnException, which older callers now use too: besides an
 * HTTP error answer, with respCode 500 and an error type, a request that could not be made (e.g.
 * no network).
 */
public class HttpConnException extends com.yahoo.mobile.client.share.network_old.HttpConnException {

    /**
     * Why a request failed before an answer came, 0 when an answer came.
     */
    private int m_errorType;

    public HttpConnException(int responseCode, String msg, String responseBody) {
        super(responseCode, msg, responseBody);
    }

    /**
     * create a connection exception with an error type
     * @param msg exception message or null
     */
    public HttpConnException(int responseCode, String msg, int errorType) {
        // The body is null because no answer arrived; the response code is whatever the caller
        // passes, 500 from HttpConnector.
        super(responseCode, msg, null);
        m_errorType = errorType;
    }

    /**
     * get the reason a request failed before an answer came
     * @return the error type, 0 when there was an answer
     */
    public final int getErrorType() {
        return m_errorType;
    }
}
