/*
 * Base for the notification pages: it shows a notification header whose two tabs switch between
 * the buy and sell notice pages, and switches the body between a login prompt and the notification
 * list. Subclasses supply the views through the abstract getters, and the fetch through
 * NoticTask.getNotification. NoticTask loads page one, replaces the content group's children with
 * one item per notification, then installs a scroll adapter that fetches further pages on demand.
 * A login-required or crumb error reply brings up the login prompt, and a successful login calls
 * reflash so the subclass can reload.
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
import com.gt.yahoo.auctions.item.NoticItem;
import com.gt.yahoo.auctions.item.TabItem;
import com.gt.yahoo.auctions.pojo.Account;
import com.gt.yahoo.auctions.pojo.Notification;
import com.gt.yahoo.auctions.task.AuctionAsyncTask;
import com.gt.yahoo.auctions.util.ItemFactory;

import java.util.List;

public abstract class NotificationPage extends Page {

	public NotificationPage(MainPage mainPage) {
		super(mainPage);
	}

	protected void showHeader() {
		View headerLayer = mainPage.getHeader();
		
		// The header is inflated and installed only when none is shown or the shown one has a
		// different id, so repeated calls keep the existing header and its tab listener.
		if (headerLayer == null ||( headerLayer != null && headerLayer.getId() != R.id.header_notic) ) {
			headerLayer = LayoutInflater.from(getContext()).inflate(R.layout.header_notic, null);

			TabItem tab = (TabItem) headerLayer.findViewById(R.id.item_header_notic_tab);
			tab.setOnTabClickListener(new TabItem.OnTabClickListener() {
				
				@Override
				public void onTabClick(View v) {
					// Clicks on any other tab id fall through and do nothing.
					switch (v.getId()) {
					case R.id.tab_buy_tips:
						mainPage.toPage(NoticBuyPage.class);
						break;
					case R.id.tab_sell_tips:
						mainPage.toPage(NoticSellPage.class);
						break;
					}

				}
			});
			
			mainPage.showHeader(headerLayer);
		}
		
	}
	
	@Override
	public void renew() {
		// Only reselects the bottom tips tab; the notification content is not reloaded here.
		mainPage.selectTab(R.id.buttom_tab_tips);
	}
	
	public void promptLogin() {
		NewLoginPage newLoginPage = new NewLoginPage(mainPage);
		newLoginPage.setOnLoginSuccessListener(new NewLoginPage.OnLoginSuccessListener() {
			@Override
			public void onLoginSuccess(Account account) {
				reflash();
			}
		});
		// The login page gets a null bundle; reloading after login happens through the listener
		// set above.
		newLoginPage.show(null);
	}
	
	public void showLoginPage() {
		
		// Each call hides the list, shows the no-login group and replaces the login button's
		// listener, so calling it again is harmless.
		getNoLoginGroup().setVisibility(View.VISIBLE);
		getContentGroup().setVisibility(View.GONE);
		
		getLoginButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				promptLogin();
			}
		});
	}
	
	
	/**
	 * start is the one-based page number, count the page size and total the item count from the
	 * first reply; the scroll adapter created in doOnSuccess reads and changes these same fields.
	 */
	protected abstract class NoticTask extends AuctionAsyncTask<Void, Void, Pager<Notification>> {
		private int start = 1;
		private int count = Constant.pageCount;
		private int total = 0;

		public NoticTask(MainPage mainPage) {
			super(mainPage);
		}

		public abstract Pager<Notification> getNotification(int start, int count) throws ConnectionException, ErrorException;
		
		@Override
		protected Pager<Notification> doInBackground(Void params) throws ConnectionException, ErrorException {
			return getNotification(start, count);
		}

		@Override
		protected boolean handleErrorMessage(Response response) {
			String msg = response.getMessage();
			
			// Only these two message codes switch to the login prompt, and the method returns
			// false in every case, including after showing it.
			if("MB_CODE_GENERAL_LOGIN_REQUIRED".equals(msg) || "MB_CODE_GENERAL_CRUMB".equals(msg)) {
				showLoginPage();
			}
			
			return false;
		}

		@Override
		protected void doOnSuccess(Pager<Notification> noticPager) {
			
			getNoLoginGroup().setVisibility(View.GONE);
			getContentGroup().setVisibility(View.VISIBLE);
			
			getContentGroup().removeAllViews();
			// total is kept for isAll; later pages do not update it.
			total = noticPager.getTotal();
			List<Notification> noticList = noticPager.getList();
			for (Notification notic : noticList) {
				NoticItem nItem = ItemFactory.createNoticItem(mainPage, notic);
				getContentGroup().addView(nItem);
			}

			// Each successful load installs a new adapter, replacing any earlier one on the scroll
			// view.
			getScrollView().setScrollAdapter(new ExpandScrollView.ScrollAdapter<Notification>(getContentGroup()) {
				@Override
				public List<Notification> doInBackground() {
					List<Notification> noticList = null;

					try {
						// start is advanced before the fetch. If the call fails, it is moved back
						// so the same page is requested again, and the list returned is null.
						Pager<Notification> noticPager = getNotification(++start, count);
						noticList = noticPager.getList();
					} catch (ConnectionException | ErrorException e) {
						start--;
					}

					return noticList;
				}

				@Override
				public View getView(Notification notic) {
					return notic != null ? ItemFactory.createNoticItem(mainPage, notic) : null;
				}

				@Override
				public int getViewHeight() {
					return 600;
				}

				@Override
				public boolean isAll() {
					boolean result = false;
					// With a count of 20 and a total of 45, start 2 gives 40 < 45 so more pages
					// remain, and start 3 gives 60 >= 45 so loading stops.
					if (start * count >= total) {
						result = true;
					}
					return result;
				}
			});

		}
	}

	/**
	 * Subclasses provide the views and the reload used by this base class; reflash runs after a
	 * successful login.
	 */
	public abstract Button getLoginButton();
	public abstract ViewGroup getNoLoginGroup();
	public abstract ViewGroup getContentGroup();
	public abstract ExpandScrollView getScrollView();
	public abstract void reflash();
}
