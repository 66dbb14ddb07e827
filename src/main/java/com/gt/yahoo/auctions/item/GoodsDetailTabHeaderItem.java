package com.gt.yahoo.auctions.item;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * One tab header of GoodsDetailTabItem. Its label comes from the layout's text; setNumber adds a
 * count to it.
 */
public class GoodsDetailTabHeaderItem extends TextView {

	private CharSequence label;

	public GoodsDetailTabHeaderItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		label = getText();
	}

	/**
	 * Shows the label with the count, e.g. "Q&A(3)".
	 */
	public void setNumber(int number) {
		setText(label + "(" + number + ")");
	}
}
