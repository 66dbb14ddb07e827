/*
 * Table row for one second-level category, showing its name and a number on a given background.
 * The values are fixed at construction and written into the views once in init. Tapping the row
 * layout calls an optional listener with this item.
 */
package com.gt.yahoo.auctions.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import com.gt.yahoo.auctions.R;

/**
 * 二级カテゴリボタン。
 */
public class CategorySubItem extends TableRow {
	private String text;
	private int number;
	private int backgroundRes;

	// クリックイベント
	private OnItemClickListener onItemClickListener;

	public interface OnItemClickListener {
		void onItemClick(CategorySubItem catItem);
	}

	/**
	 * number is shown in parentheses, e.g. 12 displays as "(12)". backgroundRes is a resource
	 * id.
	 */
	public CategorySubItem(Context context, String text, int number, int backgroundRes) {
		super(context);
		this.text = text;
		this.number = number;
		this.backgroundRes = backgroundRes;

		// 初期化
		init();
	}

	private void init() {
		LayoutInflater layoutInflater = LayoutInflater.from(getContext());
		// Inflating with this as root attaches the layout to the row, so the ids below are found
		// inside it.
		View view = layoutInflater.inflate(R.layout.item_category_sub, this);

		View itemLayout = view.findViewById(R.id.item_category_sub_layout);
		itemLayout.setBackgroundResource(backgroundRes);
		itemLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// If no listener is set, the tap is ignored.
				if (onItemClickListener != null) {
					onItemClickListener.onItemClick(CategorySubItem.this);
				}
			}
		});

		TextView catNameView = (TextView) view
				.findViewById(R.id.item_category_sub_cat_name);
		TextView numberView = (TextView) view
				.findViewById(R.id.item_category_sub_number);

		catNameView.setText(text);
		// The value is concatenated as is, so a negative number such as -1 shows as "(-1)".
		numberView.setText("(" + number + ")");
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

}
