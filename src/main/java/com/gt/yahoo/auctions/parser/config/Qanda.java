/*
 * Holds an aid, a boolean is_seller and a QuestionPager mapped from the qa_list element, with the
 * annotations on the fields.
 */
package com.gt.yahoo.auctions.parser.config;

import com.gt.parser.XmlMapping;

public class Qanda {
	@XmlMapping(tagPath = "aid")
	protected String aid;
	@XmlMapping(tagPath = "is_seller")
	protected boolean isSeller;
	/**
	 * Starts as an empty QuestionPager, so getQuestionPager returns non-null until
	 * setQuestionPager replaces it.
	 */
	@XmlMapping(tagPath = "qa_list")
	protected QuestionPager questionPager = new QuestionPager();
	
	public String getAid() {
		return aid;
	}
	public void setAid(String aid) {
		this.aid = aid;
	}
	public boolean isSeller() {
		return isSeller;
	}
	public void setSeller(boolean isSeller) {
		this.isSeller = isSeller;
	}
	public QuestionPager getQuestionPager() {
		return questionPager;
	}
	public void setQuestionPager(QuestionPager questionPager) {
		this.questionPager = questionPager;
	}
	
}
