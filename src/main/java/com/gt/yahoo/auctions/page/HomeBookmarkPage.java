/*
 * Shows the signed-in user's saved bookmarks, with paging, multi-select delete and a way to run a
 * bookmark's search in place. show logs tracking, then initPage inflates the layout and wires the
 * buttons. After that, showBookMarkList either loads the first page on a background task or starts
 * login. changePageStatus switches between three layers: the logged-in list, not-logged-in and
 * no-bookmark. Tapping an item turns its Bookmark into a Bundle and opens a
 * BookmarkSearchResultPage inside searchResultLayer, and handleBack closes that inner page before
 * deferring to the parent.
 */
package com.gt.yahoo.auctions.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.gt.http.ConnectionException;
import com.gt.widget.ExpandScrollView;
import com.gt.yahoo.auctions.Constant;
import com.gt.yahoo.auctions.R;
import com.gt.yahoo.auctions.bean.ErrorException;
import com.gt.yahoo.auctions.bean.Pager;
import com.gt.yahoo.auctions.bean.Response;
import com.gt.yahoo.auctions.item.BookmarkItem;
import com.gt.yahoo.auctions.pojo.Account;
import com.gt.yahoo.auctions.pojo.Bookmark;
import com.gt.yahoo.auctions.task.AuctionAsyncTask;
import com.yahoo.mobile.client.share.SpaceId;
import com.yahoo.mobile.client.share.tracking.Tracking;
import com.yahoo.uda.yi13n.PageParams;
import com.yahoo.uda.yi13n.YI13N;

import java.util.ArrayList;
import java.util.List;

public class HomeBookmarkPage extends HomePage {
	/**
	 * Picks which of the three layers changePageStatus makes visible.
	 */
	private enum PageStatus {
		NOLOGIN, LOGINED, NOBOOKMARK
	};

	private View loginedLayer;
	private View notLoginlayer;
	private View noBookmarkLayer;
	/**
	 * Holds one BookmarkItem per non-empty bookmark. Each item's tag is its Bookmark, and the
	 * click, delete and findViewWithTag removal paths rely on that.
	 */
	private ViewGroup bookmarkListGroup;
	private ExpandScrollView scrollView;
	private View contentView;
	private View multiButtonLayer;
	private Button multiSubmitButton;
	private Button multiCancelButton;
	private Button loginButton;
	/**
	 * Hosts the inner result page's root view while a bookmark search is shown; handleBack checks
	 * its visibility.
	 */
	private ViewGroup searchResultLayer;
	/**
	 * The inner result page currently shown, or null after back has closed it.
	 */
	private BookmarkSearchResultPage resultPage;

	public HomeBookmarkPage(MainPage mainPage) {
		super(mainPage);
	}

	@Override
	public void show(Bundle bundle) {
		Tracking.getInstance(getApplication().getYahooId()).addTracking(
				SpaceId.MyFavorites, 0);
		YI13N.getInstance().logEvent(SpaceId.MyFavorites, null,
				new PageParams());

		// Each show inflates a fresh layout, so the views of an earlier showing are replaced, not
		// reused.
		initPage();
		showBookMarkList();
	}

