/*
 * Maps the status, code, message and description tags onto the fields of the bean Response, and
 * all four come back as strings, code included.
 */
package com.gt.yahoo.auctions.parser.config;

import com.gt.parser.XmlMapping;

public class Response extends com.gt.yahoo.auctions.bean.Response {
	
	@Override
	@XmlMapping(tagPath = "status")
	public String getStatus() {
		return status;
	}
	@Override
	@XmlMapping(tagPath = "code")
	public String getCode() {
		return code;
	}
	@Override
	@XmlMapping(tagPath = "message")
	public String getMessage() {
		return message;
	}
	@Override
	@XmlMapping(tagPath = "description")
	public String getDescription() {
		return description;
	}
}
