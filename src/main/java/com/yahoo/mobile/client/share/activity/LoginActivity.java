/*
 * Runs a sign-in screen that takes either an id and a password or, on the password-only layout,
 * just a password, and passes them to the inherited login flow. setActivityContentView picks the
 * layout from mActivityScreen, and initializeLayout wires it up; on a configuration change both
 * run again, after the text and focus of the old views have been copied into fields. Text, focus
 * and click callbacks keep the clear buttons and the sign-in button in step with what the fields
 * hold. onLoginError sends each error code to a settings screen, a verification or unblock flow,
 * or an inline message, and counts repeats of the same code so it can offer account recovery.
 * Results from the sign-up, unblock and recovery screens come back through onActivityResult, which
 * also empties the password field.
 */
package com.yahoo.mobile.client.share.activity;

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
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.yahoo.mobile.client.android.libs.account.R;
import com.yahoo.mobile.client.share.account.AccountLoginHelper;
import com.yahoo.mobile.client.share.account.AccountManager;
import com.yahoo.mobile.client.share.account.IAccountManager;
import com.yahoo.mobile.client.share.account.ICustomBackgroundProvider;
import com.yahoo.mobile.client.share.accountmanager.AccountErrors;
import com.yahoo.mobile.client.share.accountmanager.AccountUtils;
import com.yahoo.mobile.client.share.apps.ApplicationBase;
import com.yahoo.mobile.client.share.logging.Log;
import com.yahoo.mobile.client.share.util.Util;
import com.yahoo.uda.yi13n.PageParams;
import com.yahoo.uda.yi13n.YI13N;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Screen for login functionality
 *
 */
