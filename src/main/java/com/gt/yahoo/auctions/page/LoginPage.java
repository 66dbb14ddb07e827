/*
 * Shows a login form in a dialog and signs the user in. show builds the dialog, titled with the
 * value from setTitle or the default login string. The submit button runs login, which, when both
 * fields are filled, fetches a token, saves the token and username on the application, and logs in
 * with them. A non-null account is stored on the application, delivered to the listener through
 * the handler after a 100 ms delay, and the dialog is hidden. The listener must be set before a
 * login succeeds, or no message is posted.
 */
package com.gt.yahoo.auctions.page;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.gt.http.ConnectionException;
import com.gt.yahoo.auctions.R;
import com.gt.yahoo.auctions.bean.ErrorException;
import com.gt.yahoo.auctions.pojo.Account;
import com.gt.yahoo.auctions.task.AuctionAsyncTask;

public class LoginPage extends Page {

    private EditText usernameEditText;
    private EditText passwordEditText;
    private AlertDialog dialog;
    private String title;
    private OnLoginSuccessListener onLoginSuccessListener;

    public LoginPage(MainPage mainPage) {
        super(mainPage);
    }

    @Override
    public void show(Bundle bundle) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.page_login, null);
        // Falls back to the default login string only when setTitle was not called; once filled
        // in, that value stays for later show calls.
        if (title == null) {
            title = getContext().getString(R.string.login);
        }

        usernameEditText = (EditText) view.findViewById(R.id.page_login_username);
        passwordEditText = (EditText) view.findViewById(R.id.page_login_password);
        Button submitButton = (Button) view.findViewById(R.id.page_login_submit);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(title);
        builder.setView(view);

        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                login();
            }
        });

        dialog = builder.create();
        dialog.show();
    }

    private void new_2014_login() {
    }

    private void login() {
        final String username = usernameEditText.getText().toString();
        final String password = passwordEditText.getText().toString();
        // Both fields must be non-empty; otherwise only the username_or_password_empty toast
        // appears and no request is made.
        if (username != null && !"".equals(username) && password != null && !"".equals(password)) {
            new AuctionAsyncTask<Void, Void, Account>(mainPage) {

                @Override
                protected Account doInBackground(Void param) throws ConnectionException, ErrorException {

                    String token = getContentService().getToken(username, password);
                    // Token and username are saved before the login call, so they remain stored
                    // even when login returns null or throws.
                    getApplication().saveToken(token);
                    getApplication().saveUsername(username);
                    Account account = getContentService().login(username, token);

                    return account;
                }

                @Override
                protected void doOnSuccess(Account account) {
                    // A null account counts as wrong credentials, and the dialog stays open for
                    // another try.
                    if (account != null) {
                        getApplication().setAccount(account);
                        if (onLoginSuccessListener != null) {
                            // The account goes through the handler with a 100 ms delay instead of
                            // calling the listener directly; the message number 1 is not checked
                            // by handleMessage.
                            Message msg = handler.obtainMessage(1, account);
                            handler.sendMessageDelayed(msg, 100);
                        }
                        dialog.hide();
                    } else {
                        Toast.makeText(getContext(), R.string.username_or_password_error, Toast.LENGTH_SHORT).show();
                    }
                }
            }.execute();
        } else {
            Toast.makeText(getContext(), R.string.username_or_password_empty, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The handler is created with the page and bound to the looper of the thread that constructs
     * it. It reads onLoginSuccessListener when the message is delivered, not when it was posted.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            Account account = (Account) msg.obj;
            onLoginSuccessListener.onLoginSuccess(account);
        }
    };

    /**
     * Must be set before a successful login, because the delayed message is posted only when a
     * listener exists.
     */
    public void setOnLoginSuccessListener(OnLoginSuccessListener onLoginSuccessListener) {
        this.onLoginSuccessListener = onLoginSuccessListener;
    }

    /**
     * Takes effect at the next show call, since the title is applied when the dialog is built.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void renew() {
    }

    // ===========================================================
    // == Interface
    // ===========================================================

    public interface OnLoginSuccessListener {

        /**
         * Called with the non-null account from a successful login.
         */
        public void onLoginSuccess(Account account);
    }
}
