package com.gt.yahoo.auctions.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a list reply with its paging values; the list starts empty, never null.
 */
public class Pager<T> {

	protected Integer total;
	protected Integer count;
	protected Integer start;
	protected String sortMode;
	protected List<T> list = new ArrayList<T>();

	public Integer getTotal() {
		return total;
	}

	public void setTotal(Integer total) {
		this.total = total;
	}

	public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
		this.count = count;
	}

	public Integer getStart() {
		return start;
	}

	public void setStart(Integer start) {
		this.start = start;
	}

	public String getSortMode() {
		return sortMode;
	}

	public void setSortMode(String sortMode) {
		this.sortMode = sortMode;
	}

	public List<T> getList() {
		return list;
	}

	public void setList(List<T> list) {
		this.list = list;
	}
}
