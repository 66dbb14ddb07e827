/*
 * Runs an account sign-in off the main thread and reports the result. AccountLoginTask hands every
 * call to one LoginTask, an AsyncTask that takes a LoginParameter. Its doInBackground calls
 * AccountManager.createOrUpdateAccount and, after a credential error, may retry once with a YID
 * looked up on a side thread. Then onPostExecute (or onCancelled after cancelLogin) logs analytics
 * events, clears the account's pending login task, updates the active account, and notifies the
 * listener and any BaseLoginActivity context. The user name, error code, error message and
 * tracking method are stored in fields during doInBackground and read back on the main thread
 * afterwards.
 */
package com.yahoo.mobile.client.share.account;

import android.content.Context;
import android.os.AsyncTask;

import com.yahoo.mobile.client.android.libs.account.R;
import com.yahoo.mobile.client.share.accountmanager.AccountUtils;
import com.yahoo.mobile.client.share.activity.BaseLoginActivity;
import com.yahoo.mobile.client.share.logging.Log;
import com.yahoo.mobile.client.share.util.Util;
import com.yahoo.uda.yi13n.PageParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Thin front for one LoginTask, created in the constructor with the caller's context; every public
 * call is forwarded to it.
 */
public class AccountLoginTask {
    private static final String TAG = "AccountLoginTask";
    
    public static interface OnLoginResult {
        public void onShowLoginResult(String method, int errorCode, String errorMessage);
    }
    
    /**
     * Holds every input for one sign-in. doInBackground casts params[0] to this type, so the
     * Object handed to doLogin must be a LoginParameter.
     */
    public static class LoginParameter {
        private String mUsername;
        private String mPassword;
        private String mLoginParam;
        /**
         * Passed through unchanged as the isRenew argument of createOrUpdateAccount.
         */
        private boolean mIsRenew;
        private boolean mIsZeroTap; // whether this is a zero-tap login
        /**
         * Sent as the a_method value of the sign-in event. On success the four 2lc_submit_* values
         * are rewritten to signin_*.
         */
        private String mTrackingLoginMethod;
        /**
         * When non-null, a lookup of a YID for the entered name runs alongside the first login
         * attempt, and its result feeds at most one retry.
         */
        private IExchangeYid mExchangeYidInterface;
        
        public LoginParameter(String username, String password, String loginParam, boolean isRenew, boolean isZeroTap, String trackingMethod, IExchangeYid exchangeYidInterface) {
            mUsername = username;
            mPassword = password;
            mLoginParam = loginParam;
            mIsRenew = isRenew;
            mIsZeroTap = isZeroTap;
            mTrackingLoginMethod = trackingMethod;
            mExchangeYidInterface = exchangeYidInterface;
        }
    }
    
    ILoginTask mLoginTask;
    
    public AccountLoginTask(Context context) {
        mLoginTask = new LoginTask(context);
    }
    
    /**
     * The listener is stored before the task starts, so onPostExecute can reach it on completion.
     */
    public void doLogin(Object loginParam, IAccountLoginListener loginListener) {
        mLoginTask.doLogin(loginParam, loginListener);
    }
    
    /**
     * Cancelling with interruption makes AsyncTask call onCancelled instead of onPostExecute. An
     * interrupt that arrives while the retry is waiting on join ends that wait early.
     */
    public void cancelLogin() {
        mLoginTask.cancelLogin();
    }

    /**
     * Also passed as the ILoginTask to createOrUpdateAccount, so account code can poll
     * isLoginCancelled during the network work.
     */
    private static class LoginTask extends AsyncTask<Object, Void, AccountLoginHelper.LoginState> implements ILoginTask {
        protected final Context mContext;
        protected String mUserName;
        private IExchangeYid mExchangeYidInterface;
        private boolean mIsZeroTap;
        private IAccountLoginListener mListener;
        protected int mErrorCode;
        protected String mErrorMessage;
        private String mTrackingLoginMethod;
        /**
         * Written on the lookup thread and read on the AsyncTask worker after join. It stays null
         * if the lookup throws, so no retry happens.
         */
        private volatile String mExchangedYid;
        /**
         * Stays null unless an exchange interface was supplied; the retry branch checks this.
         */
        private Thread mExchangeThread;
        
