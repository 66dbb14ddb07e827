/*
 * Provides a search bar with a keyword field and two buttons. Both buttons report to one
 * OnButtonClickListener, which can then read the field through getKeyword. Both constructors
 * inflate item_search_bar, so the bar works whether it is built in code or from XML.
 */
package com.gt.yahoo.auctions.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.gt.yahoo.auctions.R;

public class SearchBarItem extends LinearLayout {

	private EditText inputView;
	private View searchButton;
	private View advancedSearchButton;

	public SearchBarItem(Context context) {
		super(context);
		init();
	}

	public SearchBarItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.item_search_bar, SearchBarItem.this);
		inputView = (EditText) view.findViewById(R.id.item_search_bar_input);
		searchButton = view
				.findViewById(R.id.item_search_bar_search_button);
		advancedSearchButton = view
				.findViewById(R.id.item_search_bar_advanced_search_button);
		// Each button checks the listener at tap time; with none set, a tap does nothing.
		searchButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onButtonClickListener != null)
					onButtonClickListener.onSearchButtonClick(SearchBarItem.this);
			}
		});
		advancedSearchButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (onButtonClickListener != null)
					onButtonClickListener.onAdvancedSearchButtonClick(SearchBarItem.this);
			}
		});
		
	}

	private OnButtonClickListener onButtonClickListener;

	public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
		this.onButtonClickListener = onButtonClickListener;
	}

	/**
	 * One listener handles both buttons, so an implementation must supply both methods.
	 */
	public static interface OnButtonClickListener {
		public void onSearchButtonClick(SearchBarItem searchBox);
		public void onAdvancedSearchButtonClick(SearchBarItem searchBox);
	}

	/**
	 * Returns the raw field text, untrimmed, or an empty string when nothing is typed.
	 */
	public String getKeyword() {
		return inputView.getText().toString();
	}

	/**
	 * Only replaces the field text; no search callback is triggered.
	 */
	public void setKeyword(String keyword) {
		inputView.setText(keyword);
	}
	
}
