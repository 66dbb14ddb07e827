/*
 * Keeps the fc and fsc cookies and a global salt in step between apps over ordered broadcasts.
 * Each action reads its value from the result extras passed along the receiver chain. An empty
 * value is filled from local storage for later receivers and the sender, and a non-empty value is
 * stored locally when it differs. The bundle is then put back as the result.
 */
package com.yahoo.mobile.client.share.accountmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.yahoo.mobile.client.share.account.AccountManager;
import com.yahoo.mobile.client.share.util.Util;

/** 
 * @see AccountManager
 */
public class AccountDataReceiver extends BroadcastReceiver {
	final static String TAG = "AccountDataReceiver";
	public static final String ACTION_ACCOUNT_GLOBAL_SALT_UPDATE = "com.yahoo.android.account.globalsalt";
	public static final String ACTION_ACCOUNT_COOKIE_UPDATE = "com.yahoo.android.account.cookie";
	
	public static final String EXTRA_GLOBAL_SALT = "global_salt";
	public static final String EXTRA_COOKIE_NAME = "cn"; 
	public static final String EXTRA_COOKIE_VALUE = "cv";
	
	@Override
	public void onReceive(Context pContext, Intent pIntent) {
		// With true, an empty bundle is made when no result extras were set yet, so the gets and
		// puts below always have a bundle to work on.
		Bundle lResultBundle = getResultExtras(true);

		if (pIntent.getAction().equals(ACTION_ACCOUNT_COOKIE_UPDATE)) {
			String lBroadCastDataCookieName = lResultBundle
					.getString(EXTRA_COOKIE_NAME);
			if (Util.isEmpty(lBroadCastDataCookieName))
				return;

			// A null or empty value asks for this app's copy, and any other value is offered for
			// storing; cookie names other than fc and fsc change nothing.
			String lBroadCastDataCookieValue = lResultBundle
					.getString(EXTRA_COOKIE_VALUE);

			// FC cookie
			if (lBroadCastDataCookieName.equals("fc")) {
				// we'll push the local cookie out
				if (Util.isEmpty(lBroadCastDataCookieValue)) {
					// make sure our local cookie is not empty
					String lLocalFCookie = AccountManager.getInstance(pContext)
							.getFCookie();
					if (!Util.isEmpty(lLocalFCookie))
						lResultBundle.putString("fc", lLocalFCookie);
				}
				// we'll store the cookie from the broadcast
				else {
					if (!lBroadCastDataCookieValue.equals(
							AccountManager.getInstance(pContext).getFCookie()))
						AccountManager.getInstance(pContext).setFCookie(
								lBroadCastDataCookieValue);
				}
			}

			// FSC cookie
			if (lBroadCastDataCookieName.equals("fsc")) {
				// we'll push the local cookie out
				if (Util.isEmpty(lBroadCastDataCookieValue)) {
					// make sure our local cookie is not empty
					String lLocalFSCookie = AccountManager.getInstance(
							pContext).getFSCookie();
					if (!Util.isEmpty(lLocalFSCookie))
						lResultBundle.putString("fsc", lLocalFSCookie);
				}
				// we'll store the cookie from the broadcast
				else {
					if (!lBroadCastDataCookieValue.equals(
							AccountManager.getInstance(pContext).getFSCookie()))
						AccountManager.getInstance(pContext).setFSCookie(
								lBroadCastDataCookieValue);
				}
			}
		} else if (pIntent.getAction().equals(
				ACTION_ACCOUNT_GLOBAL_SALT_UPDATE)) {

			String lBroadCastDataSalt = lResultBundle
					.getString(EXTRA_GLOBAL_SALT);
			// we'll push the local salt out
			if (Util.isEmpty(lBroadCastDataSalt)) {
				// The salt is kept under "v2_salt" in the private preferences named by
				// Util.getSharedPrefsId(), and reads as "" when unset.
				String lGlobalSalt = pContext.getSharedPreferences(
						Util.getSharedPrefsId(), Context.MODE_PRIVATE)
						.getString("v2_salt", "");
				if (!Util.isEmpty(lGlobalSalt))
					lResultBundle.putString(EXTRA_GLOBAL_SALT, lGlobalSalt);
			}
			// we'll store the salt from broadcast
			else {
				String lGlobalSalt = pContext.getSharedPreferences(
						Util.getSharedPrefsId(), Context.MODE_PRIVATE)
						.getString("v2_salt", "");
				// That "" default means lGlobalSalt is never null here, and an equal salt skips
				// the write.
				if (!lGlobalSalt.equals(lBroadCastDataSalt)) {
					SharedPreferences.Editor editor = pContext.getSharedPreferences(
							Util.getSharedPrefsId(), Context.MODE_PRIVATE).edit();
					editor.putString("v2_salt", lBroadCastDataSalt);
					editor.commit();
				}

			}
		}

		// Passes any filled-in cookie or salt on to the next receiver and into the sender's final
		// result.
		setResultExtras(lResultBundle);

	}
}
