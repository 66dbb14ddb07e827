/*
 * Pairs one config line with its signature string; the line is fixed at construction, while the
 * signature can be replaced later through setSignature.
 */
package com.yahoo.mobile.client.share.logging;

/**
 * One "key=value" line of the external config file and the hex signature that follows it.
 */
class Content {
    private final String mKeyValuePair;
    private String mSignature;

    Content(String keyValuePair, String signature) {
        mKeyValuePair = keyValuePair;
        mSignature = signature;
    }

    String getKeyValuePair() {
        return mKeyValuePair;
    }

    String getSignature() {
        return mSignature;
    }

    void setSignature(String signature) {
        mSignature = signature;
    }
}
