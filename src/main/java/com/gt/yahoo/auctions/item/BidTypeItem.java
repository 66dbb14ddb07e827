/*
 * Compound view for choosing how to bid. One choice is a highest bid, with an automatic or direct
 * radio choice and an editable price. The other is a bid at the fixed buy price.
 * changeBidTypeStatus records the chosen BidType and swaps the two buttons' backgrounds. It runs
 * from both buttons, from focusing the price field, and once at the end of init, so the view
 * starts in HIGHEST_BID. Callers read the choice back through getBidType, getHighestBidType and
 * the price getters.
 */
package com.gt.yahoo.auctions.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.gt.yahoo.auctions.R;

public class BidTypeItem extends LinearLayout {

	// UI
	private View highestBidButtonGroup;
	private View highestBidButton;
	private View hasbuyPriceButton;

	private RadioGroup bidtypeRadioGroup;

	private EditText highestBidValueView;
	private TextView hasbuyPriceValueView;

	// 入札種別：自動入札・ダイレクト入札
	private RadioButton automaticBidView;

	// 入札方式
	private float directBidPrice;
	/**
	 * Starts as HIGHEST_BID, and the call at the end of init sets the same value together with the
	 * matching visual state.
	 */
	private BidType bidType = BidType.HIGHEST_BID;

	public static enum HighestBidType {
		AUTOMATIC_BID, DIRECT_BID
	}

	public static enum BidType {
		HIGHEST_BID, HASBUYPRICE_BID
	}

	public BidTypeItem(Context context) {
		super(context);
		init();
	}

	public BidTypeItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		LayoutInflater layoutInflater = LayoutInflater.from(getContext());
		View view = layoutInflater.inflate(R.layout.item_bid_type, this, true);

		highestBidButtonGroup = view
				.findViewById(R.id.item_bid_type_highest_bid_group);

		highestBidButton = view
				.findViewById(R.id.item_bid_type_highest_bid_button);

		hasbuyPriceButton = view
				.findViewById(R.id.item_bid_type_hasbuy_price_button);

		bidtypeRadioGroup = (RadioGroup) view
				.findViewById(R.id.item_bid_type_bidtype_radio_group);

		highestBidValueView = (EditText) view
				.findViewById(R.id.item_bid_type_highest_bid_value_view);

		hasbuyPriceValueView = (TextView) view
				.findViewById(R.id.item_bid_type_hasbuy_price_value_view);

		automaticBidView = (RadioButton) view
				.findViewById(R.id.item_bid_type_automatic_bid);

		// Focusing the price field switches to HIGHEST_BID, so starting to type a price also
		// selects that bid type without a button tap.
		highestBidValueView
				.setOnFocusChangeListener(new OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus)
							changeBidTypeStatus(BidType.HIGHEST_BID);
					}
				});

		highestBidButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				changeBidTypeStatus(BidType.HIGHEST_BID);
			}
		});

		hasbuyPriceButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				changeBidTypeStatus(BidType.HASBUYPRICE_BID);
			}
		});

		changeBidTypeStatus(BidType.HIGHEST_BID);
	}

	// 入札方式に関する表示状態の変更
	public void changeBidTypeStatus(BidType bidType) {
		this.bidType = bidType;

		// HIGHEST_BID shows the radio group and gives its own button the down drawable.
		// HASBUYPRICE_BID hides the radios and swaps the two backgrounds.
		switch (bidType) {
		case HIGHEST_BID:
			bidtypeRadioGroup.setVisibility(View.VISIBLE);
			highestBidButton.setBackgroundResource(R.drawable.popup_fav_bar_down);
			hasbuyPriceButton.setBackgroundResource(R.drawable.popup_fav_bar);
			break;

		case HASBUYPRICE_BID:
			bidtypeRadioGroup.setVisibility(View.GONE);
			highestBidButton.setBackgroundResource(R.drawable.popup_fav_bar);
			hasbuyPriceButton.setBackgroundResource(R.drawable.popup_fav_bar_down);
			break;

		}

	}

	public BidType getBidType() {
		return bidType;
	}

	public HighestBidType getHighestBidType() {
		// Any state other than the automatic radio being checked, including no radio checked,
		// reads as DIRECT_BID.
		return automaticBidView.isChecked() ? HighestBidType.AUTOMATIC_BID
				: HighestBidType.DIRECT_BID;
	}

	public float getDirectBidPrice() {
		return directBidPrice;
	}

	public void setDirectBidPrice(float directBidPrice) {
		this.directBidPrice = directBidPrice;
		// The price is shown through String.valueOf on a float, so 1500f displays as "1500.0".
		hasbuyPriceValueView.setText(String.valueOf(directBidPrice));
	}

	public Integer getAutomaticBidPrice() {
		String price = highestBidValueView.getText().toString();
		// An empty field gives null, and "2000" gives 2000. Non-numeric text or a number beyond
		// int range makes Integer.parseInt throw NumberFormatException.
		return (price != null && !"".equals(price)) ? Integer.parseInt(price)
				: null;
	}

	public void setAutomaticBidPrice(int price) {
		highestBidValueView.setText(String.valueOf(price));
	}

	/**
	 * Hides only the button; the recorded bidType and the backgrounds are left as they are.
	 */
	public void hidHasbuyPriceButton() {
		hasbuyPriceButton.setVisibility(View.GONE);
	}

	/**
	 * Hides the highest-bid group but leaves bidType unchanged, so getBidType can still return
	 * HIGHEST_BID, its start value.
	 */
	public void hidHighestBidPriceButton() {
		highestBidButtonGroup.setVisibility(View.GONE);
	}
}
