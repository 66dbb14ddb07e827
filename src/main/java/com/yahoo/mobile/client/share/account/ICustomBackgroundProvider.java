/*
 * Hook that lets the host app supply its own view behind the sign-in screens.
 */
package com.yahoo.mobile.client.share.account;

import android.view.View;

/**
 * Gives the sign-in screens a view to show behind their form; null keeps the default.
 */
public interface ICustomBackgroundProvider {
    public View getSignInBackground();
}
