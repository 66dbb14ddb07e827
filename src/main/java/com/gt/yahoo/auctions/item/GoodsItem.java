/*
 * Builds one auction listing row. A constructor stores the item's values, then init inflates
 * item_goods into this layout, looks up each value view and the row around it, and writes every
 * value once, formatting prices and times through AuctionsUtil. There are no setters for the
 * values, so showing different contents means building a new item. After construction, callers
 * choose which rows appear with the show and hide methods. Taps on the inner item_goods group are
 * passed to an OnItemClickListener, which can be registered at any time.
 */
package com.gt.yahoo.auctions.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gt.widget.HttpImageView;
import com.gt.yahoo.auctions.R;
import com.gt.yahoo.auctions.util.AuctionsUtil;

public class GoodsItem extends LinearLayout {

	private String aid;// AID
	private long buyTime;// 落札日
	private String buyer;// 買い手
	private String seller;// 出品者
	private float currentPrice;// 現在価格
	private long endTime;// 残り時間
	private float buyPrice;// 落札者価格
	private String name;// 商品名称
	private String imageUrl;// 商品画像
	private float hasbuyPrice;// 即決価格
	private String highBidder;// 最高入札者

	private HttpImageView imageView;
	private TextView nameView;
	private TextView currentPriceView;
	private TextView hasbuyPriceView;
	private TextView timeLeftView;
	private TextView highBidderView;
	private TextView buyPriceView;
	private TextView sellerView;
	private TextView buyerView;
	private TextView buyTimeView;
	private TextView endTimeView;
	private TextView goodsIdView;
	private View currentPriceLayout;
	private View hasbuyPriceLayout;
	private View highBidderLayout;
	private View buyPriceLayout;
	private View sellerLayout;
	private View buyerLayout;
	private View buyTimeLayout;
	private View endTimeLayout;
	private View timeLeftLayout;
	private View goodsIdLayout;

	/**
	 * Only the constructor that takes it as its last argument sets this. While false, a zero or
	 * negative hasbuyPrice hides the buy-now row.
	 */
	private boolean showHasBuyPriceWhenNull = false;

	/**
	 * Used when inflated from XML. Every field keeps its default (null strings, zero numbers), so
	 * the buy-now row is hidden and the bidder text falls back to no_bidder.
	 */
	public GoodsItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Full form, including the auction id shown in the id row; showHasBuyPriceWhenNull stays
	 * false.
	 */
	public GoodsItem(Context context, String imageUrl, String name,
			float currentPrice, float hasbuyPrice, long endTime,
			String highBidder, float buyPrice, String seller, long buyTime,
			String buyer, String aid) {
		super(context);
		this.imageUrl = imageUrl;
		this.name = name;
		this.currentPrice = currentPrice;
		this.hasbuyPrice = hasbuyPrice;
		this.endTime = endTime;
		this.highBidder = highBidder;
		this.buyPrice = buyPrice;
		this.seller = seller;
		this.buyTime = buyTime;
		this.buyer = buyer;
		this.aid = aid;
		init();
	}

	/**
	 * Takes no auction id, so the id view gets null, but lets the caller keep the buy-now row
	 * visible when there is no buy-now price.
	 */
	public GoodsItem(Context context, String imageUrl, String name,
			float currentPrice, float hasbuyPrice, long endTime,
			String highBidder, float buyPrice, String seller, long buyTime,
			String buyer, boolean showHasBuyPriceWhenNull) {
		super(context);
		this.imageUrl = imageUrl;
		this.name = name;
		this.currentPrice = currentPrice;
		this.hasbuyPrice = hasbuyPrice;
		this.endTime = endTime;
		this.highBidder = highBidder;
		this.buyPrice = buyPrice;
		this.seller = seller;
		this.buyTime = buyTime;
		this.buyer = buyer;
		this.showHasBuyPriceWhenNull = showHasBuyPriceWhenNull;
		init();
	}

