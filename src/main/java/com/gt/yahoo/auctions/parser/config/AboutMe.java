package com.gt.yahoo.auctions.parser.config;

import com.gt.parser.XmlMapping;

/**
 * The seller's profile page: HTML in the content tag of the aboutme reply.
 */
public class AboutMe {

	@XmlMapping(tagPath = "content")
	private String content;

	public String getContent() {
		return content;
	}
}
