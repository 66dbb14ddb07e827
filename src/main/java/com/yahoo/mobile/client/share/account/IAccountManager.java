package com.yahoo.mobile.client.share.account;

import android.app.Activity;

import com.yahoo.mobile.client.share.activity.BaseWebViewActivity;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Account operations, plus the login error codes and keys that login callers interpret.
 */
public interface IAccountManager {
    /**
     * Codes 1 to 4 are login failure statuses, kept separate from the server error codes below.
     */
    public static final int LOGIN_FAILED_IMPLICIT_LOGGEDIN_ERROR = 1;
    public static final int LOGIN_FAILED_NETWORK_ISSUE = 2;
    public static final int LOGIN_FAILED_NETWORK_UNAVAILABLE = 3;
    public static final int LOGIN_FAILED_AIRPLANE_MODE = 4;
    /**
     * AccountLoginTask treats 100 and 200 alike. Their error message may be JSON carrying
     * KEY_ERROR_URL, and a non-empty url is reported in place of the message.
     */
    public static final int LOGIN_GENERAL_ERROR = 100;
    public static final int LOGIN_TOKEN_EXPIRE_ERROR = 200;
    /**
     * AccountLoginTask turns this code into LoginState.LIMITED_CAPABILITIES instead of FAILURE.
     */
    public static final int LOGIN_ACCT_LIMITED_CAPABILITIES = 1260;
    /**
     * Request codes for the login and sign-up activities. Results can only be told apart while
     * these stay distinct from the host activity's own request codes.
     */
    public static final int ACTIVITY_REQUEST_CODE_LOGIN = 921;
    public static final int ACTIVITY_REQUEST_CODE_SIGNUP = 922;
    public static final String KEY_ERROR_URL = "url";
    /**
     * Key name for the user name in a JSON error message.
     */
    public static final String KEY_ERROR_USERNAME = "user_name";

    /**
     * Signs in implicitly, reporting the result to the listener.
     *
     * @param loginListener Callback listener to notify login success/failure
     */
    public void signIn(IAccountImplicitLoginListener loginListener); 

    @Deprecated
    public void signOut(String yid) throws IllegalArgumentException;

    /**
     * @param yid
     * @param userInitiated
     * @throws IllegalArgumentException
     */
    public void signOut(String yid, boolean userInitiated) throws IllegalArgumentException;
    
    /**
     * deletes token and cookies
     * @param yid
     * @throws IllegalArgumentException
     */    
    public void deleteAccountCredentials(String yid) throws IllegalArgumentException;
    
    /**
     * deletes token and cookies
     * @param yid
     * @param appID
     * @throws IllegalArgumentException
     */
    public void deleteAccountCredentials(String yid, String appID) throws IllegalArgumentException; 
    
    /**
     * @param yid
     * @param appID
     * @throws IllegalArgumentException
     */
    @Deprecated	
    public void signOut(String yid, String appID) throws IllegalArgumentException;

    /**
     * @param yid 
     * @param appID
     * @param userInitiated
     */
    public void signOut(String yid, String appID, boolean userInitiated) throws IllegalArgumentException;

    /**
     * Remove the account that has this yid, from the registry.
     *
     * @param yid Yahoo user id of the account to be removed.
     */
    public void removeAccount(String yid);

    /**
     * Launch login view for user inputs.
     *
     * @param launchActivity Activity to launch login view
     * @param yid The user id of the account to sign in
     */
    public void signIn(Activity launchActivity, String yid);
    
    /**
     * Results arrive through signUpListener, together with the sign-up info.
     */
    public void customizedSignUp(String signUpUrl, Activity launchActivity, IAccountCustomizedSignUpListener signUpListener);

    /**
     * @param launchActivity Activity to launch login view
     * @param yid The user id of the account to sign in
     * @param filteredOutYids Yids of the accounts to leave out
     * @param loginListener Callback listener to notify login success/failure
     */
    public void signIn(Activity launchActivity, String yid, Collection<String> filteredOutYids, IAccountLoginListener loginListener);

    /**
     * Launches sign up view.
     *
     * @param launchActivity Activity to launch sign up view
     */
    public void signUp(Activity launchActivity);

    /**
     * @param yid The user id of the account to upgrade
     * @param launchActivity Activity to launch sign up view
     */    
    public void upgrade(String yid, Activity launchActivity);

    /**
     * Failures throw LoginErrorException, and its error code drives AccountLoginTask's handling.
     * There, SUCCESS and SECOND_CHALLENGE both count as a completed login.
     */
    public AccountLoginHelper.LoginState createOrUpdateAccount(String userName, String password, String loginParam, boolean isRenew, AccountLoginTask.ILoginTask loginTask) throws AccountLoginHelper.LoginErrorException;

    public IAccount createOrUpdateAccount(BaseWebViewActivity.WebViewResult result) throws IllegalArgumentException;

    /**
     *
     * @param yid
     * @return
     * @throws IllegalArgumentException
     */
    public IAccount getAccountSynchronized(String yid) throws IllegalArgumentException;

    /**
     *
     * @param yid
     * @param appID
     * @return
     * @throws IllegalArgumentException
     */
    public IAccount getAccountSynchronized(String yid, String appID) throws IllegalArgumentException;

    /**
     *
     * @param yid
     * @return
     */
    public IAccount getCachedAccount(String yid);

    /**
     *
     * @return the number of accounts
     */
    public int getAccountCount();

    public String getCurrentActiveAccount();
    
    public String getFSCookie();
    public void setFSCookie(String FSCookie);
    public String getFCookie();    
    public void setFCookie(String FCookie);
    public String getBCookie();    
    public void setBCookie(String bCookie);

    /**
     * getAllAccounts returns the accounts themselves, getAllAccountsName only their names.
     */
    public Set<IAccount> getAllAccounts();
    public Set<String> getAllAccountsName();

   /**
     * Update the accounts registry with the appIDs for the yid specified
     * @param yid
     * @param appIDs
     * @param toAdd true if adding the appIDs, false if removing them
     * @param ownerAppID
     * @throws IllegalArgumentException
     *
     */
    @Deprecated
    public int updateAPPIDsForAccount(String yid, List<String> appIDs, boolean toAdd, String ownerAppID) throws IllegalArgumentException;
    
    /**
     * Update the accounts registry with the appIDs for the yid specified
     * @param yid
     * @param appIDs
     * @param toAdd true if adding the appIDs, false if removing them
     * @throws IllegalArgumentException
     */
    @Deprecated
    public int updateAPPIDsForAccount(String yid, List<String> appIDs, boolean toAdd) throws IllegalArgumentException;

    /**
     * Add the appID to the account for the yid specified
     * @param yid
     * @param appID
     * @throws IllegalArgumentException
     *
     */     
    public int addAppIdToAccount(String yid, String appID) throws IllegalArgumentException;
    
    /**
     * Remove the appID from the account for the yid specified
     * @param yid
     * @param appID
     * @throws IllegalArgumentException
     *
     */
    public int removeAppIdFromAccount(String yid, String appID) throws IllegalArgumentException;    
    
    public Map<String, List<String>> getAppSTCs();
    
    /**
     * Get active accounts for the appID
     */    
    public Set<String> getAppActiveAccounts();

    public void setCookieExpiredListener(IAccountCookieExpiredListener cookieExpiredListener);
    
    public String getFirstAccountUserName();

    /**
     * The interface set here looks up a YID for an alternative login name. The login task uses it
     * only after codes 1212 or 1235.
     */
    public void setExchangeYidInterface(IExchangeYid exchangeYidInterface);
    
    public void signoutFromDevice(String yid);
}