        public LoginTask(Context context) {
            mContext = context;
        }
        
        public void doLogin(Object loginParam, IAccountLoginListener loginListener) {
            mListener = loginListener;
            AccountUtils.runAsyncTask(this, loginParam);
        }
        
        @Override
        public boolean isLoginCancelled() {
            return isCancelled();
        }
        
        public void cancelLogin() {
            cancel(true);
        }
        
        @Override
        protected AccountLoginHelper.LoginState doInBackground(Object... params) {
            // A task cancelled before it starts returns at once without touching AccountManager.
            // This FAILURE value is not delivered, because onCancelled runs instead.
            if (isCancelled()) {
                return AccountLoginHelper.LoginState.FAILURE;
            }
            
            AccountManager accountManager = AccountManager.getInstance(mContext);
            
            AccountLoginHelper.LoginState state = null;
            LoginParameter loginParam = (LoginParameter) params[0];
            
            try {
                // These copies are kept in fields because onPostExecute and onCancelled read them
                // later on the main thread.
                mUserName = loginParam.mUsername;
                mIsZeroTap = loginParam.mIsZeroTap;
                mTrackingLoginMethod = loginParam.mTrackingLoginMethod;
                mExchangeYidInterface = loginParam.mExchangeYidInterface;

                if (mExchangeYidInterface != null) {
                    // Look up the YID for an alternative login name in parallel with the login attempt
                    mExchangeThread = new Thread(){
                        @Override
                        public void run() {
                            try {
                                // Any lookup error is swallowed, leaving mExchangedYid null so the
                                // original error is reported.
                                mExchangedYid = mExchangeYidInterface.getYidFromAlternativeName(mUserName);
                            } catch (Exception e) {
                            }
                        }  
                    };
                    mExchangeThread.start();
                }
                
                // Passing this lets the login code stop early once cancelLogin has been called.
                state = accountManager.createOrUpdateAccount(mUserName, loginParam.mPassword, loginParam.mLoginParam, loginParam.mIsRenew, this);
                
            } catch (AccountLoginHelper.LoginErrorException e) {
                // The retry happens only for these two codes, and only when a lookup thread was
                // started.
                if ((e.getErrorCode() == AccountLoginHelper.LOGIN_INVALID_CREDENTIALS_ERROR || e.getErrorCode() == AccountLoginHelper.LOGIN_INVALID_UID_ERROR) && mExchangeThread != null) {
                    try {
                        // Waits at most 10*1000 = 10000 ms for the lookup. If the lookup is still
                        // running, mExchangedYid is usually still null and the first error is
                        // reported.
                        mExchangeThread.join(10*1000);
                        if (!Util.isEmpty(mExchangedYid)) {
                            // Retries with the looked-up YID, using the same password, login
                            // parameter and renew flag.
                            state = accountManager.createOrUpdateAccount(mExchangedYid, loginParam.mPassword, loginParam.mLoginParam, loginParam.mIsRenew, this);
                            
                            if (state == AccountLoginHelper.LoginState.SUCCESS || state == AccountLoginHelper.LoginState.SECOND_CHALLENGE) {
                                // Login with the exchanged YID succeeded; keep the name the user entered
                                IAccount account = accountManager.getAccountSynchronized(mExchangedYid);
                                // The account is stored under the looked-up YID, but it is given
                                // the name the user typed.
                                account.updateUserName(mUserName);
                            }
                            // Returns the retry's state even when that state is not SUCCESS.
                            // mErrorCode and mErrorMessage keep whatever they held before, which
                            // is 0 and null unless set earlier.
                            return state;
                        }
                    } catch (InterruptedException e1) {
                        // Reached when cancelLogin interrupts the join. After logging, control
                        // falls through to report the first attempt's error.
                        if (Log.sLogLevel <= Log.ERROR) {
                            Log.e(TAG, e1.getMessage());
                        }
                    } catch (AccountLoginHelper.LoginErrorException e1) {
                        mErrorCode = e.getErrorCode();
                        mErrorMessage = e.getErrorMessage();
                    }
                }
                
                // The error reported is always the one from the first attempt. For example, code
                // 1260 becomes LIMITED_CAPABILITIES, and every other code becomes FAILURE.
                mErrorCode = e.getErrorCode();
                mErrorMessage = e.getErrorMessage();
                if (mErrorCode == IAccountManager.LOGIN_ACCT_LIMITED_CAPABILITIES) {
                    state = AccountLoginHelper.LoginState.LIMITED_CAPABILITIES;
                } else {
                    state = AccountLoginHelper.LoginState.FAILURE;
                }
            }
            
            return state;
        }
        
