/*
 * Abstract base for paged responses. It holds total, count, start and sortMode, and by default
 * reads them as attributes of the item_list element. Subclasses that read a different element
 * override the getters with new mappings, and the protected fields let those overrides return the
 * same values.
 */
package com.gt.yahoo.auctions.parser.config;

import com.gt.parser.XmlMapping;

public abstract class Pager {
	/**
	 * Boxed Integer, so these fields start as null rather than zero until they are set.
	 */
	protected Integer total;
	protected Integer count;
	protected Integer start;
	protected String sortMode;

	@XmlMapping(tagPath="item_list", attributeName="total")
	public  Integer getTotal() {
		return total;
	}
	@XmlMapping(tagPath="item_list", attributeName="count")
	public  Integer getCount() {
		return count;
	}
	@XmlMapping(tagPath="item_list", attributeName="start")
	public  Integer getStart() {
		return start;
	}
	@XmlMapping(tagPath="item_list", attributeName="sort_mode")
	public  String getSortMode() {
		return sortMode;
	}
	public void setTotal(Integer total) {
		this.total = total;
	}
	public void setCount(Integer count) {
		this.count = count;
	}
	public void setStart(Integer start) {
		this.start = start;
	}
	public void setSortMode(String sortMode) {
		this.sortMode = sortMode;
	}
}
