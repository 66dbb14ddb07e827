/*
 * Binds an auction item's inherited fields to XML tags by annotating each overridden getter. The
 * same class is named as the element type for item lists in Closing, Hot, Listing, MyAuction and
 * SearchResult, so a tag change here affects all five.
 */
package com.gt.yahoo.auctions.parser.config;

import com.gt.parser.XmlMapping;

public class Goods extends com.gt.yahoo.auctions.pojo.Goods {
	
	@Override
	@XmlMapping(tagPath = "uid")
	public String getUid() {
		return uid;
	}
	@Override
	@XmlMapping(tagPath = "aid")
	public String getAid() {
		return aid;
	}
	@Override
	@XmlMapping(tagPath = "title")
	public String getTitle() {
		return title;
	}
	@Override
	@XmlMapping(tagPath = "image_url")
	public String getImageUrl() {
		return imageUrl;
	}
	/**
	 * current_price, hasbuy_price and win_price map to float getters, so their tag text has to
	 * become a float.
	 */
	@Override
	@XmlMapping(tagPath = "current_price")
	public float getCurrentPrice() {
		return currentPrice;
	}
	@Override
	@XmlMapping(tagPath = "hasbuy_price")
	public float getHasbuyPrice() {
		return hasbuyPrice;
	}
	/**
	 * endtime and win_date map to long getters, not to strings.
	 */
	@Override
	@XmlMapping(tagPath = "endtime")
	public long getEndtime() {
		return endtime;
	}
	@Override
	@XmlMapping(tagPath = "high_bidder")
	public String getHighBidder() {
		return highBidder;
	}
	@Override
	@XmlMapping(tagPath = "win_price")
	public float getWinPrice() {
		return winPrice;
	}
	@Override
	@XmlMapping(tagPath = "seller")
	public String getSeller() {
		return seller;
	}
	@Override
	@XmlMapping(tagPath = "win_date")
	public long getWinDate() {
		return winDate;
	}
	@Override
	@XmlMapping(tagPath = "buyer")
	public String getBuyer() {
		return buyer;
	}
	
}
