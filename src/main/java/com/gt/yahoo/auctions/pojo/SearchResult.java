/*
 * Adds six string filter fields to a Pager of Goods, so one object carries a page of items
 * together with the filters set on it. The filters are stored as given, and the price strings are
 * not parsed.
 */
package com.gt.yahoo.auctions.pojo;

import com.gt.yahoo.auctions.bean.Pager;

public class SearchResult extends Pager<Goods> {
	
	protected String pattern;
	protected String cateid;
	protected String attribute;
	protected String minprice;
	/**
	 * The upper price bound is named maxprice here but masprice in Bookmark, so copying between
	 * the two must map it by hand.
	 */
	protected String maxprice;
	protected String uloc0;
	
	public String getPattern() {
		return pattern;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	public String getCateid() {
		return cateid;
	}

	public void setCateid(String cateid) {
		this.cateid = cateid;
	}

	public String getAttribute() {
		return attribute;
	}

	public void setAttribute(String attribute) {
		this.attribute = attribute;
	}

	public String getMinprice() {
		return minprice;
	}

	public void setMinprice(String minprice) {
		this.minprice = minprice;
	}

	public String getMaxprice() {
		return maxprice;
	}

	public void setMaxprice(String maxprice) {
		this.maxprice = maxprice;
	}

	public String getUloc0() {
		return uloc0;
	}

	public void setUloc0(String uloc0) {
		this.uloc0 = uloc0;
	}

	@Override
	public String toString() {
		return "SearchResult [attribute=" + attribute + ", cateid=" + cateid
				+ ", goodsList=" + getList() + ", maxprice=" + maxprice
				+ ", minprice=" + minprice + ", pattern=" + pattern
				+ ", uloc0=" + uloc0 + "]";
	}

}
