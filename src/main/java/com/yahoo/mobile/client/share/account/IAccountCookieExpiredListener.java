/*
 * Callback pair for a cookie refresh; onFailure adds an int error code to the account name.
 */
package com.yahoo.mobile.client.share.account;

/**
 * Told of the end of a cookie refresh; accountName is null when the account was removed meanwhile.
 */
public interface IAccountCookieExpiredListener {
    public void onSuccess(String accountName);
    public void onFailure(int errorCode, String accountName);
}
