/*
 * Advanced search form. show() logs a page view to two trackers and inflates the form. It then
 * refills the keyword, category, price range, location and attribute checkboxes from the incoming
 * bundle, starts an asynchronous category load, and shows the page as a layer. search() reads the
 * fields back into a new bundle under the same keys and opens SearchResultPage. A bundle built by
 * search() can therefore be passed to show() to restore the form. The category list arrives later
 * than the rest of the form, so initialCateid carries the requested id across that gap.
 */
package com.gt.yahoo.auctions.page;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import com.gt.common.Log;
import com.gt.http.ConnectionException;
import com.gt.yahoo.auctions.R;
import com.gt.yahoo.auctions.bean.ErrorException;
import com.gt.yahoo.auctions.item.AdvanceSearchKeywordItem;
import com.gt.yahoo.auctions.item.PriceRangeItem;
import com.gt.yahoo.auctions.item.SearchCheckboxItem;
import com.gt.yahoo.auctions.item.SearchSelectItem;
import com.gt.yahoo.auctions.pojo.Category;
import com.gt.yahoo.auctions.pojo.SubCategory;
import com.gt.yahoo.auctions.service.ContentService;
import com.gt.yahoo.auctions.task.AuctionAsyncTask;
import com.yahoo.mobile.client.share.SpaceId;
import com.yahoo.mobile.client.share.tracking.Tracking;
import com.yahoo.uda.yi13n.PageParams;
import com.yahoo.uda.yi13n.YI13N;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AdvancedSearchPage extends Page{
	private AdvanceSearchKeywordItem keywordItem;
	private PriceRangeItem currentPriceRange;
	private SearchSelectItem categorys;
	private SearchSelectItem locations;
	private SearchCheckboxItem haspic;
	private SearchCheckboxItem new_;
	private SearchCheckboxItem reservePrice;
	private SearchCheckboxItem hasbuyPrice;
	private SearchCheckboxItem newitem;
	private SearchCheckboxItem useditem;
	private SearchCheckboxItem freeshipping;
	private SearchCheckboxItem storeitem;
	private SearchCheckboxItem onecentitem;
	private SearchCheckboxItem fixprice;
	/**
	 * Category id from the incoming bundle, kept until setCategorySelectItems() has replaced the
	 * select's items and can pick it again.
	 */
	private String initialCateid;

	public AdvancedSearchPage(MainPage mainPage) {
		super(mainPage);
	}

	@Override
	public void show(Bundle bundle) {
		
		// Each call to show() records one view of the advanced search space in both tracking
		// systems.
		Tracking.getInstance(getApplication().getYahooId()).addTracking(SpaceId.AdvSearch, 0);
        YI13N.getInstance().logEvent(SpaceId.AdvSearch, null, new PageParams());
		
		ViewGroup viewGroup = (ViewGroup)LayoutInflater.from(getContext()).inflate(R.layout.page_advanced_search, null);
		keywordItem = (AdvanceSearchKeywordItem) viewGroup.findViewById(R.id.page_advanced_search_keyword);
		currentPriceRange = (PriceRangeItem) viewGroup.findViewById(R.id.page_advanced_search_current_price);
		categorys = (SearchSelectItem) viewGroup.findViewById(R.id.page_advanced_search_categorys);
		locations = (SearchSelectItem) viewGroup.findViewById(R.id.page_advanced_search_location);
		haspic = (SearchCheckboxItem) viewGroup.findViewById(R.id.page_advanced_search_haspic);
		new_ = (SearchCheckboxItem) viewGroup.findViewById(R.id.page_advanced_search_new);
		reservePrice = (SearchCheckboxItem) viewGroup.findViewById(R.id.page_advanced_search_reservePrice);
		hasbuyPrice = (SearchCheckboxItem) viewGroup.findViewById(R.id.page_advanced_search_hasbuyPrice);
		newitem = (SearchCheckboxItem) viewGroup.findViewById(R.id.page_advanced_search_newitem);
		useditem = (SearchCheckboxItem) viewGroup.findViewById(R.id.page_advanced_search_useditem);
		freeshipping = (SearchCheckboxItem) viewGroup.findViewById(R.id.page_advanced_search_freeshipping);
		storeitem = (SearchCheckboxItem) viewGroup.findViewById(R.id.page_advanced_search_storeitem);
		onecentitem = (SearchCheckboxItem) viewGroup.findViewById(R.id.page_advanced_search_onecentitem);
		fixprice = (SearchCheckboxItem) viewGroup.findViewById(R.id.page_advanced_search_fixprice);
		Button searchButton = (Button)viewGroup.findViewById(R.id.page_advanced_search_search_button);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
		
		// The bundle must not be null. A missing key yields null, which is passed straight to the
		// item setters.
		String pattern = bundle.getString("pattern");
		keywordItem.setKeyword(pattern);
		keywordItem.setFocus();
		String cateid = bundle.getString("catid");
		Log.i("advanced search" , "catid >>>. " + cateid);
		// setCategorySelectItems() selects this id again once loading finishes, or the first
		// entry, "0", when the id is missing or not among the loaded categories.
		initialCateid = cateid;
		categorys.setValue(cateid);
		
		String maxprice = bundle.getString("maxprice");
		String minprice = bundle.getString("minprice");
		currentPriceRange.setMinPrice(minprice);
		currentPriceRange.setMaxPrice(maxprice);
		
		// A missing or empty location becomes the uloc0_all string, which search() treats as no
		// location filter.
		String uloc0 = bundle.getString("uloc0");
		if(uloc0 == null || "".equals(uloc0)) {
		    uloc0 = getContext().getString(R.string.uloc0_all);
		}
		locations.setValue(uloc0);
		
		// Attribute names are matched exactly, and unknown names are ignored. Each continue skips
		// the remaining comparisons once a name has matched.
		List<String> attribute = bundle.getStringArrayList("attribute");
		if(attribute != null ) {
			for(String attr : attribute) {
				if("haspic".equals(attr)) {
					haspic.setChecked(true);
					continue;
				}
				if("new".equals(attr)) {
					new_.setChecked(true);
					continue;
				}
				if("reservePrice".equals(attr)) {
					reservePrice.setChecked(true);
					continue;
				}
				if("hasbuyPrice".equals(attr)) {
					hasbuyPrice.setChecked(true);
					continue;
				}
				if("newitem".equals(attr)) {
					newitem.setChecked(true);
					continue;
				}
				if("useditem".equals(attr)) {
					useditem.setChecked(true);
					continue;
				}
				if("freeshipping".equals(attr)) {
					freeshipping.setChecked(true);
					continue;
				}
				if("storeitem".equals(attr)) {
					storeitem.setChecked(true);
					continue;
				}
				if("onecentitem".equals(attr)) {
					onecentitem.setChecked(true);
					continue;
				}
				if("fixprice".equals(attr)) {
					fixprice.setChecked(true);
					continue;
				}
			}
		}
		
		// This runs asynchronously, so the category items are replaced after the page is already
		// visible.
		setCategorySelectItems();
		
		
		mainPage.showLayerPage(viewGroup);
		// After 1000 ms the TimerTask toggles the soft keyboard from the timer's own thread.
		// toggleSoftInput flips the current state rather than forcing the keyboard to show.
		Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 1000);
	}
	
	/**
	 * Collects the form into a bundle using the same keys show() reads. An empty keyword shows a
	 * toast and returns without navigating.
	 */
	public void search() {
			Bundle bundle = new Bundle();
			// The keyword itself counts as a search criterion
			boolean hasCriteria = true;
			
			String keyword = keywordItem.getKeyword();
			if(keyword == null || "".equals(keyword)) {
			    Toast.makeText(getContext(), R.string.keyword_not_empty, Toast.LENGTH_SHORT).show();
			    return;
			}
			bundle.putString("pattern", keyword);
			
			// The all-categories entry has value "0", which is non-empty, so it is still sent as
			// catid.
			String cateid = categorys.getValue();
			if(cateid != null && !"".equals(cateid)) {
				hasCriteria = true;
				bundle.putString("catid", cateid);
			}
			
			String minprice = currentPriceRange.getMinPrice();
			if(minprice != null && !"".equals(minprice)) {
				hasCriteria = true;
				bundle.putString("minprice", minprice);
			}
			
			String maxprice = currentPriceRange.getMaxPrice();
			if(maxprice != null && !"".equals(maxprice)) {
				hasCriteria = true;
				bundle.putString("maxprice", maxprice);
			}
			
			// Location is omitted when it equals the uloc0_all string. For example, choosing the
			// all-locations entry sends no uloc0 key.
			String uloc0 = locations.getValue();
			if(uloc0 != null && !"".equals(uloc0) && !getContext().getString(R.string.uloc0_all).equals(uloc0)) {
			    hasCriteria = true;
				bundle.putString("uloc0", uloc0);
			}
			
			// The list is always put, even when empty. Its order follows the fixed check order
			// below, not the order of the bundle that filled the form.
			ArrayList<String> attribute = new ArrayList<String>();
			if(haspic.isChecked()) {
				hasCriteria = true;
				attribute.add("haspic");
			}
			if(new_.isChecked()) {
				hasCriteria = true;
				attribute.add("new");
			}
			if(reservePrice.isChecked()) {
				hasCriteria = true;
				attribute.add("reservePrice");
			}
			if(hasbuyPrice.isChecked()) {
				hasCriteria = true;
				attribute.add("hasbuyPrice");
			}
			if(newitem.isChecked()) {
				hasCriteria = true;
				attribute.add("newitem");
			}
			if(useditem.isChecked()) {
				hasCriteria = true;
				attribute.add("useditem");
			}
			if(freeshipping.isChecked()) {
				hasCriteria = true;
				attribute.add("freeshipping");
			}
			if(storeitem.isChecked()) {
				hasCriteria = true;
				attribute.add("storeitem");
			}
			if(onecentitem.isChecked()) {
				hasCriteria = true;
				attribute.add("onecentitem");
			}
			if(fixprice.isChecked()) {
				hasCriteria = true;
				attribute.add("fixprice");
			}
			bundle.putStringArrayList("attribute", attribute);
			
			if(hasCriteria) {
				// The collected bundle is handed to mainPage.toPage, which opens SearchResultPage.
				mainPage.toPage(SearchResultPage.class, bundle);
			} else {
				Toast.makeText(getContext(), R.string.no_input_criteria, Toast.LENGTH_SHORT).show();
			}
	}
	/**
	 * Loads the root category (from the cache on mainPage if present) and rebuilds the category
	 * select. Labels and values are kept as parallel arrays, with "all categories" and "0" first.
	 * For example, subcategories A(id 23) and B(id 45) give labels [all, A, B] and values
	 * ["0","23","45"]. initialCateid "45" has index 2 and is selected, while "99" has a negative
	 * index and falls back to "0".
	 */
	private void setCategorySelectItems() {
		new AuctionAsyncTask<Void, Void, Category>(mainPage) {
			@Override
			protected Category doInBackground(Void t) throws ConnectionException, ErrorException {
				// The root category is cached on mainPage, so only the first page to need it
				// fetches it. A null id asks getCategoryById for the root.
				Category category = mainPage.getRootCategory();
				if(category == null) {
					ContentService contentService = getContentService();
					category = contentService.getCategoryById(null);
					mainPage.setRootCategory(category);
				}
			    return category;
			}
			
			@Override
			protected void doOnSuccess(Category category) {
				List<SubCategory> subcatList = category.getSubcatList();
				List<CharSequence> itemsList = new ArrayList<CharSequence>();
				List<CharSequence> itemsValuesList = new ArrayList<CharSequence>();
				
				itemsList.add(getContext().getString(R.string.all_categories));
				itemsValuesList.add("0");
				for(SubCategory subCategory : subcatList) {
					itemsList.add(subCategory.getName());
					itemsValuesList.add(subCategory.getId());
				}
				
				CharSequence[] items = itemsList.toArray(new CharSequence[itemsList.size()]);
				CharSequence[] itemsValues = itemsValuesList.toArray(new CharSequence[itemsValuesList.size()]);
				categorys.setItems(items);
				categorys.setItemsValues(itemsValues);
				// The value is set after the items, because getValueIndex looks the id up in the
				// values array that was just installed.
				categorys.setValue(categorys.getValueIndex(initialCateid) >= 0 ? initialCateid : itemsValues[0].toString());
			};
		}.execute();
	}
	/**
	 * Nothing is refreshed when the page is renewed.
	 */
	@Override
    public void renew() {
    }
}
