/*
 * Hosts every screen of the app inside one inflated layout made of a search bar, a header slot, a
 * content area, a bottom tab bar and two cover views. Pages are built by reflection from a class
 * with a public constructor taking MainPage. toPage swaps in a full page, while toLayer opens a
 * page over the content and keeps the earlier layer pages beneath it. Layer views are pushed by
 * showLayerPage and popped by handleBack, which reads layerList and layerPageList at the same
 * index. Loading spinners, alerts, the soft keyboard and a few values that pages share also go
 * through this object.
 */
package com.gt.yahoo.auctions.page;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.gt.yahoo.auctions.AuctionApplication;
import com.gt.yahoo.auctions.R;
import com.gt.yahoo.auctions.bean.Response;
import com.gt.yahoo.auctions.item.ButtomBarItem;
import com.gt.yahoo.auctions.item.SearchBarItem;
import com.gt.yahoo.auctions.item.TabItem;
import com.gt.yahoo.auctions.pojo.Category;
import com.gt.yahoo.auctions.pojo.Goods;
import com.gt.yahoo.auctions.service.ContentService;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public class MainPage {
	private View view;

	private SearchBarItem searchBar;

	private ViewGroup headerGroup;

	private ViewGroup contentGroup;

	private ViewGroup contentLayout;

	/**
	 * Shared search arguments under the key "pattern"; advanced search writes the current keyword
	 * here, and setSearchBundle can replace the whole bundle.
	 */
	private Bundle searchBundle = new Bundle();

	private ViewGroup mainGroup;

	private ButtomBarItem buttomBarItem;

	private Activity activity;

	/**
	 * Views of layers hidden beneath the current one; the top layer is held in currentLayer, not
	 * in this list.
	 */
	private List<View> layerList = new ArrayList<View>();

	/**
	 * Read at the same index as layerList in handleBack, so both lists are expected to grow
	 * together.
	 */
	private List<Page> layerPageList = new ArrayList<Page>();

	/**
	 * Top layer view over the content; null means no layer is open and the content layout is the
	 * visible part.
	 */
	private View currentLayer;

	/**
	 * Page that owns currentLayer; toPage resets it to null, and handleBack asks it first whether
	 * it handles back.
	 */
	private Page currentLayerPage;

	/**
	 * Last page opened through toPage; it gets back presses when no layer is open and is renewed
	 * after every back press.
	 */
	private Page currentPage;

	private ProgressDialog progressDialog;

	private List<Goods> hotList;

	private View header;

	/**
	 * The header and bottom covers are shown together by showCover and hidden before any page or
	 * layer is opened.
	 */
	private View headerCover;

	private View bottomCover;
	
	private Category rootCategory;

	public View getView() {
		return view;
	}

	public Activity getActivity() {
		return activity;
	}

	public MainPage(Activity activity) {
		this.activity = activity;
		init();
	}

	private void init() {
		view = LayoutInflater.from(activity).inflate(R.layout.page_main, null);
		mainGroup = (ViewGroup) view.findViewById(R.id.main_page_main_group);
		searchBar = (SearchBarItem) view.findViewById(R.id.main_search_bar);
		headerGroup = (ViewGroup) view.findViewById(R.id.main_header_group);
		contentGroup = (ViewGroup) view.findViewById(R.id.main_page_content_group);
		contentLayout = (ViewGroup) view.findViewById(R.id.main_page_content_layout);
		headerCover = view.findViewById(R.id.page_main_header_cover);
		bottomCover = view.findViewById(R.id.page_main_bottom_cover);
		// The plain search button runs search(); the advanced button copies the typed keyword into
		// searchBundle and opens AdvancedSearchPage as a layer instead of a full page.
		searchBar.setOnButtonClickListener(new SearchBarItem.OnButtonClickListener() {
			@Override
			public void onSearchButtonClick(SearchBarItem item) {
				MainPage.this.search();
			}

			@Override
			public void onAdvancedSearchButtonClick(SearchBarItem item) {
				String keyword = MainPage.this.searchBar.getKeyword();
				MainPage.this.searchBundle.putString("pattern", keyword);
				MainPage.this.toLayer(AdvancedSearchPage.class, MainPage.this.searchBundle);
			}
		});
		buttomBarItem = (ButtomBarItem) view.findViewById(R.id.main_buttom_bar);
		buttomBarItem.setOnTabClickListener(new TabItem.OnTabClickListener() {
			@Override
			public void onTabClick(View v) {
				// The remembered header is dropped before a tab switch, so getHeader returns null
				// until the new page calls showHeader.
				header = null;
				int id = v.getId();
				// Ids other than the four tab ids fall through and change nothing.
				switch (id) {
				case R.id.buttom_tab_home:
					MainPage.this.toPage(HomeHotPage.class);
					break;
				case R.id.buttom_tab_category:
					MainPage.this.toPage(CategoryPage.class);
					break;
				case R.id.buttom_tab_my_auction:
					MainPage.this.toPage(MyAuctionBuyPage.class);
					break;
				case R.id.buttom_tab_tips:
					MainPage.this.toPage(NoticBuyPage.class);
					break;
				}
			}
		});
	}

	public void show() {
		// Nothing is displayed until this puts the inflated layout into the activity.
		activity.setContentView(view);
	}

	public Context getContext() {
		return activity;
	}

	public ContentService getContentService() {
		// The activity's application must be an AuctionApplication; any other type fails the cast
		// with a ClassCastException.
		return ((AuctionApplication) activity.getApplication()).getContentService();
	}

	public AuctionApplication getApplication() {
		return (AuctionApplication) activity.getApplication();
	}

	/**
	 * A null header only empties the slot; a non-null one is made visible and replaces whatever
	 * the slot held.
	 */
	public void showHeader(View header) {
		this.header = header;
		if (header != null) {
			header.setVisibility(View.VISIBLE);
			headerGroup.removeAllViews();
			headerGroup.addView(header, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		} else {
			headerGroup.removeAllViews();
		}
	}

	/**
	 * Replacing the content also tears down every open layer view and starts both layer lists
	 * empty; currentLayerPage is left as it is, and toPage is what clears it.
	 */
	public void showContentPage(View contentPage) {
		contentGroup.removeAllViews();
		contentGroup.addView(contentPage, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

		contentLayout.setVisibility(View.VISIBLE);

		mainGroup.removeView(currentLayer);
		currentLayer = null;
		for (View layerView : layerList) {
			mainGroup.removeView(layerView);
		}
		layerList = new ArrayList<View>();
		layerPageList = new ArrayList<Page>();
	}

	/**
	 * The previous top layer is hidden and pushed, not removed; after content, then layer A, then
	 * layer B, layerList is [A], currentLayer is B and the content layout is GONE.
	 */
	public void showLayerPage(View layerPage) {
		if (currentLayer != null) {
			currentLayer.setVisibility(View.GONE);
			layerList.add(currentLayer);
		}
		currentLayer = layerPage;
		mainGroup.addView(layerPage);
		contentLayout.setVisibility(View.GONE);
	}

	public void showLoading() {
		// One dialog is created lazily and reused while open; closeLoading sets it to null, so the
		// next call builds a new one.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this.activity);
			progressDialog.setTitle(R.string.hk_app_name);
			progressDialog.setMessage(activity.getString(R.string.loading));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
		progressDialog.show();
	}

	public void closeLoading() {
		if (progressDialog != null) {
			progressDialog.hide();
			progressDialog.cancel();
			progressDialog = null;
		}		
	}

	/**
	 * Shows the connection error text through showAlert, which also closes any loading spinner.
	 */
	public void showConnectionAlert() {
		String msg = activity.getString(R.string.connect_error);
		showAlert(msg);
	}
	
	
	/**
	 * Offers to open the system wireless settings; the activity is started for a result with
	 * request code 0, and Cancel only dismisses.
	 */
	public void showConnectionNotOpenAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setIconAttribute(android.R.attr.alertDialogIcon);
		builder.setTitle(getContext().getString(R.string.hk_app_name));
		builder.setMessage(R.string.connect_not_open);
		builder.setNeutralButton(R.string.setting, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int whichButton) {
				d.cancel();
				activity.startActivityForResult(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS), 0);
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int whichButton) {
				d.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void showErrorAlert(Response response) {
		String msg = response.getMessage();
		String description = response.getDescription();
		String text;
		// Two server message codes, matched ignoring case, map to local strings; any other
		// response shows its description text.
		if ("MB_CODE_GENERAL_LOGIN_REQUIRED".equalsIgnoreCase(msg)) {
			text = activity.getString(R.string.error_login_required);
		} else if ("MB_CODEFAILED_ITEM_PAGE".equalsIgnoreCase(msg)) {
			text = activity.getString(R.string.item_bid_close);
		} else {
			text = description;
		}
		showAlert(text);
	}

	public void showAlert(String text) {
		// The spinner is closed first so it does not stay on top of the alert.
		closeLoading();
		Dialog dialog = new AlertDialog.Builder(activity).setIconAttribute(android.R.attr.alertDialogIcon).setTitle(R.string.app_name).setMessage(text).setNeutralButton(R.string.close,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int whichButton) {
						d.cancel();
					}
				}).create();
		dialog.show();
	}

	public void toPage(Class pageClass) {
		toPage(pageClass, new Bundle());
	}

	public void toPage(Class pageClass, Bundle bundle) {
		toPage(pageClass, bundle, true);
	}

	/**
	 * Both public overloads pass setCurrentPage as true. Any exception from the constructor
	 * lookup, construction or show is caught and dropped, and the covers have already been hidden
	 * by then.
	 */
	private void toPage(Class pageClass, Bundle bundle, boolean setCurrentPage) {
		try {
			hidCover();
			Constructor constructor = pageClass.getConstructor(MainPage.class);
			Page page = (Page) constructor.newInstance(this);
			if (setCurrentPage) {
				currentPage = page;
			}
			// Opening a full page drops the reference to the layer page.
			currentLayerPage = null;
			page.show(bundle);
		} catch (Exception e) {
		}
	}

	/**
	 * The previous layer page is pushed before the new one takes the top spot; layer views are
	 * pushed separately in showLayerPage, and handleBack expects both lists at matching indexes.
	 */
	public void toLayer(Class pageClass, Bundle bundle) {
		try {
			hidCover();
			Constructor constructor = pageClass.getConstructor(MainPage.class);
			Page page = (Page) constructor.newInstance(this);
			if(currentLayerPage!=null){
				layerPageList.add(currentLayerPage);
			}
			currentLayerPage = page;
			page.show(bundle);
		} catch (Exception e) {
		}
	}

	/**
	 * Returns true when the back press was consumed. The top layer page may handle it itself; if
	 * not, the layer is popped. With no layer open, the current page decides.
	 */
	public boolean handleBack() {
		boolean flag = false;
		if (currentLayer != null) {
			if (currentLayerPage != null) {
				flag = currentLayerPage.handleBack();
			}
			if (!flag) {
				mainGroup.removeView(currentLayer);
				int layerSize = layerList.size();
				// With layerList [A] and layerPageList [PA], size 1 gives index 0, so A becomes
				// visible again with PA as its page, and both lists end up empty.
				if (layerSize > 0) {
					currentLayerPage = layerPageList.get(layerSize-1);
					currentLayer = layerList.get(layerSize-1);
					currentLayer.setVisibility(View.VISIBLE);
					// Removes by object identity for the view, but by index for the page list.
					layerList.remove(currentLayer);
					layerPageList.remove(layerSize-1);
				} else {
					currentLayer = null;
					currentLayerPage = null;
					// Once the last layer is popped, the content layout shows again.
					contentLayout.setVisibility(View.VISIBLE);
				}
				flag = true;
			}
		} else if (currentPage != null) {
			flag = currentPage.handleBack();
		}
		// The current page is renewed after every back press, whether or not anything was
		// consumed.
		if (currentPage != null) {
			currentPage.renew();
		}
		return flag;
	}

	public View getHeader() {
		return header;
	}

	public void search() {
		String keyword = searchBar.getKeyword();
		// A null or empty keyword only shows a toast; otherwise a new bundle carries it as
		// "pattern" to SearchResultPage.
		if (keyword == null || "".equals(keyword)) {
			Toast.makeText(getContext(), R.string.keyword_not_empty, Toast.LENGTH_SHORT).show();
		} else {
			Bundle bundle = new Bundle();
			bundle.putString("pattern", keyword);
			toPage(SearchResultPage.class, bundle);
		}

	}

	public void hidSoftInput() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the main view's window token, so it works whichever child view holds focus.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public void showSoftInput(View view) {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInputFromInputMethod(view.getWindowToken(), 0);
	}

	/**
	 * A null bundle is ignored; the search bar text changes only when the new bundle carries a
	 * non-empty "pattern".
	 */
	public void setSearchBundle(Bundle searchBundle) {
		if (searchBundle != null) {
			this.searchBundle = searchBundle;
			String pattern = searchBundle.getString("pattern");
			if (pattern != null && !"".equals(pattern)) {
				searchBar.setKeyword(pattern);
			}
		}
	}

	public Page getCurrentLayerPage() {
		return currentLayerPage;
	}

	public void selectTab(int tabId) {
		buttomBarItem.selectTab(tabId);
	}

	public List<Goods> getHotList() {
		return hotList;
	}

	public void setHotList(List<Goods> hotList) {
		this.hotList = hotList;
	}

	public void showCover() {
		headerCover.setVisibility(View.VISIBLE);
		bottomCover.setVisibility(View.VISIBLE);
	}

	public void hidCover() {
		headerCover.setVisibility(View.GONE);
		bottomCover.setVisibility(View.GONE);
	}

	public Category getRootCategory() {
		return rootCategory;
	}

	public void setRootCategory(Category rootCategory) {
		this.rootCategory = rootCategory;
	}

}
