/*
 * Annotates every getter of the inherited search result. pattern, cateid, attribute, the two price
 * bounds and uloc0 are plain tags; the goods list comes from item_list/item; and total, count,
 * start and sort_mode are item_list attributes.
 */
package com.gt.yahoo.auctions.parser.config;

import com.gt.parser.XmlMapping;

import java.util.List;

public class SearchResult extends com.gt.yahoo.auctions.pojo.SearchResult {
	
	@Override
	@XmlMapping(tagPath = "pattern")
	public String getPattern() {
		return pattern;
	}
	@Override
	@XmlMapping(tagPath = "cateid")
	public String getCateid() {
		return cateid;
	}
	@Override
	@XmlMapping(tagPath = "attribute")
	public String getAttribute() {
		return attribute;
	}
	/**
	 * minprice and maxprice are kept as strings, unlike the float prices in Goods, so no parsing
	 * or range check happens here.
	 */
	@Override
	@XmlMapping(tagPath = "minprice")
	public String getMinprice() {
		return minprice;
	}
	@Override
	@XmlMapping(tagPath = "maxprice")
	public String getMaxprice() {
		return maxprice;
	}
	@Override
	@XmlMapping(tagPath = "uloc0")
	public String getUloc0() {
		return uloc0;
	}
	/**
	 * Each item is read as a config Goods, the same element type used by Listing and MyAuction.
	 */
	@Override
	@XmlMapping(tagPath = "item_list/item", genericType="com.gt.yahoo.auctions.parser.config.Goods", type=XmlMapping.TYPE_COLLECTION)
	public List<com.gt.yahoo.auctions.pojo.Goods> getList() {
		return list;
	}
	/**
	 * These match Pager's default mappings, but this class extends the pojo SearchResult rather
	 * than Pager, so it declares them itself.
	 */
	@Override
	@XmlMapping(tagPath="item_list", attributeName="total")
	public Integer getTotal() {
		return total;
	}
	@Override
	@XmlMapping(tagPath="item_list", attributeName="count")
	public Integer getCount() {
		return count;
	}
	@Override
	@XmlMapping(tagPath="item_list", attributeName="start")
	public Integer getStart() {
		return start;
	}
	@Override
	@XmlMapping(tagPath="item_list", attributeName="sort_mode")
	public String getSortMode() {
		return sortMode;
	}
	
}
