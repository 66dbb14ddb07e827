/*
 * Holds what the server says about the newest application release: the application id, a float
 * version number, a mandatory flag, a message and a URL. The fields are only stored and returned;
 * comparing versions or acting on the flag happens elsewhere.
 */
package com.gt.yahoo.auctions.pojo;

/**
 * The newest version of the application as the server announces it.
 */
public class Version {

	protected int applicationId;
	protected float applicationVersion;
	/**
	 * An int flag, not a boolean; this class gives no meaning to its values.
	 */
	protected int mandatory;
	protected String message;
	protected String url;

	public int getApplicationId() {
		return applicationId;
	}

	public void setApplicationId(int applicationId) {
		this.applicationId = applicationId;
	}

	public float getApplicationVersion() {
		return applicationVersion;
	}

	public void setApplicationVersion(float applicationVersion) {
		this.applicationVersion = applicationVersion;
	}

	public int getMandatory() {
		return mandatory;
	}

	public void setMandatory(int mandatory) {
		this.mandatory = mandatory;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
