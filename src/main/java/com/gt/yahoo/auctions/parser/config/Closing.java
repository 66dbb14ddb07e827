/*
 * Holds goods read from item elements directly under the root, with no paging fields, and the
 * mapping sits on the field rather than on a getter.
 */
package com.gt.yahoo.auctions.parser.config;

import com.gt.parser.XmlMapping;

import java.util.ArrayList;
import java.util.List;

public class Closing {
	/**
	 * Starts empty, so getGoodsList returns null only if setGoodsList was given null.
	 */
	@XmlMapping(tagPath = "item", genericType="com.gt.yahoo.auctions.parser.config.Goods", type=XmlMapping.TYPE_COLLECTION)
	private List<com.gt.yahoo.auctions.pojo.Goods> goodsList = new ArrayList<com.gt.yahoo.auctions.pojo.Goods>();
	
	public List<com.gt.yahoo.auctions.pojo.Goods> getGoodsList() {
		return goodsList;
	}
	public void setGoodsList(List<com.gt.yahoo.auctions.pojo.Goods> goodsList) {
		this.goodsList = goodsList;
	}
	
}
