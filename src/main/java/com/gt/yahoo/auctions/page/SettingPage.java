/*
 * Builds the settings screen shown as a layer over the main page: the signed-in account name,
 * logout and save buttons, and twelve notification checkboxes, each backed by a flag in the
 * application's Setting. show inflates the layout and resolves the active account through the
 * account manager into mAccount. Whether that field is null decides which buttons and which
 * checkbox panel are visible, and with no account the login page opens straight away. A successful
 * login refreshes the same views and starts NotificationTask, and logout hides them and stops it.
 * Saving copies the checkbox states into Setting and sends the enabled event codes to the server;
 * Setting is persisted only from the success callback.
 */
package com.gt.yahoo.auctions.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.gt.http.ConnectionException;
import com.gt.yahoo.auctions.AuctionApplication;
import com.gt.yahoo.auctions.R;
import com.gt.yahoo.auctions.bean.ErrorException;
import com.gt.yahoo.auctions.item.SearchCheckboxItem;
import com.gt.yahoo.auctions.pojo.Account;
import com.gt.yahoo.auctions.pojo.Setting;
import com.gt.yahoo.auctions.service.ContentService;
import com.gt.yahoo.auctions.task.AuctionAsyncTask;
import com.gt.yahoo.auctions.task.NotificationTask;
import com.yahoo.mobile.client.share.SpaceId;
import com.yahoo.mobile.client.share.account.AccountManager;
import com.yahoo.mobile.client.share.account.IAccount;
import com.yahoo.mobile.client.share.tracking.Tracking;
import com.yahoo.mobile.client.share.util.Util;
import com.yahoo.uda.yi13n.PageParams;
import com.yahoo.uda.yi13n.YI13N;

import java.util.ArrayList;
import java.util.List;

public class SettingPage extends HomePage {
	/**
	 * 账户显示部分
	 */
	private TextView accountNameView;
	public SettingPage(MainPage mainPage) {
		super(mainPage);
	}
	private Button logoutButton;
	private Button saveButton;
	
	/**
	 * Account taken from the application, and replaced by the one handed to the login listener; it
	 * is kept apart from mAccount, which is the field every visibility check reads.
	 */
	private Account account;
	
	private View noticSettingLayout;
	/**
	 * One checkbox per notification type: setSettings loads them from Setting and saveNotiSetting
	 * reads them back, so a new type needs a field, a findViewById call and lines in both methods.
	 */
	private SearchCheckboxItem notiNANItem;
    private SearchCheckboxItem notiNBCItem;
    private SearchCheckboxItem notiNBIItem;
    private SearchCheckboxItem notiNBMItem;
    private SearchCheckboxItem notiNCCItem;
    private SearchCheckboxItem notiNCNItem;
    private SearchCheckboxItem notiNNWItem;
    private SearchCheckboxItem notiNOBItem;
    private SearchCheckboxItem notiNQAItem;
    private SearchCheckboxItem notiNRAItem;
    private SearchCheckboxItem notiNRRItem;
    private SearchCheckboxItem notiNWLItem;
	
