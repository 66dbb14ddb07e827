/*
 * Shows the home tab's hot-items page. show logs page tracking, builds the view, then fetches a
 * list of goods off the UI thread and hands it to a gallery. initPage inflates the layout and
 * wires the gallery: selecting an item fills in its title, price and end time, and clicking an
 * item or the title opens that item's detail page through mainPage. loadData uses mainPage's
 * cached list if there is one, otherwise the content service, and doOnSuccess wraps the result in
 * ImageAdapter. The adapter builds one image view per goods up front, and the listeners read each
 * goods back from the view's tag.
 */
package com.gt.yahoo.auctions.page;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.gt.http.ConnectionException;
import com.gt.widget.HttpImageView;
import com.gt.yahoo.auctions.R;
import com.gt.yahoo.auctions.bean.ErrorException;
import com.gt.yahoo.auctions.pojo.Goods;
import com.gt.yahoo.auctions.service.ContentService;
import com.gt.yahoo.auctions.task.AuctionAsyncTask;
import com.gt.yahoo.auctions.util.AuctionsUtil;
import com.yahoo.mobile.client.share.SpaceId;
import com.yahoo.mobile.client.share.tracking.Tracking;
import com.yahoo.uda.yi13n.PageParams;
import com.yahoo.uda.yi13n.YI13N;

import java.util.ArrayList;
import java.util.List;

public class HomeHotPage extends HomePage {
	
	private View contentView;

	private Gallery hotGallery;
	
	private TextView itemNameView;
	private TextView currentPriceView;
	private TextView endTimeView;
	private View itemMessageView;

	public HomeHotPage(MainPage mainPage) {
		super(mainPage);
	}

	@Override
	public void show(Bundle bundle) {
		Tracking tracking = Tracking.getInstance(getApplication()
				.getYahooId());
		tracking.addTracking(SpaceId.Main, 0);
		YI13N.getInstance().logEvent(SpaceId.Main, null, new PageParams());
		// initPage must run before loadData, because doOnSuccess sets the adapter on hotGallery,
		// which initPage creates.
		initPage();
		loadData();
	}
	
	private void initPage() {
		contentView = LayoutInflater.from(getContext()).inflate(R.layout.page_home_hot, null);
		itemNameView = (TextView) contentView.findViewById(R.id.hot_item_name);
		currentPriceView = (TextView) contentView.findViewById(R.id.hot_current_price);
		endTimeView = (TextView) contentView.findViewById(R.id.hot_end_time);
		itemMessageView = contentView.findViewById(R.id.hot_item_message);
		
		hotGallery = (Gallery) contentView.findViewById(R.id.hot_gallery);

		hotGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// The Goods comes from the tag ImageAdapter put on each image view; the title's
				// click listener is replaced on every selection, so it always opens the item
				// selected now.
				final Goods goods = (Goods)view.getTag();
				itemNameView.setText(goods.getTitle());
				itemNameView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						AuctionsUtil.showItemDetailPage(mainPage, goods.getAid());
					}
				});
				currentPriceView.setText(AuctionsUtil.formatPrice(getContext(), goods.getCurrentPrice()));
				endTimeView.setText(AuctionsUtil.formatEndTime(getContext(), goods.getEndtime()));
				// The message block is shown here only after a selection has filled its fields.
				itemMessageView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
		
		hotGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				final Goods goods = (Goods)view.getTag();
				AuctionsUtil.showItemDetailPage(mainPage, goods.getAid());
			}
		});
		
		// The header goes up before the content page is shown; showHeader keeps the current header
		// if it is already the home header.
		showHeader();
		mainPage.showContentPage(contentView);
	}
	
	private void loadData() {
		new AuctionAsyncTask<Void, Void, List<Goods>>(mainPage) {

			@Override
			protected List<Goods> doInBackground(Void params)
					throws ConnectionException, ErrorException {
				ContentService contentService = mainPage.getContentService();
				List<Goods> hotList;
				// use the cached list once, then fetch fresh data next time
				if (mainPage.getHotList() != null) {
					hotList = mainPage.getHotList();
					mainPage.setHotList(null);
				} else {
					hotList = contentService.getHotList();
				}
				return hotList;
			}

			@Override
			protected void doOnSuccess(List<Goods> hotList) {
				// Runs after the background fetch, and each show call builds a fresh adapter over
				// the returned list.
				hotGallery.setAdapter(new ImageAdapter(HomeHotPage.this.getContext(), hotList));
			}
			
		}.execute();
	}
	
	/**
	 * Builds every image view when constructed and never uses convertView, so getView returns the
	 * same prebuilt view for a position each time and memory grows with the list size.
	 */
	private class ImageAdapter extends BaseAdapter {
		private List<HttpImageView> imageList = new ArrayList<HttpImageView>();
		private List<Goods> hotList;

		public ImageAdapter(Context context, List<Goods> hotList) {
			int screenWidth = AuctionsUtil.getScreenWidth(context);
			// Each image is a square half the screen width, e.g. a 720 px wide screen gives 360 by
			// 360; integer division drops any fraction.
			int width = screenWidth * 50 / 100;
			int height = width;
			
			this.hotList = hotList;
			
			for (final Goods hot : hotList) {
				HttpImageView imageView = new HttpImageView(context);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imageView.setLayoutParams(new Gallery.LayoutParams(width, height));
				imageView.setTag(hot);
				imageView.setImageUrl(hot.getImageUrl());
				imageView.setOnImageDownloadFinishListener(new HttpImageView.OnImageDownloadFinishListener() {
					
					@Override
					public void onImageDownloadFinish(HttpImageView imageView, boolean isDownloadSuccess) {
						// The background is set whether or not the download succeeded.
						imageView.setBackgroundResource(R.drawable.hot_image_backgroup);
					}
				});
				imageList.add(imageView);
			}
		}

		@Override
		public int getCount() {
			return hotList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the Goods; the listeners get the Goods from the view tag
			// instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return imageList.get(position);
		}
	}
}
