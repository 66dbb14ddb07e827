/*
 * Holds one auction item's summary as plain fields with unchecked getters and setters, plus a
 * toString over all twelve fields. It has no equals or hashCode, so two Goods with equal fields
 * are still distinct in lists and sets.
 */
package com.gt.yahoo.auctions.pojo;

public class Goods {

	/**
	 * uid and aid are both free-form strings, and nothing here requires either to be set.
	 */
	protected String uid;
	protected String aid;
	protected String title;
	protected String imageUrl;
	/**
	 * Prices are floats that default to 0 when never set, so 0 can mean either unset or a real
	 * zero.
	 */
	protected float currentPrice;
	protected float hasbuyPrice;
	protected String highBidder;
	protected float winPrice;
	/**
	 * endtime and winDate are long values stored exactly as given, with no conversion or range
	 * check here.
	 */
	protected long endtime;
	protected long winDate;
	protected String seller;
	protected String buyer;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public float getCurrentPrice() {
		return currentPrice;
	}

	public void setCurrentPrice(float currentPrice) {
		this.currentPrice = currentPrice;
	}

	public float getHasbuyPrice() {
		return hasbuyPrice;
	}

	public void setHasbuyPrice(float hasbuyPrice) {
		this.hasbuyPrice = hasbuyPrice;
	}

	public long getEndtime() {
		return endtime;
	}

	public void setEndtime(long endtime) {
		this.endtime = endtime;
	}

	public String getHighBidder() {
		return highBidder;
	}

	public void setHighBidder(String highBidder) {
		this.highBidder = highBidder;
	}

	public float getWinPrice() {
		return winPrice;
	}

	public void setWinPrice(float winPrice) {
		this.winPrice = winPrice;
	}

	public String getSeller() {
		return seller;
	}

	public void setSeller(String seller) {
		this.seller = seller;
	}

	public long getWinDate() {
		return winDate;
	}

	public void setWinDate(long winDate) {
		this.winDate = winDate;
	}

	public String getBuyer() {
		return buyer;
	}

	public void setBuyer(String buyer) {
		this.buyer = buyer;
	}

	/**
	 * Fields print alphabetically, not in declaration order.
	 */
	@Override
	public String toString() {
		return "Goods [aid=" + aid + ", buyer=" + buyer + ", currentPrice="
				+ currentPrice + ", endtime=" + endtime + ", hasbuyPrice="
				+ hasbuyPrice + ", highBidder=" + highBidder + ", imageUrl="
				+ imageUrl + ", seller=" + seller + ", title=" + title
				+ ", uid=" + uid + ", winDate=" + winDate + ", winPrice="
				+ winPrice + "]";
	}
}
