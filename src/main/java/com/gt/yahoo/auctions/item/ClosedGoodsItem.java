/*
 * Row view for one closed auction item, showing its name, its id and a time formatted by
 * AuctionsUtil.formatFailTime. The data comes through the constructor and is written into the
 * views once in init. Taps on the item group go to an optional listener, which receives this item.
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

public class ClosedGoodsItem extends LinearLayout {
	private String name;
	private String goodsId;
	private long placingTime;

	private OnItemClickListener onItemClickListener;

	public interface OnItemClickListener {
		void onItemClick(ClosedGoodsItem item);
	}

	/**
	 * This constructor leaves name and goodsId null and placingTime at 0, and init still formats
	 * and displays those values.
	 */
	public ClosedGoodsItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ClosedGoodsItem(Context context, String name, String goodsId,
			long placingTime) {
		super(context);
		this.name = name;
		this.goodsId = goodsId;
		// The fields are assigned before init because init copies them straight into the views.
		this.placingTime = placingTime;
		init();
	}

	private void init() {
		LayoutInflater layoutInflater = LayoutInflater.from(getContext());
		View view = layoutInflater.inflate(R.layout.item_closed_goods, this);

		ViewGroup group = (ViewGroup) view.findViewById(R.id.item_goods);
		group.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap before a listener is set does nothing.
				if (onItemClickListener != null) {
					onItemClickListener.onItemClick(ClosedGoodsItem.this);
				}
			}
		});

		TextView nameView = (TextView) view
				.findViewById(R.id.item_closed_goods_name);
		TextView goodsIdView = (TextView) view
				.findViewById(R.id.item_closed_goods_goods_id);
		TextView placingTimeView = (TextView) view
				.findViewById(R.id.item_closed_goods_placing_time);

		nameView.setText(name);
		goodsIdView.setText(goodsId);
		placingTimeView.setText(AuctionsUtil.formatFailTime(placingTime));
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

}
