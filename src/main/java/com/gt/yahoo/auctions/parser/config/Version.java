/*
 * Maps the inherited version getters to XML tags that all sit one level under an application
 * element, such as application/id. Each override only returns the parent's field.
 */
package com.gt.yahoo.auctions.parser.config;

import com.gt.parser.XmlMapping;

public class Version extends com.gt.yahoo.auctions.pojo.Version {
	
	@Override
	@XmlMapping(tagPath = "application/id")
	public int getApplicationId() {
		return applicationId;
	}

	/**
	 * Held as a float, so 1.1 and 1.10 are the same value here and trailing zeros are lost.
	 */
	@Override
	@XmlMapping(tagPath = "application/version")
	public float getApplicationVersion() {
		return applicationVersion;
	}
	
	@Override
	@XmlMapping(tagPath = "application/mandatory")
	public int getMandatory() {
		return mandatory;
	}

	@Override
	@XmlMapping(tagPath = "application/message")
	public String getMessage() {
		return message;
	}

	@Override
	@XmlMapping(tagPath = "application/url")
	public String getUrl() {
		return url;
	}
}
