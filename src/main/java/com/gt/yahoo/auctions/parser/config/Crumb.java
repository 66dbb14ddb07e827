/*
 * Maps the wssid tag onto a crumb's inherited wssid field.
 */
package com.gt.yahoo.auctions.parser.config;

import com.gt.parser.XmlMapping;

public class Crumb extends com.gt.yahoo.auctions.pojo.Crumb {

	@Override
	@XmlMapping(tagPath = "wssid")
	public String getWssid() {
		return wssid;
	}
}
