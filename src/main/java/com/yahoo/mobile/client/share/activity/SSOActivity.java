/*
 * Shows the accounts stored on the device, passed through an AccountFilter built from the intent
 * extras and sorted with the current active account first, and lets the user sign into one, add
 * another, or select several to sign out from the device. Tapping a row picks a path from that
 * account's state: the second-challenge screen, the password screen, a token login through
 * doLogin, a background capability check when passwords are required, or an immediate success when
 * cookies remain. Edit mode is a flag kept in step between this activity's buttons and the
 * SSOAdapter, which reports selection counts through an Observable this class observes. Sign-in
 * screens are reached through startSignIn or gotoSignInAndFinishSelf, which switch to a web
 * fallback whenever the account manager returns a non-empty "auth" fallback URI. Login errors from
 * the base class end in alerts, toasts or the session-expired dialog, all posted through mHandler.
 */
package com.yahoo.mobile.client.share.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.yahoo.mobile.client.android.libs.account.R;
import com.yahoo.mobile.client.share.account.AccountLoginHelper;
import com.yahoo.mobile.client.share.account.AccountManager;
import com.yahoo.mobile.client.share.account.IAccount;
import com.yahoo.mobile.client.share.account.IAccountLoginListener;
import com.yahoo.mobile.client.share.account.IAccountManager;
import com.yahoo.mobile.client.share.account.ICustomBackgroundProvider;
import com.yahoo.mobile.client.share.account.slc.SecondLoginChallengeHelper;
import com.yahoo.mobile.client.share.accountmanager.AccountErrors;
import com.yahoo.mobile.client.share.accountmanager.AccountFilter;
import com.yahoo.mobile.client.share.accountmanager.AccountUtils;
import com.yahoo.mobile.client.share.accountmanager.Constants;
import com.yahoo.mobile.client.share.accountmanager.ImageLoader;
import com.yahoo.mobile.client.share.logging.Log;
import com.yahoo.mobile.client.share.util.Util;
import com.yahoo.uda.yi13n.PageParams;
import com.yahoo.uda.yi13n.YI13N;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import org.json.JSONObject;

/******************************************************************
 * SSOActivity
 * Lets the user pick one of the accounts already on the device to
 * sign in with, add another account, or remove accounts
 * ****************************************************************
 */
public class SSOActivity extends BaseLoginActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, Observer {

    /**
     * Tag passed to Log.e when a toast cannot be shown.
     */
    protected String TAG = "SSOActivity";

    /**
     * Boolean intent extra; when true, onCreate passes the KEY_UPGRADE_INFO text to
     * onLimitedCapabilities.
     */
    public static final String KEY_NEED_UPGRADE = "need_upgrade";
    /**
     * String extra read for both the upgrade and the re-verify case, so one key carries either
     * message.
     */
    public static final String KEY_UPGRADE_INFO = "upgrade_info";
    /**
     * Boolean intent extra checked only when KEY_NEED_UPGRADE is false; it sends the
     * KEY_UPGRADE_INFO text to onForceWebVerify.
     */
    public static final String KEY_NEED_REVERIFY = "need_reverify";

    /**
     * Created once in initializeFields outside edit mode and reattached to the rebuilt ListView
     * after a configuration change, so selections and removals survive rotation.
     */
    private SSOAdapter viewAdapter;

    private PopupWindow removePopupMenu;

    private View removeMenuItem;

    /**
     * Measured menu width minus measured edit button width, used as a negative x offset for the
     * popup in left-to-right layouts.
     */
    private int dropDownWidth;

    private View editModeExitButton;
    private View addAccountButton;
    private View editButton;
    private View removeButton;

    private AlertDialog removeConfirmDialog;

    /**
     * Kept in a field so the progress dialog's cancel listener can reach the running task.
     */
    private PreCheckAccountTask mPreCheckTask;

    private ImageLoader imageLoader;

    private ListView listSelectIds;

    /**
     * True while rows are being selected for removal; read by initializeLayout and
     * restoreAccountList to restore button visibility after a rebuild.
     */
    private boolean isEditMode;

    @Override
    protected void onStart() {
        super.onStart();
        // Track page on activity start
        YI13N.getInstance().activityOnStart("asdk_sso_screen");
    }

