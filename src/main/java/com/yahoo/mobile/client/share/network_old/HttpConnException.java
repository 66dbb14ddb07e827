package com.yahoo.mobile.client.share.network_old;

import java.io.IOException;

/**
 * This excpetion is used to signal HTTP errors which donot cause a
 * transport failure (e.g. 404 no not found error or 403 forbidden error)
 */
public class HttpConnException extends IOException {

    /**
     * Null when the server sent no body.
     */
    private String m_respBody;
    private int m_respCode;
    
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
        buf.append(m_respCode);
        return buf.toString();
    }
    
}
