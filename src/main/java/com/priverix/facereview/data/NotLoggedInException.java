/*
 * Unchecked exception with a fixed message, used when a login attempt fails or is interrupted.
 */
package com.priverix.facereview.data;

public class NotLoggedInException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public NotLoggedInException() {
		super("You are not logged in!");
	}

	public NotLoggedInException(Throwable throwable) {
		super("You are not logged in!", throwable);
	}
}
