/*
 * A list row for one won item. It shows the name, the placing amount formatted as a price, the
 * seller, the goods id and the placing time formatted by AuctionsUtil. The values are set once by
 * the constructor and written into the views by init; no method refreshes them afterwards. A tap
 * on the row's container is forwarded, with this row, to the optional listener.
 */
package com.gt.yahoo.auctions.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gt.yahoo.auctions.R;
import com.gt.yahoo.auctions.util.AuctionsUtil;

public class WinningGoodsItem extends LinearLayout {

    private String name;
    private float placingAmount;
    private String seller;
    private String goodsId;
    private long placingTime;

    private OnItemClickListener onItemClickListener;

    /**
     * Leaves every field at its default, so the text fields are empty and the amount and time are
     * formatted from zero.
     */
    public WinningGoodsItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WinningGoodsItem(Context context, String name, float placingAmount, String seller,
                            String goodsId, long placingTime) {
        super(context);
        this.name = name;
        this.placingAmount = placingAmount;
        this.seller = seller;
        this.goodsId = goodsId;
        // The fields must be assigned before init(), which reads them only once.
        this.placingTime = placingTime;

        init();
    }

    private void init() {
        // Inflating with this view as the root attaches the layout directly, so the returned view
        // is this and the lookups below search inside it.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_winning_goods, this);
        ViewGroup group = (ViewGroup) view.findViewById(R.id.item_goods);
        group.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after construction still receives
                // taps.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(WinningGoodsItem.this);
                }
            }
        });

        TextView nameView = (TextView) view.findViewById(R.id.item_winning_goods_name);
        TextView placingAmountView = (TextView) view.findViewById(R.id.item_winning_goods_placing_amount);
        TextView sellerView = (TextView) view.findViewById(R.id.item_winning_goods_item_seller);
        TextView goodsIdView = (TextView) view.findViewById(R.id.item_winning_goods_goods_id);
        TextView placingTimeView = (TextView) view.findViewById(R.id.item_winning_goods_placing_time);

        nameView.setText(name);
        placingAmountView.setText(AuctionsUtil.formatPrice(getContext(), placingAmount));
        sellerView.setText(seller);
        goodsIdView.setText(goodsId);
        placingTimeView.setText(AuctionsUtil.formatBuyTime(placingTime));
    }


    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(WinningGoodsItem view);
    }
}
