/*
 * Table row holding two top-level category cells side by side, each a text view with the same
 * background. The cells come from an inflated layout, are detached from it and added directly to
 * this row. A side gets text and a click handler only when its text is non-empty, so a blank cell
 * ignores taps. Tags set on each side are kept both in fields and on the views, so click handlers
 * can read them back from the clicked view.
 */
package com.gt.yahoo.auctions.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import com.gt.yahoo.auctions.R;

/**
 * 一级カテゴリボタン。
 */
public class CategoryRootItem extends TableRow {
	private String leftText;
	private String rightText;
	private int backgroundRes;

	private TextView leftTextView;
	private TextView rightTextView;

	private Object leftTag;
	private Object rightTag;

	// クリックイベント
	private OnItemClickListener onItemClickListener;

	public interface OnItemClickListener {
		void onLeftItemClick(View view);

		void onRightItemClick(View view);
	}

	public CategoryRootItem(Context context, String leftText, String rightText,
			int backgroundRes) {
		super(context);
		this.leftText = leftText;
		this.rightText = rightText;
		this.backgroundRes = backgroundRes;

		// 初期化
		init();
	}

	private void init() {
		ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(getContext())
				.inflate(R.layout.item_category_root, null);

		leftTextView = (TextView) viewGroup
				.findViewById(R.id.item_category_level1_left_text);
		rightTextView = (TextView) viewGroup
				.findViewById(R.id.item_category_level1_right_text);

		// The views must leave the inflated parent first, because adding a view that still has a
		// parent throws IllegalStateException.
		viewGroup.removeAllViews();
		addView(leftTextView);
		addView(rightTextView);

		leftTextView.setBackgroundResource(backgroundRes);
		rightTextView.setBackgroundResource(backgroundRes);

		if (leftText != null && !"".equals(leftText)) {
			leftTextView.setText(leftText);
			leftTextView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (onItemClickListener != null) {
						onItemClickListener.onLeftItemClick(v);
					}
				}
			});
		}
		if (rightText != null && !"".equals(rightText)) {
			rightTextView.setText(rightText);
			rightTextView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (onItemClickListener != null) {
						onItemClickListener.onRightItemClick(v);
					}
				}
			});
		}
	}

	public void setLeftTag(Object leftTag) {
		this.leftTag = leftTag;
		// The tag is also stored on the view, so onLeftItemClick can read it from the view it is
		// passed.
		leftTextView.setTag(leftTag);
	}

	public void setRightTag(Object rightTag) {
		this.rightTag = rightTag;
		// Same as the left side: the tag is kept in the field and on the view handed to
		// onRightItemClick.
		rightTextView.setTag(rightTag);
	}

	public Object getLeftTag() {
		return leftTag;
	}

	public Object getRightTag() {
		return rightTag;
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}
}
