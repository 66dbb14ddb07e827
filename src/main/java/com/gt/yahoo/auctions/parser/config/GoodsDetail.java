/*
 * Maps the detailed view of one item. Plain tags go onto inherited fields, seller_info becomes a
 * single nested Seller, and the s3 and s4 image groups become two lists. Every mapping sits on an
 * overridden getter that returns the inherited field as it is, so the annotations carry all of the
 * class's behaviour.
 */
package com.gt.yahoo.auctions.parser.config;

import com.gt.parser.XmlMapping;

import java.util.List;

public class GoodsDetail extends com.gt.yahoo.auctions.pojo.GoodsDetail {

	/**
	 * seller_info is a single nested Seller, so genericType is given without TYPE_COLLECTION, unlike the
	 * list mappings below.
	 */
	@Override
	@XmlMapping(tagPath="seller_info", genericType="com.gt.yahoo.auctions.parser.config.Seller")
	public com.gt.yahoo.auctions.pojo.Seller getSeller() {
		return seller;
	}
	/**
	 * is_seller is kept as a String here, while Qanda maps its own is_seller tag to a boolean.
	 */
	@Override
	@XmlMapping(tagPath="is_seller")
	public String getIsSeller() {
		return isSeller;
	}
	@Override
	@XmlMapping(tagPath="aid")
	public String getAid() {
		return aid;
	}
	@Override
	@XmlMapping(tagPath="cateid")
	public String getCateid() {
		return cateid;
	}
	@Override
	@XmlMapping(tagPath="title")
	public String getTitle() {
		return title;
	}
	@Override
	@XmlMapping(tagPath="description")
	public String getDescription() {
		return description;
	}
	/**
	 * Images under s3 and under s4 go into separate lists. Each img element is read as a config
	 * ImageInfo with its id and link.
	 */
	@Override
	@XmlMapping(tagPath="s3/img", genericType="com.gt.yahoo.auctions.parser.config.ImageInfo", type=XmlMapping.TYPE_COLLECTION)
	public List<com.gt.yahoo.auctions.pojo.ImageInfo> getImageS3List() {
		return imageS3List;
	}
	/**
	 * Same shape as the s3 list but read from the s4 element. The two lists are never merged in
	 * this class.
	 */
	@Override
	@XmlMapping(tagPath="s4/img", genericType="com.gt.yahoo.auctions.parser.config.ImageInfo", type=XmlMapping.TYPE_COLLECTION)
	public List<com.gt.yahoo.auctions.pojo.ImageInfo> getImageS4List() {
		return imageS4List;
	}
	/**
	 * starttime and endtime map to long getters.
	 */
	@Override
	@XmlMapping(tagPath="starttime")
	public long getStarttime() {
		return starttime;
	}
	@Override
	@XmlMapping(tagPath="endtime")
	public long getEndtime() {
		return endtime;
	}
	/**
	 * quantity, bid_count and num_answered_qa are ints. bidders and current_winners stay strings,
	 * so no count is derived from them here.
	 */
	@Override
	@XmlMapping(tagPath="quantity")
	public int getQuantity() {
		return quantity;
	}
	@Override
	@XmlMapping(tagPath="location")
	public String getLocation() {
		return location;
	}
	@Override
	@XmlMapping(tagPath="condition")
	public String getCondition() {
		return condition;
	}
	@Override
	@XmlMapping(tagPath="payment")
	public String getPayment() {
		return payment;
	}
	/**
	 * start_price, current_price, hasbuy_price and bid_inc all map to float getters.
	 */
	@Override
	@XmlMapping(tagPath="start_price")
	public float getStartPrice() {
		return startPrice;
	}
	@Override
	@XmlMapping(tagPath="current_price")
	public float getCurrentPrice() {
		return currentPrice;
	}
	@Override
	@XmlMapping(tagPath="hasbuy_price")
	public float getHasbuyPrice() {
		return hasbuyPrice;
	}
	@Override
	@XmlMapping(tagPath="bidders")
	public String getBidders() {
		return bidders;
	}
	@Override
	@XmlMapping(tagPath="bid_count")
	public int getBidCount() {
		return bidCount;
	}
	@Override
	@XmlMapping(tagPath="current_winners")
	public String getCurrentWinners() {
		return currentWinners;
	}
	@Override
	@XmlMapping(tagPath="num_answered_qa")
	public int getNumAnsweredQa() {
		return numAnsweredQa;
	}
	@Override
	@XmlMapping(tagPath="bid_inc")
	public float getBidInc() {
		return bidInc;
	}
}
