/*
 * Runs the second login challenge screens for one account. Each rebuild reads the account's
 * challenge helper, turns its state into mCurrentstate, and builds one of four layouts: security
 * question, code entry, channel list, or an immediate code send. Answers go to the base class's
 * doLogin. Its outcomes come back through the onSecondLoginChallenge and onLoginError overrides,
 * which log the result and rebuild through initializeFields. Codes are sent by an asynchronous
 * SendCodeTask whose callback either rebuilds the screen or shows a message. Every terminal path
 * records a final state on the helper, and most show a blocking alert whose OK returns to
 * SSOActivity.
 */
package com.yahoo.mobile.client.share.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.yahoo.mobile.client.android.libs.account.R;
import com.yahoo.mobile.client.share.account.AccountLoginHelper;
import com.yahoo.mobile.client.share.account.AccountLoginHelper.LoginState;
import com.yahoo.mobile.client.share.account.IAccount;
import com.yahoo.mobile.client.share.account.IAccountManager;
import com.yahoo.mobile.client.share.account.slc.SecondLoginChallengeHelper;
import com.yahoo.mobile.client.share.account.slc.SecondLoginChallengeHelper.SecondChallengeState;
import com.yahoo.mobile.client.share.account.slc.SecondLoginChallengeHelper.SecondLoginChallengeType;
import com.yahoo.mobile.client.share.account.slc.SendCodeTask;
import com.yahoo.mobile.client.share.accountmanager.AccountErrors;
import com.yahoo.mobile.client.share.accountmanager.AccountUtils;
import com.yahoo.mobile.client.share.apps.ApplicationBase;
import com.yahoo.mobile.client.share.logging.Log;
import com.yahoo.mobile.client.share.util.Util;
import com.yahoo.uda.yi13n.PageParams;
import com.yahoo.uda.yi13n.YI13N;

import java.util.Locale;

/**
 * Used to process 2lc flow.
 */
