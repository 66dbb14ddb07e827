/*
 * Maps a question's id, time, poster, comment and has_answer tags onto inherited fields, plus one
 * nested answer. QuestionPager reads each question element as this class.
 */
package com.gt.yahoo.auctions.parser.config;

import com.gt.parser.XmlMapping;

public class Question extends com.gt.yahoo.auctions.pojo.Question {
	
	@Override
	@XmlMapping(tagPath = "id")
	public String getId() {
		return id;
	}
	@Override
	@XmlMapping(tagPath = "time")
	public long getTime() {
		return time;
	}
	@Override
	@XmlMapping(tagPath = "poster")
	public String getPoster() {
		return poster;
	}
	@Override
	@XmlMapping(tagPath = "comment")
	public String getComment() {
		return comment;
	}
	/**
	 * getHasAnawer serves the has_answer tag and returns it as a String, not a boolean.
	 */
	@Override
	@XmlMapping(tagPath = "has_answer")
	public String getHasAnawer() {
		return hasAnawer;
	}
	/**
	 * A single Answer object, mapped without TYPE_COLLECTION in the same way as the seller in GoodsDetail.
	 */
	@Override
	@XmlMapping(tagPath = "answer", genericType="com.gt.yahoo.auctions.parser.config.Answer")
	public com.gt.yahoo.auctions.pojo.Answer getAnswer() {
		return answer;
	}
}
