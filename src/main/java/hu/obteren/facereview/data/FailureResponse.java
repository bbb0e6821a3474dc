/*
 * Response with a success flag and an error message, built by Jackson from the "success" and
 * "error" JSON properties.
 */
package hu.obteren.facereview.data;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class FailureResponse extends BaseResponse {

	public final String error;

	@JsonCreator
	public FailureResponse(@JsonProperty("success") boolean success,
						   @JsonProperty("error") String error) {
		super(success);
		this.error = error;
	}
}
