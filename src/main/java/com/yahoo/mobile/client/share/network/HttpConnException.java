package com.yahoo.mobile.client.share.network;

import java.io.IOException;

/**
 * This excpetion is used to signal HTTP errors which donot cause a
 * transport failure (e.g. 404 no not found error or 403 forbidden error), and, with respCode 500
 * and an error type, a request that could not be made (e.g. no network).
 * This is the fuller form of network_old.HttpConnException, which older callers now use too.
 */
public class HttpConnException extends IOException {

    /**
     * Null when the server sent no body.
     */
    private String m_respBody;
    private int m_respCode;
    /**
     * Why a request failed before an answer came, 0 when an answer came.
     */
    private int m_errorType;
    
    /**
     * create a connection exception
     * @param msg exception message or null
     */
    public HttpConnException(int responseCode, String msg, String responseBody) {
        super(msg);
        m_respBody = responseBody;
        m_respCode = responseCode;
    }

    /**
     * create a connection exception with an error type
     * @param msg exception message or null
     */
    public HttpConnException(int responseCode, String msg, int errorType) {
        super(msg);
        m_respCode = responseCode;
        m_errorType = errorType;
    }

    
    /**
     * get the HTTP response code as returned from the remote server
     * during a failed request
     * @return failed HTTP response code
     */
    public final int getRespCode() {
        return m_respCode;
    }
    
    /**
     * get the HTTP response body as returned from the server
     * during a failed request
     * This may be null if the body was not available
     * @return failed HTTP responce body or null
     */
    public final String getRespBody() {
        return m_respBody;
    }

    /**
     * get the reason a request failed before an answer came
     * @return the error type, 0 when there was an answer
     */
    public final int getErrorType() {
        return m_errorType;
    }

    
    /**
     * Creates a string representation for this class.
     * It primarily prints the returned HTTP code.
     * 
     * @return string representation
     */
    public final String toString() {
        // With a message the result is, for example, "Not Found\n404"; without one it is only
        // "404".
        String msg = getMessage();
        StringBuffer buf;
        if (msg != null) {
            // Room for the message, the newline and four digits of the code; the buffer grows if
            // more are needed.
            buf = new StringBuffer(msg.length() + 1 + 4);
            buf.append(msg);
            buf.append('\n');
        } else {
            buf = new StringBuffer(4);
        }
        buf.append((int) m_respCode);
        return buf.toString();
    }
    
}
