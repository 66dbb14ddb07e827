/*
 * Compound view for editing a search keyword. A text line shows the current keyword, and tapping
 * that text group shows a button group with submit and cancel. The TextView holds the stored
 * value: getKeyword reads it rather than the EditText, so typed text only counts once submit
 * copies it across. showButtonGroup reloads the editor from the stored text each time it opens, so
 * cancelled edits never survive.
 */
package com.gt.yahoo.auctions.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gt.yahoo.auctions.R;

public class AdvanceSearchKeywordItem extends FrameLayout {
	private View textGroup;
	private View buttonGroup;

	private EditText keywordEditView;
	private TextView keywordTextView;

	private Button submitButton;
	private Button cancelButton;

	public AdvanceSearchKeywordItem(Context context) {
		super(context);
		init();
	}

	public AdvanceSearchKeywordItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		LayoutInflater layoutInflater = LayoutInflater.from(getContext());
		// Inflating with this as root attaches the layout as this frame's child, so findViewById
		// on the returned view reaches the inflated widgets.
		View view = layoutInflater.inflate(R.layout.item_advance_search_keyword,
				this);

		textGroup = view.findViewById(R.id.item_advance_search_text_group);
		buttonGroup = view
				.findViewById(R.id.item_advance_search_keyword_button_group);

		keywordEditView = (EditText) view
				.findViewById(R.id.item_advance_search_keyword_edittext);
		keywordTextView = (TextView) view
				.findViewById(R.id.item_advance_search_keyword_text);

		submitButton = (Button) view
				.findViewById(R.id.item_advance_search_keyword_submit);
		cancelButton = (Button) view
				.findViewById(R.id.item_advance_search_keyword_cancel);

		textGroup.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showButtonGroup();
			}
		});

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
	}

	public void showButtonGroup() {
		String keyword = keywordTextView.getText().toString();
		// Reloading the editor from the shown text means anything left in the edit box after a
		// cancel is replaced on the next open.
		keywordEditView.setText(keyword);
		buttonGroup.setVisibility(View.VISIBLE);
	}

	public void hidButtonGroup() {
		buttonGroup.setVisibility(View.GONE);
	}

	public void submit() {
		String keyword = keywordEditView.getText().toString();
		keywordTextView.setText(keyword);

		hidButtonGroup();

		// 隐藏软键盘
		InputMethodManager imm = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The window token comes from the edit box that held the input, and flag 0 asks for the
		// keyboard to be hidden with no extra conditions.
		imm.hideSoftInputFromWindow(keywordEditView.getWindowToken(), 0);
	}

	public void cancel() {
		hidButtonGroup();
	}

	public void setKeyword(String keyword) {
		keywordTextView.setText(keyword);
	}

	public String getKeyword() {
		return keywordTextView.getText().toString();
	}

	/**
	 * The group is opened before focus is requested, so the edit box already holds the current
	 * keyword when it gets focus.
	 */
	public void setFocus() {
		showButtonGroup();
		keywordEditView.requestFocus();
	}

	public EditText getKeywordEditView() {
		return keywordEditView;
	}

}
