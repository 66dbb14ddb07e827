/*
 * Shows one question with its optional answer, plus a reply panel holding an edit field and submit
 * and cancel buttons. The item only raises events: taps on the whole item, on submit and on cancel
 * each go to their own listener along with this item. The owner reads getText, calls changeAnswer
 * to display the posted reply, and uses index to tell items apart. Taps on the whole item stay off
 * until setItemClickAble(true) is called.
 */
package com.gt.yahoo.auctions.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gt.yahoo.auctions.R;

public class QandADetailItem extends LinearLayout {

	private String question;
	private String questionTime;
	private String answer;
	private String answerTime;
	/**
	 * A position assigned by the caller through setIndex; it is 0 until set.
	 */
	private int index;
	private TextView questionView;
	private TextView questionTimeView;
	private TextView answerView;
	private TextView answerTimeView;
	private View buttonGroup;
	private EditText editText;
	/**
	 * The inflate result, which is this item itself because it was passed as root. The item-level
	 * click listener and clickable flag live on it.
	 */
	private View view;

	public QandADetailItem(Context context, String question, String questionTime, String answer, String answerTime) {
		super(context);
		this.question = question;
		this.questionTime = questionTime;
		this.answer = answer;
		this.answerTime = answerTime;
		init();
	}

	private void init() {
		view = LayoutInflater.from(getContext()).inflate(
				R.layout.item_qanda_detail, QandADetailItem.this);
		questionView = (TextView) view.findViewById(R.id.item_qanda_detail_question);
		questionTimeView = (TextView) view.findViewById(R.id.item_qanda_detail_question_time);
		answerView = (TextView) view.findViewById(R.id.item_qanda_detail_answer);
		answerTimeView = (TextView) view.findViewById(R.id.item_qanda_detail_answer_time);
		// The reply panel. Only showButtonGroup, hidButtonGroup and changeAnswer change its
		// visibility.
		buttonGroup = view.findViewById(R.id.item_qnada_detail_button_group);
		editText = (EditText) view.findViewById(R.id.item_qnada_detail_raised_edittext);
		Button submitButton = (Button) view.findViewById(R.id.item_qnada_detail_raised_submit);
		Button cancelButton = (Button) view.findViewById(R.id.item_qnada_detail_cancel);
		questionView.setText(question);
		questionTimeView.setText(questionTime);
		// With no answer, both answer views are hidden rather than emptied; changeAnswer makes
		// them visible again.
		if (answer == null || "".equals(answer)) {
			answerView.setVisibility(View.GONE);
			answerTimeView.setVisibility(View.GONE);
		} else {
			answerView.setText(answer);
			answerTimeView.setText(answerTime);
		}
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onItemClickListener != null) {
					onItemClickListener.onItemClick(QandADetailItem.this);
				}
			}
		});
		// Must come after setOnClickListener, which turns clickable on. Without this line the item
		// would respond to taps from the start.
		view.setClickable(false);
		submitButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (onSubmitButtonClickListener != null) {
					onSubmitButtonClickListener.onSubmitButtonClick(QandADetailItem.this);
				}
			}
		});
		cancelButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (onCancelButtonClickListener != null) {
					onCancelButtonClickListener.onCancelButtonClick(QandADetailItem.this);
				}
			}
		});
	}

	public void setItemClickAble(boolean isClickable) {
		view.setClickable(isClickable);
	}
	
	public void showButtonGroup() {
		buttonGroup.setVisibility(View.VISIBLE);
	}
	
	public void hidButtonGroup() {
		buttonGroup.setVisibility(View.GONE);
	}
	
	/**
	 * Returns the typed reply as it appears, untrimmed and unchecked, so it may be empty.
	 */
	public String getText() {
		return editText.getText().toString();
	}
	
	public int getIndex() {
		return index;
	}
	
	public void setIndex(int index) {
		this.index = index;
	}
	
	/**
	 * Applies a posted reply: it fills and shows both answer views, closes the reply panel and
	 * clears the edit field, so getText returns an empty string afterwards.
	 */
	public void changeAnswer(String answer, String answerTime) {
		answerView.setText(answer);
		answerTimeView.setText(answerTime);
		answerView.setVisibility(View.VISIBLE);
		answerTimeView.setVisibility(View.VISIBLE);
		buttonGroup.setVisibility(View.GONE);
		editText.setText("");
	}

	private OnItemClickListener onItemClickListener;
	private OnSubmitButtonClickListener onSubmitButtonClickListener;
	private OnCancelButtonClickListener onCancelButtonClickListener;

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}
	
	public void setOnSubmitButtonClickListener(OnSubmitButtonClickListener onSubmitButtonClickListener) {
		this.onSubmitButtonClickListener = onSubmitButtonClickListener;
	}
	
	public void setOnCancelButtonClickListener(OnCancelButtonClickListener onCancelButtonClickListener) {
		this.onCancelButtonClickListener = onCancelButtonClickListener;
	}

	public static interface OnItemClickListener {
		public void onItemClick(QandADetailItem item);
	}
	
	public static interface OnSubmitButtonClickListener {
		public void onSubmitButtonClick(QandADetailItem item);
	}
	
	public static interface OnCancelButtonClickListener {
		public void onCancelButtonClick(QandADetailItem item);
	}
}