	/**
	 * Account resolved from the account manager's current active user; null means signed out, and
	 * both show and the guard in showLoginPage depend on it.
	 */
	private IAccount mAccount;
	private AccountManager mAccountManager;
	@Override
	public void show(Bundle bundle) {
		Tracking.getInstance(getApplication().getYahooId()).addTracking(SpaceId.Setting, 0);
		YI13N.getInstance().logEvent(SpaceId.Setting, null, new PageParams());
		String lLastActiveUser = AuctionApplication.getInstance().getAccountManager().getCurrentActiveAccount();
		mAccountManager = AuctionApplication.getInstance().getAccountManager();
		// An empty active-user name gives a null mAccount, which hides the account-only controls
		// below and opens the login page at the end of show.
		mAccount = Util.isEmpty(lLastActiveUser) ? null : AuctionApplication.getInstance().getAccountManager().getAccountSynchronized(lLastActiveUser);
		
		View contentView = LayoutInflater.from(getContext()).inflate(
				R.layout.page_setting, null);
		// 显示账户

		account = getApplication().getAccount();

		accountNameView = (TextView) contentView
				.findViewById(R.id.page_setting_account_name);
		// With no account the name view keeps whatever text the layout supplies.
		if (mAccount != null) {
			accountNameView.setText(mAccount.getUserName());
		}
		View accountGroup = contentView
				.findViewById(R.id.page_setting_account_group);
		// Tapping the account row opens login only while no one is signed in, because
		// showLoginPage checks mAccount.
		accountGroup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showLoginPage();
			}
		});
		
		logoutButton = (Button) contentView.findViewById(R.id.page_setting_logout_button);
		saveButton = (Button)contentView.findViewById(R.id.page_setting_save_button);
		
		if (mAccount != null) {
			logoutButton.setVisibility(View.VISIBLE);
			saveButton.setVisibility(View.VISIBLE);
		} else {
			logoutButton.setVisibility(View.GONE);
			saveButton.setVisibility(View.GONE);
		}
		
		logoutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logout();
			}
		});
		
		saveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				saveNotiSetting();
			}
		});
		
		noticSettingLayout = contentView.findViewById(R.id.page_setting_notic_setting_layout);
		
		notiNCCItem = (SearchCheckboxItem)contentView.findViewById(R.id.page_setting_notic_type_ncc);
		notiNRAItem = (SearchCheckboxItem)contentView.findViewById(R.id.page_setting_notic_type_nra);
        notiNRRItem = (SearchCheckboxItem)contentView.findViewById(R.id.page_setting_notic_type_nrr);
        notiNOBItem = (SearchCheckboxItem)contentView.findViewById(R.id.page_setting_notic_type_nob);
        notiNBIItem = (SearchCheckboxItem)contentView.findViewById(R.id.page_setting_notic_type_nbi);
        notiNBCItem = (SearchCheckboxItem)contentView.findViewById(R.id.page_setting_notic_type_nbc);
        notiNBMItem = (SearchCheckboxItem)contentView.findViewById(R.id.page_setting_notic_type_nbm);
        notiNWLItem = (SearchCheckboxItem)contentView.findViewById(R.id.page_setting_notic_type_nwl);
        notiNCNItem = (SearchCheckboxItem)contentView.findViewById(R.id.page_setting_notic_type_ncn);
        notiNANItem = (SearchCheckboxItem)contentView.findViewById(R.id.page_setting_notic_type_nan);
        notiNNWItem = (SearchCheckboxItem)contentView.findViewById(R.id.page_setting_notic_type_nnw);
        notiNQAItem = (SearchCheckboxItem)contentView.findViewById(R.id.page_setting_notic_type_nqa);
        
        if (mAccount == null) {
        	noticSettingLayout.setVisibility(View.GONE);
		} else {
			noticSettingLayout.setVisibility(View.VISIBLE);
		}
		
		// Checkboxes are filled from the stored Setting even while their panel is hidden, so they
		// already hold the saved values if a later login reveals the panel.
		setSettings();
		
		mainPage.showLayerPage(contentView);
		// The login page is opened only after the settings layer has been shown.
		if (mAccount == null) {
			showLoginPage();
		}
	}
	
	private void setSettings() {
		Setting setting = getApplication().getSetting();
		
		notiNCCItem.setChecked(setting.isNotiNCC());
		notiNRAItem.setChecked(setting.isNotiNRA());
		notiNRRItem.setChecked(setting.isNotiNRR());
		notiNOBItem.setChecked(setting.isNotiNOB());
		notiNBIItem.setChecked(setting.isNotiNBI());
		notiNBCItem.setChecked(setting.isNotiNBC());
		notiNBMItem.setChecked(setting.isNotiNBM());
		notiNWLItem.setChecked(setting.isNotiNWL());
		notiNCNItem.setChecked(setting.isNotiNCN());
		notiNANItem.setChecked(setting.isNotiNAN());
		notiNNWItem.setChecked(setting.isNotiNNW());
		notiNQAItem.setChecked(setting.isNotiNQA());
	}

	private void showLoginPage() {
		if (mAccount == null) {
			NewLoginPage newLoginPage = new NewLoginPage(mainPage);
			newLoginPage
					.setOnLoginSuccessListener(new NewLoginPage.OnLoginSuccessListener() {

						@Override
						public void onLoginSuccess(Account account) {
							accountNameView.setText(account.getUserName());
							SettingPage.this.account = account;
							String lActiveUser = mAccountManager.getCurrentActiveAccount();
							// mAccount is re-read from the account manager's active user rather
							// than taken from the listener's argument.
							mAccount = Util.isEmpty(lActiveUser) ? null : mAccountManager.getAccountSynchronized(lActiveUser);
							
							logoutButton.setVisibility(View.VISIBLE);
							saveButton.setVisibility(View.VISIBLE);
							
							noticSettingLayout.setVisibility(View.VISIBLE);
							setSettings();
							// Starts NotificationTask on login whatever the notification flags
							// currently are.
							NotificationTask.startTask(mainPage.getApplication());
						}
					});
			newLoginPage.show(null);
		}
	}

	private void logout() {
		// 退出 account
		mAccount = null;
		try {
			String lastLoginString = AuctionApplication
					.getInstance()
					.getAccountManager()
					.getCurrentActiveAccount();
			AuctionApplication.getInstance().getAccountManager()
					.signOut(lastLoginString, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		logoutButton.setVisibility(View.GONE);
		saveButton.setVisibility(View.GONE);
		noticSettingLayout.setVisibility(View.GONE);

		// Clears the application's stored account, token and username, then ends the content
		// service's session and stops NotificationTask.
		getApplication().setAccount(null);
		getApplication().saveToken(null);
		getApplication().saveUsername(null);
		accountNameView.setText("");
		getContentService().logout();
		NotificationTask.stopTask();
	}
	
	private void saveNotiSetting() {
		// All twelve states are read once, so the Setting update and the event list come from the
		// same snapshot.
		boolean notiNCC = notiNCCItem.isChecked();
		boolean notiNRA = notiNRAItem.isChecked();
		boolean notiNRR = notiNRRItem.isChecked();
		boolean notiNOB = notiNOBItem.isChecked();
		boolean notiNBI = notiNBIItem.isChecked();
		boolean notiNBC = notiNBCItem.isChecked();
		boolean notiNBM = notiNBMItem.isChecked();
		boolean notiNWL = notiNWLItem.isChecked();
		boolean notiNCN = notiNCNItem.isChecked();
		boolean notiNAN = notiNANItem.isChecked();
		boolean notiNNW = notiNNWItem.isChecked();
		boolean notiNQA = notiNQAItem.isChecked();
		
		// The application's Setting instance is changed in place here, before the server call,
		// while saveSetting runs only in doOnSuccess.
		final Setting setting = getApplication().getSetting();
		setting.setNotiNCC(notiNCC);
		setting.setNotiNRA(notiNRA);
		setting.setNotiNRR(notiNRR);
		setting.setNotiNOB(notiNOB);
		setting.setNotiNBI(notiNBI);
		setting.setNotiNBC(notiNBC);
		setting.setNotiNBM(notiNBM);
		setting.setNotiNWL(notiNWL);
		setting.setNotiNCN(notiNCN);
		setting.setNotiNAN(notiNAN);
		setting.setNotiNNW(notiNNW);
		setting.setNotiNQA(notiNQA);
		
		// One lower-case code is added per checked box, in fixed order; with only NCC and NWL
		// checked the list is [ncc, nwl], and with none checked it is empty.
		final List<String> eventList = new ArrayList<String>();
		if (notiNCC) {
			eventList.add("ncc");
		}
		if (notiNRA) {
			eventList.add("nra");
		}
		if (notiNRR) {
			eventList.add("nrr");
		}
		if (notiNOB) {
			eventList.add("nob");
		}
		if (notiNBI) {
			eventList.add("nbi");
		}
		if (notiNBC) {
			eventList.add("nbc");
		}
		if (notiNBM) {
			eventList.add("nbm");
		}
		if (notiNWL) {
			eventList.add("nwl");
		}
		if (notiNCN) {
			eventList.add("ncn");
		}
		if (notiNAN) {
			eventList.add("nan");
		}
		if (notiNNW) {
			eventList.add("nnw");
		}
		if (notiNQA) {
			eventList.add("nqa");
		}
		
		new AuctionAsyncTask<Void, Void, Void>(mainPage) {

            @Override
            protected Void doInBackground(Void params) throws ConnectionException, ErrorException {
            	ContentService contentService = mainPage.getContentService();
            	// Only enabled codes are sent; unchecked types are left out of the list rather
            	// than sent as false.
            	contentService.notificationPreferencesSetting(null, eventList);
            	return null;
            }

            @Override
            protected void doOnSuccess(Void result) {
            	Toast.makeText(SettingPage.this.getContext(), R.string.save_notification_success, Toast.LENGTH_SHORT).show();
            	SettingPage.this.getApplication().saveSetting(setting);
            	// NotificationTask runs only if at least one flag is on; with every box unchecked
            	// it is stopped, so saving an empty selection ends it until a later save or login
            	// starts it again.
            	if (setting.isNotiNCC() || setting.isNotiNRA()
						|| setting.isNotiNRR() || setting.isNotiNOB()
						|| setting.isNotiNBI() || setting.isNotiNBC()
						|| setting.isNotiNBM() || setting.isNotiNWL()
						|| setting.isNotiNCN() || setting.isNotiNAN()
						|| setting.isNotiNNW() || setting.isNotiNQA()) {
            		NotificationTask.startTask(SettingPage.this.getApplication());
            	} else {
            		NotificationTask.stopTask();
            	}
            }
        }.execute();
		
	}

}
