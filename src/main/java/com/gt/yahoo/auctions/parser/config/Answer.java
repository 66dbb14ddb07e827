/*
 * Maps the time and comment tags onto an answer's inherited fields, and Question reads its single
 * answer element as this class.
 */
package com.gt.yahoo.auctions.parser.config;

import com.gt.parser.XmlMapping;

public class Answer extends com.gt.yahoo.auctions.pojo.Answer {

	@Override
	@XmlMapping(tagPath = "time")
	public long getTime() {
		return time;
	}
	@Override
	@XmlMapping(tagPath = "comment")
	public String getComment() {
		return comment;
	}
}
