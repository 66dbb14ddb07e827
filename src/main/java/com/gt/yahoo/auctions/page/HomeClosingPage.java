/*
 * Shows the content service's closing list of goods. show records tracking, initPage inflates the
 * layout and sets listGroup, and loadData fetches the list on a background task. On success it
 * fills listGroup with one GoodsItem per goods, built through ItemFactory.
 */
package com.gt.yahoo.auctions.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gt.http.ConnectionException;
import com.gt.yahoo.auctions.R;
import com.gt.yahoo.auctions.bean.ErrorException;
import com.gt.yahoo.auctions.item.GoodsItem;
import com.gt.yahoo.auctions.pojo.Goods;
import com.gt.yahoo.auctions.service.ContentService;
import com.gt.yahoo.auctions.task.AuctionAsyncTask;
import com.gt.yahoo.auctions.util.ItemFactory;
import com.yahoo.mobile.client.share.tracking.Tracking;
import com.yahoo.uda.yi13n.PageParams;
import com.yahoo.uda.yi13n.YI13N;

import java.util.List;

public class HomeClosingPage extends HomePage {
    /**
     * Assigned by initPage and refilled on each successful loadData.
     */
    private ViewGroup listGroup;

	public HomeClosingPage(MainPage mainPage) {
		super(mainPage);
	}

	/**
	 * initPage must run before loadData because the result is added to the listGroup it creates.
	 */
	@Override
	public void show(Bundle bundle) {
		Tracking.getInstance(getApplication().getYahooId()).addTracking(
				2143762399, 0);
		YI13N.getInstance().logEvent(2143762399L, null,
				new PageParams());
		
		initPage();
		loadData();
	}

	protected void initPage() {
		View contentView = LayoutInflater.from(getContext()).inflate(R.layout.page_home_closing, null);
		listGroup = (ViewGroup) contentView.findViewById(R.id.page_home_closing_list_group);
		showHeader();
		mainPage.showContentPage(contentView);
	}

	private void loadData() {
		new AuctionAsyncTask<Void, Void, List<Goods>>(mainPage) {

			@Override
			protected List<Goods> doInBackground(Void param)
					throws ConnectionException, ErrorException {
				ContentService contentService = mainPage.getContentService();
				return contentService.getClosingList();
			}

			@Override
			protected void doOnSuccess(List<Goods> goodsList) {
				// Cleared before adding, so a repeated load replaces the list instead of appending
				// to it.
				listGroup.removeAllViews();
				for (Goods goods : goodsList) {
					// Each item is built by ItemFactory from the main page and the goods, in the
					// order the service returned them.
					GoodsItem goodsItem = ItemFactory.createGoodsItem(mainPage,goods);
					listGroup.addView(goodsItem);
				}
			}
		}.execute();
	}
}
