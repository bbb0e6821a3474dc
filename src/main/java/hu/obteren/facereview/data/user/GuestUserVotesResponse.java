/*
 * Reads a guest's vote count from the votes key, alongside a success value kept as a string.
 */
package hu.obteren.facereview.data.user;

import com.fasterxml.jackson.annotation.JsonProperty;

public class GuestUserVotesResponse {
    @JsonProperty("success")
    public String success;

    @JsonProperty("votes")
    public int guestUserVotes;
}