        @Override
        protected void onPostExecute(AccountLoginHelper.LoginState state) {
            
            super.onPostExecute(state);
            
            AccountManager accountManager = AccountManager.getInstance(mContext);
            
            // Done before branching on the state, so the account's pending login task is cleared
            // on success and on failure alike.
            accountManager.clearLoginTaskForAccount(mUserName);
            
            if (AccountLoginHelper.LoginState.SUCCESS.equals(state)) {
                // log
                PageParams lPageParams = new PageParams();
                // A successful sign-in is logged with a_err 1, next to the current account count.
                lPageParams.addPair("a_err", 1);
                lPageParams.addPair("a_nitems", accountManager.getAccountCount());
                lPageParams.addPair("a_pro", "y");
                lPageParams.addPair("a_bind", "y");
                // Successful second-challenge submissions are logged under signin_* names. Any
                // other value, including null, is logged unchanged.
                if ("2lc_submit_sms".equals(mTrackingLoginMethod)) {
                    mTrackingLoginMethod = "signin_sms";
                } else if ("2lc_submit_aea".equals(mTrackingLoginMethod)) {
                    mTrackingLoginMethod = "signin_aea";
                } else if ("2lc_submit_voice".equals(mTrackingLoginMethod)) {
                    mTrackingLoginMethod = "signin_voice";
                } else if ("2lc_submit_pwqa".equals(mTrackingLoginMethod)) {
                    mTrackingLoginMethod = "signin_pwqa";
                }                
                lPageParams.addPair("a_method", mTrackingLoginMethod);
                AccountUtils.logEvent("asdk_signin", lPageParams);
                accountManager.setCurrent2LCAccount(null);
                
                accountManager.setCurrentActiveAccount(mUserName);
                // The success path makes the entered name the active account and turns on zero-tap
                // status for that account.
                accountManager.setZeroTapStatus(mUserName, true);
                
                if(mListener != null) {
                    // The account is looked up by the entered name, and its YID is what the
                    // listener receives. Zero-tap logins get onAutoLoginSuccess; all others get
                    // onLoginSuccess.
                    IAccount account = accountManager.getAccountSynchronized(mUserName);
                    String yid = account.getYID();
                    if (mIsZeroTap) {
                        mListener.onAutoLoginSuccess(yid);
                    } else {
                        mListener.onLoginSuccess(yid);
                    }
                }
                
            } else {
                // This is the code onCancelled reports, so it is logged as a cancel event and not
                // as a signin failure.
                if (mErrorCode == AccountLoginHelper.LOGIN_CANCELLED) {
                    PageParams lPageParams = new PageParams();
                    lPageParams.addPair("a_method", "cancel_signin");
                    AccountUtils.logEvent("asdk_cancel", lPageParams);
                } else if (AccountLoginHelper.LoginState.FAILURE.equals(state) || AccountLoginHelper.LoginState.LIMITED_CAPABILITIES.equals(state)) {
                    // Failures during a second-challenge submission get no asdk_signin event; the
                    // check uses the tracking method before any rewriting.
                    if (!is2LCLogin()) {
                        PageParams lPageParams = new PageParams();
                        // Codes 100 and 200 are both logged as 200. For example, a general error
                        // 100 appears in the event as a_err 200.
                        if (mErrorCode == IAccountManager.LOGIN_GENERAL_ERROR || mErrorCode == IAccountManager.LOGIN_TOKEN_EXPIRE_ERROR) {
                            lPageParams.addPair("a_err", IAccountManager.LOGIN_TOKEN_EXPIRE_ERROR);
                        } else {
                            lPageParams.addPair("a_err", mErrorCode);
                        }
                        lPageParams.addPair("a_nitems", accountManager.getAccountCount());
                        lPageParams.addPair("a_pro", "y");
                        lPageParams.addPair("a_bind", "y");
                        lPageParams.addPair("a_method", mTrackingLoginMethod);
                        AccountUtils.logEvent("asdk_signin", lPageParams);
                    }
                }
                
                // For these two codes the error message is read as JSON. A non-empty "url" field
                // replaces the message with that url and logs token_expiration_phonereg.
                // Otherwise, including on a JSON parse error, the message becomes null and
                // token_expiration_regular is logged.
                if (mErrorCode == IAccountManager.LOGIN_GENERAL_ERROR || mErrorCode == IAccountManager.LOGIN_TOKEN_EXPIRE_ERROR) {
                    String url = "";
                    boolean shouldWebVerify = false;
                    try {
                        JSONObject json = new JSONObject(mErrorMessage);
                        url = json.getString(IAccountManager.KEY_ERROR_URL);
                        if (!Util.isEmpty(url)) {
                            shouldWebVerify = true;
                        }
                    } catch (JSONException e) {}
                    
                    PageParams lPageParams = new PageParams();
                    if (shouldWebVerify) {
                        mErrorMessage = url;
                        lPageParams.addPair("a_method", "token_expiration_phonereg"); 
                    } else {
                        mErrorMessage = null;
                        lPageParams.addPair("a_method", "token_expiration_regular"); 
                    }
                    AccountUtils.logEvent("asdk_token_expiration", lPageParams);
                }
                
                // The listener hears of failure only for zero-tap logins ending in FAILURE or
                // LIMITED_CAPABILITIES. Other failures reach the user only through
                // BaseLoginActivity.showLoginResult.
                if(mListener!=null)
                    if (mIsZeroTap && (AccountLoginHelper.LoginState.FAILURE.equals(state) || AccountLoginHelper.LoginState.LIMITED_CAPABILITIES.equals(state))) {
                        mListener.onLoginFailure(mErrorCode, mErrorMessage);
                    }
            }
            
            // The activity gets the message after the rewrite above, which may now be a url or
            // null.
            if (mContext instanceof BaseLoginActivity) {
                ((BaseLoginActivity)mContext).showLoginResult(state, mErrorCode, mErrorMessage);
            }
            
        }
        
