/*
 * Builds the row views that list notifications and goods on the main page. Each create method
 * reads only the fields its row type displays from a Notification or Goods object, builds the row
 * with the main page's context, and attaches a click listener that opens the detail page through
 * AuctionsUtil.showItemDetailPage. createSellingGoodsItem reuses createGoodsItem and then changes
 * which sections are visible. alert is a separate helper that shows a dialog with one button.
 */
package com.gt.yahoo.auctions.util;

import android.app.AlertDialog;
import android.content.Context;

import com.gt.yahoo.auctions.R;
import com.gt.yahoo.auctions.item.BiddingGoodsItem;
import com.gt.yahoo.auctions.item.ClosedGoodsItem;
import com.gt.yahoo.auctions.item.GoodsItem;
import com.gt.yahoo.auctions.item.LostGoodsItem;
import com.gt.yahoo.auctions.item.NoticItem;
import com.gt.yahoo.auctions.item.SoldGoodsItem;
import com.gt.yahoo.auctions.item.WinningGoodsItem;
import com.gt.yahoo.auctions.page.MainPage;
import com.gt.yahoo.auctions.pojo.Goods;
import com.gt.yahoo.auctions.pojo.Notification;

public class ItemFactory {

    /**
     * The row shows the title, the subject and the creation time formatted by
     * AuctionsUtil.formatBuyTime. The listener keeps the Notification itself, so getAid is read
     * when the row is tapped, not when it is built.
     */
    public static NoticItem createNoticItem(final MainPage mainPage, final Notification notic) {
        String title = notic.getTitle();
		String status = notic.getSubject();
		String time = AuctionsUtil.formatBuyTime(notic.getCreateTime());
		NoticItem item = new NoticItem(mainPage.getContext(), title, status, time);
		item.setOnItemClickListener(new NoticItem.OnItemClickListener() {
			@Override
			public void onItemClick(NoticItem item) {
				AuctionsUtil.showItemDetailPage(mainPage, notic.getAid());
			}
		});		
		return item;
    }
    
    /**
     * Builds the full row from all goods fields. Note the constructor's argument order: buyTime
     * comes before buyer, although the getters are read the other way round, so swapping them here
     * would not be caught by the compiler if the types lined up.
     */
    public static GoodsItem createGoodsItem(final MainPage mainPage, Goods goods) {
    	// The aid is copied into a final local so the listener opens the aid read at build time,
    	// even if the Goods object later changes.
    	final String aid = goods.getAid();
    	String url = goods.getImageUrl();
    	String name = goods.getTitle();
    	float curPrice = goods.getCurrentPrice();
    	float hasbuyPrice = goods.getHasbuyPrice();
    	long endtime = goods.getEndtime();
    	String highBidder = goods.getHighBidder();
    	float buyPrice = goods.getWinPrice();
		String seller = goods.getSeller();
		String buyer = goods.getBuyer();
		long buyTime = goods.getWinDate();
        GoodsItem item = new GoodsItem(mainPage.getContext(), url, name, curPrice, hasbuyPrice, endtime, highBidder, buyPrice, seller, buyTime, buyer, aid);
        
        item.setOnItemClickListener(new GoodsItem.OnItemClickListener() {
			@Override
			public void onItemClick(GoodsItem item) {
				AuctionsUtil.showItemDetailPage(mainPage, aid);
			}
		});
        
        return item;
    }
    
    /**
     * This is the same row as createGoodsItem, but its aid section is made visible before the
     * listener is attached.
     */
    public static GoodsItem createWatchlistGoodsItem(final MainPage mainPage, Goods goods) {
    	final String aid = goods.getAid();
    	String url = goods.getImageUrl();
    	String name = goods.getTitle();
    	float curPrice = goods.getCurrentPrice();
    	float hasbuyPrice = goods.getHasbuyPrice();
    	long endtime = goods.getEndtime();
    	String highBidder = goods.getHighBidder();
    	float buyPrice = goods.getWinPrice();
		String seller = goods.getSeller();
		String buyer = goods.getBuyer();
		long buyTime = goods.getWinDate();
            
        GoodsItem item = new GoodsItem(mainPage.getContext(), url, name, curPrice, hasbuyPrice, endtime, highBidder, buyPrice, seller, buyTime, buyer, aid);
        
        item.showAidLayout();
        
        item.setOnItemClickListener(new GoodsItem.OnItemClickListener() {
			@Override
			public void onItemClick(GoodsItem item) {
				AuctionsUtil.showItemDetailPage(mainPage, aid);
			}
		});
        return item;
    }
    
