/*
 * Result callback for an interactive sign-in; onAutoLoginSuccess is a separate success path from
 * onLoginSuccess, so implementers must handle both.
 */
package com.yahoo.mobile.client.share.account;

/**
 * Told of the end of a sign-in started through AccountManager.signIn. A cancel is reported as
 * onLoginFailure with code 0 and a null message.
 */
public interface IAccountLoginListener {
    public void onLoginSuccess(String yid);
    public void onLoginFailure(int errorCode, String message);
    public void onAutoLoginSuccess(String yid);
}
