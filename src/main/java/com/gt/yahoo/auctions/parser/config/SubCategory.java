/*
 * Ties each inherited getter to an XML tag through XmlMapping. The overrides only return the
 * parent's fields, so this class adds nothing but the tag mapping.
 */
package com.gt.yahoo.auctions.parser.config;

import com.gt.parser.XmlMapping;

public class SubCategory extends com.gt.yahoo.auctions.pojo.SubCategory {

	@Override
	@XmlMapping(tagPath = "id")
	public String getId() {
		return id;
	}
	
	@Override
	@XmlMapping(tagPath = "total_items")
	public int getTotalItems() {
		return totalItems;
	}
	
	@Override
	@XmlMapping(tagPath = "name")
	public String getName() {
		return name;
	}
	
	@Override
	@XmlMapping(tagPath = "parent_id")
	public String getParentId() {
		return parentId;
	}
	
	@Override
	@XmlMapping(tagPath = "is_leaf")
	public String getIsLeaf() {
		return isLeaf;
	}
}
