/*
 * Checked exception that carries a Response, so code catching it can read the error details
 * through getError.
 */
package com.gt.yahoo.auctions.bean;

public class ErrorException extends Exception {

	private static final long serialVersionUID = 1L;

	private Response error;

	public ErrorException(Response error) {
		this.error = error;
	}

	public Response getError() {
		return error;
	}

	public void setError(Response error) {
		this.error = error;
	}

}
