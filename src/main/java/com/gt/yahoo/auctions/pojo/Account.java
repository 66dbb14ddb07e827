/*
 * Holds a user's session strings (cookies, user name and crumb) as plain fields with unchecked
 * getters and setters. Every value starts null.
 */
package com.gt.yahoo.auctions.pojo;

public class Account {
	private String yCookie;
	private String tCookie;
	private String bCookie;
	private String userName;
	private String crumb;
	
	/**
	 * The lowercase letter after get keeps the JavaBeans property name as yCookie, and the same
	 * holds for tCookie and bCookie.
	 */
	public String getyCookie() {
		return yCookie;
	}

	public void setyCookie(String yCookie) {
		this.yCookie = yCookie;
	}

	public String gettCookie() {
		return tCookie;
	}

	public void settCookie(String tCookie) {
		this.tCookie = tCookie;
	}

	public String getbCookie() {
		return bCookie;
	}

	public void setbCookie(String bCookie) {
		this.bCookie = bCookie;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getCrumb() {
		return crumb;
	}

	public void setCrumb(String crumb) {
		this.crumb = crumb;
	}
}
