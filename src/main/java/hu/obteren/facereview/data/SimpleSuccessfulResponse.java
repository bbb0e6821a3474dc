package hu.obteren.facereview.data;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Response holding only a success flag, built by Jackson from the "success" JSON property.
 */
public class SimpleSuccessfulResponse extends BaseResponse {

	@JsonCreator
	public SimpleSuccessfulResponse(@JsonProperty("success") boolean success) {
		super(success);
	}
}
