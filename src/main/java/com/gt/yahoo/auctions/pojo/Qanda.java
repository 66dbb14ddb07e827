package com.gt.yahoo.auctions.pojo;

import com.gt.yahoo.auctions.bean.Pager;

/**
 * The questions on an item, and whether the viewer is its seller.
 */
public class Qanda {

	protected String aid;
	protected boolean isSeller;
	protected Pager<Question> questionPager;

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

	public Pager<Question> getQuestionPager() {
		return questionPager;
	}

	public void setQuestionPager(Pager<Question> questionPager) {
		this.questionPager = questionPager;
	}
}