public class LoginActivity extends BaseLoginActivity
implements View.OnFocusChangeListener, View.OnClickListener, TextWatcher {

    /**
     * Request code used by start3paActivity. onActivityResult has no branch of its own for it, so
     * the result matters only when it is RESULT_OK with a "slcc_login" extra.
     */
    private static final int ACTIVITY_REQUEST_CODE_3PA = 1000;
    /**
     * Log tag for the debug line in onLoginError. It is neither static nor final, so a subclass
     * can reassign it.
     */
    protected String TAG = "LoginActivity";

    // Login activity has two possible screens
    // Userid (email) / password
    // password only
    public static final int ACTIVITY_VIEW_REGULAR = 0;
    /**
     * Selects the password-only layout. Any screen value other than this one and
     * ACTIVITY_VIEW_REGULAR falls back to the regular layout.
     */
    public static final int ACTIVITY_VIEW_REQUIRE_PASSWORD = 1;

    /**
     * Which of the two layouts is shown. It is read from saved state or the launching intent in
     * initializeData and written in onSaveInstanceState, and isPasswordOnlyScreen, onResume and
     * onLoginError test it.
     */
    private int mActivityScreen;

    /**
     * Id field. It is null on the password-only layout, which is why most code that touches it
     * checks for null first.
     */
    private EditText mEtId; //user input
    private EditText mEtPwd; //pwd input
    private Button mBtnLogin;
    private TextView mTvErrorMsg;
    private View mBtnClearId;
    private View mBtnClearPwd;

    /**
     * String resource id of the status message shown in mTvErrorMsg, where 0 means none. It is
     * kept in saved state so onResume can show the message again after the screen is recreated.
     */
    private int mStatusMessageResId;
    private boolean bHideSignUp;
    /**
     * Whether the third-party sign-in text is shown. initializeLayout reads it when building the
     * view.
     */
    private boolean mEnable3pa;

    /**
     * Copies of the id, password and error texts. onConfigurationChanged takes them just before
     * the views are replaced, and initializeLayout writes them back into the new views.
     */
    private String mIdStr;
    private String mPwdStr;
    private String mErrorStr;
    /**
     * Which field had focus before a configuration change. At most one of the two is true, and
     * initializeLayout restores focus from them.
     */
    private boolean mIsIdFocused = false;
    private boolean mIsPwdFocused = false;

    /**
     * The dialog container that plays the shake animation on empty input or rejected credentials.
     */
    private View mLoginDialog;
    private Animation mShakeAnim;

    // ACCOUNT_HIDE_SIGNUP is used to control visibility. Add this in the intent if signup should be hidden
    public static final String ACCOUNT_HIDE_SIGNUP = "ACCOUNT_HIDE_SIGNUP";
    /**
     * Intent extra. When true, pressing back opens SSOActivity instead of simply closing this
     * screen.
     */
    public static final String LAUNCHED_BY_SSO = "launched_by_sso";
    
    /**
     * The last counted error code and how many times in a row it has come up. onLoginError offers
     * account recovery once the count reaches MAX_LOGIN_ERROR_CODE_COUNT.
     */
    private int mLastLoginErrorCode = 0;
    private int mLastLoginErrorCodeCount = 0;
    private static final int MAX_LOGIN_ERROR_CODE_COUNT = 3;
    
    @Override
    protected void onCreate(Bundle instance) {

        // Read before super.onCreate runs, so the flag is already set if the layout is built
        // during that call.
        mEnable3pa = ApplicationBase.getBooleanConfig("ACCOUNT_SHOW_3PA_LINK");

        super.onCreate(instance);

        // Custom enter and exit animations are applied only when the app config turns this flag
        // on.
        if (ApplicationBase.getBooleanConfig("OVERRIDE_ACTIVITY_ANIMATION_LOGIN")) {
            overridePendingTransition(R.anim.account_login_in, R.anim.account_login_out);
        }

        // Keep the soft keyboard hidden when the window opens
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        //For password shake animation
        mShakeAnim = AnimationUtils.loadAnimation(LoginActivity.this, R.anim.account_shake);
    }

    @Override
    protected void initializeData(Bundle instance) {
        // Saved state takes priority over the intent, so a recreated screen keeps the layout and
        // status message it had rather than the ones it was launched with. Without the extras, the
        // regular layout is used and no message is shown.
        super.initializeData(instance);
        if (instance != null) {
            mActivityScreen = instance.getInt("account_login_activity_screen");
            mStatusMessageResId = instance.getInt("account_status_message");

        } else {
            mActivityScreen = getIntent().getIntExtra("account_login_activity_screen", ACTIVITY_VIEW_REGULAR);
            mStatusMessageResId = getIntent().getIntExtra("account_status_message", 0);
        }
        // This value comes from the app config through getBooleanConfig with the
        // ACCOUNT_HIDE_SIGNUP key; the launching intent is not read here.
        bHideSignUp = ApplicationBase.getBooleanConfig(ACCOUNT_HIDE_SIGNUP);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reports the screen start to the YI13N instance under the sign-in screen name.
        YI13N.getInstance().activityOnStart("asdk_signin_screen");
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        //This is for keeping id, pwd and error message intact if user toggles the orientation multiple times
        //Activity is not finished after rotating.
        if (mEtId != null) {
            mIdStr = mEtId.getText().toString();
        }
        if (mEtPwd != null) {
            mPwdStr = mEtPwd.getText().toString();
        }
        if (mTvErrorMsg != null) {
            mErrorStr = mTvErrorMsg.getText().toString();
        }
        // At most one focus flag is set. If neither field has focus, both flags are cleared and
        // initializeLayout leaves focus where the new views put it.
        if (mEtId != null && mEtId.isFocused()) {
            mIsIdFocused = true;
            mIsPwdFocused = false;
        } else if (mEtPwd.isFocused()) {
            mIsIdFocused = false;
            mIsPwdFocused = true;
        } else {
            mIsIdFocused = false;
            mIsPwdFocused = false;
        }
        // Setting the content view again replaces every view, so initializeLayout must run again
        // to rebind listeners and restore the copied text and focus.
        setActivityContentView();
        initializeLayout();
    }

    @Override
    protected void setActivityContentView() {
        // Any unknown screen value gets the regular id-and-password layout.
        switch(mActivityScreen) {
        case ACTIVITY_VIEW_REGULAR:
            setContentView(R.layout.account_signin_view);
            break;

        case ACTIVITY_VIEW_REQUIRE_PASSWORD:
            setContentView(R.layout.account_signin_password);
            break;

        default :
            setContentView(R.layout.account_signin_view);
            break;
        }
    }

    @Override
    protected void initializeLayout() {
        // Taps on the screen background reach onClick, which hides the keyboard.
        mScreenLayout = findViewById(R.id.account_sign_in_screen);
        if (mScreenLayout != null) {
            mScreenLayout.setOnClickListener(this);
        }

        //Person's name info
        View lPwdInfo = findViewById(R.id.account_challenge_password_info);
        // This view exists only on layouts that show challenge info. mYid is wrapped in bold tags,
        // put into the format string's placeholder and rendered with Html.fromHtml; for example
        // "abc" becomes "<b>abc</b>". When mYid is null the text is left as the layout defines it.
        if(lPwdInfo != null) {
            TextView lPwdInfoTxt = (TextView)lPwdInfo;
            String format = getString(R.string.account_login_second_challenge_password_info);
            String target = mYid;
            if(target != null) {
                target = "<b>" + target + "</b>";
                String info = String.format(Locale.US, format, target);
                lPwdInfoTxt.setText(Html.fromHtml(info));
            }
        }

        mBtnLogin = (Button)findViewById(R.id.signin_btn);
        mBtnLogin.setOnClickListener(this);
        // The button starts disabled, and onTextChanged enables it once both the id and the
        // password hold non-blank text.
        mBtnLogin.setEnabled(false);

        mTvErrorMsg = (TextView)findViewById(R.id.err_msg);
        // A pending status message resource takes priority over error text carried across a
        // configuration change.
        if(mStatusMessageResId != 0)
            mTvErrorMsg.setText(mStatusMessageResId);
        else
            mTvErrorMsg.setText(mErrorStr);
        updateErrorMsgVisibility();

        View lSignUpView = findViewById(R.id.signup_btn);
        // Sign-up is hidden or shown from the config flag read in initializeData, and taps go to
        // onClick.
        if (lSignUpView != null) {
            btnSignUp = lSignUpView;
            btnSignUp.setOnClickListener(this);
            if(bHideSignUp) {
                btnSignUp.setVisibility(View.GONE);
            } else {
                btnSignUp.setVisibility(View.VISIBLE);
            }
        }

        // Allow forgot password
        View lForgotPasswordView = findViewById(R.id.signin_forgot_password);
        // Forgot-password taps go to onClick, which starts account recovery with the current id.
        if (lForgotPasswordView != null) {
            lForgotPasswordView.setOnClickListener(this);
            lForgotPasswordView.setVisibility(View.VISIBLE);
        }

        View lUserId = findViewById(R.id.ldialog_box_id);
        if(lUserId != null) {
            mEtId = (EditText)lUserId;
            mEtId.addTextChangedListener(this);
            mEtId.setOnFocusChangeListener(this);
            //Left-justify the input text when the app does not declare RTL support
            if((getApplicationInfo().flags & ApplicationInfo.FLAG_SUPPORTS_RTL) == 0){
                mEtId.setGravity(Gravity.LEFT);
            }
        }

        mEtPwd = (EditText)findViewById(R.id.ldialog_box_pwd);
        // Keyboard action on the password field. The password-only layout submits when the
        // password is non-empty. Otherwise an id that is empty after whitespace removal sends
        // focus back to the id field, and login runs only when the password is also non-empty.
        // Returning false lets the editor carry out its default action as well.
        mEtPwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView pView, int pActionId, KeyEvent pKeyEvent) {
                if (isPasswordOnlyScreen()) {
                    mPassword = mEtPwd.getText().toString();
                    if( mPassword.length() > 0) {
                        loginPasswordScreen();
                    }
                } else {
                    final String username = readYidFromTextField();
                    if (Util.isEmpty(username)) {
                        mEtId.requestFocus();
                        showSoftKeyboard();
                    } else if (mEtPwd.getText().toString().length() != 0) {
                        login();
                    }
                }
                return false;
            }
        });

        //Should show the password as it is entered, "." instead of "*".
        mEtPwd.setTypeface(Typeface.DEFAULT);
        // Masks the password field while the default typeface stays in place.
        mEtPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mEtPwd.addTextChangedListener(this);
        mEtPwd.setOnFocusChangeListener(this);

        mBtnClearId = findViewById(R.id.ldialog_clear_id);
        if(mBtnClearId != null) {
            mBtnClearId.setOnClickListener(this);
        }

        mBtnClearPwd = findViewById(R.id.ldialog_clear_pwd);
        if(mBtnClearPwd != null) {
            mBtnClearPwd.setOnClickListener(this);
        }


        // Restores the text copied in onConfigurationChanged. setText fires onTextChanged, which
        // updates the clear buttons and the sign-in button.
        if(!Util.isEmpty(mIdStr)) {
            if (mEtId != null) {
                mEtId.setText(mIdStr);
                mBtnClearId.setVisibility(View.VISIBLE);
            }
        }
        if(!Util.isEmpty(mPwdStr)) {
            mEtPwd.setText(mPwdStr);
        }

        // Set focus to email field first if it exists.  If not, set the password field as the focus for the device config change.
        if (mEtId != null && mIsIdFocused) {
            mEtId.requestFocus();
            mEtId.setSelection(mEtId.getText().toString().length());
        } else if (mIsPwdFocused) {
            mEtPwd.requestFocus();
            mEtPwd.setSelection(mEtPwd.getText().toString().length());
        }

        // Kept so login and onLoginError can shake the dialog.
        mLoginDialog = findViewById(R.id.ldialog);

        if (mEnable3pa) {
            TextView text3pa = (TextView) findViewById(R.id.signin_3pa_text);
            if (text3pa != null) {
                text3pa.setVisibility(View.VISIBLE);
                
                TypedValue textColor = new TypedValue();
                getTheme().resolveAttribute(R.attr.accountLabelTextColor, textColor, true);
                
                // The HTML string becomes plain text carrying one ThirdPartySpan per span in the
                // markup, indexed in the order getSpans returns them. The index picks the URL on
                // click, and the resolved theme colour replaces the link colour. For example, two
                // links become indexes 0 and 1, which map to ACCOUNT_3PA_URL_1 and
                // ACCOUNT_3PA_URL_2.
                Spanned spanned = Html.fromHtml(getString(R.string.account_3pa_text));
                SpannableString spannable = new SpannableString(spanned.toString());
                Object[] spans = spanned.getSpans(0, spanned.length(), Object.class);
                for (int x = 0; x < spans.length; x++) {
                    int start = spanned.getSpanStart(spans[x]);
                    int end = spanned.getSpanEnd(spans[x]);
                    spannable.setSpan(new ThirdPartySpan(x, textColor.data), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                text3pa.setText(spannable);
                // The clickable spans receive taps only when LinkMovementMethod is set on the
                // TextView.
                text3pa.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
        
        
        FrameLayout middleContainer = (FrameLayout) findViewById(R.id.account_middle_container);
        ICustomBackgroundProvider provider = AccountManager.getCustomBackgroundProvider();
        // Add the custom background only while the container holds just its own child
        if (provider != null && middleContainer.getChildCount() == 1) {
            // The provider's background is inserted at index 0 so it sits behind the existing
            // child. The container's own background drawable is removed so the two don't stack.
            View background = provider.getSignInBackground();
            if (background != null) {
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                middleContainer.addView(background, 0, lp);
                middleContainer.setBackgroundDrawable(null);
            }
        }
        
    }

    /**
     * Clickable span for the third-party sign-in text. Index 0 and index 1 open the two configured
     * URLs, and a tap on any other index does nothing.
     */
    private class ThirdPartySpan extends ClickableSpan {
        private int mIndex;
        private int mColor;

        private ThirdPartySpan(int index, int color) {
            mIndex = index;
            mColor = color;
        }

        @Override
        public void onClick(View view) {
            if (mIndex == 0) {
                start3paActivity(ApplicationBase.getStringConfig("ACCOUNT_3PA_URL_1"));
            } else if (mIndex == 1) {
                start3paActivity(ApplicationBase.getStringConfig("ACCOUNT_3PA_URL_2"));
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(mColor);
        }
    }

    /**
     * Does nothing when isAirplaneModeOnOrNoNetwork reports no connectivity. The cookies and the
     * URL go into the intent in that order, so an IllegalArgumentException from a cookie getter
     * skips the extras after it, and the screen is still started.
     */
    private void start3paActivity(String url) {
        if (!isAirplaneModeOnOrNoNetwork()) {
            Intent intent = new Intent(LoginActivity.this, ThirdPartyAuthActivity.class);
            try {
                intent.putExtra("intent_para_bcookie", AccountManager.getInstance(getApplicationContext()).getBCookie());
                intent.putExtra("intent_para_fcookie", AccountManager.getInstance(getApplicationContext()).getFCookie());

                intent.putExtra("URL", url);
            } catch (IllegalArgumentException iae) {
                // go ahead with null cookies, can still be helpful
            }
            startActivityForResult(intent, ACTIVITY_REQUEST_CODE_3PA);
        }
    }

    private boolean isPasswordOnlyScreen(){
        return (mActivityScreen == LoginActivity.ACTIVITY_VIEW_REQUIRE_PASSWORD);
    }

    @Override
    protected void initializeFields() {
        if (mEtId != null && !Util.isEmpty(mEtId.getText())) {
            mYid= mEtId.getText().toString();
        }

        if (!isPasswordOnlyScreen() && !Util.isEmpty(mEtPwd.getText())){
            mPassword= mEtPwd.getText().toString();
        }

        if (mEtId != null && !Util.isEmpty(mYid)) {
            mEtId.setText(mYid);
        }

        mEtPwd.requestFocus();
        if (mEtId != null && Util.isEmpty(mYid)) {
            mEtId.requestFocus();
        }

        showSoftKeyboard();

        if (!hasWindowFocus()) {
            hideSoftKeyboard();
        }

        if(mEtId != null && mBtnClearId != null) {
            String lId = mEtId.getText().toString();
            mBtnClearId.setVisibility(!Util.isEmpty(lId) && mEtId.hasFocus() ? View.VISIBLE : View.INVISIBLE);
        }
        if(mBtnClearPwd != null) {
            String lPwd = mEtPwd.getText().toString();
            mBtnClearPwd.setVisibility(!Util.isEmpty(lPwd) && mEtPwd.hasFocus() ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        //Log the "asdk_cancel" event, marking that the cancel happened on the sign in page
        
        PageParams pageParams = new PageParams();
        // Logs a cancel event before any navigation decision is made.
        pageParams.addPair("a_method", "cancel_signin");
        AccountUtils.logEvent("asdk_cancel", pageParams);
        
        boolean shouldGoSSO = false;
        // The SSO route is taken only when the screen was not opened from settings, the caller
        // asked to be notified, mAccountCount was 0 and getAllAccounts returns non-null. An intent
        // that sets LAUNCHED_BY_SSO takes the same route.
        if (!mLaunchFromSetting && getIntent().getBooleanExtra("notify_listener", false)) {
            boolean accountsAddedSinceLaunch = (mAccountCount == 0  && mAccountManager.getAllAccounts() != null);
            if (accountsAddedSinceLaunch) {
                shouldGoSSO = true;
            }
        }
        
        if (shouldGoSSO || getIntent().getBooleanExtra(LAUNCHED_BY_SSO, false)) {
            Intent intent = new Intent(this, SSOActivity.class);
            intent.putExtra("notify_listener", true);
            startActivityForResult(intent, IAccountManager.ACTIVITY_REQUEST_CODE_LOGIN);
            // This screen finishes right after starting SSO, so the result of that request is never
            // delivered here.
            finish();
        } else {
            // Otherwise, if the listener is due a notification, it gets a failure with code 0 and
            // a null message, and then normal back handling closes the screen.
            if (shouldNotifiyListener()) {
                mAccountManager.getLoginListener().onLoginFailure(0,null);
            }
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {

        // One handler serves every clickable view, and the view id picks the branch.
        int lvID = v.getId();
        if(lvID == R.id.signin_btn) {

            // Sign-in clears any previous message and hides the clear buttons while the login
            // runs.
            mTvErrorMsg.setText(null);
            mStatusMessageResId = 0;
            updateErrorMsgVisibility();
            if(isPasswordOnlyScreen()) {
                mBtnClearPwd.setVisibility(View.INVISIBLE);

                loginPasswordScreen();
            } else {
                mBtnClearId.setVisibility(View.INVISIBLE);
                mBtnClearPwd.setVisibility(View.INVISIBLE);

                login();
            }
        } else if(lvID == R.id.signup_btn) {
            mTvErrorMsg.setText(null);
            mStatusMessageResId = 0;
            // The sign-up screen's result comes back as ACTIVITY_REQUEST_CODE_SIGNUP in
            // onActivityResult.
            startSignUpActivity();
            updateErrorMsgVisibility();
        } else if (lvID == R.id.signin_forgot_password){
            // use current field if present, or use previous login yid (original login yid)
            final String currYid = mEtId != null ? readYidFromTextField() : mYid;
            // readYidFromTextField has already removed all whitespace from the id passed here.
            startARActivity(currYid);
        } else if(lvID == R.id.ldialog_clear_id) {
            // Clearing the id field also drops the stored mYid, so it no longer reaches screens
            // that read it, such as the second challenge.
            mEtId.setText(null);
            mYid = null;
            showSoftKeyboard();
        } else if(lvID == R.id.ldialog_clear_pwd) {
            // Clearing the password also drops mPassword.
            mEtPwd.setText(null);
            mPassword = null;
            showSoftKeyboard();
        } else if(lvID == R.id.account_sign_in_screen) {
            hideSoftKeyboard();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any child screen that returns RESULT_OK with a "slcc_login" extra closes this screen
        // with that same result, before any per-request handling runs.
        if (resultCode == RESULT_OK && data != null && data.hasExtra("slcc_login")) {
            setResult(RESULT_OK, data);
            finish();
        } else {
            if (requestCode == IAccountManager.ACTIVITY_REQUEST_CODE_SIGNUP) {
                // Success and failure both clear password
                mPassword = "";
                mEtPwd.setText(mPassword);

                if (resultCode == RESULT_OK)  {
                    // Auto-fill current field if present
                    String rsYid = ((BaseWebViewActivity.WebViewResult) data.getParcelableExtra(
                            "activity_result")).mYID;
                    // On success, the id comes from the WebViewResult parcel stored under
                    // "activity_result".
                    if (mEtId != null) {
                        mEtId.setText(rsYid);
                    }
                } else {
                    // cancelled
                    mTvErrorMsg.setText(null);
                    mStatusMessageResId = 0;
                }
            } else if (requestCode == ACTIVITY_REQUEST_CODE_ANTI_BOT) {
                // Success and failure both clear password
                mPassword = "";
                mEtPwd.setText(mPassword);

                if (resultCode == RESULT_OK) {
                    String lBCookie = ((BaseWebViewActivity.WebViewResult)data.getParcelableExtra("activity_result")).mBCookie;
                    String lFCookie = ((BaseWebViewActivity.WebViewResult)data.getParcelableExtra("activity_result")).mFCookie;
                    String lFSCookie = ((BaseWebViewActivity.WebViewResult)data.getParcelableExtra("activity_result")).mFSCookie;
                    // Auto-fill current field if present
                    String rsYid = ((BaseWebViewActivity.WebViewResult)data.getParcelableExtra("activity_result")).mYID;
                    if (mEtId != null) {
                        mEtId.setText(rsYid);
                    }
                    
                    // Stores the cookies from the unblock flow and resets the repeat count so the
                    // recovery-dialog streak starts over. The previous code is kept, so the next
                    // identical error counts as 1. The unblocked message is then shown.
                    mAccountManager.storeSharedCookies(lBCookie, lFCookie, lFSCookie);
                    mLastLoginErrorCodeCount = 0;
                    mStatusMessageResId = R.string.account_unblocked_text;
                    mTvErrorMsg.setText(mStatusMessageResId);
                } else {
                    // cancelled
                    mTvErrorMsg.setText(null);
                    mStatusMessageResId = 0;
                }
            } else if (requestCode == ACTIVITY_REQUEST_CODE_RECOVER) {
                // Success and failure both clear password
                mPassword = "";
                mEtPwd.setText(mPassword);

                mTvErrorMsg.setText(null);
                mStatusMessageResId = 0;

            } else if (requestCode == 906 && resultCode == RESULT_OK) {
                setResult(RESULT_OK, data);
                finish();
            }
            // Runs on every path that doesn't finish, so the password-only layout hides a message
            // that was just emptied.
            updateErrorMsgVisibility();
        }
    }

    /**
     * Shows an indeterminate progress dialog that cannot be dismissed by touching outside it;
     * cancelling it with back runs pListener. The dialog holds the cancel listener, and null is
     * passed to the inherited doLogin along with the login method.
     */
    private void doLogin(DialogInterface.OnCancelListener pListener, LoginMethod pLoginMethod) {
        hideSoftKeyboard();

        // Login dialog
        mProgressDialog = new ProgressDialog(LoginActivity.this, R.style.Theme_Account_Dialog);
        mProgressDialog.setTitle("");
        mProgressDialog.setMessage(getString(R.string.account_logging_into_yahoo));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setOnCancelListener(pListener);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();

        super.doLogin(null, pLoginMethod);
    }

    /**
     * Submits the typed password for the id already held in mYid using the PWD method. Cancelling
     * the progress dialog calls cancelLogin on mLoginTask.
     */
    private void loginPasswordScreen() {

        mPassword = mEtPwd.getText().toString();

        doLogin(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                mLoginTask.cancelLogin();
            }
        }, LoginMethod.PWD);
    }

    /**
     * Empty input never reaches the network. An empty id or password shows the invalid message,
     * shakes the dialog and refreshes the clear buttons.
     */
    private void login() {

        String username = readYidFromTextField();
        String password = mEtPwd.getText().toString();

        if (Util.isEmpty(username) || Util.isEmpty(password)) {
            mStatusMessageResId = R.string.account_login_invalid_uid_or_password_error;
            mTvErrorMsg.setText(mStatusMessageResId);
            mLoginDialog.startAnimation(mShakeAnim);

            mBtnClearId.setVisibility(!Util.isEmpty(mEtId.getText()) && mEtId.hasFocus() ? View.VISIBLE : View.INVISIBLE);
            mBtnClearPwd.setVisibility(!Util.isEmpty(mEtPwd.getText()) && mEtPwd.hasFocus() ? View.VISIBLE : View.INVISIBLE);
        } else {
            Pattern pattern = Pattern.compile("^[a-z0-9A-Z_-]+@?.*$");
            Matcher matcher= pattern.matcher(username);
            if(matcher.matches()){
                mYid = username;
                mPassword = password;
                doLogin(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mLoginTask.cancelLogin();
                    }
                }, LoginMethod.UNAMEPWD);
            } else {
                mStatusMessageResId = R.string.account_check_spell_of_username;
                mTvErrorMsg.setText(mStatusMessageResId);

                String lPwd = mEtPwd.getText().toString();
                if(mBtnClearPwd != null) mBtnClearPwd.setVisibility(!Util.isEmpty(lPwd) && mEtPwd.hasFocus() ? View.VISIBLE : View.INVISIBLE);
                // The id clear button exists only on the regular layout.
                if(mActivityScreen == ACTIVITY_VIEW_REGULAR) {
                    String idStr = mEtId.getText().toString();
                    if(mBtnClearId != null) mBtnClearId.setVisibility(!Util.isEmpty(idStr) && mEtId.hasFocus() ? View.VISIBLE : View.INVISIBLE);
                }
            }
        }
        updateErrorMsgVisibility();
    }

    /**
     * Makes a forced show request for the id field, when there is one, and for the password field.
     */
    protected void showSoftKeyboard() {
        InputMethodManager iMgr = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        if (mEtId != null) {
            iMgr.showSoftInput(mEtId,InputMethodManager.SHOW_FORCED);
        }
        iMgr.showSoftInput(mEtPwd,InputMethodManager.SHOW_FORCED);
    }

    /**
     * Hides the keyboard through both fields' window tokens. onPause calls this before the screen
     * leaves the foreground.
     */
    protected void hideSoftKeyboard() {
        InputMethodManager iMgr = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        iMgr.hideSoftInputFromWindow(mEtPwd.getWindowToken(),0);
        if (mEtId != null) {
            iMgr.hideSoftInputFromWindow(mEtId.getWindowToken(),0);
        }
    }

    @Override
    protected void onSecondLoginChallenge(String pYid) {

        //posting an event for asdk_signin
        PageParams pageParams = new PageParams();
        pageParams.addPair("a_err", AccountLoginHelper.LOGIN_ACCT_2ND_LOGIN_CHALLENGE);
        pageParams.addPair("a_nitems", mAccountManager.getAccountCount());
        pageParams.addPair("a_pro", "y");
        pageParams.addPair("a_bind", "y");
        pageParams.addPair("a_method", isPasswordOnlyScreen() ? "signin_pwd" : "signin_userpwd");
        
        AccountUtils.logEvent("asdk_signin", pageParams);
        
        // The current mYid is kept when the callback supplies an empty id.
        if(!Util.isEmpty(pYid)) {
            mYid = pYid;
        }

        Intent intent = new Intent(LoginActivity.this, Login2ndChallengeActivity.class);
        intent.putExtra("account_yid", mYid);
        intent.putExtra("account_password", mPassword);
        intent.putExtra("notify_listener", getIntent().getBooleanExtra("notify_listener", false));
        intent.putExtra("account_launch_from_setting", mLaunchFromSetting);
        startActivity(intent);
        setResult(803);
        finish();
    }


    @Override
    protected void onLoginError(int pErrorCode, String pMessage) {
        super.onLoginError(pErrorCode, pMessage);

        // Airplane mode, network authentication or SSL verification, and locked accounts each go
        // to their own screen without an inline message.
        if(pErrorCode == AccountErrors.ACCOUNT_NETWORK_UNAVAILABLE_AIRPLANE_MODE) {
            gotoAndroidSettingsForAirplaneMode();
        } else if (pErrorCode == AccountErrors.ACCOUNT_NETWORK_AUTHENTICATION_ERROR || pErrorCode == AccountErrors.ACCOUNT_NETWORK_SSL_VERIFICATION_ERROR) {
            gotoNetworkAuthentication();
        } else if (pErrorCode == AccountLoginHelper.LOGIN_ACCT_RESTRICTED_LOCKED_STATE_ERROR) {
            gotoWebAccountVerify();
        } else if (pErrorCode == AccountLoginHelper.LOGIN_ACCT_ANTIBOT_STATE_ERROR || pErrorCode == AccountLoginHelper.LOGIN_ACCT_ANTIBOT_STATE_MAX_RETRIES_ERROR) {
            // Anti-bot errors show the blocked message in a dialog. Unlock starts the anti-bot
            // screen with the current id, and its result returns as
            // ACTIVITY_REQUEST_CODE_ANTI_BOT. Cancelling the dialog puts the blocked message
            // inline instead.
            AlertDialog.Builder lDialogBuilder = Dialogs.newAlertDialogBuilder(LoginActivity.this);
            mStatusMessageResId = R.string.account_blocked_text;
            lDialogBuilder.setMessage(mStatusMessageResId);

            lDialogBuilder.setPositiveButton(getString(R.string.account_unlock), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface pDialog, int pWhich) {
                    // use current field if present, or use previous login yid (original login yid)
                    final String currYid = mEtId != null ? readYidFromTextField() : mYid;
                    startAntiBotActivity(currYid);
                }
            });

            lDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    mTvErrorMsg.setText(mStatusMessageResId);
                    updateErrorMsgVisibility();
                }
            });
            AlertDialog lErrorDialog = lDialogBuilder.create();
            lErrorDialog.setCancelable(true);
            lErrorDialog.setCanceledOnTouchOutside(false);
            lErrorDialog.show();
        } else {
            // Only an invalid id or invalid credentials shake the dialog.
            if (pErrorCode == AccountLoginHelper.LOGIN_INVALID_UID_ERROR || pErrorCode == AccountLoginHelper.LOGIN_INVALID_CREDENTIALS_ERROR) {
                //Play shake animation
                mLoginDialog.startAnimation(mShakeAnim);
            }

            if (pErrorCode == AccountLoginHelper.LOGIN_ACCT_2ND_LOGIN_CHALLENGE_EXCEEDED) {
                AccountUtils.logEvent("asdk_2lc_attempts_exceeded", null);
            }

            // Logic to pop a dialog if the same error occurred for more than three times in a row.
            boolean lShowAccountRecoverDialog = false;
            if (Log.sLogLevel <= Log.DEBUG) Log.d(TAG, "Login error code: " + pErrorCode);
            // Code 0, network and SSL errors, cancellation, the age error and an exceeded second
            // challenge all end the streak. For example, invalid credentials, then a timeout, then
            // invalid credentials again give counts 1, reset, 1, so no dialog is shown.
            if (pErrorCode == 0 || pErrorCode == AccountLoginHelper.LOGIN_USER_BELOW_13_YRS_ERROR ||
                    pErrorCode == AccountErrors.ACCOUNT_NETWORK_UNAVAILABLE || pErrorCode == AccountLoginHelper.LOGIN_CANCELLED ||
                    pErrorCode == AccountErrors.ACCOUNT_NETWORK_UNAVAILABLE_AIRPLANE_MODE || pErrorCode == AccountErrors.ACCOUNT_NETWORK_AUTHENTICATION_ERROR ||
                    pErrorCode == AccountErrors.ACCOUNT_NETWORK_UNREACHABLE || pErrorCode == AccountErrors.ACCOUNT_NETWORK_TIME_OUT ||
                    pErrorCode == AccountErrors.ACCOUNT_NETWORK_SSL_ROUTING_ERROR || pErrorCode == AccountErrors.ACCOUNT_NETWORK_SSL_VERIFICATION_ERROR ||
                    pErrorCode == AccountErrors.ACCOUNT_NETWORK_SSL_HOSTNAME_NOT_MATCH || pErrorCode == AccountLoginHelper.LOGIN_ACCT_2ND_LOGIN_CHALLENGE_EXCEEDED) {
                mLastLoginErrorCode = 0;
                mLastLoginErrorCodeCount = 0;
            } else {
                // Each repeat of the last code raises the count, and a different code starts over
                // at 1. For example, three identical errors give counts 1, 2 and 3, and the third
                // opens the recovery dialog.
                if (mLastLoginErrorCode == pErrorCode) {
                    mLastLoginErrorCodeCount++;
                    if (mLastLoginErrorCodeCount >= MAX_LOGIN_ERROR_CODE_COUNT) {
                        lShowAccountRecoverDialog = true;
                    }
                } else {
                    mLastLoginErrorCode = pErrorCode;
                    mLastLoginErrorCodeCount = 1;
                }
            }

            // The clear buttons are refreshed only for errors that leave the user editing the
            // form. When the recovery dialog shows, its own handlers restore the password clear
            // button.
            if (pErrorCode != AccountErrors.ACCOUNT_DATA_TRANSPORT_ERROR && pErrorCode != AccountErrors.ACCOUNT_NETWORK_UNAVAILABLE
                    && pErrorCode != AccountErrors.ACCOUNT_NETWORK_UNAVAILABLE_AIRPLANE_MODE && pErrorCode != AccountErrors.ACCOUNT_NETWORK_AUTHENTICATION_ERROR
                    && pErrorCode != AccountLoginHelper.LOGIN_ACCT_2ND_LOGIN_CHALLENGE_EXCEEDED && !lShowAccountRecoverDialog) {
                String lPwd = mEtPwd.getText().toString();
                if(mBtnClearPwd != null) mBtnClearPwd.setVisibility(!Util.isEmpty(lPwd) && mEtPwd.hasFocus() ? View.VISIBLE : View.INVISIBLE);
                if(mActivityScreen == ACTIVITY_VIEW_REGULAR) {
                    String idStr = mEtId.getText().toString();
                    if(mBtnClearId != null) mBtnClearId.setVisibility(!Util.isEmpty(idStr) && mEtId.hasFocus() ? View.VISIBLE : View.INVISIBLE);
                }
            }

            // Recovery dialog, worded for the active layout. The positive button clears the status
            // and starts recovery with the current id; its result comes back as
            // ACTIVITY_REQUEST_CODE_RECOVER. Cancel and the negative button both return focus to
            // the password field.
            if (lShowAccountRecoverDialog) {
                AlertDialog.Builder lDialogBuilder = Dialogs.newAlertDialogBuilder(LoginActivity.this);

                if (mActivityScreen == ACTIVITY_VIEW_REGULAR) {
                    lDialogBuilder.setMessage(getString(R.string.account_forgot_password));
                } else {
                    lDialogBuilder.setMessage(getString(R.string.account_forgot_password_only));
                }

                lDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        // TextField focus on password input when cancelled login.
                        mEtPwd.requestFocus();

                        // Show clear password X upon cancel.
                        String lPwd = mEtPwd.getText().toString();
                        if (mBtnClearPwd != null)
                            mBtnClearPwd.setVisibility(!Util.isEmpty(lPwd) && mEtPwd.hasFocus() ? View.VISIBLE : View.INVISIBLE);
                    }
                });

                lDialogBuilder.setPositiveButton(getString(R.string.account_recover_warning_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface pDialog, int pWhich) {
                        pDialog.dismiss();
                        mTvErrorMsg.setText(null);
                        mStatusMessageResId = 0;

                        startARActivity((mEtId != null ? readYidFromTextField() : mYid));
                    }
                });

                lDialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface pDialog, int pWhich) {
                        // TextField focus on password input when cancelled login.
                        mEtPwd.requestFocus();

                        // Show clear password X upon cancel.
                        String lPwd = mEtPwd.getText().toString();
                        if(mBtnClearPwd != null)
                            mBtnClearPwd.setVisibility(!Util.isEmpty(lPwd) && mEtPwd.hasFocus() ? View.VISIBLE : View.INVISIBLE);

                    }
                });

                AlertDialog lErrorDialog = lDialogBuilder.create();
                lErrorDialog.setCancelable(true);
                lErrorDialog.setCanceledOnTouchOutside(false);
                lErrorDialog.show();
            }
            // pMessage is shown inline on every path through this branch, even when the recovery
            // dialog is also open.
            mTvErrorMsg.setText(pMessage);
            updateErrorMsgVisibility();
        }
    }

   /**
    * Removes all whitespace, for example " ab c " becomes "abc". Returns null on the password-only
    * layout, so callers fall back to mYid.
    */
   private String readYidFromTextField() {
        return ((mEtId == null) ? null : mEtId.getText().toString().replaceAll("\\s", ""));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // initializeData and onRestoreInstanceState read back the same keys, so a key renamed here
        // has to change in all three places.
        outState.putString("account_yid", mYid);
        outState.putString("account_password", mPassword);
        outState.putInt("account_currentaccountnumber", mAccountCount);
        outState.putInt("account_login_activity_screen", mActivityScreen);
        outState.putInt("account_status_message", mStatusMessageResId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs before super so the values are in place before the superclass restores the rest of
        // the state.
        mYid = savedInstanceState.getString("account_yid");
        mPassword = savedInstanceState.getString("account_password");
        mAccountCount = savedInstanceState.getInt("account_currentaccountnumber");
        mActivityScreen = savedInstanceState.getInt("account_login_activity_screen");
        mStatusMessageResId = savedInstanceState.getInt("account_status_message");

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {

        // The password-only layout needs an existing account. With zero accounts the screen
        // finishes, though super.onResume still runs.
        if(mActivityScreen != ACTIVITY_VIEW_REGULAR) {
            int count = mAccountManager.getAccountCount();
            if(count == 0) {
                finish();
            }
        }

        super.onResume();
        if (mStatusMessageResId != 0 && this.hasWindowFocus())// show the status message only when window has focus
            mTvErrorMsg.setText(mStatusMessageResId);

        // Hides the message on the password-only layout when the status is still empty.
        updateErrorMsgVisibility();
    }

    @Override
    protected void onPause() {
        // Hides the keyboard before the window loses focus, so it doesn't stay open over the next
        // screen.
        hideSoftKeyboard();
        super.onPause();
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        CharSequence lId;
        if (mEtId != null) {  // If two fields.
            lId = mEtId.getText();
        } else {
            // On the password-only layout, the stored mYid stands in for the id, so the button
            // depends only on the password there.
            lId = mYid; // If password only.
        }

        CharSequence lPwd = mEtPwd.getText();

        if (mEtId != null && mBtnClearId != null) {
            mBtnClearId.setVisibility(!Util.isEmpty(lId) && mEtId.hasFocus() ? View.VISIBLE : View.INVISIBLE);
        }

        if (mBtnClearPwd != null) {
            mBtnClearPwd.setVisibility(!Util.isEmpty(lPwd) && mEtPwd.hasFocus() ? View.VISIBLE : View.INVISIBLE);
        }

        // Text is trimmed first, so a field holding only whitespace counts as empty; for example,
        // an id of "  " keeps the button disabled.
        if (lId != null && lPwd != null
                && lId.toString().trim().length() > 0
                && lPwd.toString().trim().length() > 0) {
            mBtnLogin.setEnabled(true);
        } else {
            mBtnLogin.setEnabled(false);
            
            // If the screen loads with a filled password but no key has been
            // pressed, removing the id still resets the last logged in yid.
            if (mEtId != null && Util.isEmpty(lId)) {
                mYid = null;
            }
        }
    }

    // Update the clear buttons' visibility when focus changes.
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Each field's clear button follows its own field's focus and text; focus changes on other
        // views are ignored.
        int lvID = v.getId();
        if (mEtId != null && mBtnClearId != null) {
            if(lvID == R.id.ldialog_box_id) {
                mBtnClearId.setVisibility(hasFocus && !Util.isEmpty(mEtId.getText()) ? View.VISIBLE : View.INVISIBLE);
            }
        }
        if(mBtnClearPwd != null) {
            if(lvID == R.id.ldialog_box_pwd) {
                mBtnClearPwd.setVisibility(hasFocus && !Util.isEmpty(mEtPwd.getText()) ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    /**
     * Only the password-only layout toggles the message's visibility from its text. On the regular
     * layout the visibility stays as the layout defines it.
     */
    private void updateErrorMsgVisibility() {
        if (isPasswordOnlyScreen() && mTvErrorMsg != null) {
            String str = mTvErrorMsg.getText().toString();
            
            if (Util.isEmpty(str)) {
                mTvErrorMsg.setVisibility(View.GONE);
            } else {
                mTvErrorMsg.setVisibility(View.VISIBLE);
            }
        }
    }
}