        private boolean is2LCLogin() {
            // True when the tracking method is one of the four 2lc_submit_* values; used only to
            // skip the failure sign-in event.
            return mTrackingLoginMethod == "2lc_submit_pwqa" 
                    || mTrackingLoginMethod == "2lc_submit_sms" 
                    || mTrackingLoginMethod == "2lc_submit_aea" 
                    || mTrackingLoginMethod == "2lc_submit_voice";
        }
        
        @Override
        protected void onCancelled() {
            // Runs on the main thread in place of onPostExecute. If the task was cancelled before
            // doInBackground ran, mUserName is still null when clearLoginTaskForAccount is called.
            PageParams lPageParams = new PageParams();
            lPageParams.addPair("a_method", "cancel_signin");
            AccountUtils.logEvent("asdk_cancel", lPageParams);
            
            AccountManager accountManager = AccountManager.getInstance(mContext);
            
            accountManager.clearLoginTaskForAccount(mUserName);
            
            if (mContext instanceof BaseLoginActivity) {
                ((BaseLoginActivity)mContext).showLoginResult(AccountLoginHelper.LoginState.FAILURE, AccountLoginHelper.LOGIN_CANCELLED, mContext.getString(R.string.account_login_cancelled));
            }
        }
        
    }

    /**
     * Passed into createOrUpdateAccount and IAccount.login so that account code can check
     * isLoginCancelled; LoginTask implements it.
     */
    interface ILoginTask {
        public abstract void doLogin(Object loginParam, IAccountLoginListener loginListener);
        public abstract boolean isLoginCancelled();
        public abstract void cancelLogin();
    }
}
