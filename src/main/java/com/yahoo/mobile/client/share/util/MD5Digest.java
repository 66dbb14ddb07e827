/*
 * Collects strings into one MD5 computation: call updateString any number of times, then digest()
 * for the result.
 */
package com.yahoo.mobile.client.share.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 over the UTF-8 bytes of the strings given.
 */
public class MD5Digest {

    private final MessageDigest mDigest;

    public MD5Digest() {
        try {
            // Checked failures become IllegalStateException, so callers need no catch blocks; the
            // Java platform requires both MD5 and UTF-8 to be present.
            mDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public void updateString(String pValue) {
        try {
            mDigest.update(pValue.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The 16-byte digest; the digest starts afresh afterwards. */
    public byte[] digest() {
        return mDigest.digest();
    }
}
