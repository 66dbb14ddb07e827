/*
 * Callbacks for IAccountManager.customizedSignUp, each carrying the sign-up data as a map.
 */
package com.yahoo.mobile.client.share.account;

import java.util.Map;

public interface IAccountCustomizedSignUpListener {
    public void onLoginSuccess(String yid, Map<String, String> signUpInfo);
    public void onLoginFailure(int loginStatus, String errorMessage, Map<String, String> signUpInfo);
}