	/**
	 * Every case sets all three layers, so exactly one of them is visible afterwards.
	 */
	private void changePageStatus(PageStatus pageStatus) {
		switch (pageStatus) {
		case NOLOGIN:
			loginedLayer.setVisibility(View.GONE);
			this.notLoginlayer.setVisibility(View.VISIBLE);
			this.noBookmarkLayer.setVisibility(View.GONE);
			break;
		case LOGINED:
			loginedLayer.setVisibility(View.VISIBLE);
			this.notLoginlayer.setVisibility(View.GONE);
			this.noBookmarkLayer.setVisibility(View.GONE);
			break;
		case NOBOOKMARK:
			loginedLayer.setVisibility(View.GONE);
			this.notLoginlayer.setVisibility(View.GONE);
			this.noBookmarkLayer.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Must run before showBookMarkList and search, since both use the views assigned here. It also
	 * puts the new content view on the main page and shows the header.
	 */
	protected void initPage() {
		this.contentView = LayoutInflater.from(getContext()).inflate(
				R.layout.page_home_bookmark, null);
		this.loginedLayer = contentView
				.findViewById(R.id.page_home_bookmark_logined_layer);
		this.notLoginlayer = contentView
				.findViewById(R.id.page_home_bookmark_not_login_layer);
		this.noBookmarkLayer = contentView
				.findViewById(R.id.page_home_bookmark_no_bookmark_layer);
		searchResultLayer = (ViewGroup) contentView
				.findViewById(R.id.page_home_bookmark_search_result_group);
		bookmarkListGroup = (ViewGroup) contentView
				.findViewById(R.id.page_home_bookmark_list_group);
		scrollView = (ExpandScrollView) contentView
				.findViewById(R.id.page_home_bookmark_scroll);
		View editButton = contentView
				.findViewById(R.id.page_home_bookmark_edit_button);
		multiButtonLayer = contentView
				.findViewById(R.id.page_home_bookmark_multi_button_layer);
		multiSubmitButton = (Button) contentView
				.findViewById(R.id.page_home_bookmark_multi_submit_button);
		multiCancelButton = (Button) contentView
				.findViewById(R.id.page_home_bookmark_multi_cancel_button);
		loginButton = (Button) contentView
				.findViewById(R.id.page_home_bookmark_login_button);

		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMultiChoice();
			}
		});
		multiSubmitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteMultiBookmark();
			}
		});
		multiCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hidMultiChoice();
			}
		});
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoginPage();
			}
		});

		showHeader();
		mainPage.showContentPage(contentView);
	}

	private BookmarkItem createBookmarkItem(Bookmark bookmark, int row) {
		int backgroundRes = 0;
		// row is incremented before each call, so the first item gets row 1 and the odd
		// background, the second the even one, and so on.
		if (row % 2 != 0) {
			backgroundRes = R.drawable.item_category_background_odd;
		} else {
			backgroundRes = R.drawable.item_category_background_even;
		}
		BookmarkItem bookMarkItem = new BookmarkItem(getContext(),
				bookmark.getTitle(), backgroundRes);
		// The Bookmark is kept as the view tag so that clicks, multi-delete and removal by
		// findViewWithTag can recover it.
		bookMarkItem.setTag(bookmark);
		bookMarkItem.setOnItemClickListener(new BookmarkItem.OnItemClickListener() {
			@Override
			public void onItemClick(BookmarkItem bookmarkItem) {
				Bookmark bookmark = (Bookmark) bookmarkItem.getTag();
				search(bookmark);
			}
		});
		return bookMarkItem;
	}

	private void showBookMarkList() {
		// When not logged in, no request is made and the login flow starts instead.
		if (this.mainPage.getApplication().isLogined()) {
			new AuctionAsyncTask<Void, Void, Pager<Bookmark>>(mainPage) {
				// start counts pages from 1, as isAll compares start * count with total.
				private int start = 1;
				private int count = Constant.pageCount;
				private int total = 0;
				// row carries on across the first page and every scroll load, so backgrounds keep
				// alternating across page boundaries.
				private int row = 0;

				@Override
				protected Pager<Bookmark> doInBackground(Void param)
						throws ConnectionException, ErrorException {
					Pager<Bookmark> bookmarkPager = getContentService()
							.getBookmark(this.start, this.count);
					return bookmarkPager;
				}

				@Override
				protected boolean handleErrorMessage(Response response) {
					String msg = response.getMessage();
					// Either of these two session messages shows the not-logged-in layer; any
					// other message leaves the layers as they are.
					if ("MB_CODE_GENERAL_LOGIN_REQUIRED".equals(msg)
							|| "MB_CODE_GENERAL_CRUMB".equals(msg)) {
						changePageStatus(PageStatus.NOLOGIN);
					}
					return false;
				}

				@Override
				protected void doOnSuccess(Pager<Bookmark> bookmarkPager) {
					// Cleared first so that a reload does not append after the old items.
					bookmarkListGroup.removeAllViews();
					this.total = bookmarkPager.getTotal();
					// The choice uses the server's total, not the list size; a total of zero shows
					// the no-bookmark layer.
					if (this.total > 0) {
						for (Bookmark bookmark : bookmarkPager.getList()) {
							// Empty bookmarks are skipped and use no row number.
							if (!bookmark.isEmpty()) {
								row++;
								BookmarkItem bookMarkItem = createBookmarkItem(
										bookmark, row);
								bookmarkListGroup.addView(bookMarkItem, ViewGroup.LayoutParams.MATCH_PARENT,
										ViewGroup.LayoutParams.WRAP_CONTENT);
							}
						}
						// Later pages load through this adapter as the user scrolls. Its callbacks
						// share start, count, total and row with this task.
						scrollView
								.setScrollAdapter(new ExpandScrollView.ScrollAdapter<Bookmark>(
										bookmarkListGroup) {
									@Override
									public List<Bookmark> doInBackground() {
										// If the fetch throws, start is stepped back so the same
										// page is asked for again, and null is returned.
										List<Bookmark> bookmarkList = null;
										try {
											// ++start moves to the next page before the call; with
											// start at 1, page 2 is requested.
											Pager<Bookmark> bookmarkPager = getContentService()
													.getBookmark(++start,
															count);
											bookmarkList = bookmarkPager
													.getList();
										} catch (ConnectionException | ErrorException e) {
											start--;
										}
										return bookmarkList;
									}

									@Override
									public View getView(Bookmark bookmark) {
										BookmarkItem bookMarkItem=null;
										// An empty bookmark yields null instead of a view.
										if (!bookmark.isEmpty()) {	
											row++;
											bookMarkItem = createBookmarkItem(
													bookmark, row);
										}
										return bookMarkItem;
									}

									@Override
									public int getViewHeight() {
										return 600;
									}

									@Override
									public boolean isAll() {
										boolean result = false;
										// Example: with count 20 and total 45, after page 2 start
										// * count is 40, so one more page is fetched; after page 3
										// it is 60, which is at least 45, so loading stops.
										if ((start * count) >= total) {
											result = true;
										}
										return result;
									}
								});
						// The logged-in layer is shown only after the adapter has been set.
						changePageStatus(PageStatus.LOGINED);
					} else {
						changePageStatus(PageStatus.NOBOOKMARK);
					}
				}
			}.execute();
		} else {
			showLoginPage();
		}
	}

	/**
	 * Deletes one bookmark by its title; on success it removes the list view tagged with that same
	 * bookmark.
	 */
	private void deleteBookmark(final Bookmark bookmark) {
		new AuctionAsyncTask<Void, Void, Response>(mainPage) {
			@Override
			protected Response doInBackground(Void param)
					throws ConnectionException, ErrorException {
				Response response = getContentService().deleteBookmark(
						bookmark.getTitle());
				return response;
			}

			@Override
			protected void doOnSuccess(Response result) {
				Toast.makeText(getContext(), R.string.delete_bookmark_success,
						Toast.LENGTH_SHORT).show();
				bookmarkListGroup.removeView(bookmarkListGroup
						.findViewWithTag(bookmark));
			}
		}.execute();
	}

	private void deleteMultiBookmark() {
		final List<Bookmark> deleteList = new ArrayList<Bookmark>();
		// Every child is cast to BookmarkItem, so the list group must hold only bookmark items.
		for (int i = 0; i < bookmarkListGroup.getChildCount(); i++) {
			BookmarkItem bookmarkItem = (BookmarkItem) bookmarkListGroup
					.getChildAt(i);
			if (bookmarkItem.isChecked()) {
				deleteList.add((Bookmark) bookmarkItem.getTag());
			}
		}
		// If nothing is checked, a toast is shown and no request is sent.
		if (deleteList.size() > 0) {
			new AuctionAsyncTask<Void, Void, Void>(mainPage) {
				private List<Bookmark> successList = new ArrayList<Bookmark>();
				private List<Bookmark> failList = new ArrayList<Bookmark>();

				@Override
				protected Void doInBackground(Void param)
						throws ConnectionException, ErrorException {
					successList = new ArrayList<Bookmark>();
					// Each bookmark is deleted in its own request. Any exception is caught and
					// recorded in failList, so one failure does not stop the rest or fail the
					// task.
					for (Bookmark bookmark : deleteList) {
						try {
							getContentService().deleteBookmark(
									bookmark.getTitle());
							this.successList.add(bookmark);
						} catch (Exception e) {
							this.failList.add(bookmark);
						}
					}
					return null;
				}

				@Override
				protected void doOnSuccess(Void result) {
					StringBuffer successMsg = new StringBuffer("");
					for (Bookmark bookmark : successList) {
						bookmarkListGroup.removeView(bookmarkListGroup
								.findViewWithTag(bookmark));
						if (!successMsg.toString().equals("")) {
							successMsg.append("\uff0c");
						}
						successMsg.append(bookmark.getTitle());
					}
					if (failList.size() > 0) {
						StringBuffer failMsg = new StringBuffer("");
						for (Bookmark bookmark : failList) {
							if (!failMsg.toString().equals("")) {
								failMsg.append("\uff0c");
							}
							failMsg.append(bookmark.getTitle());
						}
						String msg;
						// A mixed outcome uses the two-part result message, all-failed uses the
						// fail message, and no failures uses the plain success toast.
						if (successList.size() > 0) {
							msg = getContext()
									.getString(
											R.string.mytil_delete_bookmark_result,
											successMsg.toString(),
											failMsg.toString());
						} else {
							msg = getContext().getString(
									R.string.delete_bookmark_fail,
									failMsg.toString());
						}
						Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(getContext(),
								R.string.delete_bookmark_success,
								Toast.LENGTH_SHORT).show();
					}
					// Runs after every outcome, so the checkboxes are cleared and hidden once the
					// deletes finish.
					hidMultiChoice();
				}
			}.execute();
		} else {
			Toast.makeText(getContext(), R.string.bookmark_not_selected,
					Toast.LENGTH_SHORT).show();
		}
	}

	private void showMultiChoice() {
		for (int i = 0; i < bookmarkListGroup.getChildCount(); i++) {
			BookmarkItem bookmarkItem = (BookmarkItem) bookmarkListGroup
					.getChildAt(i);
			bookmarkItem.showCheckBox();
		}
		multiButtonLayer.setVisibility(View.VISIBLE);
	}

	private void hidMultiChoice() {
		for (int i = 0; i < bookmarkListGroup.getChildCount(); i++) {
			BookmarkItem bookmarkItem = (BookmarkItem) bookmarkListGroup
					.getChildAt(i);
			bookmarkItem.setChecked(false);
			// Unchecking here means the next showMultiChoice starts with nothing selected.
			bookmarkItem.hidCheckBox();
		}
		multiButtonLayer.setVisibility(View.GONE);
	}

	/**
	 * Only non-null, non-empty fields are copied, so the result page sees missing keys rather than
	 * empty strings. pattern is trimmed, and attribute is split on commas into a list; for example
	 * "a,b" becomes [a, b].
	 */
	private Bundle setAttributeToBundle(Bookmark bookmark) {
		Bundle bundle = new Bundle();

		String pattern = bookmark.getPattern();
		if (pattern != null && !"".equals(pattern)) {
			bundle.putString("pattern", pattern.trim());
		}

		String cateid = bookmark.getCateid();
		if (cateid != null && !"".equals(cateid)) {
			bundle.putString("catid", cateid);
		}

		String minprice = bookmark.getMinprice();
		if (minprice != null && !"".equals(minprice)) {
			bundle.putString("minprice", minprice);
		}

		String maxprice = bookmark.getMasprice();
		if (maxprice != null && !"".equals(maxprice)) {
			bundle.putString("maxprice", maxprice);
		}

		String uloc0 = bookmark.getUloc0();
		if (uloc0 != null && !"".equals(uloc0)) {
			bundle.putString("uloc0", uloc0);
		}
		if (bookmark.getAttribute() != null
				&& !"".equals(bookmark.getAttribute())) {
			String[] attrs = bookmark.getAttribute().split(",");
			ArrayList<String> attribute = new ArrayList<String>();
			for (String attr : attrs) {
				attribute.add(attr);
			}
			bundle.putStringArrayList("attribute", attribute);
		}
		return bundle;
	}

	private void search(Bookmark bookmark) {
		Bundle bundle = setAttributeToBundle(bookmark);
		// A new result page is built on each tap and shown first, so that its root group exists
		// before it is added here.
		resultPage = new BookmarkSearchResultPage(mainPage);
		resultPage.show(bundle);
		ViewGroup viewGroup = resultPage.getRootGroup();
		searchResultLayer.addView(viewGroup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		// The list layer and the main header are hidden while the inner result is on screen;
		// handleBack undoes each of these steps.
		loginedLayer.setVisibility(View.GONE);
		searchResultLayer.setVisibility(View.VISIBLE);
		mainPage.getHeader().setVisibility(View.GONE);
	}

	private void detail(Bookmark bookmark) {
		Bundle bundle = setAttributeToBundle(bookmark);
		// Opens the advanced search page filled in from the bookmark's fields.
		mainPage.toPage(AdvancedSearchPage.class, bundle);
	}

	@Override
	public boolean handleBack() {
		boolean handled;
		// While a result is shown, back goes to the inner page first. Only when that page does not
		// use the press is the result closed and the list, header and layer restored. In both
		// cases the press is reported as handled.
		if (this.searchResultLayer.getVisibility() == View.VISIBLE) {
			if (!this.resultPage.handleBack()) {
				this.searchResultLayer.setVisibility(View.GONE);
				this.loginedLayer.setVisibility(View.VISIBLE);
				this.searchResultLayer.removeAllViews();
				this.mainPage.getHeader().setVisibility(View.VISIBLE);
				this.resultPage = null;
			}
			handled = true;
		} else {
			handled = super.handleBack();
		}
		return handled;
	}
	
	/**
	 * Shows the not-logged-in layer and starts sign-in. After login the page is rebuilt and the
	 * list reloaded, and any exception from that step is dropped.
	 */
	private void showLoginPage(){
		NewLoginPage newLoginPage=new NewLoginPage(mainPage);
		newLoginPage.setOnLoginSuccessListener(new NewLoginPage.OnLoginSuccessListener() {
			@Override
			public void onLoginSuccess(Account account) {
				try{
					initPage();
					showBookMarkList();
				}catch(Exception e){
					
				}
			}
		});
		// The not-logged-in layer is set before the login page is shown, so the page underneath
		// reflects the signed-out state.
		changePageStatus(PageStatus.NOLOGIN);
		newLoginPage.show(null);
	}
}
