/*
 * Plain holder for one category node: its id, name, item count, the id of its parent and a leaf
 * flag, all set and read through accessors with no checks.
 */
package com.gt.yahoo.auctions.pojo;

/**
 * A sub category; isLeaf "1" means it holds items rather than further categories.
 */
public class SubCategory {

	protected String id;
	protected int totalItems;
	protected String name;
	/**
	 * Links this node to its parent's id only; nothing here resolves or verifies that parent.
	 */
	protected String parentId;
	protected String isLeaf;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getTotalItems() {
		return totalItems;
	}

	public void setTotalItems(int totalItems) {
		this.totalItems = totalItems;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getIsLeaf() {
		return isLeaf;
	}

	public void setIsLeaf(String isLeaf) {
		this.isLeaf = isLeaf;
	}
}
