/*
 * Captures the system web view's user agent string once, during application startup, and exposes
 * it statically. The constructor registers the single instance that getInstance returns, so the
 * application object must be constructed before any static getter is used. getBrowserUserAgent
 * stays null until onCreate has run.
 */
package com.yahoo.mobile.client.share.apps;

import android.app.Application;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The base application class that keeps the browser user agent string.
 */
public class ApplicationBase2 extends Application {

    private static ApplicationBase2 _instance = null;

    /**
     * Returns the ApplicationBase instance.
     * @return The ApplicationBase instance.
     */
    public static ApplicationBase2 getInstance() {
        return _instance;
    }


    /**
     * Registers this object as the shared instance; constructing a second one throws
     * IllegalStateException instead of replacing the first.
     */
    public ApplicationBase2() {
        if (_instance != null) {
            throw new IllegalStateException("Only one ApplicationBase allowed!");
        }
        _instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        WebView browserWebView = new WebView(getApplicationContext());
        WebSettings browserWebSettings = browserWebView.getSettings();
        s_BrowserUserAgent = browserWebSettings.getUserAgentString();

        browserWebView.destroy();
    }

    private static String s_UserAgent = null;
    private static String s_UserAgent_Push = null;
    private static String s_BrowserUserAgent = null;

    /**
     * Returns the user agent string of the system web view.
     * @return The browser user agent string.
     */
    public static String getBrowserUserAgent() {
        return s_BrowserUserAgent;
    }
}
