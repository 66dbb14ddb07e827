/*
 * Holds the full record of one auction item: prices, times, counts, text fields, a nested Seller
 * and two lists of ImageInfo. Every field is plain get/set with no validation. The only exceptions
 * are that the two image lists start as empty ArrayLists and that bidInc has an extra int setter.
 * toString walks every field, including the Seller and each list, so its output grows with the
 * image lists.
 */
package com.gt.yahoo.auctions.pojo;

import java.util.ArrayList;
import java.util.List;

public class GoodsDetail {
	
	protected String aid;
	protected String cateid;
	protected float bidInc;
	protected String title;
	protected String description;
	protected long starttime;
	protected long endtime;
	protected int quantity;
	/**
	 * seller starts null; toString prints it through Seller.toString, or as null.
	 */
	protected Seller seller;
	/**
	 * isSeller is a String, not a boolean, and is stored as given.
	 */
	protected String isSeller;
	protected String location;
	protected String condition;
	protected String payment;
	protected float startPrice;
	protected float currentPrice;
	protected float hasbuyPrice;
	protected String bidders;
	/**
	 * bidCount is an int while bidders and currentWinners are Strings, and nothing ties the count
	 * to those strings.
	 */
	protected int bidCount;
	protected String currentWinners;
	protected int numAnsweredQa;
	
	/**
	 * Both lists start empty rather than null, so a fresh object can be iterated or appended to at
	 * once. Only a setter call with null makes them null.
	 */
	protected List<ImageInfo> imageS3List = new ArrayList<ImageInfo>();
	protected List<ImageInfo> imageS4List = new ArrayList<ImageInfo>();

	public Seller getSeller() {
		return seller;
	}

	public void setSeller(Seller seller) {
		this.seller = seller;
	}

	public String getIsSeller() {
		return isSeller;
	}

	public void setIsSeller(String isSeller) {
		this.isSeller = isSeller;
	}

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getCateid() {
		return cateid;
	}

	public void setCateid(String cateid) {
		this.cateid = cateid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Returns the stored list itself, so adding to the result changes this object.
	 */
	public List<ImageInfo> getImageS3List() {
		return imageS3List;
	}

	/**
	 * Keeps the caller's list reference, so later changes the caller makes show up here.
	 */
	public void setImageS3List(List<ImageInfo> imageS3List) {
		this.imageS3List = imageS3List;
	}

	public List<ImageInfo> getImageS4List() {
		return imageS4List;
	}

	public void setImageS4List(List<ImageInfo> imageS4List) {
		this.imageS4List = imageS4List;
	}

	public long getStarttime() {
		return starttime;
	}

	public void setStarttime(long starttime) {
		this.starttime = starttime;
	}

	public long getEndtime() {
		return endtime;
	}

	public void setEndtime(long endtime) {
		this.endtime = endtime;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public String getPayment() {
		return payment;
	}

	public void setPayment(String payment) {
		this.payment = payment;
	}

	public float getStartPrice() {
		return startPrice;
	}

	public void setStartPrice(float startPrice) {
		this.startPrice = startPrice;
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

	public String getBidders() {
		return bidders;
	}

	public void setBidders(String bidders) {
		this.bidders = bidders;
	}

	public int getBidCount() {
		return bidCount;
	}

	public void setBidCount(int bidCount) {
		this.bidCount = bidCount;
	}

	public String getCurrentWinners() {
		return currentWinners;
	}

	public void setCurrentWinners(String currentWinners) {
		this.currentWinners = currentWinners;
	}

	public int getNumAnsweredQa() {
		return numAnsweredQa;
	}

	public void setNumAnsweredQa(int numAnsweredQa) {
		this.numAnsweredQa = numAnsweredQa;
	}

	public float getBidInc() {
		return bidInc;
	}

	public void setBidInc(float bidInc) {
		this.bidInc = bidInc;
	}
	
	/**
	 * Overload for int callers. The int widens to float, which is exact up to 16777216; 16777217
	 * is stored as 16777216.0f. A call with an int argument picks this method and a float argument
	 * picks the other, and both set the same field.
	 */
	public void setBidInc(int bidInc) {
		this.bidInc = bidInc;
	}
	

	@Override
	public String toString() {
		return "GoodsDetail [aid=" + aid + ", bidCount=" + bidCount
				+ ", bidInc=" + bidInc + ", bidders=" + bidders + ", cateid="
				+ cateid + ", condition=" + condition + ", currentPrice="
				+ currentPrice + ", currentWinners=" + currentWinners
				+ ", description=" + description + ", endtime=" + endtime
				+ ", hasbuyPrice=" + hasbuyPrice + ", imageS3List="
				+ imageS3List + ", imageS4List=" + imageS4List + ", isSeller="
				+ isSeller + ", location=" + location + ", numAnsweredQa="
				+ numAnsweredQa + ", payment=" + payment + ", quantity="
				+ quantity + ", seller=" + seller + ", startPrice="
				+ startPrice + ", starttime=" + starttime + ", title=" + title
				+ "]";
	}
}