    @Override
    // Initializes SSO Activity and shows the upgrade or re-verification flow if requested
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Display upgrade info
        if (getIntent().getBooleanExtra(KEY_NEED_UPGRADE, false)) {
            // Upgrade wins when both flags are set, because the re-verify branch is an else.
            String errorInfo = getIntent().getStringExtra(KEY_UPGRADE_INFO);
            onLimitedCapabilities(errorInfo);
        } else if (getIntent().getBooleanExtra(KEY_NEED_REVERIFY, false)) {
            String errorInfo = getIntent().getStringExtra(KEY_UPGRADE_INFO);
            onForceWebVerify(errorInfo);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Records which popups were open so they can be reopened on the rebuilt layout; the old
        // ones are dismissed because initializeLayout replaces the popup and the views they hang
        // on.
        boolean isMenuPopup = false;
        boolean isAlertPopup = false;

        if (removePopupMenu != null && removePopupMenu.isShowing()) {
            removePopupMenu.dismiss();
            isMenuPopup = true;
        }

        if (removeConfirmDialog != null && removeConfirmDialog.isShowing()) {
            removeConfirmDialog.dismiss();
            isAlertPopup = true;
        }

        // Rebuilds the views for the new configuration; restoreAccountList then reattaches the
        // existing adapter instead of reloading accounts, so the selected set and edit mode carry
        // over.
        setActivityContentView();
        initializeLayout();
        restoreAccountList();

        if (isMenuPopup) {
            // The delay lets the new edit button be laid out before showPopupMenu anchors to it
            // and, in right-to-left layouts, reads its width.
            editButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SSOActivity.this.showPopupMenu();
                }
            }, 300);
        }
        if (isAlertPopup) {
            // Rebuilds the dialog from the adapter's current selection; it shows nothing if the
            // selection is empty.
            confirmRemoveAccounts();
        }
    }

    @Override
    protected void onStop() {
        // Leaving the screen drops the popup and returns both the activity and the adapter to
        // normal mode, which also dismisses any open remove confirmation.
        if (removePopupMenu != null && removePopupMenu.isShowing()) {
            removePopupMenu.dismiss();
        }

        this.exitEditMode();

        if (viewAdapter != null) {
            viewAdapter.exitEditMode();
        }

        super.onStop();
    }

    @Override
    protected void setActivityContentView() {
        setContentView(R.layout.account_sso_view);
    }

    @Override
    protected void initializeLayout() {
        // main screen
        mScreenLayout = findViewById(R.id.account_sign_in_screen);
        // The layout may not contain this view, so the listener is set only when it is found.
        if (mScreenLayout != null) {
            mScreenLayout.setOnClickListener(this);
        }

        // Select account portion
        listSelectIds = (ListView) findViewById(R.id.select_ids_listview);

        editButton = findViewById(R.id.edit_account_button);
        editButton.setOnClickListener(this);
        // Visibility follows isEditMode so a rebuild after rotation keeps the edit or normal
        // button set.
        editButton.setVisibility(isEditMode ? View.INVISIBLE : View.VISIBLE);

        removeButton = findViewById(R.id.remove_account_button);
        removeButton.setOnClickListener(this);
        removeButton.setVisibility(isEditMode ? View.VISIBLE : View.INVISIBLE);

        editModeExitButton = findViewById(R.id.edit_mode_exit);
        editModeExitButton.setOnClickListener(this);

        addAccountButton = findViewById(R.id.add_account);
        addAccountButton.setOnClickListener(this);

        LayoutInflater inflater = getLayoutInflater();

        View menuView = inflater.inflate(R.layout.account_menu_dropdown, null);

        // UNSPECIFIED specs give each view its natural width before either is laid out, which is
        // what dropDownWidth needs.
        menuView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        editButton.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        // Example: a 300 px menu and a 100 px edit button give 200, so showPopupMenu shifts the
        // popup 200 px left and its right edge lines up with the button's right edge.
        dropDownWidth = menuView.getMeasuredWidth() - editButton.getMeasuredWidth();

        removeMenuItem = menuView.findViewById(R.id.dropdown_remove);
        removeMenuItem.setOnClickListener(this);

        removePopupMenu = new PopupWindow(menuView, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        // Focusable with a non-null background lets touches outside the popup and the back key
        // close it.
        removePopupMenu.setFocusable(true);
        removePopupMenu.setBackgroundDrawable(new ColorDrawable());


        // Signup Button
        View lSignUpView = findViewById(R.id.signup_btn);
        if (lSignUpView != null) {
            btnSignUp = lSignUpView;
            btnSignUp.setOnClickListener(this);
            btnSignUp.setVisibility(View.VISIBLE);
        }

        FrameLayout middleContainer = (FrameLayout)findViewById(R.id.accountMiddleContainer);
        ICustomBackgroundProvider provider = AccountManager.getCustomBackgroundProvider();

        // The background is added only while the container holds exactly one child, so a second
        // call on the same layout does not stack another view.
        if (provider != null && middleContainer.getChildCount() == 1) {
            View background = provider.getSignInBackground();
            if (background != null) {
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                // Index 0 puts the custom view beneath the container's existing child, and the
                // container's own drawable is cleared so only the custom background shows.
                middleContainer.addView(background, 0, lp);
                middleContainer.setBackgroundDrawable(null);
            }
        }

    }

    @Override
    protected void initializeFields() {
        mAccountManager = AccountManager.getInstance(this);
        Set<IAccount> lAccountSet = mAccountManager.getAllAccounts();

        AccountFilter filter = AccountFilter.getFromIntentExtras(getIntent().getExtras());
        // The filter is applied to the set returned by getAllAccounts, and the emptiness check
        // below sees the filtered result.
        filter.filter(lAccountSet);

        // With no accounts left, the user goes straight to sign-in; the isFinishing check avoids
        // launching it from an activity already closing.
        if (Util.isEmpty(lAccountSet)) {
            if (!isFinishing()) {
                gotoSignInAndFinishSelf(mYid);
            }
        } else {
            // if a yid is passed in and only its legacy token is left, we let it go through one-tap sign in
            if (!Util.isEmpty(mYid)) {
                IAccount lAccount = mAccountManager.getAccountSynchronized(mYid);
                // An account with no token but a legacy token is signed in at once behind the
                // splash layout; the list below is still built.
                if (Util.isEmpty(lAccount.getToken()) && !Util.isEmpty(lAccount.getLegacyToken())) {
                    setContentView(R.layout.account_splash_view);
                    mAutoSignIn = true;//auto sign-in
                    doLogin();
                }
            }
            List<IAccount> accounts = new ArrayList<IAccount>(lAccountSet);
            // Sorts the current active account to the top and the rest by name ignoring case.
            // Example: active "bob" and accounts "Carl", "bob", "alice" give bob, alice, Carl.
            Collections.sort(accounts, new Comparator<IAccount>() {
                // The active account name is read once when the comparator is built, not on every
                // comparison.
                private final String currentAccountName = mAccountManager.getCurrentActiveAccount();

                @Override
                public int compare(IAccount lhs, IAccount rhs) {
                    return lhs.getAccountName().equals(currentAccountName) ? -1 :
                            rhs.getAccountName().equals(currentAccountName) ? 1 :
                                    lhs.getAccountName().compareToIgnoreCase(rhs.getAccountName());
                }
            });

            // Registering as observer makes update() receive the selected count whenever the
            // adapter's selection changes.
            if (!isEditMode) {
                imageLoader = mAccountManager.getImageLoader();
                viewAdapter = new SSOAdapter(this, accounts, getLayoutInflater(), imageLoader);
                viewAdapter.getSelectedItemsObservable().addObserver(this);

                listSelectIds.setAdapter(viewAdapter);
                listSelectIds.setOnItemClickListener(this);
                listSelectIds.setOnItemLongClickListener(this);
            }
        }
    }

    private void restoreAccountList() {
        // Reattaches the adapter kept across the rebuild to the newly found ListView, along with
        // both listeners.
        listSelectIds.setAdapter(viewAdapter);
        listSelectIds.setOnItemClickListener(this);
        listSelectIds.setOnItemLongClickListener(this);

        if (isEditMode) {
            // The remove button is shown only when at least one row is still selected.
            removeButton.setVisibility(viewAdapter.getSelectedItems().size() > 0 ? View.VISIBLE : View.INVISIBLE);
            editModeExitButton.setVisibility(View.VISIBLE);
            addAccountButton.setVisibility(View.GONE);
            editButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int lvID = v.getId();
        // Sign-up is matched by id; the other buttons are matched by reference, which works
        // because initializeLayout refreshes these fields on every rebuild.
        if (lvID == R.id.signup_btn) {// sign up
            startSignUpActivity(); // start sign-up activity
        } else if (v == editModeExitButton) {
            exitEditMode();
            viewAdapter.exitEditMode();
        } else if (v == removeButton) {
            AccountUtils.logEvent("asdk_sso_remove_account", null);
            confirmRemoveAccounts();
        } else if (v == addAccountButton) {
            AccountUtils.logEvent("asdk_sso_add_account", null);
            // Empty yid and the regular screen start a fresh sign-in for a new account.
            startSignIn("", LoginActivity.ACTIVITY_VIEW_REGULAR);
        } else if (v == editButton) {
            showPopupMenu();
        } else if (v == removeMenuItem){
            // Entering edit mode from the menu starts with nothing selected; the remove button
            // stays hidden until update() reports a count above zero.
            removePopupMenu.dismiss();
            if (!isEditMode) {
                viewAdapter.enterEditMode();
                enterEditMode();
            }
        }
    }

    /*
     * login from sso activity.
     * User don't need re-enter password
     */
    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {
        final SSOAdapter.SSOItem item = (SSOAdapter.SSOItem)viewAdapter.getItem(pos);
        // if in edit mode, add or remove account from selected set
        if (isEditMode) {
            viewAdapter.changeItemEditCheckedMode(item);
        } else {
            // if not in editing mode, sign into the selected account reusing its password
            mYid = item.account.getYID();
            String username = item.account.getUserName();
            boolean hasCookies = item.account.isLoggedIn();
            boolean hasToken = !Util.isEmpty(item.account.getToken());
            boolean isSecondLoginChallenge = item.account.getLoginState()
                    .equals(AccountLoginHelper.LoginState.SECOND_CHALLENGE);

            // This branch runs when a second challenge is pending or the account has neither
            // cookies nor a token.
            if (isSecondLoginChallenge || (!hasCookies && !hasToken)) {
                if (isSecondLoginChallenge) {
                    //Get second login state
                    SecondLoginChallengeHelper.SecondChallengeState slcState = item.account.getSecondLoginState();
                    // Aborted, expired or failed challenges send the user to the password screen;
                    // any other challenge state reopens the challenge screen.
                    if ((slcState == SecondLoginChallengeHelper.SecondChallengeState.SECOND_ABORT)
                            || (slcState == SecondLoginChallengeHelper.SecondChallengeState.SECOND_EXPIRED)
                            || (slcState == SecondLoginChallengeHelper.SecondChallengeState.SECOND_FAILED)) {
                        // for expired state
                        startSignIn(username, LoginActivity.ACTIVITY_VIEW_REQUIRE_PASSWORD);
                    } else {
                        //redirect to Second Login Challenge Page
                        Intent lIntent = new Intent(this, Login2ndChallengeActivity.class);
                        // The user name is sent under the "account_yid" key, together with the
                        // base class's stored password and launch flags.
                        lIntent.putExtra("account_yid", username);
                        lIntent.putExtra("account_password", mPassword);
                        lIntent.putExtra("account_launch_from_setting", mLaunchFromSetting);
                        lIntent.putExtra("notify_listener", getIntent().getBooleanExtra("notify_listener", false));
                        startActivity(lIntent);
                        finish();
                    }
                } else {
                    String lLegacyToken = item.account.getLegacyToken();
                    // Without cookies or token, a legacy token still allows a login without the
                    // password screen; otherwise the regular sign-in screen opens with the user
                    // name filled in.
                    if (!Util.isEmpty(lLegacyToken)) {
                        doLogin();
                    } else {
                        startSignIn(username, LoginActivity.ACTIVITY_VIEW_REGULAR);
                    }
                }
            } else {
                // When the account manager requires a password, the capability check runs first
                // even if cookies or a token exist.
                if (mAccountManager.isPasswordRequired()) {
                    // if password is required for all on-device logins, check if cookies and/or tokens are still valid
                    mPreCheckTask = new PreCheckAccountTask();
                    mPreCheckTask.execute(item.account);
                } else if (hasCookies) {
                    // if cookies are still valid, then ... - let the user in!
                    mLoginMethod = LoginMethod.SINGLETAP;
                    // The listener is told of success before showLoginResult runs; a missing
                    // listener is skipped.
                    IAccountLoginListener listener = mAccountManager.getLoginListener();
                    if (listener != null) {
                        listener.onLoginSuccess(mYid);
                    }
                    showLoginResult(AccountLoginHelper.LoginState.SUCCESS, 0,
                            username);
                } else
                    // if we have tokens, then ... - let the user in!
                {
                    // Reached when there is a token but no cookies.
                    doLogin();
                }
            }

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        // Back in edit mode only leaves edit mode and is consumed; otherwise the base handling
        // applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && isEditMode) {
            exitEditMode();
            if (viewAdapter != null) {
                viewAdapter.exitEditMode();
            }
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /*
     * Long press enters edit mode with the pressed account selected.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> adapter, View view, int pos, long id) {
        boolean handled = false;
        SSOAdapter.SSOItem item = (SSOAdapter.SSOItem)viewAdapter.getItem(pos);
        if (!isEditMode) {
            // The pressed item starts out selected, so the remove button is made visible here
            // rather than waiting for update().
            viewAdapter.enterEditModeWith(item);
            enterEditMode();
            removeButton.setVisibility(View.VISIBLE);

            handled = true;
        }
        return handled;
    }

    private void confirmRemoveAccounts() {
        // Does nothing when no row is selected.
        if (viewAdapter.getSelectedItems().size() >= 1) {
            final boolean isMultiAccountsSelected = viewAdapter.getSelectedItems().size() > 1;
            //Customized icon and message for single account removal
            final boolean isImageVisible = !isMultiAccountsSelected
                    && Dialogs.getDialogMaxHeightDP(getApplicationContext()) >= 150;
            View customizedConfirmView = getLayoutInflater().inflate(R.layout.account_sso_confirm_dlg, null);

            //Customize single account icon and user id
            if (isImageVisible) {
                // Exactly one item is selected here, so the first item from the iterator is that
                // account.
                IAccount selectedAccount = viewAdapter.getSelectedItems().iterator().next().account;
                final ImageView profileImage = (ImageView)customizedConfirmView.findViewById(R.id.sso_confirm_dlg_image);
                imageLoader.showImage(selectedAccount.getImageUri(), profileImage, 0);
                profileImage.setVisibility(View.VISIBLE);

                final TextView profileName = (TextView)customizedConfirmView.findViewById(R.id.sso_confirm_dlg_uid);
                profileName.setText(selectedAccount.getUserName());
                profileName.setVisibility(View.VISIBLE);
                profileName.setTextColor(Dialogs.getTextColor());
            }

            //Customize message for confirmation dialog
            TextView message = (TextView)customizedConfirmView.findViewById(R.id.sso_confirm_dlg_message);
            CharSequence appLabel = AccountUtils.getApplicationName(getApplicationContext());
            // With no application name, a generic message is used; otherwise the name is placed
            // into the single or multiple format string.
            if (Util.isEmpty(appLabel)) {
                final String msg = isMultiAccountsSelected?
                        this.getString(R.string.account_sign_out_confirm_multiple) : this.getString(R.string.account_sign_out_confirm);
                message.setText(msg);
            } else {
                final String confirmText = isMultiAccountsSelected?
                        this.getString(R.string.account_sign_out_confirm_multiple_app) : this.getString(R.string.account_sign_out_confirm_app);
                String msg = String.format(Locale.US, confirmText, appLabel);
                message.setText(msg);
            }
            message.setTextColor(Dialogs.getTextColor());

            // Kept in a field so a configuration change can reopen it and exitEditMode can close
            // it.
            removeConfirmDialog = Dialogs.newAlertDialogBuilder(this)
                    .setView(customizedConfirmView).setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    PageParams pageParams = new PageParams();
                                    pageParams.addPair("a_method", "cancel_remove");
                                    AccountUtils.logEvent("asdk_cancel", pageParams);
                                    dialog.dismiss();
                                }
                            }).setPositiveButton(R.string.account_sign_out,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    SSOActivity.this.doRemoveAccounts();
                                    //return to sign in screen if no account is available
                                    if (viewAdapter.getCount() < 1) {
                                        gotoSignInAndFinishSelf("");
                                    }
                                }
                            }).show();
        }

    }

    private void doRemoveAccounts() {
        // Loops over a copy of the selection so removeItem can change the adapter without
        // disturbing the loop; one remove event is logged per account.
        for (SSOAdapter.SSOItem item : new ArrayList<SSOAdapter.SSOItem>(viewAdapter.getSelectedItems())) {
            mAccountManager.signoutFromDevice(item.account.getYID());
            viewAdapter.removeItem(item);
            AccountUtils.logEvent("asdk_sso_remove_account_confirm", null);
        }
        // Both the activity and the adapter leave edit mode once removal is done.
        exitEditMode();
        this.viewAdapter.exitEditMode();
    }

    /*
     * start fallback web for sign in if configured.
     * otherwise start asdk sign in activity.
     */
    private void gotoSignInAndFinishSelf(String yid) {

        // A non-empty "auth" fallback URI switches sign-in to the web flow.
        String fallbackUri = mAccountManager.getFallbackUri("auth");
        if (Util.isEmpty(fallbackUri)) {
            // The native screen gets the yid and the regular screen, and the notify_listener flag
            // is forwarded from this activity's intent.
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("account_yid", yid);
            intent.putExtra("account_login_activity_screen", LoginActivity.ACTIVITY_VIEW_REGULAR);
            intent.putExtra("notify_listener", getIntent().getBooleanExtra("notify_listener", false));
            startActivity(intent);
            finish();
        } else {
            // The web flow gets the cookies and the fallback URI instead of the yid; both branches
            // finish this activity.
            Intent intent = new Intent(this, FallbackWebActivity.class);
            intent.putExtra("intent_para_bcookie", mAccountManager.getBCookie());
            intent.putExtra("intent_para_fcookie", mAccountManager.getFCookie());
            intent.putExtra("fallback_uri", fallbackUri);
            intent.putExtra("fallback_method", "signin");
            intent.putExtra("notify_listener", getIntent().getBooleanExtra("notify_listener", false));
            startActivity(intent);
            finish();
        }
    }

    /**
     * The fallback web path does not receive the yid or the screen.
     */
    private void startSignIn(String yid, int screen) {

        // Same web-fallback choice as gotoSignInAndFinishSelf, but launched for a result so
        // onActivityResult can close this screen.
        String fallbackUri = mAccountManager.getFallbackUri("auth");
        if (Util.isEmpty(fallbackUri)) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("account_yid", yid);
            intent.putExtra("account_login_activity_screen", screen);
            // With HIDE_ON_PAUSE, the login screen is marked as launched from here and this
            // activity finishes right away, so onActivityResult here will not see the result.
            if (HIDE_ON_PAUSE) {// hide but keep in memory for fast switch
                intent.putExtra("launched_by_sso", true);
            }
            startActivityForResult(intent, ACTIVITY_REQUEST_CODE_RETAINSSO);
            if (HIDE_ON_PAUSE) {// hide but keep in memory for fast switch
                finish();
            }
        } else {
            Intent intent = new Intent(this, FallbackWebActivity.class);
            intent.putExtra("intent_para_bcookie", mAccountManager.getBCookie());
            intent.putExtra("intent_para_fcookie", mAccountManager.getFCookie());
            intent.putExtra("fallback_uri", fallbackUri);
            intent.putExtra("fallback_method", "signin");
            startActivityForResult(intent, ACTIVITY_REQUEST_CODE_RETAINSSO);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An OK result that carries "slcc_login" is passed up unchanged with its data, whatever
        // request it answers.
        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("slcc_login")) {
            setResult(Activity.RESULT_OK, data);
            finish();
        } else if (requestCode == ACTIVITY_REQUEST_CODE_RETAINSSO) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK);
                finish();
            } else if (resultCode == 803) {
                finish();
            } else {
                mYid = null;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The listener hears a failure with code 0 before the screen closes.
        if (shouldNotifiyListener()) {
            mAccountManager.getLoginListener().onLoginFailure(0, null);
        }
        super.onBackPressed();
    }

    protected void doLogin() {
        // Only auto sign-in shows the yid in the message; a tap shows the generic text.
        String loginMessage = mAutoSignIn ? String.format(getString(R.string.account_logging_into_yahoo_as), mYid)
                : getString(R.string.account_logging_into_yahoo);

        // Any dialog still showing is dismissed before its reference is replaced, so it cannot
        // stay on screen unreachable.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = new ProgressDialog(this, R.style.Theme_Account_Dialog);
        mProgressDialog.setTitle("");
        mProgressDialog.setMessage(loginMessage);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the progress dialog cancels the base class's login task.
                mLoginTask.cancelLogin();
            }
        });
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();

        // The base login receives null and the single-tap method; the progress dialog shown above
        // covers it.
        super.doLogin(null, LoginMethod.SINGLETAP);
    }

    @Override
    protected void onLoginError(int pErrorCode, String pMessage) {
        // The base handling runs first, then one of three paths: session expired, auto sign-in
        // failure, or an alert chosen by error code.
        super.onLoginError(pErrorCode, pMessage);

        // These take the session-expired path even during auto sign-in.
        if (pErrorCode == IAccountManager.LOGIN_GENERAL_ERROR
                || pErrorCode == IAccountManager.LOGIN_TOKEN_EXPIRE_ERROR) {
            if (!isFinishing()) {
                showSessionExpireAlert(pMessage);
            }
        } else if (mAutoSignIn && !isFinishing()) {
            Toast.makeText(getApplicationContext(), R.string.account_unable_to_sign_in, Toast.LENGTH_LONG).show();
            finish();
        } else {
            switch (pErrorCode) {
                // Airplane mode leads to the settings flow, authentication and SSL errors to the
                // network authentication flow, other network errors to a modal alert, and anything
                // else to a toast.
                case AccountErrors.ACCOUNT_NETWORK_UNAVAILABLE_AIRPLANE_MODE:
                    showSettingAlert();
                    break;
                case AccountErrors.ACCOUNT_NETWORK_AUTHENTICATION_ERROR:
                case AccountErrors.ACCOUNT_NETWORK_SSL_VERIFICATION_ERROR:
                    showBrowserAuthenticationAlert();
                    break;
                case AccountErrors.ACCOUNT_NETWORK_UNAVAILABLE:
                case AccountErrors.ACCOUNT_NETWORK_TIME_OUT:
                case AccountErrors.ACCOUNT_NETWORK_UNREACHABLE:
                    showErrorAlert(pMessage);
                    break;
                default:
                    showToast(pMessage);
                    break;
            }
        }
    }

    private void showSettingAlert() {
        // Posting through mHandler defers the call until the current callback has returned, as
        // every alert helper here does.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                SSOActivity.this.gotoAndroidSettingsForAirplaneMode();
            }
        });
    }

    private void showBrowserAuthenticationAlert() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                SSOActivity.this.gotoNetworkAuthentication();
            }
        });

    }

    /**
     * The url argument decides what OK does: empty sends the user to the password screen,
     * non-empty starts web verification with that url.
     */
    private void showSessionExpireAlert(final String url) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder lDialogBuilder = Dialogs.newAlertDialogBuilder(SSOActivity.this);

                lDialogBuilder.setMessage(SSOActivity.this.getString(R.string.account_session_expired));
                lDialogBuilder.setNegativeButton(SSOActivity.this.getString(R.string.cancel),null);
                lDialogBuilder.setPositiveButton(SSOActivity.this.getString(R.string.account_ok), new
                        DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface pDialog, int pWhich) {
                                pDialog.dismiss();
                                if (Util.isEmpty(url)) {
                                    // The user name starts as mYid and is replaced by the stored
                                    // account's user name when mYid is not empty.
                                    String username = mYid;
                                    if (!Util.isEmpty(mYid)) {
                                        IAccount account = AccountManager.getInstance(SSOActivity.this).getAccountSynchronized(mYid);
                                        username = account.getUserName();
                                    }
                                    startSignIn(username, LoginActivity.ACTIVITY_VIEW_REQUIRE_PASSWORD);
                                } else {
                                    onForceWebVerify(url);
                                }
                            }
                        }
                );

                AlertDialog lErrorDialog = lDialogBuilder.create();
                // Cancel, back and touches outside all close the dialog without further action.
                lErrorDialog.setCancelable(true);
                lErrorDialog.setCanceledOnTouchOutside(true);
                lErrorDialog.show();
            }
        });
    }

    private void showErrorAlert(final String msg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder dialogBuilder = Dialogs.newAlertDialogBuilder(SSOActivity.this);
                dialogBuilder.setMessage(msg);
                dialogBuilder.setPositiveButton(SSOActivity.this.getString(R.string.account_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog dialog = dialogBuilder.create();
                // The alert cannot be dismissed by back or an outside touch; only its OK button
                // closes it.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        });
    }

    private void showToast(final String pMessage) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // An InflateException while building the toast is caught and logged only when the
                // log level includes errors.
                try {
                    Toast.makeText(SSOActivity.this, pMessage, Toast.LENGTH_LONG).show();
                } catch (InflateException e) {
                    if (Log.sLogLevel >= Log.ERROR) {
                        Log.e(TAG, "Error showing toast", e);
                    }
                }
            }
        });
    }

    private void enterEditMode() {
        // Updates only this activity's buttons; callers also put the adapter into edit mode, and
        // the remove button is left to update() or the caller.
        isEditMode = true;

        editModeExitButton.setVisibility(View.VISIBLE);
        addAccountButton.setVisibility(View.GONE);
        editButton.setVisibility(View.INVISIBLE);
    }

    private void exitEditMode() {
        // Also closes and drops the remove confirmation, so a later configuration change will not
        // reopen it; callers pair this with viewAdapter.exitEditMode.
        isEditMode = false;

        removeButton.setVisibility(View.INVISIBLE);
        editModeExitButton.setVisibility(View.GONE);
        addAccountButton.setVisibility(View.VISIBLE);
        if (removeConfirmDialog != null && removeConfirmDialog.isShowing()) {
            removeConfirmDialog.dismiss();
        }
        removeConfirmDialog = null;
        editButton.setVisibility(View.VISIBLE);
    }
    
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void showPopupMenu() {
        // Does nothing when the popup is already open.
        if (!removePopupMenu.isShowing()) {
            // compute correct position of popup menu based on text direction
            boolean rtl = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // Right-to-left placement needs API 17, an app that declares RTL support, and a
                // default locale whose layout direction is RTL.
                rtl = (this.getApplicationInfo().flags & ApplicationInfo.FLAG_SUPPORTS_RTL) > 0 &&
                        TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
            }

            int xOff = 0;
            if (rtl) {
                // In right-to-left layouts the popup moves left by the button width only on KitKat
                // and later; earlier versions use no offset.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    xOff = -editButton.getWidth();
                }
            } else {
                // In left-to-right layouts the popup moves left by dropDownWidth so its right edge
                // meets the button's right edge.
                xOff = -dropDownWidth;
            }
            removePopupMenu.showAsDropDown(editButton, xOff, 0);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // The adapter's observable passes the selected count as an Integer; zero hides the remove
        // button.
        int selectedItems = (Integer)data;
        removeButton.setVisibility(selectedItems > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Runs the account's capability check off the UI thread behind a cancellable progress dialog
     * and turns its JSON reply into the next step.
     */
    private class PreCheckAccountTask extends AsyncTask<IAccount, Void, String> {
        /**
         * Saved in doInBackground so onPostExecute can still name the account when the reply
         * cannot be parsed.
         */
        private IAccount mAccount;

        @Override
        protected void onPreExecute() {
            // show progress
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            mProgressDialog = new ProgressDialog(SSOActivity.this, R.style.Theme_Account_Dialog);
            mProgressDialog.setTitle("");
            mProgressDialog.setMessage("");
            mProgressDialog.setCancelable(true);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // cancel(true) leads to onCancelled, which reports a cancelled login.
                    mPreCheckTask.cancel(true);
                }
            });
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(IAccount... params) {
            final IAccount account = params[0];
            mAccount = account;
            // The result is a JSON string carrying a result code and, for some errors, a url.
            return mAccount.checkAccountCapabilities();
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog is dismissed before any follow-up alert or screen is shown.
            mProgressDialog.dismiss();

            try {
                // A null result, malformed JSON or a missing result code all end in the catch
                // block, which opens the password screen.
                JSONObject errorJO = new JSONObject(result);
                int errorCode = errorJO.getInt(Constants.KEY_RESULT_CODE);
                // Only these two codes are acted on here, each after logging a one-tap sign-in
                // event; other codes only dismiss the progress dialog.
                if (errorCode == IAccountManager.LOGIN_GENERAL_ERROR
                        || errorCode == IAccountManager.LOGIN_ACCT_LIMITED_CAPABILITIES) {
                    PageParams pageParams = new PageParams();
                    pageParams.addPair("a_err", errorCode);
                    pageParams.addPair("a_nitems", mAccountManager.getAccountCount());
                    pageParams.addPair("a_pro", "y");
                    pageParams.addPair("a_bind", "y");
                    pageParams.addPair("a_method", "signin_onetap");
                    AccountUtils.logEvent("asdk_signin", pageParams);
                    if (errorCode == IAccountManager.LOGIN_GENERAL_ERROR) {
                        // optString returns an empty string when "url" is absent, which makes the
                        // session-expired OK button open the password screen.
                        String url = errorJO.optString("url");
                        showSessionExpireAlert(url);
                    } else if (errorCode == IAccountManager.LOGIN_ACCT_LIMITED_CAPABILITIES) {
                        // The whole JSON reply is passed on, not just the error code.
                        onLimitedCapabilities(result);
                    }
                }
            } catch (Exception e) {
                SSOActivity.this.startSignIn(mAccount.getUserName(), LoginActivity.ACTIVITY_VIEW_REQUIRE_PASSWORD);
            }
        }

        @Override
        protected void onCancelled() {
            // Cancelling the check reports a failure with the cancelled code and message.
            SSOActivity.this.showLoginResult(AccountLoginHelper.LoginState.FAILURE, AccountLoginHelper.LOGIN_CANCELLED,
                    getString(R.string.account_login_cancelled));
        }
    }
}
