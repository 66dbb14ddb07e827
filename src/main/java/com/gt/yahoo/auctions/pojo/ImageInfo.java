package com.gt.yahoo.auctions.pojo;

/**
 * One picture of an item: its id and link.
 */
public class ImageInfo {

	protected String id;
	protected String link;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}
}
