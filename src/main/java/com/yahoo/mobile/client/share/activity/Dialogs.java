/*
 * Builds alert dialogs whose title and message are shown in inflated custom views, with the theme
 * and text colour chosen by platform level. newAlertDialogBuilder returns a
 * BidiAlertDialogBuilder, with a theme on Honeycomb and later. Its setTitle and setMessage
 * overrides inflate a new title or message layout on each call. They colour its text with
 * getTextColor and install it as the custom title or content view. getDialogMaxHeightDP returns
 * the screen height in dp minus an amount that depends on the platform level.
 */
package com.yahoo.mobile.client.share.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.yahoo.mobile.client.android.libs.account.R;

public class Dialogs {

    /**
     * Amount in dp that getDialogMaxHeightDP subtracts from the screen height: 170 on Honeycomb
     * and later, 200 before.
     */
    private static int DLG_VISIBLE_HEIGHT_OFFSET_HONEYCOMB = 170;
    private static int DLG_VISIBLE_HEIGHT_OFFSET = 200;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static Builder newAlertDialogBuilder(Context ctx) {

        // The builder constructor that takes a theme exists only from Honeycomb on, so older
        // platforms get the default dialog theme.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? new BidiAlertDialogBuilder(ctx, R.style.Theme_Account_Dialog) : new BidiAlertDialogBuilder(ctx);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static int getTextColor() {

        // Black text on Honeycomb and later, where the themed builder is used; white text before.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? Color.BLACK : Color.WHITE;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static int getDialogMaxHeightDP(Context ctx) {

        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        float density = dm.density;
        int screenHeight = dm.heightPixels;

        // Converts pixels to dp, rounded to the nearest value. For example, 1920 px at density 3.0
        // gives 640 dp, so the method returns 470 on Honeycomb or later.
        screenHeight = (int) (screenHeight / density + 0.5f);

        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? screenHeight - DLG_VISIBLE_HEIGHT_OFFSET_HONEYCOMB : screenHeight - DLG_VISIBLE_HEIGHT_OFFSET;
    }

    public static class BidiAlertDialogBuilder extends Builder {

        private View messageView;
        private View titleView;
        private TextView messageTextView;
        private TextView titleTextView;
        LayoutInflater inflater;

        public BidiAlertDialogBuilder(Context context) {

            super(context);
            inflater = LayoutInflater.from(context);
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public BidiAlertDialogBuilder(Context context, int theme) {

            super(context, theme);
            inflater = LayoutInflater.from(context);
        }

        private void customMessageView() {

            // A new view is inflated on every call, so calling setMessage again installs a new
            // view rather than reusing the old one.
            messageView = inflater.inflate(R.layout.account_dlg_message_view, null);
            messageTextView = (TextView) messageView.findViewById(R.id.account_alert_message);
            messageTextView.setTextColor(getTextColor());
        }

        private void customTitleView() {

            titleView = inflater.inflate(R.layout.account_dlg_title_view, null);
            titleTextView = (TextView) titleView.findViewById(R.id.account_alert_title);
            titleTextView.setTextColor(getTextColor());
        }

        @Override
        public Builder setMessage(CharSequence message) {

            customMessageView();
            messageTextView.setText(message);
            // The message is installed as the dialog's content view. It therefore replaces any
            // view passed to setView earlier, and a later setView call replaces the message.
            setView(messageView);

            return this;
        }

        @Override
        public Builder setMessage(int messageId) {

            customMessageView();
            messageTextView.setText(messageId);
            setView(messageView);

            return this;
        }

        @Override
        public Builder setTitle(int titleId) {

            customTitleView();
            titleTextView.setText(titleId);
            // setCustomTitle replaces the builder's standard title area with the inflated view.
            setCustomTitle(titleView);

            return this;
        }

        @Override
        public Builder setTitle(CharSequence title) {

            customTitleView();
            titleTextView.setText(title);
            setCustomTitle(titleView);

            return this;
        }

    }
}