    /**
     * The bidding row needs only the title, the current price, the high bidder and the end time.
     * No image or win data is read.
     */
    public static BiddingGoodsItem createBiddingGoodsItem(final MainPage mainPage, Goods goods) {
    	final String aid = goods.getAid();
    	String name = goods.getTitle();
    	float curPrice = goods.getCurrentPrice();
    	String highBidder = goods.getHighBidder();
    	long endtime = goods.getEndtime();
        BiddingGoodsItem item = new BiddingGoodsItem(mainPage.getContext(), name, curPrice, highBidder, aid, endtime);
        item.setOnItemClickListener(new BiddingGoodsItem.OnItemClickListener() {
			@Override
			public void onItemClick(BiddingGoodsItem item) {
				AuctionsUtil.showItemDetailPage(mainPage, aid);
			}
		});
        return item;
    }
    
    /**
     * The winning row shows the win price and win date together with the seller.
     */
    public static WinningGoodsItem createWinningGoodsItem(final MainPage mainPage, Goods goods) {
    	final String aid = goods.getAid();
    	String name = goods.getTitle();
    	float buyPrice = goods.getWinPrice();
    	String seller = goods.getSeller();
    	long buyTime = goods.getWinDate();
    	WinningGoodsItem item = new WinningGoodsItem(mainPage.getContext(), name, buyPrice, seller, aid, buyTime);
    	item.setOnItemClickListener(new WinningGoodsItem.OnItemClickListener() {
    		@Override
    		public void onItemClick(WinningGoodsItem item) {
    			AuctionsUtil.showItemDetailPage(mainPage, aid);
    		}
    	});
    	return item;
    }
    
    /**
     * A lost item shows its end time, not a win date.
     */
    public static LostGoodsItem createLostGoodsItem(final MainPage mainPage, Goods goods) {
    	// Unlike the winning and sold rows, no price is read, because the constructor takes only
    	// the title, seller, aid and end time.
    	final String aid = goods.getAid();
    	String name = goods.getTitle();
    	String seller = goods.getSeller();
    	long endtime = goods.getEndtime();
    	LostGoodsItem item = new LostGoodsItem(mainPage.getContext(), name, seller, aid, endtime);
    	item.setOnItemClickListener(new LostGoodsItem.OnItemClickListener() {
    		@Override
    		public void onItemClick(LostGoodsItem item) {
    			AuctionsUtil.showItemDetailPage(mainPage, aid);
    		}
    	});
    	return item;
    }
    
    /**
     * The row starts from createGoodsItem, so its data and click listener are already set.
     * Afterwards, the image and the has-buy-price section are hidden and the high-bidder and aid
     * sections are shown. The toggles must come after construction, because they act on the built
     * row.
     */
    public static GoodsItem createSellingGoodsItem(final MainPage mainPage, Goods goods) {
    	GoodsItem item = createGoodsItem(mainPage, goods);
    	item.hidImage();
    	item.hidHasbuyPriceLayout();
    	item.showHighBidderLayout();
    	item.showAidLayout();
    	return item;
    }
    
    /**
     * The sold row shows the buyer instead of the seller, plus the win price and win date.
     */
    public static SoldGoodsItem createSoldGoodsItem(final MainPage mainPage, Goods goods){
    	final String aid = goods.getAid();
    	String name = goods.getTitle();
    	float buyPrice = goods.getWinPrice();
    	String buyer = goods.getBuyer();
    	long buyTime = goods.getWinDate();
    	SoldGoodsItem item = new SoldGoodsItem(mainPage.getContext(), name, buyPrice, buyer, aid, buyTime);
    	item.setOnItemClickListener(new SoldGoodsItem.OnItemClickListener() {
    		@Override
    		public void onItemClick(SoldGoodsItem item) {
    			AuctionsUtil.showItemDetailPage(mainPage, aid);
    		}
    	});
    	return item;
    }
    
    /**
     * The closed row carries only the title, the aid and the end time.
     */
    public static ClosedGoodsItem createClosedGoodsItem(final MainPage mainPage, Goods goods) {
    	final String aid = goods.getAid();
    	String name = goods.getTitle();
    	long endtime = goods.getEndtime();
    	ClosedGoodsItem item = new ClosedGoodsItem(mainPage.getContext(), name, aid, endtime);
    	item.setOnItemClickListener(new ClosedGoodsItem.OnItemClickListener() {
    		@Override
    		public void onItemClick(ClosedGoodsItem item) {
    			AuctionsUtil.showItemDetailPage(mainPage, aid);
    		}
    	});
    	return item;
    }
    
    /**
     * The dialog uses the app name string as its title and the given text as its message. Its
     * single close button has a null listener, which just dismisses the dialog. The context must
     * be able to host a dialog, such as an Activity.
     */
    public static void alert(String error, Context context) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setTitle(R.string.hk_app_name);
		alertDialogBuilder.setMessage(error);
		alertDialogBuilder.setNegativeButton(R.string.close, null);
		
		AlertDialog dialog = alertDialogBuilder.create();
		dialog.show();
	}
    
}
