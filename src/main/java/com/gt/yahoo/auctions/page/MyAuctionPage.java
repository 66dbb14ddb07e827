/*
 * Loads and shows a logged-in user's own auction goods, with a login prompt when the server
 * reports that login is needed. Subclasses supply the views (content, no-result and no-login
 * groups, scroll view, login button), the item view for each goods entry, and reflash; their
 * MyAuctionAsyncTask subclasses supply getGoodsPager. Each task registers itself as latestTask
 * when built, and only that task's result is drawn. Drawing replaces the content group and
 * installs a scroll adapter that fetches further pages. A successful login started from
 * promptLogin calls reflash to reload.
 */
package com.gt.yahoo.auctions.page;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.gt.http.ConnectionException;
import com.gt.widget.ExpandScrollView;
import com.gt.yahoo.auctions.Constant;
import com.gt.yahoo.auctions.R;
import com.gt.yahoo.auctions.bean.ErrorException;
import com.gt.yahoo.auctions.bean.Pager;
import com.gt.yahoo.auctions.bean.Response;
import com.gt.yahoo.auctions.item.GoodsItem;
import com.gt.yahoo.auctions.item.TabItem;
import com.gt.yahoo.auctions.pojo.Account;
import com.gt.yahoo.auctions.pojo.Goods;
import com.gt.yahoo.auctions.task.AuctionAsyncTask;
import com.gt.yahoo.auctions.util.ItemFactory;

import java.util.List;

public abstract class MyAuctionPage extends Page {

	public MyAuctionPage(MainPage mainPage) {
		super(mainPage);
	}

	/**
	 * Reuses the header already shown when its id is the my-auction header id. Otherwise it
	 * inflates a fresh one, wires its buy and sell tabs to switch pages through mainPage, and
	 * shows it.
	 */
	protected void showHeader() {
		View header = mainPage.getHeader();
		if (header == null || (header != null && header.getId() != R.id.header_my_auction)) {
			header = LayoutInflater.from(getContext()).inflate(R.layout.header_myauction, null);
			TabItem tabItem = (TabItem) header.findViewById(R.id.item_header_my_auction_tab);
			tabItem.setOnTabClickListener(new TabItem.OnTabClickListener() {

				@Override
				public void onTabClick(View v) {
					switch (v.getId()) {
					case R.id.tab_buy:
						mainPage.toPage(MyAuctionBuyPage.class);
						break;
					case R.id.tab_sell:
						mainPage.toPage(MyAuctionSellPage.class);
						break;
					default:
						break;
					}
				}
			});
			mainPage.showHeader(header);
		}
	}

	@Override
	public void renew() {
		// Marks the my-auction entry of the bottom tab bar as selected when this page is renewed.
		mainPage.selectTab(R.id.buttom_tab_my_auction);
	}

	/**
	 * Prompt login page
	 */
	public void promptLogin() {
		// On a successful login the listener calls reflash, so the subclass reloads whichever list
		// it is showing.
		NewLoginPage page = new NewLoginPage(mainPage);
		page.setOnLoginSuccessListener(new NewLoginPage.OnLoginSuccessListener() {

			@Override
			public void onLoginSuccess(Account account) {
				reflash();
			}
		});
		// NewLoginPage.show starts sign-in only when no account is active; with one already
		// active, nothing happens and reflash is not called.
		page.show(null);
	
	}

