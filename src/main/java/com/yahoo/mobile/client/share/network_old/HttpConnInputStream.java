/*
 * Wraps a response stream so that its owner learns when reading is over: a listener set after
 * construction is notified by close() once the wrapped stream has been closed.
 */
package com.yahoo.mobile.client.share.network_old;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The body of an HTTP answer. Closing it closes the wrapped stream, then tells the listener once,
 * which lets the connector release the connection.
 */
public class HttpConnInputStream extends FilterInputStream {

    private HttpConnInputStreamCloseListener m_closeListener;

    public HttpConnInputStream(InputStream stream) {
        super(stream);
    }

    public void setHttpConnInputStreamCloseListener(HttpConnInputStreamCloseListener listener) {
        m_closeListener = listener;
    }

    /** Drops the listener, so that a close coming from the listener itself does not call it again. */
    public void resetHttpConnInputStreamCloseListener() {
        m_closeListener = null;
    }

    @Override
    public void close() throws IOException {
        // The listener is copied and the field cleared before anything else, so a repeated close,
        // or one made from inside onClose, finds null and does not notify again.
        HttpConnInputStreamCloseListener lListener = m_closeListener;
        m_closeListener = null;
        try {
            if (in != null) {
                in.close();
            }
        } finally {
            // This runs in finally, so the listener hears of the close even when closing the
            // wrapped stream throws; that exception still propagates afterwards.
            if (lListener != null) {
                lListener.onClose();
            }
        }
    }
}
