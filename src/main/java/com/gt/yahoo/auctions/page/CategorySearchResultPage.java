/*
 * Lists auction goods for one category. The base search page calls getGoods with a Bundle carrying
 * catid, and getGoods turns the sort spinner's selection into a sort field and direction before
 * asking the content service for count items from start. showToMainPage does not draw anything; it
 * keeps the view group it is given so the owner can read it back with getRootGroup.
 * setDefaultTitle builds the title from the bundle's catName, and addToBookmark saves the current
 * title with the bundle's catid as a category bookmark on a background task.
 */
package com.gt.yahoo.auctions.page;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Toast;

import com.gt.http.ConnectionException;
import com.gt.yahoo.auctions.R;
import com.gt.yahoo.auctions.bean.ErrorException;
import com.gt.yahoo.auctions.bean.Pager;
import com.gt.yahoo.auctions.bean.Response;
import com.gt.yahoo.auctions.pojo.Goods;
import com.gt.yahoo.auctions.service.ContentService;
import com.gt.yahoo.auctions.task.AuctionAsyncTask;
import com.gt.yahoo.auctions.util.ItemFactory;

public class CategorySearchResultPage extends SearchResultPage {
	private ViewGroup rootGroup;

	public CategorySearchResultPage(MainPage mainPage) {
		super(mainPage);
	}
	
	@Override
	protected void showToMainPage(ViewGroup viewGroup) {
		// Only stored here; the caller reads it back through getRootGroup and attaches it itself.
		this.rootGroup=viewGroup;
	}

	/**
	 * Sorting falls back to the end-time ascending default in three cases: the spinner has no
	 * selection (negative position), the value is empty, or the value matches none of the six
	 * known values. sortByValueList must stay parallel to the spinner entries.
	 */
	@Override
	protected Pager<Goods> getGoods(Bundle bundle,int start,int count) throws ConnectionException, ErrorException{
		String catid=bundle.getString("catid");
		// These are the fallback values. sortBy starts as a string resource, while the matched
		// branches below set literal field keys such as endtime.
		String sortBy=getContext().getString(R.string.sort_by_endtime_asc);
		String sortMode="asc";
		if(sortBySpinner.getSelectedItemPosition() >= 0){
			// The spinner position indexes sortByValueList directly. For example, if the chosen
			// entry's value equals the current_price_desc resource, the request uses current_price
			// with desc.
			String value=sortByValueList[sortBySpinner.getSelectedItemPosition()];
			if(value!=null && !"".equals(value)){
				if(getContext().getString(R.string.sort_by_endtime_desc_value).equals(value)){
					sortBy="endtime";
					sortMode="desc";
				}else if(getContext().getString(R.string.sort_by_endtime_asc_value).equals(value)){
					sortBy="endtime";
					sortMode="asc";
				}else if(getContext().getString(R.string.sort_by_current_price_desc_value).equals(value)){
					sortBy="current_price";
					sortMode="desc";
				}else if(getContext().getString(R.string.sort_by_current_price_asc_value).equals(value)){
					sortBy="current_price";
					sortMode="asc";
				}else if(getContext().getString(R.string.sort_by_hasbuy_price_desc_value).equals(value)){
					sortBy="hasbuy_price";
					sortMode="desc";
				}else if(getContext().getString(R.string.sort_by_hasbuy_price_asc_value).equals(value)){
					sortBy="hasbuy_price";
					sortMode="asc";
				}
			}
		}
		ContentService contentService=getContentService();
		// start and count pass through unchanged from the base page's paging.
		return contentService.getGoodsByCatId(catid, start, count, sortBy, sortMode);
	}
	
	public ViewGroup getRootGroup() {
		return rootGroup;
	}
	
	@Override
	protected void setDefaultTitle() {
		String catName=bundle.getString("catName");
		// catName from the bundle is put into the formatted default bookmark name resource.
		categoryNameView.setText(getContext().getString(R.string.category_bookmark_default_name, catName));
	}
	
	@Override
	protected void addToBookmark() {
		String title=categoryNameView.getText().toString();
		// An empty title only raises an alert, and no request is sent.
		if(title==null || "".equals(title)){
			ItemFactory.alert(mainPage.getContext().getString(R.string.name_not_empty), mainPage.getContext());
		}else{
			// The page's bundle is handed to execute, so the catid read in the background is the
			// one this page was opened with.
			new AuctionAsyncTask<Bundle, Void, Response>(mainPage){

				@Override
				protected Response doInBackground(Bundle param) throws ConnectionException, ErrorException {
					String cateid=param.getString("catid");
					// Only the type, the title and the category id are sent; the five remaining
					// arguments are null.
					return getContentService().addToBookmark("category",title, cateid, null, null, null, null, null);
				}

				@Override
				protected void doOnSuccess(Response result) {
					// On success the bookmark input layer is hidden before the confirmation toast
					// is shown.
					hidAddToBookmarkLayer();
					Toast.makeText(mainPage.getContext(), R.string.add_bookmark_success, Toast.LENGTH_SHORT).show();
				}

			}.execute(bundle);
		}
	}
}
