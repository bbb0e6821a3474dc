/*
 * Unchecked exception for failed server communication; LoginRequest wraps response-parsing errors
 * in it, and ServerErrorResponseException adds server error codes.
 */
package com.priverix.facereview.data;

public class ServerFailureException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ServerFailureException(String detailMessage) {
		super(detailMessage);
	}

	public ServerFailureException(Throwable throwable) {
		super(throwable);
	}

	public ServerFailureException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

}
