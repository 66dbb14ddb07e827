/*
 * Sends one verification code off the main thread behind a blocking progress dialog, then turns
 * the numeric result into a TASK_RESULT_ value and a next challenge state. onPreExecute shows a
 * dialog the user cannot cancel, and doInBackground calls the helper's sendVerifyCode.
 * onPostExecute dismisses the dialog, uses up a send attempt when a code went out, stores any new
 * state in the helper, and reports through SendCodeCallback. The helper is shared with the caller,
 * so its state and attempt counts change as a side effect of the task.
 */
package com.yahoo.mobile.client.share.account.slc;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.yahoo.mobile.client.android.libs.account.R;
import com.yahoo.mobile.client.share.account.slc.SecondLoginChallengeHelper.SecondChallengeState;
import com.yahoo.mobile.client.share.accountmanager.AccountErrors;
import com.yahoo.mobile.client.share.util.Util;

public class SendCodeTask extends AsyncTask<Void, Void, Integer> {

    /** Sending code success. */
    public static final int LOGIN_ACCT_RESPONSE_UNLOCK_VOICE_SUCCESS = 9982;
    public static final int LOGIN_ACCT_RESPONSE_UNLOCK_SMS_SUCCESS = 9983;
    public static final int LOGIN_ACCT_RESPONSE_UNLOCK_EMAIL_SUCCESS = 9985;

    /** Unable to send code, no send attempts left. */
    public static final int LOGIN_ACCT_2ND_CHALLENGE_NO_MOBILE_VOICE_ATTEMPTS_ERROR = 9954;
    public static final int LOGIN_ACCT_2ND_CHALLENGE_NO_MOBILE_SMS_ATTEMPTS_ERROR = 9955;
    public static final int LOGIN_ACCT_2ND_CHALLENGE_NO_EMAIL_ATTEMPTS_ERROR = 9956;

    /** Code sent, but no more send attempts left. */
    public static final int LOGIN_ACCT_RESPONSE_UNLOCK_MOBILE_NO_VOICE_SUCCESS = 9957;
    public static final int LOGIN_ACCT_RESPONSE_UNLOCK_MOBILE_NO_SMS_SUCCESS = 9958;
    public static final int LOGIN_ACCT_RESPONSE_UNLOCK_EMAIL_NO_MORE_SUCCESS = 9959;

    /** Sending code failed. */
    public static final int LOGIN_ACCT_2ND_CHALLENGE_VOICE_SENT_ERROR = 9980;
    public static final int LOGIN_ACCT_2ND_CHALLENGE_SMS_SENT_ERROR = 9981;
    public static final int LOGIN_ACCT_2ND_CHALLENGE_EMAIL_SENT_ERROR = 9984;

    /** Session has expired. */
    public static final int LOGIN_ACCT_2ND_CHALLENGE_SLCC_ERROR = 9976;
    /**
     * onPostExecute treats this code like the SLCC error: both map to TASK_RESULT_SESSION_EXPIRED
     * and SECOND_EXPIRED.
     */
    public static final int LOGIN_ACCT_2ND_CHALLENGE_STATE_ERROR = 9987;

    /** Task Result: Result code is ok. */
    public static final int TASK_RESULT_OK = 0;

    /** Task Result: Code sent, but send attempts are exhausted. */
    public static final int TASK_RESULT_EXCEEDED_SUCCESS = 2;

    /** Task Result: Code not sent, send attempts are exhausted. */
    public static final int TASK_RESULT_EXCEEDED_FAILED = 3;

    /** Task Result: Sending code failed. */
    public static final int TASK_RESULT_FAILED = 1;

    /** Task Result: Session has Expired. */
    public static final int TASK_RESULT_SESSION_EXPIRED = 4;

    /** Task Result: Unknown issue. */
    public static final int TASK_RESULT_UNKNOWN_ISSUE = 5;

    private Context mContext;
    private SecondLoginChallengeHelper m2LCHelper;
    private SendCodeCallback mCallback;
    /**
     * A dialog passed in is dismissed if showing and replaced in onPreExecute. From then on this
     * field refers to the task's own dialog.
     */
    private ProgressDialog mProgressDialog;

    public SendCodeTask(Context context, SecondLoginChallengeHelper helper,
                        SendCodeCallback callback, ProgressDialog progressDialog) {
        mContext = context;
        m2LCHelper = helper;
        mCallback = callback;
        mProgressDialog = progressDialog;
    }

