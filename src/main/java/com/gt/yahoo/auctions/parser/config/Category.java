/*
 * Binds a category's id, name, parent id and leaf flag to tags through overridden getters, and
 * binds its subcategories to a nested list.
 */
package com.gt.yahoo.auctions.parser.config;

import com.gt.parser.XmlMapping;

import java.util.List;

public class Category extends com.gt.yahoo.auctions.pojo.Category {
	
	@Override
	@XmlMapping(tagPath = "id")
	public String getId() {
		return id;
	}
	@Override
	@XmlMapping(tagPath = "cate_name")
	public String getCateName() {
		return cateName;
	}
	@Override
	@XmlMapping(tagPath = "parent_cateid")
	public String getParentCateid() {
		return parentCateid;
	}
	/**
	 * is_leaf is returned as a String, not a boolean.
	 */
	@Override
	@XmlMapping(tagPath = "is_leaf")
	public String getIsLeaf() {
		return isLeaf;
	}
	/**
	 * Each cate element under subcats becomes one entry, read as the class named in genericType.
	 */
	@Override
	@XmlMapping(tagPath = "subcats/cate", genericType="com.gt.yahoo.auctions.parser.config.SubCategory", type=XmlMapping.TYPE_COLLECTION)
	public List<com.gt.yahoo.auctions.pojo.SubCategory> getSubcatList() {
		return subcatList;
	}
}
