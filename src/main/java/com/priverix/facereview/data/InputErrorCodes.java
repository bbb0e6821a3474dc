/*
 * Maps server input-validation codes to names of Android string resources; FaceReviewCallback
 * resolves these names to messages when the server reports error 99.
 */
package com.priverix.facereview.data;

import android.content.Context;

public enum InputErrorCodes {
	/**
	 * Codes 202 and 303 share one key, so both show the same height/weight message.
	 */
	e101(101, "theProvidedArgumentIsNotAValidUuid"), e201(201,
			"invalidParameters"), e202(202,
					"invalidParametersPleaseCheckHeightweightData"), e301(301,
					"invalidOrInsufficientParameters"), e302(302,
					"pleaseSetAtLeastOneRelationshipPreference"), e303(
					303, "invalidParametersPleaseCheckHeightweightData"), e401(
							401, "invalidUsername"), e402(402,
									"invalidPassword"), e403(403, "invalidEmail"), e404(404,
											"invalidCountry"), e405(405, "invalidBirthYear"), e406(
													406, "invalidGender"), e407(407, "invalidOrientation"), e408(
															408, "invalidCity"), e409(409,
																	"invalidRelationshipPreference"), e410(
																			410, "invalidHeight"), e411(411,
																					"invalidWeight"), e412(412,
																							"invalidHeightUnit"), e413(413,
																									"invalidWeightUnit");


	private final int id;
	private final String keyName;

	InputErrorCodes(int id, String keyName) {
		this.id = id;
		this.keyName = keyName;
	}

	/**
	 * Looks the key up by name in the app package; for example e405 resolves to the string named
	 * invalidBirthYear, and a missing resource throws instead of returning null.
	 */
	public String getDisplayValue(Context ctx) {
		int stringResourceId = ctx.getResources().getIdentifier(keyName,
				"string", "com.priverix.facereview");
		if (stringResourceId != 0) {
			return ctx.getString(stringResourceId);
		} else {
			throw new IllegalArgumentException(
					"Error code not found: " + keyName);
		}
	}

	/**
	 * Linear search over all constants; an unknown id returns null.
	 */
	public static InputErrorCodes getErrorCodeKeyById(int id) {
		for (InputErrorCodes key : InputErrorCodes.values()) {
			if (key.getId() == id) {
				return key;
			}
		}
		return null;
	}
	
	public int getId() {
		return id;
	}

	public String getKeyName() {
		return keyName;
	}
}
