/*
 * A collapsible price filter: tapping the label opens a panel with minimum and maximum edit fields
 * and submit, cancel and clear buttons. minPrice and maxPrice hold the committed values. Submit
 * copies the fields into them, cancel copies them back into the fields, and both close the panel.
 * Each commit rewrites a summary text from the committed values, and every open or close notifies
 * an OnTableStatusChangeListener so the owner can react.
 */
package com.gt.yahoo.auctions.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gt.yahoo.auctions.R;

public class PriceRangeItem extends FrameLayout {

	private String text;

	private String minPrice;
	private String maxPrice;

	private TextView textView;
	private View tableGroup;
	private EditText minPriceView;
	private EditText maxPriceView;
	private TextView numberView;
	private Button submitButton;
	private Button cancelButton;
	private Button clearButton;

	/**
	 * Without attributes the label text stays null.
	 */
	public PriceRangeItem(Context context) {
		super(context);
		init();
	}

	/**
	 * Reads the label from an XML attribute named text, which must reference a string resource,
	 * since a non-reference gives -1. If the attribute appears more than once, the loop keeps the
	 * last match.
	 */
	public PriceRangeItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		for (int i = 0; i < attrs.getAttributeCount(); i++) {
			if (attrs.getAttributeName(i).equals("text")) {
				int resid = attrs.getAttributeResourceValue(i, -1);
				text = context.getString(resid);
			}
		}

		init();
	}

	private void init() {
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.item_price_range, PriceRangeItem.this);
		textView = (TextView) view.findViewById(R.id.item_price_range_text);
		tableGroup = view
				.findViewById(R.id.item_price_range_table_group);
		minPriceView = (EditText) view
				.findViewById(R.id.item_price_range_min_price);
		maxPriceView = (EditText) view
				.findViewById(R.id.item_price_range_max_price);
		numberView = (TextView) view.findViewById(R.id.item_price_range_number);
		submitButton = (Button) view.findViewById(R.id.item_price_range_submit);
		cancelButton = (Button) view.findViewById(R.id.item_price_range_cancel);
		clearButton = (Button) view.findViewById(R.id.item_price_range_clear);

		textView.setText(text);
		textView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showTableGroup();
			}
		});

		minPriceView.setMaxWidth(minPriceView.getWidth());
		minPriceView.setSingleLine(true);
		maxPriceView.setMaxWidth(maxPriceView.getWidth());
		maxPriceView.setSingleLine(true);

		submitButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				submit();
			}
		});

		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				cancel();
			}
		});

		// Clear only empties the fields. The committed values and the summary stay until submit,
		// and cancel would restore them.
		clearButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				minPriceView.setText("");
				maxPriceView.setText("");
			}
		});

	}

	/**
	 * The listener is told after the visibility change, with true for open; hidTableGroup passes
	 * false.
	 */
	public void showTableGroup() {
		tableGroup.setVisibility(View.VISIBLE);
		if (onTableStatusChangeListener != null)
			onTableStatusChangeListener.onTableStatusChange(PriceRangeItem.this, true);
	}

	public void hidTableGroup() {
		tableGroup.setVisibility(View.GONE);
		if (onTableStatusChangeListener != null)
			onTableStatusChangeListener.onTableStatusChange(PriceRangeItem.this, false);
	}

	/**
	 * The fields are read before the panel closes. setMinPrice and setMaxPrice each refresh the
	 * summary, so it is rebuilt twice, the second time with both new values.
	 */
	public void submit() {
		setMinPrice(minPriceView.getText().toString());
		setMaxPrice(maxPriceView.getText().toString());
		hidTableGroup();
	}

	/**
	 * Discards edits by writing the committed values back. Before any commit these are null, which
	 * leaves the fields empty.
	 */
	public void cancel() {
		minPriceView.setText(minPrice);
		maxPriceView.setText(maxPrice);
		hidTableGroup();
	}

	public String getMinPrice() {
		return minPrice;
	}

	/**
	 * Can also preset a value from outside: it updates the field and the summary but does not open
	 * or close the panel or notify.
	 */
	public void setMinPrice(String minPrice) {
		this.minPrice = minPrice;
		minPriceView.setText(minPrice);
		showNumber();
	}

	public String getMaxPrice() {
		return maxPrice;
	}

	public void setMaxPrice(String maxPrice) {
		this.maxPrice = maxPrice;
		maxPriceView.setText(maxPrice);
		showNumber();
	}

	/**
	 * Builds the summary from the committed values only, treating null and empty alike. For
	 * example, min empty and max "500" gives "$0 - $500", min "100" and max "500" gives "$100 -
	 * $500", and both empty clears the text. No numeric check is made, so values appear exactly as
	 * typed.
	 */
	public void showNumber() {
		String number = "";
		if (minPrice == null || "".equals(minPrice)) {
			if (maxPrice == null || "".equals(maxPrice)) {
				number = "";
			} else {
				number = "$0 - $" + maxPrice;
			}
		} else {
			if (maxPrice == null || "".equals(maxPrice)) {
				number = "$" + minPrice + " - $\ufffd\ufffd";
			} else {
				number = "$" + minPrice + " - $" + maxPrice;
			}
		}
		numberView.setText(number);
	}

	private OnTableStatusChangeListener onTableStatusChangeListener;

	public void setOnTableStatusChangeListener(
			OnTableStatusChangeListener onTableStatusChangeListener) {
		this.onTableStatusChangeListener = onTableStatusChangeListener;
	}

	public static interface OnTableStatusChangeListener {
		public void onTableStatusChange(PriceRangeItem priceRange, boolean isShow);
	}
}
