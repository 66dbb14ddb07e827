/*
 * Shows the buying side of the user's auctions as four lists: watchlist, bidding, winning and
 * lost. show sets up the header, inflates the layout, hands it to MainPage as the content page and
 * loads the watchlist. Each tab click stores the matching currentPageStatus before loading, and
 * getView reads it to pick the row builder. Each load records tracking, then runs a
 * MyAuctionAsyncTask subclass whose getGoodsPager supplies the ContentService call, or calls
 * showLoginPage when nobody is logged in. reflash reloads whichever tab is current.
 */
package com.gt.yahoo.auctions.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.gt.http.ConnectionException;
import com.gt.widget.ExpandScrollView;
import com.gt.yahoo.auctions.R;
import com.gt.yahoo.auctions.bean.ErrorException;
import com.gt.yahoo.auctions.bean.Pager;
import com.gt.yahoo.auctions.item.TabTextItem;
import com.gt.yahoo.auctions.pojo.Goods;
import com.gt.yahoo.auctions.service.ContentService;
import com.gt.yahoo.auctions.util.ItemFactory;
import com.yahoo.mobile.client.share.SpaceId;
import com.yahoo.mobile.client.share.tracking.Tracking;
import com.yahoo.uda.yi13n.PageParams;
import com.yahoo.uda.yi13n.YI13N;

public class MyAuctionBuyPage extends MyAuctionPage {

	private ExpandScrollView scrollView;

	private ViewGroup contentGroup;

	private ViewGroup noResultGroup;
	
	private ViewGroup noLoginGroup;

	private Button loginButton;

	/**
	 * Starts at WATCHLIST to match the list that show loads first; toPage builds a fresh instance
	 * each time, so each visit starts here.
	 */
	private PageStatus currentPageStatus = PageStatus.WATCHLIST;

	private static enum PageStatus {
		WATCHLIST, BIDDING, WINING, LOST
	}

	public MyAuctionBuyPage(MainPage mainPage) {
		super(mainPage);
	}

	@Override
	public ExpandScrollView getScrollView() {
		return scrollView;
	}

	@Override
	public ViewGroup getContentGroup() {
		return contentGroup;
	}

	@Override
	public ViewGroup getNoResultGroup() {
		return noResultGroup;
	}

	@Override
	public void show(Bundle bundle) {
		// initPage must run before any list loads, because it assigns the views that the getters
		// return.
		showHeader();
		initPage();
		showWatchlist();
	}

	protected void initPage() {
		View contentView = LayoutInflater.from(getContext()).inflate(R.layout.page_myauction_buy, null);
		scrollView = (ExpandScrollView) contentView.findViewById(R.id.page_my_auction_buy_scroll);
		contentGroup = (ViewGroup) contentView.findViewById(R.id.page_my_auction_buy_list_group);
		noResultGroup = (ViewGroup) contentView.findViewById(R.id.page_my_auction_buy_no_result_layer);
		noLoginGroup = (ViewGroup) contentView.findViewById(R.id.page_my_auction_buy_no_login_layer);
		loginButton = (Button) contentView.findViewById(R.id.page_my_auction_buy_login_button);
		TabTextItem tab = (TabTextItem) contentView.findViewById(R.id.page_my_auction_buy_tab);
		tab.setOnTabClickListener(new TabTextItem.OnTabClickListener() {
			@Override
			public void onTabClick(View v) {
				int id = v.getId();
				switch (id) {
				case R.id.tab_my_auctions_watchlist:
					// The status is set before loading so rows built by getView match the selected
					// tab.
					currentPageStatus = PageStatus.WATCHLIST;
					showWatchlist();
					break;
				case R.id.tab_my_auctions_bidding:
					currentPageStatus = PageStatus.BIDDING;
					showBidding();
					break;
				case R.id.tab_my_auctions_wining:
					currentPageStatus = PageStatus.WINING;
					showWining();
					break;
				case R.id.tab_my_auctions_lost:
					currentPageStatus = PageStatus.LOST;
					showLost();
					break;
				}
			}
		});
		// Making this the content page also removes any open layers in MainPage.
		mainPage.showContentPage(contentView);
	}

