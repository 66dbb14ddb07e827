/*
 * Holds one page of bookmarks. The four paging getters keep the same item_list attribute mappings
 * that Pager declares, and the bookmark list is filled from item_list/item children.
 */
package com.gt.yahoo.auctions.parser.config;

import com.gt.parser.XmlMapping;

import java.util.ArrayList;
import java.util.List;

public class BookmarkPager extends Pager {

	/**
	 * Starts empty, so getBookmarkList returns an empty list rather than null until the list is
	 * filled or the setter replaces it.
	 */
	private List<com.gt.yahoo.auctions.pojo.Bookmark> bookmarkList = new ArrayList<com.gt.yahoo.auctions.pojo.Bookmark>();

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

	/**
	 * Each item is read as a config Bookmark, a subclass of the pojo Bookmark, so the elements fit
	 * the declared list type and still carry the tag mappings.
	 */
	@XmlMapping(tagPath="item_list/item", genericType="com.gt.yahoo.auctions.parser.config.Bookmark", type=XmlMapping.TYPE_COLLECTION)
	public List<com.gt.yahoo.auctions.pojo.Bookmark> getBookmarkList() {
		return bookmarkList;
	}
	
	public void setBookmarkList(List<com.gt.yahoo.auctions.pojo.Bookmark> bookmarkList) {
		this.bookmarkList = bookmarkList;
	}
}
