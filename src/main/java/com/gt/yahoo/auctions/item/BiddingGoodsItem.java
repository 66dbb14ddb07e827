/*
 * Row view for one auction item being bid on, showing name, latest bid, high bidder, item id and
 * time left. All values come through the constructor and are written into the layout once in init;
 * there are no setters, so changed data needs a new item. Clicks on the item group go to an
 * optional listener, which receives this item.
 */
package com.gt.yahoo.auctions.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gt.yahoo.auctions.R;
import com.gt.yahoo.auctions.util.AuctionsUtil;

public class BiddingGoodsItem extends LinearLayout {
	private String name;
	private float latestBid;
	private String highBidder;
	private String goodsId;
	private long endTime;

	private OnItemClickListener onItemClickListener;

	public interface OnItemClickListener {
		void onItemClick(BiddingGoodsItem item);
	}

	/**
	 * This constructor leaves every data field at its default, so init sets null strings and
	 * formats a latest bid of 0 and an end time of 0.
	 */
	public BiddingGoodsItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BiddingGoodsItem(Context context, String name, float latestBid,
			String highBidder, String goodsId, long endTime) {
		super(context);
		this.name = name;
		this.latestBid = latestBid;
		this.highBidder = highBidder;
		this.goodsId = goodsId;
		this.endTime = endTime;
		// init must run after the fields are assigned, because it copies them into the views at
		// once.
		init();
	}

	private void init() {
		LayoutInflater layoutInflater = LayoutInflater.from(getContext());
		View view = layoutInflater.inflate(R.layout.item_bidding_goods, this);

		ViewGroup group = (ViewGroup) view.findViewById(R.id.item_goods);
		group.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A click before any listener is set does nothing.
				if (onItemClickListener != null) {
					onItemClickListener.onItemClick(BiddingGoodsItem.this);
				}
			}
		});

		TextView nameView = (TextView) view
				.findViewById(R.id.item_bidding_goods_name);
		TextView latestBidView = (TextView) view
				.findViewById(R.id.item_bidding_goods_latest_bid);
		TextView highBidderView = (TextView) view
				.findViewById(R.id.item_bidding_goods_high_bidder);
		TextView goodsIdView = (TextView) view
				.findViewById(R.id.item_bidding_goods_goods_id);
		TextView leftTimeView = (TextView) view
				.findViewById(R.id.item_bidding_goods_time_left);

		nameView.setText(name);
		latestBidView.setText(AuctionsUtil.formatPrice(getContext(), latestBid));
		highBidderView.setText(highBidder);
		goodsIdView.setText(goodsId);
		leftTimeView.setText(AuctionsUtil.formatEndTime(getContext(), endTime));
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

}
