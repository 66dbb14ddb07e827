/*
 * Holds a seller's id and rating counts as plain fields with unchecked setters and an alphabetical
 * toString.
 */
package com.gt.yahoo.auctions.pojo;

public class Seller {
	
	protected String uid;
	protected int rating;
	protected int ratingPos;
	protected int ratingNeg;
	/**
	 * ratingNeut is a float while the other rating fields are ints. The class keeps no relation
	 * between rating and the positive, negative and neutral values.
	 */
	protected float ratingNeut;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public int getRating() {
		return rating;
	}

	public void setRating(int rating) {
		this.rating = rating;
	}

	public int getRatingPos() {
		return ratingPos;
	}

	public void setRatingPos(int ratingPos) {
		this.ratingPos = ratingPos;
	}

	public int getRatingNeg() {
		return ratingNeg;
	}

	public void setRatingNeg(int ratingNeg) {
		this.ratingNeg = ratingNeg;
	}

	public float getRatingNeut() {
		return ratingNeut;
	}

	public void setRatingNeut(float ratingNeut) {
		this.ratingNeut = ratingNeut;
	}

	@Override
	public String toString() {
		return "Seller [rating=" + rating + ", ratingNeg=" + ratingNeg
				+ ", ratingNeut=" + ratingNeut + ", ratingPos=" + ratingPos
				+ ", uid=" + uid + "]";
	}
}
