/*
 * Maps an image's id and link tags onto inherited fields, and GoodsDetail uses this class for both
 * of its image lists.
 */
package com.gt.yahoo.auctions.parser.config;

import com.gt.parser.XmlMapping;

public class ImageInfo extends com.gt.yahoo.auctions.pojo.ImageInfo {

	@Override
	@XmlMapping(tagPath="id")
	public String getId() {
		return id;
	}
	@Override
	@XmlMapping(tagPath="link")
	public String getLink() {
		return link;
	}
}
