/*
 * Decides whether a URL is acceptable under two switches read from app config: an HTTPS check, and
 * a host check that accepts yahoo.com, facebook.com, google.com or any of their subdomains.
 * validateUrl is the only public entry point, and each disabled check passes on its own, so with
 * both switches off every URL, even null, is accepted.
 */
package com.yahoo.mobile.client.share.accountmanager;

import android.webkit.URLUtil;

import com.yahoo.mobile.client.share.apps.ApplicationBase;
import com.yahoo.mobile.client.share.util.Util;

import java.net.URI;
import java.net.URISyntaxException;

public class URLValidator {
    private static boolean mValidateHttps = false;
    private static boolean mValidateDomain = false;

    private static final String DOMAIN_NAME_YAHOO = "yahoo.com";
    private static final String DOMAIN_NAME_FB = "facebook.com";
    private static final String DOMAIN_NAME_GOOGLE = "google.com";

    static {
        // Read once in the static initializer, so the flags are fixed when the class loads and
        // later config changes are not seen.
        mValidateHttps = ApplicationBase.getBooleanConfig("ENFORCE_HTTPS_VALIDATION");
        mValidateDomain = ApplicationBase.getBooleanConfig("ENFORCE_DOMAIN_VALIDATION");
    }

    private static boolean validateDomain(String url) {
        boolean result = false;
        if (!Util.isEmpty(url)) {
            try {
                // A URL that fails to parse, or has no host (such as a relative path), leaves the
                // result false.
                URI uri = new URI(url);
                String host = uri.getHost();
                if (!Util.isEmpty(host)) {
                    if (isDomainOrSubdomain(host, DOMAIN_NAME_YAHOO) ||
                            isDomainOrSubdomain(host, DOMAIN_NAME_FB) ||
                            isDomainOrSubdomain(host, DOMAIN_NAME_GOOGLE)) {
                        result = true;
                    }
                }
            } catch (URISyntaxException e1) {
                // Something wrong with the URL and cannot validate.
            }
        }
        return result;
    }

    // true if the host is the domain itself or one of its subdomains
    private static boolean isDomainOrSubdomain(String host, String domain) {
        String lowerHost = host.toLowerCase();
        // The leading dot matters: "mail.yahoo.com" passes, but "notyahoo.com" is rejected because
        // it does not end with ".yahoo.com".
        return lowerHost.equals(domain) || lowerHost.endsWith("." + domain);
    }

    private static boolean validateHttps(String url) {
        return !Util.isEmpty(url) && URLUtil.isHttpsUrl(url);
    }

    /** Validate the URL against the enabled HTTPS and domain checks.
     *  @return true if the URL passes all enabled checks
     */
    public static boolean validateUrl(String url) {
        return (!mValidateHttps || (mValidateHttps && validateHttps(url))) &&
                (!mValidateDomain || (mValidateDomain && validateDomain(url)));
    }
}
