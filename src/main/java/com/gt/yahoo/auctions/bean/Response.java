package com.gt.yahoo.auctions.bean;

/**
 * The envelope of every reply of the auction API: status, code, message and description.
 */
public class Response {

	protected String status;
	protected String code;
	protected String message;
	protected String description;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String toString() {
		return "Response [code=" + code + ", description=" + description
				+ ", message=" + message + ", status=" + status + "]";
	}
}
