package com.gt.http;

/**
 * A request that could not be made or answered. The code tells why when it is known:
 * CONNCTION_STEEING_NOT_OPEN when the device has no active network.
 */
public class ConnectionException extends Exception {

	private static final long serialVersionUID = 1L;

	public static final Integer CONNCTION_STEEING_NOT_OPEN = 1;

	private Integer code;

	public ConnectionException() {
	}

	public ConnectionException(Integer code) {
		this.code = code;
	}

	public Integer getCode() {
		return code;
	}
}
