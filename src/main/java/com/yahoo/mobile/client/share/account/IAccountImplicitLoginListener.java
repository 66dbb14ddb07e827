/*
 * Result callback for a silent sign-in: success gives the signed-in id, failure an int code and a
 * message.
 */
package com.yahoo.mobile.client.share.account;

/**
 * Told of the end of a silent sign-in. Failure codes: 1 not eligible, 3 no network, 4 airplane
 * mode, or a login error code.
 */
public interface IAccountImplicitLoginListener {
    public void onLoginSuccess(String yid);
    public void onLoginFailure(int errorCode, String message);
}
