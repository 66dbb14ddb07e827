/*
 * Shows one notice with a title, status and time. All three are passed as ready-made strings and
 * written unchanged into item_notic's text views. Taps on the item_notic view are forwarded to the
 * OnItemClickListener.
 */
package com.gt.yahoo.auctions.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gt.yahoo.auctions.R;

public class NoticItem extends LinearLayout {

	private String title;
	private String status;
	private String time;

	private TextView titleView;
	private TextView statusView;
	private TextView timeView;

	/**
	 * Stores nothing and does not call init, so no layout is inflated and the view fields stay
	 * null.
	 */
	public NoticItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoticItem(Context context, String title, String status, String time) {
		super(context);
		this.title = title;
		this.status = status;
		this.time = time;
		init();
	}

	private void init() {
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.item_notic, NoticItem.this);
		View noticLayout = view.findViewById(R.id.item_notic);
		titleView = (TextView) view.findViewById(R.id.item_notic_title);
		statusView = (TextView) view.findViewById(R.id.item_notic_status);
		timeView = (TextView) view.findViewById(R.id.item_notic_time);
		titleView.setText(title);
		statusView.setText(status);
		timeView.setText(time);
		// Attached after the text is set. It reads onItemClickListener at tap time, so registering
		// a listener later still works.
		noticLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onItemClickListener != null)
					onItemClickListener.onItemClick(NoticItem.this);
			}
		});
	}

	private OnItemClickListener onItemClickListener;

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public static interface OnItemClickListener {
		public void onItemClick(NoticItem noticItem);
	}
}
