/*
 * Adapter that lists contact channels, built once from two arrays. Each entry in mobiles becomes a
 * voice row followed by an sms row, and each entry in aeas becomes a row with an empty type.
 * getView labels phone rows by formatting the localized voice or text label with the number. It
 * passes taps straight to the listener with the row's value and type. When both arrays are empty,
 * the list is left null.
 */
package com.yahoo.mobile.client.share.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.yahoo.mobile.client.android.libs.account.R;
import com.yahoo.mobile.client.share.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ChannelListAdapter extends BaseAdapter {
    private final String mTextLabel ;
    private final String mVoiceLabel;
    private final List<ChannelItem> mList;
    private final LayoutInflater mInflater;
    private final OnChannelClickListener mListener;

    interface OnChannelClickListener {
        public void onItemClick(String itemValue, String itemType);
    }

    public ChannelListAdapter(Context ctx, LayoutInflater inflater,
            String[] aeas, String[] mobiles, OnChannelClickListener listener) {
        // The labels are read once here and later used as format patterns in getView, with the
        // wrapped number as the only argument.
        mList = initListView(aeas, mobiles);
        mTextLabel = ctx.getString(R.string.account_text);
        mVoiceLabel = ctx.getString(R.string.account_voice);
        mInflater = inflater;
        mListener = listener;
    }

    @Override
    public int getCount() {
        return Util.isEmpty(mList) ? 0 : mList.size();
    }

    @Override
    public ChannelItem getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemLayout = convertView;

        if (itemLayout == null) {
            // A recycled row keeps its layout; the text, tag and click listener below are set
            // again so the row matches its current position.
            itemLayout = mInflater.inflate(R.layout.account_signin_list_view, null);
        }
        TextView itemView = (TextView)itemLayout.findViewById(R.id.challenge_list_item);
        final String itemValue = mList.get(position).value;
        final String itemType = mList.get(position).type;
        itemLayout.setTag(position);

        String displayText = itemValue;
        String displayValue = itemValue;
        // Rows with an empty type (from aeas) show the raw value without formatting. Only the sms
        // and voice types are ever created here, so every formatted row uses one of the two
        // labels. The number is wrapped in LRO and PDF so it stays left to right inside
        // right-to-left text.
        if (!Util.isEmpty(itemType)) {
            if (itemType.equals("sms")) {
                displayText = mTextLabel;
                displayValue = "\u202D" + itemValue + "\u202C"; // Wrap with LRO-PDF unicode chars
            } else if (itemType.equals("voice")) {
                displayText = mVoiceLabel;
                displayValue = "\u202D" + itemValue + "\u202C"; // Wrap with LRO-PDF unicode chars
            }
            // The pattern is formatted with Locale.US, so the device locale does not affect the
            // formatting; the wording comes from the localized label.
            displayText = String.format(Locale.US, displayText, displayValue);

        }
        itemView.setText(displayText);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onItemClick(itemValue, itemType);
            }});

        return itemLayout;
    }

    private List<ChannelItem> initListView(String[] aeas, String[] mobiles) {
        List<ChannelItem> list = null;

        // The list is created if either array has entries.
        if (!(Util.isEmpty(aeas) && Util.isEmpty(mobiles))) {
            list = new ArrayList<ChannelItem>();
            ChannelItem item;

            if (!Util.isEmpty(mobiles)) {
                for (int i = 0; i < mobiles.length; i++) {
                    // The order is fixed. For example, mobiles {A, B} and aeas {C} give A voice, A
                    // sms, B voice, B sms, then C with an empty type.
                    item = new ChannelItem(mobiles[i], "voice");
                    list.add(item);
                    ChannelItem smsItem = new ChannelItem(mobiles[i], "sms");
                    list.add(smsItem);
                }
            }

            if (!Util.isEmpty(aeas)) {
                for (int i = 0; i < aeas.length; i++) {
                    item = new ChannelItem(aeas[i], "");
                    list.add(item);
                }
            }
        }

        return list;
    }
    /**
     * Value holder for one row. type is "voice", "sms" or empty, and getView chooses the label
     * from it.
     */
    public static class ChannelItem {
        String value;
        String type;

        ChannelItem(String itemValue, String itemType) {
            value = itemValue;
            type = itemType;
        }
    }
}