	private void init() {
		// Inflating with this as root attaches the layout's children to this item and returns
		// this, so every lookup through view searches this item's own children.
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.item_goods, GoodsItem.this);
		ViewGroup group = (ViewGroup) view.findViewById(R.id.item_goods);
		// The listener field is read when the click happens, so setOnItemClickListener may be
		// called after construction.
		group.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onItemClickListener != null)
					onItemClickListener.onItemClick(GoodsItem.this);
			}
		});
		int screenWidth = AuctionsUtil.getScreenWidth(getContext());
		// Multiplying before dividing keeps integer precision. A 1080-pixel screen gives 1080 * 30
		// / 100 = 324, so the image is a 324 by 324 square; dividing first would give 30 / 100 =
		// 0.
		int imageWidth = screenWidth * 30 / 100;
		int imageHeight = imageWidth;
		imageView = (HttpImageView) view.findViewById(R.id.item_goods_image);
		nameView = (TextView) view.findViewById(R.id.itme_goods_name);
		currentPriceView = (TextView) view
				.findViewById(R.id.item_goods_current_price);
		hasbuyPriceView = (TextView) view
				.findViewById(R.id.item_goods_hasbuy_price);
		timeLeftView = (TextView) view.findViewById(R.id.item_goods_time_left);
		highBidderView = (TextView) view
				.findViewById(R.id.item_goods_high_bidder);
		buyPriceView = (TextView) view.findViewById(R.id.item_goods_buy_price);
		sellerView = (TextView) view.findViewById(R.id.item_goods_item_seller);
		buyerView = (TextView) view.findViewById(R.id.item_goods_item_buyer);
		buyTimeView = (TextView) view.findViewById(R.id.item_goods_buy_time);
		endTimeView = (TextView) view.findViewById(R.id.item_goods_end_time);
		goodsIdView = (TextView) view.findViewById(R.id.item_goods_id);
		currentPriceLayout = view
				.findViewById(R.id.item_goods_current_price_layout);
		hasbuyPriceLayout = view
				.findViewById(R.id.item_goods_hasbuy_price_layout);
		highBidderLayout = view
				.findViewById(R.id.item_goods_high_bidder_layout);
		buyPriceLayout = view.findViewById(R.id.item_goods_buy_price_layout);
		sellerLayout = view.findViewById(R.id.item_goods_item_seller_layout);
		buyerLayout = view.findViewById(R.id.item_goods_item_buyer_layout);
		timeLeftLayout = view.findViewById(R.id.item_goods_time_left_layout);
		buyTimeLayout = view.findViewById(R.id.item_goods_buy_time_layout);
		endTimeLayout = view.findViewById(R.id.item_goods_end_time_layout);
		goodsIdLayout = view.findViewById(R.id.item_goods_id_layout);

		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setLayoutParams(new LinearLayout.LayoutParams(imageWidth,
				imageHeight));
		imageView.setImageUrl(imageUrl);
		nameView.setText(name);
		currentPriceView.setText(AuctionsUtil.formatPrice(getContext(),
				currentPrice));
		// Zero or negative means there is no buy-now price. The row is hidden unless
		// showHasBuyPriceWhenNull is set, and its text is set to no_hasbuy_price.
		if (hasbuyPrice > 0) {
			hasbuyPriceView.setText(AuctionsUtil.formatPrice(getContext(),
					hasbuyPrice));
			hasbuyPriceLayout.setVisibility(VISIBLE);
		} else {
			hasbuyPriceView.setText(getContext()
					.getString(R.string.no_hasbuy_price));
			hasbuyPriceLayout.setVisibility(showHasBuyPriceWhenNull ? VISIBLE
					: GONE);
		}

		// A null or empty bidder name falls back to the no_bidder string.
		if (highBidder != null && !"".equals(highBidder)) {
			highBidderView.setText(highBidder);
		} else {
			highBidderView.setText(getContext().getString(R.string.no_bidder));
		}

		// endTime feeds two views: the remaining-time text through formatEndTime and the end-date
		// text through formatBuyTime. showEndTimeLayout swaps the first row for the second.
		timeLeftView.setText(AuctionsUtil.formatEndTime(getContext(), endTime));
		buyPriceView.setText(AuctionsUtil.formatPrice(getContext(), buyPrice));
		sellerView.setText(seller);
		buyerView.setText(buyer);
		buyTimeView.setText(AuctionsUtil.formatBuyTime(buyTime));
		endTimeView.setText(AuctionsUtil.formatBuyTime(endTime));
		goodsIdView.setText(aid);
	}

	private OnItemClickListener onItemClickListener;

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public static interface OnItemClickListener {
		public void onItemClick(GoodsItem goodsItem);
	}

	/**
	 * Only removes the image from view; the image URL was already handed to the image view in
	 * init.
	 */
	public void hidImage() {
		if (imageView != null) {
			imageView.setVisibility(View.GONE);
		}
	}

	public void showHighBidderLayout() {
		highBidderLayout.setVisibility(View.VISIBLE);
	}

	public void showBuyPriceLayout() {
		buyPriceLayout.setVisibility(View.VISIBLE);
	}

	public void showSellerLayout() {
		sellerLayout.setVisibility(View.VISIBLE);
	}

	public void showBuyerLayout() {
		buyerLayout.setVisibility(View.VISIBLE);
	}

	public void hidCurrentPriceLayout() {
		currentPriceLayout.setVisibility(View.GONE);
	}

	/**
	 * Hides the buy-now row whatever price or showHasBuyPriceWhenNull choice init applied.
	 */
	public void hidHasbuyPriceLayout() {
		hasbuyPriceLayout.setVisibility(View.GONE);
	}

	/**
	 * The buy-time row and the remaining-time row are not shown together: showing buy time hides
	 * the remaining time, and showEndTimeLayout does the same for the end-date row.
	 */
	public void showBuyTimeLayout() {
		buyTimeLayout.setVisibility(View.VISIBLE);
		timeLeftLayout.setVisibility(View.GONE);
	}

	public void showEndTimeLayout() {
		endTimeLayout.setVisibility(View.VISIBLE);
		timeLeftLayout.setVisibility(View.GONE);
	}

	public void hidTime() {
		timeLeftLayout.setVisibility(View.GONE);
	}

	public void showAidLayout() {
		goodsIdLayout.setVisibility(View.VISIBLE);
	}
}
