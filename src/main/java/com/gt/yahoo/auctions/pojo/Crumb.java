/*
 * Wraps a single wssid string with a getter, a setter and a toString that prints it.
 */
package com.gt.yahoo.auctions.pojo;

public class Crumb {

	protected String wssid;

	public String getWssid() {
		return wssid;
	}

	public void setWssid(String wssid) {
		this.wssid = wssid;
	}

	@Override
	public String toString() {
		return "Crumb [wssid=" + wssid + "]";
	}
	
	
}
