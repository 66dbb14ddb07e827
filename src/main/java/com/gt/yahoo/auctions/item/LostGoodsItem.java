/*
 * Shows one item the user failed to win. The constructor stores the name, seller, goods id and end
 * time, and init inflates item_lost_goods into this layout and writes the four values into text
 * views. Taps on the inner item_goods group go to the OnItemClickListener, which is read at tap
 * time.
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

public class LostGoodsItem extends LinearLayout {

	private String name;// 商品名称

	private String seller;

	private String goodsId;

	private long endTime;// 落札日

	/**
	 * Used when inflated from XML, so all four values keep their defaults: null strings and an end
	 * time of zero.
	 */
	public LostGoodsItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LostGoodsItem(Context context, String name, String seller,
			String goodsId, long endTime) {
		super(context);
		this.name = name;
		this.seller = seller;
		this.goodsId = goodsId;
		this.endTime = endTime;
		init();
	}

	private void init() {
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.item_lost_goods, LostGoodsItem.this);
		ViewGroup group = (ViewGroup) view.findViewById(R.id.item_goods);
		// The listener is read at tap time; with none set, a tap does nothing.
		group.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onItemClickListener != null)
					onItemClickListener.onItemClick(LostGoodsItem.this);
			}
		});
		TextView nameView = (TextView) view
				.findViewById(R.id.item_lost_goods_name);
		TextView sellerView = (TextView) view
				.findViewById(R.id.item_lost_goods_item_seller);
		TextView goodsIdView = (TextView) view
				.findViewById(R.id.item_lost_goods_goods_id);
		TextView endTimeView = (TextView) view
				.findViewById(R.id.item_lost_goods_end_time);
		nameView.setText(name);
		sellerView.setText(seller);
		goodsIdView.setText(goodsId);
		// endTime is formatted with formatFailTime and shown in the end-time view.
		endTimeView.setText(AuctionsUtil.formatFailTime(endTime));
	}

	private OnItemClickListener onItemClickListener;

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public static interface OnItemClickListener {
		public void onItemClick(LostGoodsItem lostGoodsItem);
	}
}
