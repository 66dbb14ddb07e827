/*
 * Table row showing one bookmark name on a given background, with a checkbox that callers can show
 * or hide. Clicks and long clicks on the row layout go to optional listeners that receive this
 * item. The checkbox state is read and set through isChecked and setChecked.
 */
package com.gt.yahoo.auctions.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TableRow;
import android.widget.TextView;

import com.gt.yahoo.auctions.R;

public class BookmarkItem extends TableRow {
	private String text;
	private int backgroundRes;

	private OnItemClickListener onItemClickListener;
	private OnItemLongClickListener onItemLongClickListener;

	private CheckBox checkBox;

	public interface OnItemClickListener {
		void onItemClick(BookmarkItem bookmarkItem);
	}

	public interface OnItemLongClickListener {
		boolean onItemLongClick(BookmarkItem bookmarkItem);
	}

	/**
	 * backgroundRes is a drawable resource id applied to the row layout. Both it and text are read
	 * only once, in init.
	 */
	public BookmarkItem(Context context, String text, int backgroundRes) {
		super(context);
		this.text = text;
		this.backgroundRes = backgroundRes;
		init();
	}

	private void init() {
		LayoutInflater layoutInflater = LayoutInflater.from(getContext());
		View view = layoutInflater.inflate(R.layout.item_bookmark, this);

		checkBox = (CheckBox) view.findViewById(R.id.item_bookmark_checkbox);

		View itemLayout = view.findViewById(R.id.item_bookmark_layout);
		itemLayout.setBackgroundResource(backgroundRes);
		itemLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onItemClickListener != null) {
					onItemClickListener.onItemClick(BookmarkItem.this);
				}

			}
		});
		itemLayout.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// With no long-click listener this returns false, so the long press is not
				// consumed.
				return onItemLongClickListener != null ? onItemLongClickListener
						.onItemLongClick(BookmarkItem.this) : false;
			}
		});

		TextView nameView = (TextView) view
				.findViewById(R.id.item_bookmark_name);

		nameView.setText(text);
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public void setOnItemLongClickListener(
			OnItemLongClickListener onItemLongClickListener) {
		this.onItemLongClickListener = onItemLongClickListener;
	}

	public void showCheckBox() {
		checkBox.setVisibility(View.VISIBLE);
	}

	/**
	 * GONE removes the checkbox from layout but keeps its checked state, which isChecked still
	 * reports.
	 */
	public void hidCheckBox() {
		checkBox.setVisibility(View.GONE);
	}

	public boolean isChecked() {
		return checkBox.isChecked();
	}

	public void setChecked(boolean checked) {
		checkBox.setChecked(checked);
	}

}