	private void showWatchlist() {
		// A logged-in user gets a tracking hit and a YI13N event under the tab's SpaceId before
		// the fetch starts; otherwise the login view is shown.
		if (mainPage.getApplication().isLogined()) {
			Tracking.getInstance(mainPage.getApplication().getYahooId()).addTracking(SpaceId.Watchlist, 0);
			YI13N.getInstance().logEvent(SpaceId.Watchlist, null, new PageParams());
			// Only the watchlist passes the extra true argument to the task constructor.
			new MyAuctionAsyncTask(mainPage, true) {
				@Override
				public Pager<Goods> getGoodsPager(String userId, int start, int count, String sortBy, String sortMode) throws ConnectionException, ErrorException {
					ContentService contentService = MyAuctionBuyPage.this.getContentService();
					// The sortBy and sortMode arguments are ignored here; the watchlist is always
					// sorted by "endtime" ascending, and bidding does the same.
					Pager<Goods> pager = contentService.watchlist(userId, start, count, "endtime", "asc");
					return pager;
				}
			}.execute();
		} else {
			showLoginPage();
		}
	}

	private void showBidding() {
		if (mainPage.getApplication().isLogined()) {
			Tracking.getInstance(mainPage.getApplication().getYahooId()).addTracking(SpaceId.Bidding, 0);
			YI13N.getInstance().logEvent(SpaceId.Bidding, null, new PageParams());
			new MyAuctionAsyncTask(mainPage) {
				@Override
				public Pager<Goods> getGoodsPager(String userId, int start, int count, String sortBy, String sortMode) throws ConnectionException, ErrorException {
					ContentService contentService = MyAuctionBuyPage.this.getContentService();
					Pager<Goods> pager = contentService.bidding(userId, start, count, "endtime", "asc");
					return pager;
				}
			}.execute();
		} else {
			showLoginPage();
		}
	}

	private void showWining() {
		if (mainPage.getApplication().isLogined()) {
			Tracking.getInstance(mainPage.getApplication().getYahooId()).addTracking(SpaceId.Winning, 0);
			YI13N.getInstance().logEvent(SpaceId.Winning, null, new PageParams());
			new MyAuctionAsyncTask(mainPage) {
				@Override
				public Pager<Goods> getGoodsPager(String userId, int start, int count, String sortBy, String sortMode) throws ConnectionException, ErrorException {
					ContentService contentService = MyAuctionBuyPage.this.getContentService();
					// Winning and lost pass the task's sort arguments through unchanged.
					Pager<Goods> pager = contentService.wining(userId, start, count, sortBy, sortMode);
					return pager;
				}
			}.execute();
		} else {
			showLoginPage();
		}

	}

	private void showLost() {
		if (mainPage.getApplication().isLogined()) {
			Tracking.getInstance(mainPage.getApplication().getYahooId()).addTracking(SpaceId.Lost, 0);
			YI13N.getInstance().logEvent(SpaceId.Lost, null, new PageParams());
			new MyAuctionAsyncTask(mainPage) {
				@Override
				public Pager<Goods> getGoodsPager(String userId, int start, int count, String sortBy, String sortMode) throws ConnectionException, ErrorException {
					ContentService contentService = MyAuctionBuyPage.this.getContentService();
					Pager<Goods> pager = contentService.lost(userId, start, count, sortBy, sortMode);
					return pager;
				}
			}.execute();
		} else {
			showLoginPage();
		}
	}

	@Override
	public View getView(Goods goods) {
		View view = null;
		// The row type follows the tab selected when the row is built; each of the four statuses
		// maps to its own ItemFactory method.
		switch (currentPageStatus) {
		case WATCHLIST:
			view = ItemFactory.createWatchlistGoodsItem(mainPage, goods);
			break;
		case BIDDING:
			view = ItemFactory.createBiddingGoodsItem(mainPage, goods);
			break;
		case WINING:
			view = ItemFactory.createWinningGoodsItem(mainPage, goods);
			break;
		case LOST:
			view = ItemFactory.createLostGoodsItem(mainPage, goods);
			break;
		}
		return view;
	}

	@Override
	public ViewGroup getNoLoginGroup() {
		return noLoginGroup;
	}

	@Override
	public Button getLoginButton() {
		return loginButton;
	}

	@Override
	public void reflash() {
		switch (currentPageStatus) {
		case WATCHLIST:
			showWatchlist();
			break;
		case BIDDING:
			showBidding();
			break;
		case WINING:
			showWining();
			break;
		case LOST:
			showLost();
			break;
		}
	}

}
