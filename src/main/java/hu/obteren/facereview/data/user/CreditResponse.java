/*
 * Wraps the credit data found under the credits key. The constructor is private, so outside code
 * cannot call new; Jackson reaches it through the creator annotation, and the base response is
 * given true.
 */
package hu.obteren.facereview.data.user;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import hu.obteren.facereview.data.BaseResponse;

public class CreditResponse extends BaseResponse {

    public final CreditData credits;

    @JsonCreator
    private CreditResponse(@JsonProperty("credits") CreditData credits) {
        super(true);
        this.credits = credits;
    }
}
