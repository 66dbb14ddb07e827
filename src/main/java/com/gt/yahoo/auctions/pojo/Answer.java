package com.gt.yahoo.auctions.pojo;

/**
 * The answer to a question: its time (epoch seconds) and text.
 */
public class Answer {

	protected long time;
	protected String comment;

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
