/*
 * Maps a seller's uid and rating tags onto inherited fields, and GoodsDetail reads its seller_info
 * element as this class.
 */
package com.gt.yahoo.auctions.parser.config;

import com.gt.parser.XmlMapping;

public class Seller extends com.gt.yahoo.auctions.pojo.Seller {
	
	@Override
	@XmlMapping(tagPath="uid")
	public String getUid() {
		return uid;
	}
	@Override
	@XmlMapping(tagPath="rating")
	public int getRating() {
		return rating;
	}
	@Override
	@XmlMapping(tagPath="rating_pos")
	public int getRatingPos() {
		return ratingPos;
	}
	@Override
	@XmlMapping(tagPath="rating_neg")
	public int getRatingNeg() {
		return ratingNeg;
	}
	/**
	 * rating_neut maps to a float, while rating, rating_pos and rating_neg map to ints.
	 */
	@Override
	@XmlMapping(tagPath="rating_neut")
	public float getRatingNeut() {
		return ratingNeut;
	}
	
}
