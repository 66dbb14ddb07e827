/*
 * Declares what one stored account exposes: its names, YID and GUID, cookies and crumbs,
 * supplementary registration data, app IDs and login state, plus the operations to log in, refresh
 * and remove it. AccountLoginTask gets an instance from getAccountSynchronized after a successful
 * login. It then reads getYID for the listener, or calls updateUserName after a retry with a
 * looked-up YID.
 */
package com.yahoo.mobile.client.share.account;

import android.accounts.Account;

import com.yahoo.mobile.client.share.account.slc.SecondLoginChallengeHelper;
import com.yahoo.mobile.client.share.activity.BaseWebViewActivity;

import java.util.Date;
import java.util.List;

import org.apache.http.cookie.Cookie;

public interface IAccount {

    public abstract String getUserName();
    
    public abstract String getAccountName();
    
    /**
     * AccountLoginTask calls this after a successful retry with a looked-up YID, so the account
     * keeps the name the user entered.
     */
    public abstract void updateUserName(String username);

    public abstract long getCookieExpiredTime();
    
    public abstract String getFormattedYTCookie();
    
    public abstract List<Cookie> getAllCookiesFormatted();

    public abstract String getFirstName();

    public abstract String getLastName();

    public abstract String getPrimaryEmail();

    public abstract String getImageUri();

    public abstract String getSSLCookie();

    public abstract String getTCookie();

    public abstract String getYCookie();

    public abstract String getScrumb();

    public abstract String getGUID();
    
    /**
     * The value given to IAccountLoginListener on a successful login.
     */
    public abstract String getYID();

    public abstract String getToken();

    public abstract String getSuppRegUri();

    public abstract String getSuppRegTCookie();

    public abstract String getSuppRegYCookie();

    public abstract String getSuppRegCrumb();

    public abstract String getSuppRegScrumb();

    public abstract String getSuppRegTargetAEA();

    public abstract String getSuppRegTargetMobile();

    public abstract String getSuppRegTargetSQ();

    public abstract void getImageBitmap(IAccountImageLoaderListener listener);

    /**
     * removeAppId chooses whether appId is also removed from the account.
     */
    public abstract void resetAccount(boolean removeAppId, String appId);

    public abstract void removeAccount();
    
    @Deprecated
    public abstract int deleteAccount();

    public boolean refreshCookies();
    
    public void refreshCookies(IAccountCookieExpiredListener cookieExpiredListener);

    /**
     * Failures arrive as LoginErrorException, which carries an error code and an error message.
     */
    public AccountManager.Account exchangeToken(String slcc) throws AccountLoginHelper.LoginErrorException;
    
    public void updateAccount(Account account);

    /**
     * Reloads the user profile.
     * 
     * @return whether the profile was reloaded
     */
    public abstract boolean reloadUserProfile();

    public abstract Account getAccount();
    
    public int insertAppIDForAccount(String appID);

    public int removeAppIDForAccount(String appID);

    public List<String> getAppIDsForAccount();

    public void resetCache();

    public String getAllCookies();

    public String getCrumb();

    public String getLegacyToken();

    public boolean migrateLegacyToken(String currentUserName) throws AccountLoginHelper.LoginErrorException;

    public Date getDateOfRegistration();

    /**
     * Takes the running ILoginTask so the login can check isLoginCancelled while in progress;
     * errors are thrown as LoginErrorException.
     */
    public AccountLoginHelper.LoginState login(String userName, String password, String loginParam, AccountLoginTask.ILoginTask loginTask) throws AccountLoginHelper.LoginErrorException;

    public AccountLoginHelper.LoginState getLoginState();

    /**
     * Records a new login state, which getLoginState then returns.
     */
    public void updateAccountLoginState(AccountLoginHelper.LoginState loginState);

    public void updateAccountWithCaptchaLoginResult(BaseWebViewActivity.WebViewResult result) throws IllegalArgumentException;

    public SecondLoginChallengeHelper.SecondChallengeState getSecondLoginState();

    /**
     * Records a new second-challenge state, which getSecondLoginState then returns.
     */
    public void updateAccountSecondLoginState(SecondLoginChallengeHelper.SecondChallengeState slcState);

    public boolean isLoggedIn();

    public AccountLoginHelper getAccountLoginHelper();

    public String checkAccountCapabilities();
    
    public String getSuppRegSSLCookie();

    public void updateYid(String yid);

}
