/*
 * Shows the seller side of the user's auctions in three tabs: selling, sold and closed. show
 * displays the shared header, inflates the layout in initPage, then loads the selling list. A tab
 * click starts a new load and records currentPageStatus, which getView uses to pick the item kind
 * and reflash uses to reload the same tab. Every load needs a login, falls back to the no-login
 * layer without one, and logs the tab's container id to both tracking libraries before fetching.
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
import com.yahoo.mobile.client.share.tracking.Tracking;
import com.yahoo.uda.yi13n.PageParams;
import com.yahoo.uda.yi13n.YI13N;

public class MyAuctionSellPage extends MyAuctionPage {

	public MyAuctionSellPage(MainPage mainPage) {
		super(mainPage);
	}

	/**
	 * These fields stay null until initPage runs; the getters and the load tasks read them.
	 */
	private ExpandScrollView scrollView;
	private ViewGroup contentGroup;
	private ViewGroup noResultGroup;
	private ViewGroup noLoginGroup;
	private Button loginButton;
	/**
	 * The tab being shown; getView uses it to pick the item kind, and reflash uses it to choose
	 * which list to reload.
	 */
	private PageStatus currentPageStatus = PageStatus.SELLING;

	private enum PageStatus {
		SELLING, SOLD, CLOSED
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
		// initPage must run before showSelling, because the getters the load task uses return the
		// fields it sets.
		showHeader();
		initPage();
		showSelling();
	}

	protected void initPage() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.page_myauction_sell, null);
		scrollView = (ExpandScrollView) view.findViewById(R.id.page_my_auction_sell_scroll);
		contentGroup = (ViewGroup) view.findViewById(R.id.page_my_auction_sell_list_group);
		noResultGroup = (ViewGroup) view.findViewById(R.id.page_my_auction_sell_no_result_layer);
		noLoginGroup = (ViewGroup) view.findViewById(R.id.page_my_auction_sell_no_login_layer);
		loginButton = (Button) view.findViewById(R.id.page_my_auction_sell_login_button);
		TabTextItem tab = (TabTextItem) view.findViewById(R.id.page_my_auction_sell_tab);
		tab.setOnTabClickListener(new TabTextItem.OnTabClickListener() {

			@Override
			public void onTabClick(View v) {
				// Each case starts the new load before currentPageStatus is set; getView reads the
				// status only when the result is drawn in doOnSuccess.
				int id = v.getId();
				switch (id) {
				case R.id.tab_my_auctions_selling:
					showSelling();
					currentPageStatus = PageStatus.SELLING;
					break;
				case R.id.tab_my_auctions_sold:
					showSold();
					currentPageStatus = PageStatus.SOLD;
					break;
				case R.id.tab_my_auctions_closed:
					showClosed();
					currentPageStatus = PageStatus.CLOSED;
					break;
				default:
					break;
				}
			}
		});
		mainPage.showContentPage(view);
	}

	private void showSelling() {
		// Without a login no task starts, and the no-login layer is shown instead.
		if (mainPage.getApplication().isLogined()) {
			Tracking.getInstance(mainPage.getApplication().getYahooId()).addTracking(R.id.container_auction_selling, 0);
			YI13N.getInstance().logEvent(R.id.container_auction_selling, null, new PageParams());
			new MyAuctionAsyncTask(mainPage) {

				@Override
				public Pager<Goods> getGoodsPager(String userId, int start, int count, String sortType, String sortOrder) throws ConnectionException, ErrorException {
					ContentService service = getContentService();
					// Selling ignores the sort arguments and always sorts by end time ascending,
					// for the first page and for scroll-loaded pages alike.
					return service.selling(userId, start, count, "endtime", "asc");
				}
			}.execute();
		} else {
			showLoginPage();
		}
	}

	private void showSold() {
		if (mainPage.getApplication().isLogined()) {
		Tracking.getInstance(mainPage.getApplication().getYahooId()).addTracking(R.id.container_auction_sold, 0);
		YI13N.getInstance().logEvent(R.id.container_auction_sold, null, new PageParams());
		
			new MyAuctionAsyncTask(mainPage) {

				@Override
				public Pager<Goods> getGoodsPager(String userId, int start, int count, String sortType, String sortOrder) throws ConnectionException, ErrorException {
					ContentService service = getContentService();
					// Sold and closed pass the sort values through: end-time descending on the
					// first page, and null on pages loaded by scrolling.
					return service.sold(userId, start, count, sortType, sortOrder);
				}
			}.execute();
		} else {
			showLoginPage();
		}
	}

	private void showClosed() {
		if (mainPage.getApplication().isLogined()) {
			Tracking.getInstance(mainPage.getApplication().getYahooId()).addTracking(R.id.container_auction_closed, 0);
			YI13N.getInstance().logEvent(R.id.container_auction_closed, null, new PageParams());
			
			new MyAuctionAsyncTask(mainPage) {

				@Override
				public Pager<Goods> getGoodsPager(String userId, int start, int count, String sortType, String sortOrder) throws ConnectionException, ErrorException {
					ContentService service = getContentService();
					return service.closed(userId, start, count, sortType, sortOrder);
				}
			}.execute();
		} else {
			showLoginPage();
		}
	}

	@Override
	public View getView(Goods goods) {
		View view = null;
		// Returns null if the status matches no case; the caller adds the result as it is.
		switch (currentPageStatus) {
		case SELLING:
			view = ItemFactory.createSellingGoodsItem(mainPage, goods);
			break;
		case SOLD:
			view = ItemFactory.createSoldGoodsItem(mainPage, goods);
			break;
		case CLOSED:
			view = ItemFactory.createClosedGoodsItem(mainPage, goods);
			break;
		default:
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

		// Reloads the tab last chosen; MyAuctionPage calls this after a login succeeds.
		switch (currentPageStatus) {
		case SELLING:
			showSelling();
			break;
		case SOLD:
			showSold();
			break;
		case CLOSED:
			showClosed();
			break;
		default:
			break;
		}
	}
}
