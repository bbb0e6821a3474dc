/*
 * Carries three unread counters, for likes, favorite markings and messages. The private
 * constructor is reached through the creator annotation, the base response is given true, and a
 * missing key yields 0 because the counters are primitive ints.
 */
package hu.obteren.facereview.data.user;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import hu.obteren.facereview.data.BaseResponse;

public class UnreadResponse extends BaseResponse {

    public final int unreadLike;
    public final int unreadFavoriteMarking;
    public final int unreadMessage;

    @JsonCreator
    private UnreadResponse(
            @JsonProperty("unreadLike") int unreadLike,
            @JsonProperty("unreadFavoriteMarking") int unreadFavoriteMarking,
            @JsonProperty("unreadMessage") int unreadMessage) {
        super(true);
        this.unreadLike = unreadLike;
        this.unreadFavoriteMarking = unreadFavoriteMarking;
        this.unreadMessage = unreadMessage;
    }
}
