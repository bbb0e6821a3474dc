/*
 * Server failure built from a MashapeResponse with a JSON body. It takes its message, errorCode
 * and inputCode from the body only when the status is 200 and the body is present; otherwise it
 * uses a generic message and both codes are 0.
 */
package com.priverix.facereview.data;

import com.mashape.client.http.MashapeResponse;

import org.json.JSONObject;

public class ServerErrorResponseException extends ServerFailureException {

	private static final long serialVersionUID = 1L;
	private final int errorCode;
	private final int inputCode;

	public int getErrorCode() {
		return errorCode;
	}

	public int getInputCode() {
		return inputCode;
	}

	public ServerErrorResponseException(MashapeResponse<JSONObject> response) {
		// Example: status 200 with body {"error":"Bad input","errorCode":3} gives the message "Bad
		// input", errorCode 3 and inputCode 0, since a missing key falls back to the
		// optString/optInt default.
		super(response.getCode() == 200 && response.getBody() != null ? response.getBody().optString("error", "Communication error!")
				: "Communication error!");
		if (response.getCode() == 200 && response.getBody() != null) {
			errorCode = response.getBody().optInt("errorCode", 0);
			inputCode = response.getBody().optInt("inputCode", 0);
		} else {
			errorCode = 0;
			inputCode = 0;
		}
	}
}
