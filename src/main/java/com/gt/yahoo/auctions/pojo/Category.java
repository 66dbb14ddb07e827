package com.gt.yahoo.auctions.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * A category with its sub categories; the list starts empty, never null.
 */
public class Category {

	protected String id;
	protected String cateName;
	protected String parentCateid;
	protected String isLeaf;
	protected List<SubCategory> subcatList = new ArrayList<SubCategory>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCateName() {
		return cateName;
	}

	public void setCateName(String cateName) {
		this.cateName = cateName;
	}

	public String getParentCateid() {
		return parentCateid;
	}

	public void setParentCateid(String parentCateid) {
		this.parentCateid = parentCateid;
	}

	public String getIsLeaf() {
		return isLeaf;
	}

	public void setIsLeaf(String isLeaf) {
		this.isLeaf = isLeaf;
	}

	public List<SubCategory> getSubcatList() {
		return subcatList;
	}

	public void setSubcatList(List<SubCategory> subcatList) {
		this.subcatList = subcatList;
	}
}
