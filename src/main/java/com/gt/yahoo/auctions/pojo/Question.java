/*
 * Plain holder for one question on an item: its id, a time stored as a long, who posted it, the
 * question text, a string flag about an answer, and the Answer object. Every field is set and read
 * through its own accessor, and nothing here validates values or relates them.
 */
package com.gt.yahoo.auctions.pojo;

/**
 * A question on an item, with its answer (null while there is none).
 */
public class Question {

	protected String id;
	protected long time;
	protected String poster;
	protected String comment;
	/**
	 * Kept as a string and set separately from answer, so nothing here ties its value to whether
	 * answer is null.
	 */
	protected String hasAnawer;
	protected Answer answer;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getPoster() {
		return poster;
	}

	public void setPoster(String poster) {
		this.poster = poster;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getHasAnawer() {
		return hasAnawer;
	}

	public void setHasAnawer(String hasAnawer) {
		this.hasAnawer = hasAnawer;
	}

	public Answer getAnswer() {
		return answer;
	}

	public void setAnswer(Answer answer) {
		this.answer = answer;
	}
}
