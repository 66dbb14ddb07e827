/*
 * Shows search results for the criteria in the bundle given to show, and lets the user save that
 * search as a bookmark. show inflates the layout, wires the sort spinner, the two star buttons and
 * the submit button, and keeps the bundle that getGoods and addToBookmark read. show never calls
 * showGoodsList itself; loading starts when the spinner reports a selection, and each load fetches
 * page one, fills the list and installs a scroll adapter that fetches later pages with the same
 * bundle and sort. A zero total switches to the no-result layer and logs an empty-result tracking
 * event.
 */
package com.gt.yahoo.auctions.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.gt.common.Log;
import com.gt.http.ConnectionException;
import com.gt.widget.ExpandScrollView;
import com.gt.yahoo.auctions.Constant;
import com.gt.yahoo.auctions.R;
import com.gt.yahoo.auctions.bean.ErrorException;
import com.gt.yahoo.auctions.bean.Pager;
import com.gt.yahoo.auctions.bean.Response;
import com.gt.yahoo.auctions.item.GoodsItem;
import com.gt.yahoo.auctions.pojo.Goods;
import com.gt.yahoo.auctions.service.ContentService;
import com.gt.yahoo.auctions.task.AuctionAsyncTask;
import com.gt.yahoo.auctions.util.ItemFactory;
import com.yahoo.mobile.client.share.SpaceId;
import com.yahoo.mobile.client.share.tracking.Tracking;
import com.yahoo.uda.yi13n.PageParams;
import com.yahoo.uda.yi13n.YI13N;

import java.util.List;

public class SearchResultPage extends Page {

	protected Bundle bundle;
	
	protected ExpandScrollView scrollView;

	protected Spinner sortBySpinner;

	protected String[] sortByList;
	protected String[] sortByValueList;
	protected View resultLayer;
	protected View noResultLayer;

	protected ViewGroup goodsListGroup;

	protected View addToBookmarkLayer;

	protected EditText categoryNameView;

	protected Button submitButton;

	public SearchResultPage(MainPage mainPage) {
		super(mainPage);
	}

	@Override
	public void show(Bundle bundle) {

		// show dereferences the bundle straight away, so it must not be null; the same bundle is
		// also passed to MainPage.
		this.bundle = bundle;
		mainPage.setSearchBundle(bundle);
		Log.i("search result", "catid >>>. " + bundle.getString("catid"));

		// The two arrays pair up by index: the spinner shows sortByList, and getGoods looks up
		// sortByValueList at the selected position, so both must have the same length and order.
		sortByList = getContext().getResources().getStringArray(R.array.sort_by);
		sortByValueList = getContext().getResources().getStringArray(R.array.sort_by_value);

		ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.page_search_result, null);
		resultLayer = viewGroup.findViewById(R.id.page_search_result_result_layer);
		noResultLayer = viewGroup.findViewById(R.id.page_search_result_no_result_layer);

		scrollView = (ExpandScrollView) viewGroup.findViewById(R.id.page_search_result_scroll);
		goodsListGroup = (ViewGroup) viewGroup.findViewById(R.id.page_search_result_list_group);

		View starButton = viewGroup.findViewById(R.id.page_search_result_start_button);
		ImageView fullStarButton = (ImageView) viewGroup.findViewById(R.id.page_search_result_full_start_button);

		sortBySpinner = (Spinner) viewGroup.findViewById(R.id.header_search_result_sort_by);

		addToBookmarkLayer = viewGroup.findViewById(R.id.page_search_result_add_to_bookmark_layer);

		categoryNameView = (EditText) viewGroup.findViewById(R.id.page_search_result_category_name);
		submitButton = (Button) viewGroup.findViewById(R.id.page_search_result_add_to_bookmark_sumbit);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.item_sort_by_spinner, sortByList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sortBySpinner.setAdapter(adapter);

