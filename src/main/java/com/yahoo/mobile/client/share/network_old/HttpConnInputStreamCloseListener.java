package com.yahoo.mobile.client.share.network_old;

/*
 * A listener used for HttpConnInputStream to force closing the byte stream
 */
public interface HttpConnInputStreamCloseListener {

    // forced close() call
    // force closing the socket by the client
    public void onClose();
    
}
