/*
 * Pairs Pager's inherited paging mappings with a list of config Goods, the same structure as
 * Listing but without a category id.
 */
package com.gt.yahoo.auctions.parser.config;

import com.gt.parser.XmlMapping;

import java.util.ArrayList;
import java.util.List;

/**
 * Paging attributes come from Pager, and items are read from the item_list/item path.
 */
public class MyAuction extends Pager {
	
	@XmlMapping(tagPath = "item_list/item", genericType="com.gt.yahoo.auctions.parser.config.Goods", type=XmlMapping.TYPE_COLLECTION)
	private List<com.gt.yahoo.auctions.pojo.Goods> goodsList = new ArrayList<com.gt.yahoo.auctions.pojo.Goods>();
	
	public List<com.gt.yahoo.auctions.pojo.Goods> getGoodsList() {
		return goodsList;
	}
	public void setGoodsList(List<com.gt.yahoo.auctions.pojo.Goods> goodsList) {
		this.goodsList = goodsList;
	}
	/**
	 * Shows only the goods list; total, count, start and sortMode are left out.
	 */
	@Override
	public String toString() {
		return "MyAuction [goodsList=" + goodsList + "]";
	}
}