		// Every selection starts a new task, so changing the sort reloads the list from page one.
		sortBySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				showGoodsList();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		starButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAddToBookmarkLayer();
			}
		});

		fullStarButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hidAddToBookmarkLayer();
			}
		});

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addToBookmark();
			}
		});

		// The bookmark name field is prefilled from the search pattern before the page is shown.
		setDefaultTitle();

		showToMainPage(viewGroup);

		// The category tab is selected because search results are shown under it.
		mainPage.selectTab(R.id.buttom_tab_category);

	}

	protected void setDefaultTitle() {
		
		String pattern = bundle.getString("pattern");
		categoryNameView.setText(getContext().getString(R.string.search_bookmark_default_name, pattern));
		
	}

	protected void showToMainPage(ViewGroup viewGroup) {
		mainPage.showHeader(null);
		mainPage.showContentPage(viewGroup);
	}

	protected Pager<Goods> getGoods(Bundle bundle, int start, int count) throws ConnectionException, ErrorException {
		Pager<Goods> pager = null;
		String pattern = bundle.getString("pattern");
		String cateid = bundle.getString("catid");

		List<String> attribute = bundle.getStringArrayList("attribute");
		String maxprice = bundle.getString("maxprice");
		String minprice = bundle.getString("minprice");
		String uloc0 = bundle.getString("uloc0");
		
		// endtime ascending is used when nothing is selected (position below zero), when the value
		// is empty, or when it matches none of the six sort values.
		String sortBy = "endtime";
		String sortMode = "asc";
		if(sortBySpinner.getSelectedItemPosition() >= 0){
			String value = sortByValueList[sortBySpinner.getSelectedItemPosition()];
			if(value != null && !"".equals(value)){
				// Each value is compared with a string resource; for example, a selected value
				// equal to sort_by_current_price_asc_value sends current_price with asc.
				if(getContext().getString(R.string.sort_by_endtime_desc_value).equals(value)){
					sortBy = "endtime";
					sortMode = "desc";
				} else if(getContext().getString(R.string.sort_by_endtime_asc_value).equals(value)){
					sortBy = "endtime";
					sortMode = "asc";
				} else if(getContext().getString(R.string.sort_by_current_price_desc_value).equals(value)){
					sortBy = "current_price";
					sortMode = "desc";
				} else if(getContext().getString(R.string.sort_by_current_price_asc_value).equals(value)){
					sortBy = "current_price";
					sortMode = "asc";
				} else if(getContext().getString(R.string.sort_by_hasbuy_price_desc_value).equals(value)){
					sortBy = "hasbuy_price";
					sortMode = "desc";
				} else if(getContext().getString(R.string.sort_by_hasbuy_price_asc_value).equals(value)){
					sortBy = "hasbuy_price";
					sortMode = "asc";
				}
			}
		}
		ContentService contentService = getContentService();
		// Any search failure is thrown to the caller.
		pager = contentService.search(pattern, cateid, start, count, sortBy, sortMode, attribute, maxprice, minprice, uloc0);
		return pager;
	}

	protected void showGoodsList() {

		// A new task is built on each call, so start goes back to 1 and total to 0; the scroll
		// adapter below shares these fields with the task.
		AuctionAsyncTask<Void, Void, Pager<Goods>> task = new AuctionAsyncTask<Void, Void, Pager<Goods>>(mainPage) {

			private int start = 1;
			private int count = Constant.pageCount;
			private int total = 0;
			
			@Override
			protected Pager<Goods> doInBackground(Void param) throws ConnectionException, ErrorException {

				Pager<Goods> goodsPager = getGoods(bundle, start, count);

				return goodsPager;
			}

			@Override
			protected void doOnSuccess(Pager<Goods> goodsPager) {
				
				// A null pager (MB_CODE_GENERAL_GET_NO_DATA) counts as no results.
				total = goodsPager != null ? goodsPager.getTotal() : 0;

				Log.d("search total", String.valueOf(total));
				if (total > 0) {
					// The old list is cleared only when results exist; on a zero total it is left
					// in place and the result layer is hidden instead.
					goodsListGroup.removeAllViews();
					
					List<Goods> goodsList = goodsPager.getList();
					for (Goods goods : goodsList) {
						GoodsItem goodsItem = ItemFactory.createGoodsItem(mainPage, goods);
						goodsListGroup.addView(goodsItem);
					}

					scrollView.setScrollAdapter(new ExpandScrollView.ScrollAdapter<Goods>(goodsListGroup) {

						@Override
						public List<Goods> doInBackground() {

							List<Goods> goodsList = null;

							try {
								// start is advanced before the fetch and stepped back if the
								// call throws. In that case the list returned is null.
								Pager<Goods> goodsPager = getGoods(bundle, ++start, count);
								goodsList = goodsPager.getList();
							} catch (ConnectionException | ErrorException e) {
								start--;
							}

							return goodsList;
						}

						public View getView(Goods goods) {

							GoodsItem goodsItem = null;

							// Goods with a null or empty title get no view, and null is returned
							// for them.
							if (goods.getTitle() != null && !"".equals(goods.getTitle())) {
								goodsItem = ItemFactory.createGoodsItem(mainPage, goods);
							}

							return goodsItem;
						}

						public int getViewHeight() {
							return 600;
						}

						@Override
						public boolean isAll() {
							boolean result = false;
							// With a count of 20 and a total of 50, start 2 gives 40 < 50 and
							// loading continues, while start 3 gives 60 >= 50 and stops it.
							if (start * count >= total) {
								result = true;
							}
							return result;
						}

					});
				} else {
					
					// The empty-result space id is reported to both tracking libraries before the
					// no-result layer is shown.
					Tracking.getInstance(SearchResultPage.this.getApplication().getYahooId()).addTracking(SpaceId.Sempty, 0);
					YI13N.getInstance().logEvent(SpaceId.Sempty, null, new PageParams());
					
					resultLayer.setVisibility(View.GONE);
					noResultLayer.setVisibility(View.VISIBLE);
				}

				// The soft keyboard is hidden whether or not results were found.
				mainPage.hidSoftInput();
			}

		};

		task.execute();

	}

	protected void showAddToBookmarkLayer() {
		addToBookmarkLayer.setVisibility(View.VISIBLE);
		// The cover is shown and hidden together with the bookmark layer, so the two stay in step.
		mainPage.showCover();
	}

	protected void hidAddToBookmarkLayer() {
		addToBookmarkLayer.setVisibility(View.GONE);
		mainPage.hidCover();
	}

	protected void addToBookmark() {
		// An empty name shows an alert and sends no request; title is final so the background task
		// can read it.
		final String title = categoryNameView.getText().toString();

		if (title != null && !"".equals(title)) {
			AuctionAsyncTask<Bundle, Void, Response> task = new AuctionAsyncTask<Bundle, Void, Response>(mainPage) {

				@Override
				protected Response doInBackground(Bundle bundle) throws ConnectionException, ErrorException {
					List<String> attribute = bundle.getStringArrayList("attribute");
					String maxprice = bundle.getString("maxprice");
					String minprice = bundle.getString("minprice");
					String uloc0 = bundle.getString("uloc0");
					String pattern = bundle.getString("pattern");
					String cateid = bundle.getString("catid");
					Response result = getContentService().addToBookmark("search", title, cateid, attribute, maxprice, minprice, uloc0, pattern);
					return result;
				}

				@Override
				protected boolean handleErrorMessage(Response response) {
					boolean handled = false;
					String msg = response.getMessage();

					// Only a failed new bookmark is handled here, with an alert; any other message
					// returns false.
					if ("MB_CODE_FAILED_NEW_BOOKMARK".equals(msg)) {
						mainPage.showAlert(getContext().getString(R.string.add_bookmark_fail));
						handled = true;
					}

					return handled;
				}

				@Override
				protected void doOnSuccess(Response response) {
					// On success the bookmark layer and cover are closed before the confirmation
					// toast.
					hidAddToBookmarkLayer();
					
					Toast.makeText(mainPage.getContext(), R.string.add_bookmark_success, Toast.LENGTH_SHORT).show();
				}

			};

			task.execute(bundle);
		}else{
			ItemFactory.alert(mainPage.getContext().getString(R.string.name_not_empty), mainPage.getContext());
		}
	}
	
	/**
	 * Returning to this page keeps the current results; nothing is reloaded.
	 */
	@Override
	public void renew() {

	}

	@Override
	public boolean handleBack() {
		boolean handled = false;
		// The null check covers a back press before show has built the layout; back is consumed
		// only while the bookmark layer is visible.
		if (addToBookmarkLayer != null && addToBookmarkLayer.getVisibility() == View.VISIBLE) {
			hidAddToBookmarkLayer();
			handled = true;
		}
		return handled;
	}
}