public class Login2ndChallengeActivity extends BaseLoginActivity implements View.OnClickListener,
        TextWatcher, View.OnFocusChangeListener, ChannelListAdapter.OnChannelClickListener {

    /**
     * Tag for the error log written when hiding the keyboard throws in hideSoftKeyboard.
     */
    public String TAG = Login2ndChallengeActivity.class.getSimpleName();

    // 2lc helper which maintain 2lc related information and 2lc state
    private SecondLoginChallengeHelper m2LCHelper;

    // current lc view layout
    private SecondChallengeState mCurrentstate;

    // Layout components
    private TextView mVerifyQuestionTxt;

    // verification answer entered by the user
    private String mVerifyAnswer;

    /**
     * Inline error view of the current layout. updateFields resets it to null on every rebuild,
     * and it stays null when the new layout has no err_msg view; showStatusMessage then falls back
     * to an alert dialog.
     */
    private TextView mErrorMsgTxt;

    // "Verification Answer" edit box
    private EditText mVerifyAnswerEdit;
    /**
     * Clear button for the answer, which the layout may not contain. It is visible only while the
     * answer is non-empty and the edit box has focus.
     */
    private View mBtnClear;

    // Sign in button.
    private Button mSignInBtn;

    // Verify code String related views.
    private TextView mSendCodeAgainTxt;

    // state error message
    private String mMessage;

    /**
     * Learn-more link. It is bound only when the current layout contains it, and a tap opens
     * showLearnMore.
     */
    private TextView mLearnMoreTxt;

    /**
     * Security-question info block. The global layout listener in updateFields hides it while the
     * keyboard is up.
     */
    private View mChallengeSQInfoView;

    /**
     * Logo shown on the security-question layout. It is hidden and shown together with the info
     * block.
     */
    private View mChallengeSQLogoView;

    /**
     * Account for mYid, fetched again in onStart and onSecondLoginChallenge. initializeFields
     * checks its login state first to decide whether to finish or keep challenging.
     */
    private IAccount mAccount;

    // aea,phone number list
    private ListView mChallengeCodeList;

    /**
     * Adapter for the channel list in SECOND_CHOOSE_AEA_SMS. A tap on a row calls back into
     * onItemClick on this activity.
     */
    private ChannelListAdapter mChannelListAdapter;

    /**
     * Helper's attempt count, captured in doLogin before submitting. It is logged as a_nitems if
     * that submission fails.
     */
    int mRemainingAttempts;

    /**
     * Tracking label for the current submission, set in doLogin from mCurrentstate. It is passed
     * to the base doLogin and logged with failures, and it keeps its previous value when the state
     * is none of the four verify states.
     */
    String mSubmitMethod;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The login enter and exit animations replace the default transition only when this config
        // flag is set.
        if (ApplicationBase.getBooleanConfig("OVERRIDE_ACTIVITY_ANIMATION_LOGIN")) {
            overridePendingTransition(R.anim.account_login_in, R.anim.account_login_out);
        }
    }

    @Override
    protected void onStart() {
        // When the activity is already finishing, no account is loaded and super.onStart is not
        // called.
        if (!isFinishing()) {
            // The account and its login helper are fetched again on each start, so the challenge
            // helper read later reflects the latest stored state.
            mAccount = mAccountManager.getAccountSynchronized(mYid);
            mAccountLoginMgr = mAccount.getAccountLoginHelper();

            YI13N.getInstance().activityOnStart();

            super.onStart();
        }
    }

    @Override
    protected void onResume() {
        if (!isFinishing()) {
            // As in onStart, the super call is skipped while the activity is finishing.
            super.onResume(); // only if it is a normal resume
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // A configuration change rebuilds the whole layout. The error text and the edit box's
        // focus are captured first, because updateFields sets a new content view and drops the old
        // views.
        super.onConfigurationChanged(newConfig);

        // Update views based on orientation.
        String errorMsg = null;
        boolean isEditFocused = false;
        if (mErrorMsgTxt != null) {
            errorMsg = mErrorMsgTxt.getText().toString();
        }

        if (mVerifyAnswerEdit != null) {
            isEditFocused = mVerifyAnswerEdit.isFocused();
        }

        // updateFields also logs another screen view through trackScreen.
        updateFields();

        // The captured text goes into the new err_msg view. For example, a captured "wrong code"
        // becomes visible again, and an empty capture leaves the view gone.
        if (mErrorMsgTxt != null) {
            mErrorMsgTxt.setText(errorMsg);
            mErrorMsgTxt.setVisibility(Util.isEmpty(errorMsg) ? View.GONE : View.VISIBLE);
        }

        // Focus and a forced soft keyboard are restored only if the answer box had focus before
        // the change.
        if (mVerifyAnswerEdit != null && isEditFocused) {
            // set focus on verify answer edit text
            mVerifyAnswerEdit.requestFocus();

            InputMethodManager iMgr = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
            iMgr.showSoftInput(mVerifyAnswerEdit, InputMethodManager.SHOW_FORCED);
        }
    }

    @Override
    public void onClick(View v) {
        // One click handler serves the sign-in button, the clear button, the resend link, the
        // full-screen root and the learn-more link.
        int viewId = v.getId();

        if (viewId == R.id.account_challenge_signin_btn) {
            // Sign in submits the edit box's current text. The button is enabled only when the
            // answer is non-empty.
            doLogin(mVerifyAnswerEdit.getText().toString());
        } else if (viewId == R.id.account_edit_clear_answer) {
            // clear verification answer
            mVerifyAnswerEdit.setText(null);
            // setText(null) fires onTextChanged, which stores an empty string. The field is then
            // set to null explicitly.
            mVerifyAnswer = null;
            mVerifyAnswerEdit.requestFocus();
        } else if (viewId == R.id.account_challenge_send_code_again) {
            // Resend tracking label. It stays null for any state other than the three code-verify
            // states.
            String trackingParam = null;
            switch (mCurrentstate) {
                case SECOND_SMS_CODE_VERIFY:
                    trackingParam = "2lc_resend_sms";
                    break;
                case SECOND_VOICE_CODE_VERIFY:
                    trackingParam = "2lc_resend_voice";
                    break;
                case SECOND_AEA_CODE_VERIFY:
                    trackingParam = "2lc_resend_aea";
                    break;
                default:
                    break;
            }
            // The old status message is cleared before the send, so only the callback's result is
            // shown.
            showStatusMessage(null);
            // The remaining send attempts are captured at click time and logged by the callback.
            doSendCode(new TrackSendCodeEvents(trackingParam, m2LCHelper.getSendAttempts()));
        }

        // once click the view (except verifyAnswerEdit txt), we hide the input method.
        if (viewId == R.id.account_sign_in_screen) {
            hideSoftKeyboard();
        } else if (viewId == R.id.account_challenge_learn_more) {
            showLearnMore();
        }
    }

    /**
     * Clears the saved password, hides the keyboard, shows a cancelable progress dialog and hands
     * the answer to the base doLogin with a tracking label. The overrides onSecondLoginChallenge
     * and onLoginError below handle its failures, and initializeFields finishes the activity once
     * the account reaches SUCCESS.
     */
    protected void doLogin(String answer) {
        // reset mPassword, the password has been saved in 1LC mode.
        mPassword = null;
        hideSoftKeyboard();
        showStatusMessage(null);

        // The clear button is hidden while the submission is in progress.
        if (mBtnClear != null) {
            mBtnClear.setVisibility(View.INVISIBLE);
        }

        // Gather variables.
        mRemainingAttempts = m2LCHelper.getAttempts();

        // Maps the current screen to the submit label. For example, SECOND_VOICE_CODE_VERIFY gives
        // "2lc_submit_voice".
        switch (mCurrentstate) {
            case SECOND_SQ_VERIFY:
                mSubmitMethod = "2lc_submit_pwqa";
                break;
            case SECOND_SMS_CODE_VERIFY:
                mSubmitMethod = "2lc_submit_sms";
                break;
            case SECOND_VOICE_CODE_VERIFY:
                mSubmitMethod = "2lc_submit_voice";
                break;
            case SECOND_AEA_CODE_VERIFY:
                mSubmitMethod = "2lc_submit_aea";
                break;
            default:
                break;
        }

        String dlgMsg = getString(R.string.account_logging_into_yahoo);
        // Show a progress spinner and a message.
        mProgressDialog = new ProgressDialog(this, R.style.Theme_Account_Dialog);
        mProgressDialog.setTitle("");
        mProgressDialog.setMessage(dlgMsg);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setIndeterminate(true);
        // Cancelling through the back key asks mLoginTask to cancel the login. Touches outside the
        // dialog are ignored by the setting below.
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                mLoginTask.cancelLogin();
            }
        });
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();

        // The answer and the label go to the base login flow.
        super.doLogin(answer, mSubmitMethod);
    }

    /**
     * Handles a submission that left the account still challenged. It reloads the account and
     * helper, logs the failed attempt, records the state and a generic error unless the challenge
     * expired or was aborted, then rebuilds the screen.
     */
    @Override
    protected void onSecondLoginChallenge(String pUserId) {
        mAccount = mAccountManager.getAccountSynchronized(mYid);
        mAccountLoginMgr = mAccount.getAccountLoginHelper();
        m2LCHelper = mAccountLoginMgr.getSechodLoginChallengeHelper();

        // track the failed 2lc submission.
        PageParams pageParams = new PageParams();
        // a_nitems is the attempt count captured in doLogin, that is, before this failed
        // submission.
        pageParams.addPair("a_method", mSubmitMethod);
        pageParams.addPair("a_err", m2LCHelper.getSubErrorCode());
        pageParams.addPair("a_nitems", mRemainingAttempts);
        // Security-question answers log their own event name; code submissions share another.
        if (SecondLoginChallengeHelper.SecondChallengeState.SECOND_SQ_VERIFY.equals(mCurrentstate)) {
            AccountUtils.logEvent("asdk_2lc_pwqa_answer", pageParams);
        } else {
            AccountUtils.logEvent("asdk_2lc_submit", pageParams);
        }

        // Expired and aborted states are not written to the account and get no generic error
        // message. initializeFields then sends them to their own finishing paths.
        if (mCurrentstate != SecondChallengeState.SECOND_EXPIRED
                && mCurrentstate != SecondChallengeState.SECOND_ABORT) {
            mAccount.updateAccountSecondLoginState(mCurrentstate);
            mMessage = getString(R.string.account_login_second_challenge_login_error);
        }

        // reset mVerifyAnswer - clear previous answer after update status.
        mVerifyAnswer = null;

        // initializeFields re-reads the helper state and renders it with mMessage.
        initializeFields();
    }

    /**
     * Runs the base error handling first, logs the failure except for exceeded attempts, then
     * chooses a recovery by error code.
     */
    @Override
    protected void onLoginError(int pErrorCode, String pMessage) {
        super.onLoginError(pErrorCode, pMessage);

        // Exceeded attempts are not logged as a failed submission here. finishAllAttemptsExceeded
        // logs its own event for them.
        if (pErrorCode != AccountLoginHelper.LOGIN_ACCT_2ND_LOGIN_CHALLENGE_EXCEEDED) {
            PageParams pageParams = new PageParams();
            pageParams.addPair("a_method", mSubmitMethod);
            pageParams.addPair("a_err", pErrorCode);
            pageParams.addPair("a_nitems", mRemainingAttempts);
            if (SecondLoginChallengeHelper.SecondChallengeState.SECOND_SQ_VERIFY
                    .equals(mCurrentstate)) {
                AccountUtils.logEvent("asdk_2lc_pwqa_answer", pageParams);
            } else {
                AccountUtils.logEvent("asdk_2lc_submit", pageParams);
            }
        }

        // Exceeded attempts and expired sessions end the challenge. Airplane mode and network
        // authentication or SSL verification errors go to their dedicated base screens.
        switch (pErrorCode) {
            case AccountLoginHelper.LOGIN_ACCT_2ND_LOGIN_CHALLENGE_EXCEEDED:
                finishAllAttemptsExceeded();
                break;
            case AccountLoginHelper.LOGIN_ACCT_2ND_LOGIN_SESSION_EXPIRED:
                finishSessionExpired();
                break;
            case AccountErrors.ACCOUNT_NETWORK_UNAVAILABLE_AIRPLANE_MODE:
                gotoAndroidSettingsForAirplaneMode();
                break;
            case AccountErrors.ACCOUNT_NETWORK_AUTHENTICATION_ERROR:
            case AccountErrors.ACCOUNT_NETWORK_SSL_VERIFICATION_ERROR:
                gotoNetworkAuthentication();
                break;
            default:
                // A data transport error ends the session only when it is not classed as a network
                // issue. Every other code rebuilds the current screen and shows pMessage.
                if (!AccountErrors.isNetworkIssue(pErrorCode) && AccountErrors.ACCOUNT_DATA_TRANSPORT_ERROR == pErrorCode) {
                    // Session expired, so finish and go back to username
                    // and password
                    finishSessionExpired();
                } else {
                    // The rebuild comes first because it creates the new err_msg view and shows
                    // mMessage. pMessage is then shown and replaces that text.
                    initializeFields();
                    showStatusMessage(pMessage);
                }
                break;
        }
    }

    /**
     * init views of Activity.
     */
    @Override
    protected void initializeLayout() {
    }

    /**
     * update fields of Activity.
     */
    @Override
    protected void initializeFields() {
        // SUCCESS finishes silently, and any state other than SECOND_CHALLENGE ends with the
        // failure alert. Only a state still in challenge goes on to read the helper.
        if (mAccount.getLoginState() == LoginState.SUCCESS) {
            finishLoginSuccess();
        } else if (mAccount.getLoginState() != LoginState.SECOND_CHALLENGE) {
            finishLoginFailed(null);
        } else {
            // get 2lc state and add 2lc related data.
            m2LCHelper = mAccountLoginMgr.getSechodLoginChallengeHelper();
            // The previous state is kept to detect a move into the channel list.
            SecondChallengeState oldState = mCurrentstate;
            // A missing helper is treated as failed, which leads to the attempts-exceeded path.
            mCurrentstate = m2LCHelper == null ? SecondChallengeState.SECOND_FAILED
                    : m2LCHelper.getSecondLoginChallengeState();

            if (mCurrentstate == SecondChallengeState.SECOND_FAILED) {
                finishAllAttemptsExceeded();
            } else {
                // The state returned by switchState replaces the stored one and decides which
                // screen is rendered.
                mCurrentstate = m2LCHelper.switchState();

                // Moving from another screen into the channel list drops the old error, so it does
                // not appear over the list. On the first build oldState is null and mMessage is
                // kept.
                if (mCurrentstate.equals(SecondChallengeState.SECOND_CHOOSE_AEA_SMS)
                        && oldState != null && !oldState.equals(mCurrentstate)) {
                    mMessage = null;
                }

                switch (mCurrentstate) {
                    case SECOND_EXPIRED:
                        finishSessionExpired();
                        break;
                    case SECOND_FAILED:
                        finishAllAttemptsExceeded();
                        break;
                    case SECOND_ABORT:
                        finishChannelAttemptsExceeded();
                        break;
                    default:
                        // updateFields has to run before the message is shown, because it binds
                        // mErrorMsgTxt for the new layout. Otherwise the message would target a
                        // dropped view or fall back to an alert.
                        updateFields();
                        showStatusMessage(mMessage);
                        break;
                }
            }
        }
    }

    /**
     * Binds the answer box and sign-in button of a freshly set layout, so it must run after
     * setContentView. It restores mVerifyAnswer into the box, which keeps a typed answer across
     * rebuilds such as rotation.
     */
    private void initVerificationFields() {
        mVerifyQuestionTxt = (TextView) findViewById(R.id.account_challenge_verify_question);
        mVerifyAnswerEdit = (EditText) findViewById(R.id.account_challenge_verify_answer);

        mSignInBtn = (Button) findViewById(R.id.account_challenge_signin_btn);
        mSignInBtn.setOnClickListener(this);

        // The text is set before the watcher is attached, so this restore does not fire
        // onTextChanged. That is why the button's enabled state is set explicitly at the end.
        mVerifyAnswerEdit.setText(mVerifyAnswer);
        mVerifyAnswerEdit.setOnFocusChangeListener(this);
        mVerifyAnswerEdit.addTextChangedListener(this);

        // left-align the answer when the app does not support RTL
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_SUPPORTS_RTL) == 0) {
            mVerifyAnswerEdit.setGravity(Gravity.LEFT);
        }

        // The keyboard's action key submits only a non-empty answer. Returning false leaves the
        // event to the default handling as well.
        mVerifyAnswerEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String answer = mVerifyAnswerEdit.getText().toString();
                if (!Util.isEmpty(answer)) {
                    doLogin(answer);
                }

                return false;
            }
        });

        // The default typeface is set explicitly on the answer box.
        mVerifyAnswerEdit.setTypeface(Typeface.DEFAULT);

        mBtnClear = findViewById(R.id.account_edit_clear_answer);

        if (mBtnClear != null) {
            // Show clear button only if the verify answer edit text is not empty,
            // and it is focused.
            String verifyAnswer = mVerifyAnswerEdit.getText().toString();
            // Example: restored text "ab" without focus leaves the clear button invisible until
            // the box gains focus.
            mBtnClear.setVisibility(!Util.isEmpty(verifyAnswer) && mVerifyAnswerEdit.hasFocus() ?
                    View.VISIBLE : View.INVISIBLE);

            // Set a listener for the verify answer clear button, if it exists.
            mBtnClear.setOnClickListener(this);
        }

        // disable the signin button if verify answer is empty.
        mSignInBtn.setEnabled(!Util.isEmpty(mVerifyAnswer));
    }

    /**
     * Rebuilds the screen for mCurrentstate. It sets the layout, binds its views and fills them
     * from the helper. mErrorMsgTxt is cleared first, so a layout without err_msg makes messages
     * fall back to alerts.
     */
    private void updateFields() {
        mErrorMsgTxt = null;

        // A screen view is logged on every rebuild, including rebuilds after a configuration
        // change.
        trackScreen();

        switch (mCurrentstate) {
            case SECOND_SQ_VERIFY:
                // Security-question layout. Its info block and logo start visible, and the
                // keyboard listener below toggles them.
                setActivityContentView(R.layout.account_signin_2lc_sq);
                View view = findViewById(R.id.err_msg);
                mErrorMsgTxt = (view != null) ? (TextView) view : null;

                mChallengeSQInfoView = findViewById(R.id.account_challenge_sq_info);
                mChallengeSQInfoView.setVisibility(View.VISIBLE);
                mChallengeSQLogoView = findViewById(R.id.account_challenge_logo);
                mChallengeSQLogoView.setVisibility(View.VISIBLE);

                // set sq and question, init password verifyquestion txt view
                initVerificationFields();
                // The question text comes from the helper.
                mVerifyQuestionTxt.setText(m2LCHelper.getSQQuestion());
                break;

            case SECOND_SMS_CODE_VERIFY:
            case SECOND_VOICE_CODE_VERIFY:
            case SECOND_AEA_CODE_VERIFY:
                // SMS, voice and email codes share one layout. Only the prompt and the resend link
                // differ.
                setActivityContentView(R.layout.account_signin_2lc_code);

                // code layout
                initVerificationFields();

                // err_msg is looked up after the verification fields are bound. It can be absent,
                // which keeps the alert fallback.
                View errorMsgView = findViewById(R.id.err_msg);
                mErrorMsgTxt = (errorMsgView != null) ? (TextView) errorMsgView : null;

                // The prompt embeds the bold code target. Phone targets are also forced to render
                // left to right.
                mVerifyQuestionTxt.setText(getCodeVerifyInfo(mCurrentstate,
                        m2LCHelper.getCodeTarget()));
                mSendCodeAgainTxt = (TextView) findViewById(R.id.account_challenge_send_code_again);
                // Set a listener for the send code button.
                mSendCodeAgainTxt.setOnClickListener(this);

                // The email resend link is hidden when the helper reports that no more email codes
                // can be sent to this target.
                if (mCurrentstate == SecondChallengeState.SECOND_AEA_CODE_VERIFY) {
                    mSendCodeAgainTxt.setText(Html
                            .fromHtml(getString(R.string.account_login_challenge_send_email_code)));
                    if (!m2LCHelper.canSendEmailCode(m2LCHelper.getCodeTarget())) {
                        mSendCodeAgainTxt.setVisibility(View.GONE);
                    }
                } else {
                    if (mCurrentstate == SecondChallengeState.SECOND_SMS_CODE_VERIFY) {
                        mSendCodeAgainTxt.setText(Html
                                .fromHtml(getString(R.string.account_login_challenge_send_sms_code)));
                    } else {
                        mSendCodeAgainTxt
                                .setText(Html
                                        .fromHtml(getString(R.string.account_login_challenge_send_voice_call)));
                    }

                    // The same check applies to mobile codes, for both SMS and voice.
                    if (!m2LCHelper.canSendMobileCode(m2LCHelper.getCodeTarget())) {
                        mSendCodeAgainTxt.setVisibility(View.GONE);
                    }
                }
                break;

            case SECOND_CHOOSE_AEA_SMS:
                setActivityContentView(R.layout.account_signin_2lc_list);
                mChallengeCodeList = (ListView) findViewById(R.id.account_challenge_list_codes);

                // The helper's addresses and numbers fill the channel list. The adapter calls
                // onItemClick with the chosen value and its type.
                String[] aeas = m2LCHelper.getEmailAddresses();
                String[] mobiles = m2LCHelper.getMobileNumbers();

                // list aeas and mobile numbers to choose from
                this.mChannelListAdapter = new ChannelListAdapter(this, getLayoutInflater(), aeas,
                        mobiles, this);

                mChallengeCodeList.setAdapter(mChannelListAdapter);
                break;
            case SECOND_ONLY_AEA:
                // With a single email address there is no list. A code is sent right away, and if
                // the callback reports a different state, the callback rebuilds into the
                // code-entry screen.
                setActivityContentView(R.layout.account_signin_2lc_start);
                doSendCode(new TrackSendCodeEvents("2lc_select_aea", m2LCHelper.getSendAttempts()));
                break;

            default:
                break;
        }

        // Any layout with a full-screen root gets tap-to-hide-keyboard through onClick.
        View fullScreenLayout = findViewById(R.id.account_sign_in_screen);
        if (fullScreenLayout != null) {
            mScreenLayout = fullScreenLayout;
            mScreenLayout.setOnClickListener(this);

            // A new layout listener is added on each rebuild. Because the listener reads the
            // mScreenLayout field, it always measures the latest root.
            final ViewTreeObserver observer = mScreenLayout.getViewTreeObserver();

            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    // Applies only on the security-question screen. Example: root height 1920 and
                    // layout height 1200 give 720, which is over 100, so the info and logo are
                    // hidden for the keyboard; a difference of 0 shows them again.
                    if (mCurrentstate == SecondChallengeState.SECOND_SQ_VERIFY) {
                        // if keyboard is showed
                        int heightDiff = mScreenLayout.getRootView().getHeight()
                                - mScreenLayout.getHeight();

                        // showing keyboard, only showed verify question input.
                        if (heightDiff > 100) {
                            mChallengeSQInfoView.setVisibility(View.GONE);
                            mChallengeSQLogoView.setVisibility(View.GONE);
                        } else {
                            mChallengeSQLogoView.setVisibility(View.VISIBLE);
                            mChallengeSQInfoView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }

        // The learn-more link is set up only when the current layout contains it.
        View learnMoreView = findViewById(R.id.account_challenge_learn_more);
        if (learnMoreView != null) {
            mLearnMoreTxt = (TextView) learnMoreView;
            mLearnMoreTxt.setText(Html.fromHtml(getString(R.string.account_login_challenge_learn_more)));
            mLearnMoreTxt.setOnClickListener(this);
        }

    }

    /**
     * Maps each interactive state to a screen-view name. All other states log no screen view.
     */
    private void trackScreen() {
        switch (mCurrentstate) {
            case SECOND_SQ_VERIFY:
                YI13N.getInstance().logScreenview("asdk_2lc_pwqa_verify");
                break;
            case SECOND_SMS_CODE_VERIFY:
                YI13N.getInstance().logScreenview("asdk_2lc_sms_verify");
                break;
            case SECOND_VOICE_CODE_VERIFY:
                YI13N.getInstance().logScreenview("asdk_2lc_voice_verify");
                break;
            case SECOND_AEA_CODE_VERIFY:
                YI13N.getInstance().logScreenview("asdk_2lc_email_verify");
                break;
            case SECOND_CHOOSE_AEA_SMS:
                YI13N.getInstance().logScreenview("asdk_2lc_commchannel");
                break;
            default:
                break;
        }
    }

    /**
     * set activity content view.
     */
    @Override
    protected void setActivityContentView() {
        // this null implementation prevents the super method BaseLoginActivity.setActivityContentView()
        // from overwriting our custom layouts that are set during the page update stage.
    }

    /**
     * The parameterless override is empty, so this overload is the only place the content view is
     * set.
     */
    private void setActivityContentView(int layoutResId) {
        setContentView(layoutResId);
    }

    /**
     * Logs the tap and shows the help text in a dialog that back or an outside touch can close.
     * The OK listener does nothing beyond the default dismissal.
     */
    @SuppressLint("NewApi")
    private void showLearnMore() {
        AccountUtils.logEvent("asdk_2lc_learnmore", null);

        AlertDialog.Builder builder = Dialogs.newAlertDialogBuilder(this);
        builder.setMessage(Html.fromHtml(getString(R.string.account_login_challenge_learn_more_content)));
        builder.setPositiveButton(R.string.account_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * get verify info.
     * 
     * @param state
     *            - current SecondChallengeState
     * @param target
     *            - target phone number or email address
     * @return verify info
     */
    private Spanned getCodeVerifyInfo(SecondChallengeState state, String target) {
        // States other than the three code states keep info empty, so the formatted result is
        // empty.
        String info = "";

        if (state == SecondChallengeState.SECOND_SMS_CODE_VERIFY) {
            // U+202D (left-to-right override) and U+202C (pop directional formatting) keep the
            // phone number reading left to right inside right-to-left text. Email targets are not
            // wrapped.
            target = "\u202d" + target + "\u202c";

            info = getString(R.string.account_input_sms_code_text);
        } else if (state == SecondChallengeState.SECOND_VOICE_CODE_VERIFY) {
            target = "\u202d" + target + "\u202c";

            info = getString(R.string.account_input_voice_code_text);
        } else if (state == SecondChallengeState.SECOND_AEA_CODE_VERIFY) {
            info = getString(R.string.account_input_email_code_text);
        }

        target = "<b>" + target.replaceAll(" ", "\u00A0") + "</b>";

        // The bold target is substituted into the localized prompt's format argument. A fixed
        // Locale.US keeps the formatting independent of the device locale.
        String result = String.format(Locale.US, info, target);

        // Html.fromHtml turns the b tag into bold styling.
        return Html.fromHtml(result);
    }

    /**
     * process state: SECOND_FAILED.
     */
    private void finishAllAttemptsExceeded() {
        // Logs the event and marks the helper failed. The blocking alert back to SSOActivity
        // appears only while the activity is visible; otherwise this screen stays open with no
        // alert.
        AccountUtils.logEvent("asdk_2lc_attempts_exceeded", null);

        if (m2LCHelper != null) {
            m2LCHelper.setSecondLoginChallengeState(SecondChallengeState.SECOND_FAILED);
        }

        if (mIsVisible) {
            String msg = getString(R.string.account_login_second_challenge_no_attempts);

            showAlert(msg, true);
        }
    }

    /**
     * process state: SECOND_ABORT.
     */
    private void finishChannelAttemptsExceeded() {
        // Same as the attempts-exceeded path, but it marks the helper aborted and uses the
        // session-expired text.
        AccountUtils.logEvent("asdk_2lc_abort_commchannel", null);

        if (m2LCHelper != null) {
            m2LCHelper.setSecondLoginChallengeState(SecondChallengeState.SECOND_ABORT);
        }

        if (mIsVisible) {
            String msg = getString(R.string.account_login_session_expired);

            showAlert(msg, true);
        }
    }

    /**
     * show dialog.
     * 
     * @param msg
     *            - message
     * @param finishActivity
     *            - to finish activity
     */
    private void showAlert(String msg, final boolean finishActivity) {
        // The dialog cannot be dismissed by back or an outside touch. When finishActivity is true,
        // OK is the only way back to SSOActivity, which receives the yid, password and launch flag
        // before this activity finishes.
        AlertDialog.Builder dialogBuilder = Dialogs.newAlertDialogBuilder(this);

        // The message is shown as plain text, not parsed as HTML.
        dialogBuilder.setMessage(msg);
        dialogBuilder.setPositiveButton(R.string.account_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (finishActivity) {
                    Intent intent = new Intent(Login2ndChallengeActivity.this, SSOActivity.class);
                    // mPassword is null after any submission, because doLogin clears it.
                    intent.putExtra("account_yid", mYid);
                    intent.putExtra("account_password", mPassword);
                    intent.putExtra("account_launch_from_setting", mLaunchFromSetting);
                    startActivity(intent);

                    finish();
                }
            }
        });

        AlertDialog dialog = dialogBuilder.create();
        // Both flags are false, which leaves the OK button as the only way to close the dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    /**
     * process state: SECOND_END.
     */
    private void finishLoginSuccess() {
        // Marks the challenge ended, records SUCCESS on the account and closes. No alert and no
        // SSOActivity restart happen on this path.
        if (m2LCHelper != null) {
            m2LCHelper.setSecondLoginChallengeState(SecondChallengeState.SECOND_END);
        }

        mAccount.updateAccountLoginState(LoginState.SUCCESS);

        finish();
    }

    /**
     * process cancel login operation.
     */
    private void finishSessionSuspend() {
        // Logs the cancel, parks the challenge as suspended and returns to SSOActivity. Aborted
        // and expired challenges keep their state, so a suspend never overwrites them.
        PageParams pageParams = new PageParams();
        pageParams.addPair("a_method","cancel_2lc");
        AccountUtils.logEvent("asdk_cancel", pageParams);
        // save current state's data.
        if (m2LCHelper != null
                && mCurrentstate != SecondChallengeState.SECOND_ABORT
                && mCurrentstate != SecondChallengeState.SECOND_EXPIRED) {
            m2LCHelper.setSecondLoginChallengeState(SecondChallengeState.SECOND_SUSPEND);
        }

        // notify_listener is copied from the intent that launched this activity, defaulting to
        // false.
        startSSOActivity(getIntent().getBooleanExtra("notify_listener", false));
        finish();
    }

    /**
     * process state: SECOND_FAILED.
     * 
     * @param msg
     *            - msg
     */
    private void finishLoginFailed(String msg) {
        // initializeFields calls this with null, so the alert falls back to the session-expired
        // text.
        if (m2LCHelper != null) {
            m2LCHelper.setSecondLoginChallengeState(SecondChallengeState.SECOND_FAILED);
        }

        if (mIsVisible) {
            showAlert(Util.isEmpty(msg) ? getString(R.string.account_login_session_expired) : msg,
                    true);
        }
    }

    /**
     * process state: SECOND_EXPIRED.
     */
    private void finishSessionExpired() {
        // The helper is marked expired before the event is logged. The alert, as elsewhere, needs
        // the activity to be visible.
        if (m2LCHelper != null) {
            m2LCHelper.setSecondLoginChallengeState(SecondChallengeState.SECOND_EXPIRED);
        }

        AccountUtils.logEvent("asdk_2lc_session_expiration", null);

        if (mIsVisible) {
            String msg = getString(R.string.account_login_session_expired);

            showAlert(msg, true);
        }
    }

    /**
     * set flow state after sending verify code.
     * 
     * @param targetType
     *            - AEA or mobile number
     * @return state
     */
    private SecondChallengeState switchCodeVerifyState(SecondLoginChallengeType targetType) {
        // Chooses the verify screen for a code target type. AEA gives email verification; MOBILE
        // gives SMS when the helper's channel is "sms" and voice otherwise. Any other type gives
        // SECOND_START. Example: MOBILE with channel "voice" gives SECOND_VOICE_CODE_VERIFY.
        SecondChallengeState state;

        switch (targetType) {
            case AEA:
                state = SecondChallengeState.SECOND_AEA_CODE_VERIFY;
                break;
            case MOBILE:
                state = m2LCHelper.getMobileCodeChannel().equals(
                        "sms") ? SecondChallengeState.SECOND_SMS_CODE_VERIFY
                        : SecondChallengeState.SECOND_VOICE_CODE_VERIFY;

                break;
            default:
                state = SecondChallengeState.SECOND_START;
                break;
        }

        return state;
    }

    /**
     * doSendCode.
     * 
     * @param trackingSendCode
     *            - TrackSendCodeEvents
     */
    private void doSendCode(final TrackSendCodeEvents trackingSendCode) {
        // Handles the send result. It decides whether sending succeeded, reacts to network errors,
        // and then logs the event and either rebuilds or shows a message, depending on whether the
        // task's state differs from the current screen.
        SendCodeTask.SendCodeCallback callback = new SendCodeTask.SendCodeCallback() {
            
            @Override
            public void onComplete(SecondChallengeState state, final int ret, final String msg, final int backendRet) {
                boolean sendCodeSuccess = false;

                // Session expiry returns early, so neither tracking nor a rebuild happens after
                // the session-expired alert.
                switch (ret) {
                    case SendCodeTask.TASK_RESULT_OK:
                        sendCodeSuccess = true;
                        break;
                    // The code was sent but no resends remain, so the resend link is hidden while
                    // success is still reported.
                    case SendCodeTask.TASK_RESULT_EXCEEDED_SUCCESS:
                        if (mSendCodeAgainTxt != null) {
                            mSendCodeAgainTxt.setVisibility(View.GONE);
                        }

                        sendCodeSuccess = true;
                        break;
                    case SendCodeTask.TASK_RESULT_SESSION_EXPIRED:
                        finishSessionExpired();
                        return;
                    // These network errors are only shown as a status message, and sendCodeSuccess
                    // stays false.
                    case AccountErrors.ACCOUNT_NETWORK_UNAVAILABLE:
                    case AccountErrors.ACCOUNT_NETWORK_TIME_OUT:
                    case AccountErrors.ACCOUNT_NETWORK_UNREACHABLE:
                    case AccountErrors.ACCOUNT_NETWORK_SSL_HOSTNAME_NOT_MATCH:
                    case AccountErrors.ACCOUNT_NETWORK_SSL_ROUTING_ERROR:
                        showStatusMessage(msg);
                        break;
                    case AccountErrors.ACCOUNT_NETWORK_UNAVAILABLE_AIRPLANE_MODE:
                        gotoAndroidSettingsForAirplaneMode();
                        break;
                    case AccountErrors.ACCOUNT_NETWORK_AUTHENTICATION_ERROR:
                    case AccountErrors.ACCOUNT_NETWORK_SSL_VERIFICATION_ERROR:
                        gotoNetworkAuthentication();
                        break;

                    default:
                        break;
                }

                // On the channel list a network failure is logged with its own code and the list
                // stays as it is, with no rebuild.
                if (SecondChallengeState.SECOND_CHOOSE_AEA_SMS.equals(mCurrentstate) &&
                        AccountErrors.isNetworkIssue(ret)) {
                    trackingSendCode.logSelectChannelEvent(ret);
                } else {
                    // A state different from the current screen means the send moved the flow
                    // forward, for example from the list to a code-entry screen, so the screen is
                    // rebuilt. The same state means a resend, which only shows the message. The
                    // logged code is 1 on success and the backend code otherwise.
                    if (mCurrentstate != state) {
                        trackingSendCode.logSelectChannelEvent(sendCodeSuccess ?
                                1 : backendRet);
                        // On success mMessage is cleared so the rebuilt screen shows no stale
                        // error. On failure msg is carried into the rebuild.
                        mMessage = sendCodeSuccess ? null : msg;
                        initializeFields();
                    } else {
                        trackingSendCode.logResendEvent(sendCodeSuccess ?
                                1 : backendRet);
                        showStatusMessage(msg);
                    }
                }
             }
        };

        // The task receives the helper, the callback and the current progress dialog field.
        AccountUtils.runAsyncTask(new SendCodeTask(this, m2LCHelper, callback,
                mProgressDialog), new Void[0]);
    }

    /**
     * Holds one send's tracking label and its remaining send-attempt snapshot. The select-channel
     * and resend events share the same parameters and differ only in event name, and a code of 1
     * is used for success.
     */
    private static class TrackSendCodeEvents {

        private String mTrackingMethod;
        private int mRemainingSendingAttempts;

        /**
         * TrackSendCodeEvents.
         * @param method - method
         * @param sendAttempts - sendAttempts
         */
        public TrackSendCodeEvents(String method, int sendAttempts) {
            mTrackingMethod = method;
            mRemainingSendingAttempts = sendAttempts;
        }

        public void logSelectChannelEvent(int code) {
            PageParams params = new PageParams();
            params.addPair("a_method", mTrackingMethod);
            params.addPair("a_err", code);
            params.addPair("a_nitems", mRemainingSendingAttempts);
            AccountUtils.logEvent("asdk_2lc_select_cc", params);
        }

        public void logResendEvent(int code) {
            PageParams params = new PageParams();
            params.addPair("a_method", mTrackingMethod);
            params.addPair("a_err", code);
            params.addPair("a_nitems", mRemainingSendingAttempts);
            AccountUtils.logEvent("asdk_2lc_resend", params);
        }
    }

    /**
     * hide soft keyboard.
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "DE_MIGHT_IGNORE",
            justification = "Make sure that any exception the OS throws when we try to hide the " +
                             "keyboard gets caught and ignored.")
    private void hideSoftKeyboard() {
        // Failures from the input method service are caught and logged, so hiding the keyboard
        // never breaks the caller.
        try {
            InputMethodManager iMgr = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
            if (mVerifyAnswerEdit != null) {
                iMgr.hideSoftInputFromWindow(mVerifyAnswerEdit.getWindowToken(), 0);
            }
        } catch (Exception ex) {
            // The error is written only when the log level lets errors through.
            if (Log.sLogLevel <= Log.ERROR) {
                Log.e(TAG, "Exception trying to hide keyboard: " + ex.getMessage());
            }
        }
    }

    /**
     * Does nothing while finishing. With an inline error view the message is shown there, and an
     * empty one hides it. Without that view a non-empty message opens an alert that stays on this
     * screen, and an empty one does nothing.
     */
    protected void showStatusMessage(String pMessage) {
        if (isFinishing()) {
            return;
        }

        if (mErrorMsgTxt != null) {
            mErrorMsgTxt.setText(pMessage);
            mErrorMsgTxt.setVisibility(Util.isEmpty(pMessage) ? View.GONE : View.VISIBLE);
        } else if (!Util.isEmpty(pMessage)) {
            showAlert(pMessage, false);
        }
    }

    // begin imple watcher interface
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Keeps mVerifyAnswer in step with the box, which lets rebuilds restore the text, and updates
     * the sign-in and clear buttons on each change.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // update Sign in button
        if (mVerifyAnswerEdit != null) {
            String answer = mVerifyAnswerEdit.getText().toString();
            mVerifyAnswer = answer;

            // disable the signin button if verify answer is empty.
            if (mSignInBtn != null) {
                // Example: deleting the last character leaves an empty answer, which disables sign
                // in.
                mSignInBtn.setEnabled(!Util.isEmpty(answer));
            }

            // Show clear button only if the verify answer edit text is not empty,
            // and it is focused.
            if (mBtnClear != null) {
                mBtnClear.setVisibility(Util.isEmpty(answer) || !mVerifyAnswerEdit.hasFocus() ?
                        View.INVISIBLE : View.VISIBLE);
            }
        }
    }

    // end imple watcher interface

    // override OnFocusChangeListener
    // auto hidden kb after focus lost
    // clear information when authentication focus
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Any focus change on the answer box clears the status message, and losing focus also
        // hides the keyboard.
        int id = v.getId();
        if (id == R.id.account_challenge_verify_answer) {
            showStatusMessage(null);

            if (!hasFocus) {
                hideSoftKeyboard();
            }

            // Show clear verify answer button only if the verify answer
            // has focus and is not empty.
            if (mBtnClear != null && mVerifyAnswerEdit != null) {
                String verifyAnswer = mVerifyAnswerEdit.getText().toString();
                mBtnClear.setVisibility(hasFocus && !Util.isEmpty(verifyAnswer) ?
                        View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    // override web fall back
    @Override
    public void onFallback(String uri) {
        // The challenge is marked failed before the base class handles the web fallback.
        if (m2LCHelper != null) {
            m2LCHelper.setSecondLoginChallengeState(SecondChallengeState.SECOND_FAILED);
        }

        super.onFallback(uri);
    }

    /**
     * start SSO Activity.
     * 
     * @param notifyListener
     *            - to notify listener
     */
    private void startSSOActivity(boolean notifyListener) {
        // SSOActivity is started for a result using the account manager's login request code.
        Intent intent = new Intent(this, SSOActivity.class);
        intent.putExtra("notify_listener", notifyListener);
        startActivityForResult(intent, IAccountManager.ACTIVITY_REQUEST_CODE_LOGIN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a cancelled fallback result restarts SSOActivity and finishes this activity.
        // Every result is still passed to super.
        if (requestCode == ACTIVITY_REQUEST_CODE_FALLBACK && resultCode == Activity.RESULT_CANCELED) {
            // The launching intent's notify_listener flag is passed on to the restarted
            // SSOActivity, defaulting to false.
            startSSOActivity(getIntent().getBooleanExtra("notify_listener", false));
            finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The yid and password are saved so they survive process recreation, and
        // onRestoreInstanceState reads them back.
        outState.putString("account_yid", mYid);
        outState.putString("account_password", mPassword);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restored values replace the fields after the base restore has run.
        mYid = savedInstanceState.getString("account_yid");
        mPassword = savedInstanceState.getString("account_password");
    }

    @Override
    public void onBackPressed() {
        // once "back" pressed , reset mVerifyAnswer
        mVerifyAnswer = null;
        // The error is dropped so the next screen starts clean.
        mMessage = null;

        // Back uses the helper's stored state, not mCurrentstate. Only the three code-entry
        // screens can step back to the channel list; every other state suspends the challenge.
        switch (m2LCHelper.getSecondLoginChallengeState()) {
            case SECOND_SMS_CODE_VERIFY:
            case SECOND_VOICE_CODE_VERIFY:
            case SECOND_AEA_CODE_VERIFY:
                // The old edit box does not belong to the list layout. Nulling it makes the null
                // checks in onConfigurationChanged, hideSoftKeyboard and onTextChanged skip it.
                mVerifyAnswerEdit = null;
                // With exactly one email address there is no list to return to, so back ends the
                // challenge instead.
                String onlyAEA = m2LCHelper.getTheOnlyOneAEA();

                // if only one aea back, finish login.
                if (!Util.isEmpty(onlyAEA)) {
                    finishSessionSuspend();
                } else {
                    // switch to aea/mobile number list
                    m2LCHelper.setSecondLoginChallengeState(SecondChallengeState.SECOND_CHOOSE_AEA_SMS);
                    // initializeFields renders the channel list, and showStatusMessage(null)
                    // clears any inline message.
                    initializeFields();
                    showStatusMessage(null);
                }
                break;
            default:
                finishSessionSuspend();
                break;
        }
    }

    @Override
    public void onItemClick(String value, String type) {
        String method;

        if (type.equals("sms")) {
            method = "2lc_select_sms";
        } else if (type.equals("voice")) {
            method = "2lc_select_voice";
        } else {
            method = "2lc_select_aea";
        }

        // if select phone number, value is phone number
        // if select aea, value is aea
        if (type.equals("sms")
                || type.equals("voice")) {
            m2LCHelper.setVerifyCodeTarget(SecondLoginChallengeType.MOBILE, value, type);
        } else {
            m2LCHelper.setVerifyCodeTarget(SecondLoginChallengeType.AEA, value, null);
        }

        int remainingSendCodeAttempts = m2LCHelper.getSendAttempts();
        TrackSendCodeEvents trackingSendCode = new TrackSendCodeEvents(method,
                remainingSendCodeAttempts);
        // A code is sent only while send attempts remain. With zero left, a successful selection
        // is logged with code 1 and the screen moves straight to the matching verify state.
        if (remainingSendCodeAttempts > 0) {
            doSendCode(trackingSendCode);
        } else {
            // If no more send code attempt, simulate a select channel event.
            trackingSendCode.logSelectChannelEvent(1);
            SecondChallengeState nextState = switchCodeVerifyState(m2LCHelper.getCodeTargetType());
            // The screen is rebuilt only when the target's verify state differs from the current
            // one, and mMessage is cleared first.
            if (mCurrentstate != nextState) {
                m2LCHelper.setSecondLoginChallengeState(nextState);
                mMessage = null;
                initializeFields();
            }
        }
    }
}
