/*
 * Single lookup from an alternative name to an id; it may throw any Exception, which callers must
 * handle.
 */
package com.yahoo.mobile.client.share.account;

/**
 * Looks up the Yahoo ID behind an alternative login name; a sign-in that failed with a bad id or
 * password is retried with it.
 */
public interface IExchangeYid {
    public String getYidFromAlternativeName(String name) throws Exception;
}