    /**
     * The new dialog cannot be cancelled, so the screen stays blocked until onPostExecute
     * dismisses it.
     */
    @Override
    protected void onPreExecute() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = new ProgressDialog(mContext, R.style.Theme_Account_Dialog);
        mProgressDialog.setTitle("");
        mProgressDialog.setMessage(mContext.getString(R.string.account_sending_code));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        super.onPreExecute();
    }

    /**
     * Runs on a background thread. The result is a server result code, a LoginErrorException code,
     * or ACCOUNT_DATA_TRANSPORT_ERROR.
     */
    @Override
    protected Integer doInBackground(Void... params) {
        return m2LCHelper.sendVerifyCode();
    }

    /**
     * Maps the raw code to a result and next state. Example: ret 9958 (MOBILE_NO_SMS_SUCCESS)
     * gives TASK_RESULT_EXCEEDED_SUCCESS and SECOND_SMS_CODE_VERIFY. One send attempt is used up,
     * and the state is stored if it differs from the current one.
     */
    @Override
    protected void onPostExecute(Integer ret) {
        int result = TASK_RESULT_UNKNOWN_ISSUE;
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

        SecondChallengeState currentState = m2LCHelper.getSecondLoginChallengeState();
        SecondChallengeState nextState = currentState;
        // Falls back to a generic send-code message when AccountErrors has none for ret. A message
        // is passed on every path, success included.
        String errMsg = AccountErrors.getMessage(mContext, ret);
        if (Util.isEmpty(errMsg)) {
            errMsg = mContext.getString(R.string.account_login_second_challenge_send_code_error);
        }
        // Network and data transport errors return early. The state is unchanged, no send attempt is used,
        // and the raw code is passed as the result instead of a TASK_RESULT_ value.
        if (AccountErrors.isNetworkIssue(ret)) {
            mCallback.onComplete(nextState, ret, errMsg, ret);
            return;
        }
        if (ret == AccountErrors.ACCOUNT_DATA_TRANSPORT_ERROR) {
            mCallback.onComplete(nextState, ret, errMsg, ret);
            return;
        }

        // Failure codes still select their channel's verify state, so only the result value tells
        // them apart from success. Both session codes lead to SECOND_EXPIRED.
        switch (ret) {
            case LOGIN_ACCT_RESPONSE_UNLOCK_VOICE_SUCCESS:
                result = TASK_RESULT_OK;
                nextState = SecondChallengeState.SECOND_VOICE_CODE_VERIFY;
                break;
            case LOGIN_ACCT_RESPONSE_UNLOCK_SMS_SUCCESS:
                result = TASK_RESULT_OK;
                nextState = SecondChallengeState.SECOND_SMS_CODE_VERIFY;
                break;
            case LOGIN_ACCT_RESPONSE_UNLOCK_EMAIL_SUCCESS:
                nextState = SecondChallengeState.SECOND_AEA_CODE_VERIFY;
                result = TASK_RESULT_OK;
                break;

            case LOGIN_ACCT_2ND_CHALLENGE_NO_MOBILE_VOICE_ATTEMPTS_ERROR:
                result = TASK_RESULT_EXCEEDED_FAILED;
                nextState = SecondChallengeState.SECOND_VOICE_CODE_VERIFY;
                break;
            case LOGIN_ACCT_2ND_CHALLENGE_NO_MOBILE_SMS_ATTEMPTS_ERROR:
                result = TASK_RESULT_EXCEEDED_FAILED;
                nextState = SecondChallengeState.SECOND_SMS_CODE_VERIFY;
                break;
            case LOGIN_ACCT_2ND_CHALLENGE_NO_EMAIL_ATTEMPTS_ERROR:
                result = TASK_RESULT_EXCEEDED_FAILED;
                nextState = SecondChallengeState.SECOND_AEA_CODE_VERIFY;
                break;

            case LOGIN_ACCT_RESPONSE_UNLOCK_MOBILE_NO_VOICE_SUCCESS:
                result = TASK_RESULT_EXCEEDED_SUCCESS;
                nextState = SecondChallengeState.SECOND_VOICE_CODE_VERIFY;
                break;
            case LOGIN_ACCT_RESPONSE_UNLOCK_MOBILE_NO_SMS_SUCCESS:
                result = TASK_RESULT_EXCEEDED_SUCCESS;
                nextState = SecondChallengeState.SECOND_SMS_CODE_VERIFY;
                break;
            case LOGIN_ACCT_RESPONSE_UNLOCK_EMAIL_NO_MORE_SUCCESS:
                result = TASK_RESULT_EXCEEDED_SUCCESS;
                nextState = SecondChallengeState.SECOND_AEA_CODE_VERIFY;
                break;

            case LOGIN_ACCT_2ND_CHALLENGE_VOICE_SENT_ERROR:
                result = TASK_RESULT_FAILED;
                nextState = SecondChallengeState.SECOND_VOICE_CODE_VERIFY;
                break;
            case LOGIN_ACCT_2ND_CHALLENGE_SMS_SENT_ERROR:
                result = TASK_RESULT_FAILED;
                nextState = SecondChallengeState.SECOND_SMS_CODE_VERIFY;
                break;
            case LOGIN_ACCT_2ND_CHALLENGE_EMAIL_SENT_ERROR:
                result = TASK_RESULT_FAILED;
                nextState = SecondChallengeState.SECOND_AEA_CODE_VERIFY;
                break;

            case LOGIN_ACCT_2ND_CHALLENGE_SLCC_ERROR:
                result = TASK_RESULT_SESSION_EXPIRED;
                nextState = SecondChallengeState.SECOND_EXPIRED;
                break;
            case LOGIN_ACCT_2ND_CHALLENGE_STATE_ERROR:
                result = TASK_RESULT_SESSION_EXPIRED;
                nextState = SecondChallengeState.SECOND_EXPIRED;
                break;

            // Any code not listed, including an unlisted server result, resets the flow to
            // SECOND_START with TASK_RESULT_UNKNOWN_ISSUE.
            default:
                result = TASK_RESULT_UNKNOWN_ISSUE;
                nextState = SecondChallengeState.SECOND_START;
                break;
        }
        // A code was actually sent, so one send attempt is used up.
        if (result == TASK_RESULT_OK || result == TASK_RESULT_EXCEEDED_SUCCESS) {
            m2LCHelper.decreaseSendAttempts();
        }
        // setSecondLoginChallengeState updates both the helper and its SecondLoginChallenge. The
        // call is skipped when the state is unchanged.
        if (nextState != currentState) {
            m2LCHelper.setSecondLoginChallengeState(nextState);
        }
        // The raw ret goes along with the mapped result, so the callback can still tell which
        // server code arrived.
        mCallback.onComplete(nextState, result, errMsg, ret);
    }

    /**
     * result is a TASK_RESULT_ value, except on the early network or transport paths, where it
     * equals ret.
     */
    public interface SendCodeCallback {
        public void onComplete(SecondChallengeState nextState, int result,
                               String errMsg, int ret);
    }
}
