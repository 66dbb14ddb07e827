/*
 * Base for the home tab's pages. showHeader installs the home header with its tab strip unless it
 * is already shown, and the tab listener switches mainPage among the hot, closing and bookmark
 * pages.
 */
package com.gt.yahoo.auctions.page;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.gt.yahoo.auctions.R;
import com.gt.yahoo.auctions.item.TabItem;

public abstract class HomePage extends Page {
	protected TabItem tab = null;
	
	public HomePage(MainPage mainPage) {
		super(mainPage);
	}
	
	protected void showHeader() {
		Context context = mainPage.getContext();
		View headerView = mainPage.getHeader();
		
		// The header is rebuilt only when none is shown or the current one is not the home header.
		// tab is assigned only on this path, so a page that reuses an existing header leaves it
		// null.
		if (headerView == null 
				|| (headerView != null && headerView.getId() != R.id.header_home)) {// set header
			headerView = LayoutInflater.from(context).inflate(R.layout.header_home, null);
			tab = (TabItem) headerView.findViewById(R.id.item_header_home_tab);
			tab.setOnTabClickListener(new TabClickListener());
			mainPage.showHeader(headerView);
		}
	}
	
	@Override
	public void renew() {
		mainPage.selectTab(R.id.buttom_tab_home);
	}
	
	private class TabClickListener implements TabItem.OnTabClickListener {

		@Override
		public void onTabClick(View v) {
			// Ids other than the three listed tabs are ignored.
			switch (v.getId()) {
			case R.id.tab_hot:
				mainPage.toPage(HomeHotPage.class);
				break;
			case R.id.tab_closing:
				mainPage.toPage(HomeClosingPage.class);
				break;
			case R.id.tab_bookmark:
				mainPage.toPage(HomeBookmarkPage.class);
				break;
			}
		}
	}
}
