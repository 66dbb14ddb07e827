package com.yahoo.mobile.client.share.accountmanager;

import android.content.Context;
import android.content.SharedPreferences;

import com.yahoo.mobile.client.share.account.AccountManager;
import com.yahoo.mobile.client.share.account.json.GoodFallbackCheckerResponse;
import com.yahoo.mobile.client.share.account.json.MemberShipException;
import com.yahoo.mobile.client.share.logging.Log;
import com.yahoo.mobile.client.share.util.Util;

import org.json.JSONException;

/**
 * A class that uses the account requestFallbackStatus API to 
 * appropriately update the fallback status
 *
 * NOTE: Only the fallback_uri field is used by mobile
 */

public class FallbackChecker {
    private static final String TAG = "FallbackChecker";
    
    private final Context mContext;

    private String mFallbackUri;

    public static final String FALLBACK_MODE_SIGNIN = "auth";

    private final String mMode;
    
    /**
     * Construct a new checker
     * @param context context for settings
     * @param mode indicate which mode for fallback check (sign in, sign up, etc.)
     */
    public FallbackChecker(Context context, String mode) {    
        // The message names only the mode, but a null context throws here too.
        if (mode == null || context == null) {
            throw new NullPointerException("fallback mode is null");
        }
        mMode = mode;
        mContext = context ;

        SharedPreferences settings = context.getSharedPreferences(Util.getSharedPrefsId(),
                Context.MODE_PRIVATE);
        // "" when nothing is stored, so the uri is never null right after construction.
        mFallbackUri = settings.getString(Constants.PREF_FALLBACK_URI + mMode, "");

    }

    /**
     * @return the fallback uri. This can return null
     */
    public synchronized String getFallbackUri() {
        return mFallbackUri;
    }

    /**
     * Update the fallback status
     * @param fallbackUri the new fallback uri
     */
    public synchronized void updateFallbackUri(String fallbackUri) {
        mFallbackUri = fallbackUri;
        persistFallbackStatus();
    }

    /**
     * Update the fallback status from a network call on a background thread.
     */
    public void updateFallbackUri(final AccountNetworkAPI networkApi) {
        // Returns at once. The uri changes whenever the thread finishes, and two calls may finish
        // in either order.
        Thread authThread = new Thread() {
            @Override
            public void run() {
                // A failed request is logged and leaves this null, which still goes through the
                // parse step below.
                String fallbackStatusResponse = null;
                try {
                    fallbackStatusResponse = networkApi.requestFallbackStatus(mMode);
                } catch (Throwable e) {
                    Log.e(TAG, "fallback check failed", e);
                }

                String fallbackUri = null;

                // any parse failure leaves the fallback uri null
                try {
                    GoodFallbackCheckerResponse checkerResponse = new GoodFallbackCheckerResponse(fallbackStatusResponse);
                    fallbackUri = checkerResponse.getFallbackuri();

                } catch (IllegalArgumentException iae) {
                } catch (JSONException jse) {
                }  catch (MemberShipException me) {
                }

                // update and persist under the same lock as the other accessors
                synchronized (FallbackChecker.this) {
                    // This overwrites even when the result is null, so a failed check clears a
                    // previously stored uri.
                    mFallbackUri = fallbackUri;
                    // for testing
                    if (!Util.isEmpty(mFallbackUri) && "bvt".equals(AccountManager.LOGIN_ENV)) {
                        // Replaces only a non-empty uri, and only when LOGIN_ENV is "bvt".
                        mFallbackUri = "https://fallback-test.example";                      
                    }
                    persistFallbackStatus();
                }
            }
        };
        authThread.start();
    }
    
    private void persistFallbackStatus() {
        SharedPreferences.Editor editor = mContext.getSharedPreferences(
                Util.getSharedPrefsId(), Context.MODE_PRIVATE).edit();
        // A null value removes the entry, so a later checker reads back "" instead of null.
        editor.putString(Constants.PREF_FALLBACK_URI + mMode, mFallbackUri);
        // commit() writes synchronously, and callers hold the lock, so readers wait for the disk
        // write.
        editor.commit();
    }
}
