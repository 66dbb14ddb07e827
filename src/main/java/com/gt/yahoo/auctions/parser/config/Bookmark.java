/*
 * Annotates each overridden getter of a bookmark with the tag it is read from, so the class adds
 * only XML mappings and each getter returns its inherited field unchanged.
 */
package com.gt.yahoo.auctions.parser.config;

import com.gt.parser.XmlMapping;

public class Bookmark extends com.gt.yahoo.auctions.pojo.Bookmark {
	@Override
	@XmlMapping(tagPath="title")
	public String getTitle() {
		return title;
	}
	@Override
	@XmlMapping(tagPath="url")
	public String getUrl() {
		return url;
	}
	@Override
	@XmlMapping(tagPath="srv")
	public String getSrv() {
		return srv;
	}
	@Override
	@XmlMapping(tagPath="cateid")
	public String getCateid() {
		return cateid;
	}
	@Override
	@XmlMapping(tagPath="pattern")
	public String getPattern() {
		return pattern;
	}
	@Override
	@XmlMapping(tagPath="attribute")
	public String getAttribute() {
		return attribute;
	}
	/**
	 * The maxprice tag is bound to the getter and field named masprice, so the tag name and the
	 * Java name differ here.
	 */
	@Override
	@XmlMapping(tagPath="maxprice")
	public String getMasprice() {
		return masprice;
	}
	@Override
	@XmlMapping(tagPath="minprice")
	public String getMinprice() {
		return minprice;
	}
	@Override
	@XmlMapping(tagPath="uloc0")
	public String getUloc0() {
		return uloc0;
	}
}