	/**
	 * Swaps the content group for the no-login layer and makes its button open the login flow;
	 * doOnSuccess hides the layer again once a load succeeds.
	 */
	public void showLoginPage() {
		getNoLoginGroup().setVisibility(View.VISIBLE);
		getContentGroup().setVisibility(View.GONE);
		
		getLoginButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				promptLogin();
			}
		});
	}

	public abstract View getView(Goods goods);

	public abstract ExpandScrollView getScrollView();

	public abstract ViewGroup getContentGroup();

	public abstract ViewGroup getNoResultGroup();

	public abstract ViewGroup getNoLoginGroup();

	public abstract Button getLoginButton();

	public abstract void reflash();

	/** The load started last. A tab's load that ends after another tab's has started is not shown. */
	private MyAuctionAsyncTask latestTask;

	/**
	 * Loads the first page of goods in the background and, if it is still the latest task, draws
	 * it and hands later pages to a scroll adapter. start, count and total are shared with that
	 * adapter: start is the page number last requested, and total comes from the first page.
	 */
	protected abstract class MyAuctionAsyncTask extends AuctionAsyncTask<Void, Void, Pager<Goods>> {
		private int start = 1;
		private int count = Constant.pageCount;
		private String userId;
		private int total = 0;
		private boolean showImage = false;

		/**
		 * Each construction overwrites latestTask, and doOnSuccess compares against it.
		 */
		public MyAuctionAsyncTask(MainPage mainPage) {
			super(mainPage);
			latestTask = this;
		}

		/**
		 * showImage only affects items added by the scroll adapter; the first page's views come
		 * from the page's getView.
		 */
		public MyAuctionAsyncTask(MainPage mainPage, boolean showImage) {
			super(mainPage);
			this.showImage = showImage;
			latestTask = this;
		}

		@Override
		protected boolean handleErrorMessage(Response response) {
			String message = response.getMessage();
			if ("MB_CODE_GENERAL_LOGIN_REQUIRED".equals(message) || "MB_CODE_GENERAL_CRUMB".equals(message)) {
				showLoginPage();
			}
			return false;
		}

		@Override
		protected Pager<Goods> doInBackground(Void params) throws ConnectionException, ErrorException {
			String userId = this.userId;
			int start = this.start;
			int count = this.count;
			String sortType = "endtime";
			String sortOrder = "desc";
			Pager<Goods> pager = getGoodsPager(userId, start, count, sortType, sortOrder);

			return pager;
		}

		public abstract Pager<Goods> getGoodsPager(String userId, int start, int count, String sortType, String sortOrder) throws ConnectionException, ErrorException;

		@Override
		protected void doOnSuccess(Pager<Goods> pager) {
			if (latestTask != this) {
				return;
			}
			// Clearing first makes a reload replace the list instead of appending to it.
			getContentGroup().removeAllViews();
			getNoLoginGroup().setVisibility(View.GONE);
			List<Goods> list = null;
			// A null pager leaves list null, so the no-result layer is shown and total keeps its
			// earlier value.
			if (pager != null) {
				total = pager.getTotal();
				list = pager.getList();
			}
			if (list != null && list.size() > 0) {
				for (Goods goods : list) {
					View v = getView(goods);
					getContentGroup().addView(v);
				}
				getContentGroup().setVisibility(View.VISIBLE);
				getNoResultGroup().setVisibility(View.GONE);
			} else {
				getContentGroup().setVisibility(View.GONE);
				getNoResultGroup().setVisibility(View.VISIBLE);
			}
			// A new adapter is installed on every drawn load, tied to this task's start, count and
			// total.
			getScrollView().setScrollAdapter(new ExpandScrollView.ScrollAdapter<Goods>(getContentGroup()) {

				@Override
				public List<Goods> doInBackground() {

					List<Goods> goodsList = null;
					try {
						// start is pre-incremented, so the first scroll fetch asks for page 2; the
						// sort arguments are null here, unlike in the first load.
						Pager<Goods> pager = getGoodsPager(userId, ++start, count, null, null);
						// On a connection or error exception, start is stepped back so the same
						// page is asked for again, and null is returned.
						goodsList = pager.getList();
					} catch (ConnectionException e) {
						start--;
					} catch (ErrorException e) {
						start--;
					}
					return goodsList;
				}

				@Override
				public View getView(Goods t) {
					GoodsItem view = null;
					// Goods with a null or empty title yield a null view. Later pages use a plain
					// goods item rather than the page's getView.
					if (t.getTitle() != null && !"".equals(t.getTitle())) {
						view = ItemFactory.createGoodsItem(mainPage, t);
						if (!showImage) {
							view.hidImage();
						}
					}
					return view;
				}

				@Override
				public int getViewHeight() {
					return 600;
				}

				@Override
				public boolean isAll() {
					// start counts pages, so start * count is how many goods have been asked for.
					// For example, with count 20 and total 45, start 2 gives 40 (more to load) and
					// start 3 gives 60 (all loaded).
					return start * count >= total;
				}
			});
		}

	}

}
