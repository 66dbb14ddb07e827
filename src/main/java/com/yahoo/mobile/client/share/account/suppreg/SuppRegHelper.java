/*
 * Holds the nine supplemental-registration values (URI, three targets, two crumbs and three
 * cookies) taken from one GoodSuppRegResponse, for callers to read back through plain getters.
 * putSuppRegInfo replaces the whole set at once and clearSuppRegInfo drops it, so the fields come
 * from a single response or are all null. Until the first put, every getter returns null.
 */
package com.yahoo.mobile.client.share.account.suppreg;

import com.yahoo.mobile.client.share.account.json.GoodLTCResponse;

/**
 *  Stores the supplemental registration info available for the signed-in account.
 */
public class SuppRegHelper {
    
    /**
     * All nine fields are written only by putSuppRegInfo and clearSuppRegInfo; no setter changes
     * one field alone.
     */
    private String mSuppRegUri;
    private String mSuppRegTargetSQ;
    private String mSuppRegTargetAEA;
    private String mSuppRegTargetMOBILE;
    private String mSuppRegCrumb;
    private String mSuppRegScrumb;
    private String mSuppRegSSLCookie;
    private String mSuppRegYCookie;
    private String mSuppRegTCookie;
    
    public String getSuppRegUri() {
        return mSuppRegUri;
    }
    
    public String getSuppRegTargetSQ() {
        return mSuppRegTargetSQ;
    }
    
    public String getSuppRegTargetAEA() {
        return mSuppRegTargetAEA;
    }
    
    public String getSuppRegTargetMobile() {
        return mSuppRegTargetMOBILE;
    }
    
    public String getSuppRegCrumb() {
        return mSuppRegCrumb;
    }
    
    public String getSuppRegScrumb() {
        return mSuppRegScrumb;
    }
    
    public String getSuppRegSSLCookie() {
        return mSuppRegSSLCookie;
    }
    
    public String getSuppRegYCookie() {
        return mSuppRegYCookie;
    }
    
    public String getSuppRegTCookie() {
        return mSuppRegTCookie;
    }
    
    /**
     * Any field added to this class must be nulled here and copied in putSuppRegInfo, or it would
     * outlive a clear.
     */
    public void clearSuppRegInfo() {
        this.mSuppRegUri = null;
        this.mSuppRegScrumb = null;
        this.mSuppRegCrumb = null;
        this.mSuppRegSSLCookie = null;
        this.mSuppRegYCookie = null;
        this.mSuppRegTCookie = null;
        this.mSuppRegTargetSQ = null;
        this.mSuppRegTargetAEA = null;
        this.mSuppRegTargetMOBILE = null;
    }
    
    /**
     * The response must be non-null because its getters are called directly; whatever each getter
     * returns, including null, is stored as is.
     */
    public void putSuppRegInfo(GoodLTCResponse.GoodSuppRegResponse goodSuppRegResponse) {
        clearSuppRegInfo();
        this.mSuppRegCrumb = goodSuppRegResponse.getSuppRegCrumb();
        this.mSuppRegScrumb = goodSuppRegResponse.getSuppRegScrumb();
        this.mSuppRegTargetSQ = goodSuppRegResponse.getSuppRegTargetSQ();
        this.mSuppRegTargetAEA = goodSuppRegResponse.getSuppRegTargetAEA();
        this.mSuppRegTargetMOBILE = goodSuppRegResponse.getSuppRegTargetMobile();
        this.mSuppRegUri = goodSuppRegResponse.getSuppRegUri();
        this.mSuppRegSSLCookie = goodSuppRegResponse.getSuppRegSSLCookie();
        this.mSuppRegYCookie = goodSuppRegResponse.getSuppRegYCookie();
        this.mSuppRegTCookie = goodSuppRegResponse.getSuppRegTCookie();
    }
}
