/*
 * Adds a goods list read from item_list/item and a cateid tag to the paging fields inherited from
 * Pager, whose item_list attribute mappings apply unchanged.
 */
package com.gt.yahoo.auctions.parser.config;

import com.gt.parser.XmlMapping;

import java.util.ArrayList;
import java.util.List;

public class Listing extends Pager {
	
	@XmlMapping(tagPath = "item_list/item", genericType="com.gt.yahoo.auctions.parser.config.Goods", type=XmlMapping.TYPE_COLLECTION)
	private List<com.gt.yahoo.auctions.pojo.Goods> goodsList = new ArrayList<com.gt.yahoo.auctions.pojo.Goods>();
	/**
	 * Read from a cateid tag beside item_list rather than inside it. It stays null until it is
	 * set.
	 */
	@XmlMapping(tagPath = "cateid")
	private String cateid;
	
	public List<com.gt.yahoo.auctions.pojo.Goods> getGoodsList() {
		return goodsList;
	}
	public void setGoodsList(List<com.gt.yahoo.auctions.pojo.Goods> goodsList) {
		this.goodsList = goodsList;
	}
	public String getCateid() {
		return cateid;
	}
	public void setCateid(String cateid) {
		this.cateid = cateid;
	}
}
