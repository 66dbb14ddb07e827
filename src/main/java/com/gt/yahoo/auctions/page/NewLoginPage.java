/*
 * Starts sign-in through MainActivity when no account is currently active, and hands it the
 * listener registered with setOnLoginSuccessListener. When an account is already active, show does
 * nothing and the listener is not called.
 */
package com.gt.yahoo.auctions.page;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.gt.common.Log;
import com.gt.yahoo.auctions.AuctionApplication;
import com.gt.yahoo.auctions.MainActivity;
import com.gt.yahoo.auctions.pojo.Account;
import com.yahoo.mobile.client.share.util.Util;

public class NewLoginPage extends Page {

	public NewLoginPage(MainPage mainPage) {
		super(mainPage);
	}

	private OnLoginSuccessListener onLoginSuccessListener;

	@Override
	public void renew() {
	}

	@Override
	public void show(Bundle bundle) {
		String lLastActiveUser = AuctionApplication.getInstance().getAccountManager().getCurrentActiveAccount();
		Log.e("NewLoginPage", "## lLastActiveUser : " + lLastActiveUser);
		if (Util.isEmpty(lLastActiveUser)) {
			signIn();
		}
	}

	private void signIn() {
		Log.e("NewLoginPAge", "## sign in now");
		// Any failure, including the activity not being a MainActivity, is only logged, and the
		// listener is never called.
		try {
			((MainActivity) getActivity()).signIn(onLoginSuccessListener);
		} catch (Exception e) {
			Log.e("Account", e.toString());
		}
	}

	private Handler handler = new Handler() {
		// Casts msg.obj to an Account and passes it to the listener, so a listener must have been
		// set before a message arrives.
		public void handleMessage(Message msg) {
			Account account = (Account) msg.obj;
			onLoginSuccessListener.onLoginSuccess(account);
		}
	};

	/**
	 * Set this before show, because signIn passes whichever listener is held at that moment.
	 */
	public void setOnLoginSuccessListener(OnLoginSuccessListener listener) {
		onLoginSuccessListener = listener;
	}

	public static interface OnLoginSuccessListener {
		void onLoginSuccess(Account account);
	}
}
