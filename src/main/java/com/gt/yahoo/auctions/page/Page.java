/*
 * Base for every screen shown inside MainPage: it holds the MainPage it was built with and
 * forwards context, content service, application and activity lookups to it. Subclasses must
 * implement show and renew, while back handling and refresh default to doing nothing.
 */
package com.gt.yahoo.auctions.page;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.gt.yahoo.auctions.AuctionApplication;
import com.gt.yahoo.auctions.service.ContentService;

public abstract class Page {
	protected MainPage mainPage;

	public Page(MainPage mainPage) {
		this.mainPage = mainPage;
	}

	public abstract void show(Bundle bundle);
	public abstract void renew();
	
	public Context getContext() {
		return mainPage.getContext();
	}

	public ContentService getContentService() {
		return mainPage.getContentService();
	}

	public AuctionApplication getApplication() {
		return mainPage.getApplication();
	}
	
	public Activity getActivity() {
		return mainPage.getActivity();
	}
	
	/**
	 * Returning false means the page did not consume the back press.
	 */
	public boolean handleBack() {
		return false;
	}

	public boolean canRefresh() {
		return false;
	}
	
	public void refresh() {}
	
}
