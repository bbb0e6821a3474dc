/*
 * Holds one of the user's own images as read from JSON, adding vote totals and a moderation flag
 * to the named image data it extends. The scores come only from the two vote fields: getPoints
 * subtracts the count from the sum, and getVoteAverage divides the sum by the count.
 */
package hu.obteren.facereview.data.image;

import com.priverix.facereview.data.Country;
import com.fasterxml.jackson.annotation.JsonProperty;

public class OwnImageMetaData extends BaseNamedImageMetaData implements OwnImageHolder {

    final int voteSum;
    final int voteCount;
    final boolean pending;
    final boolean online;

    @Override
    public boolean isOnline(){ return this.online; }

    public OwnImageMetaData(
            @JsonProperty("imageId") int imageId,
            @JsonProperty("userId") int userId,
            @JsonProperty("username") String username,
            @JsonProperty("country") Country country,
            @JsonProperty("sex") String sex,
            @JsonProperty("voteSum") int voteSum,
            @JsonProperty("voteCount") int voteCount,
            @JsonProperty("pending") boolean pending
    ) {
        super(imageId, userId, username, country, null, sex);
        this.voteSum = voteSum;
        this.voteCount = voteCount;
        this.pending = pending;
        // online is not read from JSON, so every instance built by this constructor reports itself
        // as online.
        this.online = true;
    }

    @Override
    public int getPoints() {
        // Example: a vote sum of 17 over 4 votes gives 13 points.
        return voteSum - voteCount;
    }

    public double getVoteAverage() {
        // The cast makes this floating-point division, so 17 over 4 gives 4.25. With no votes it
        // throws nothing: it yields NaN for a sum of 0 and Infinity otherwise.
        return (double) voteSum / voteCount;
    }

    @Override
    public boolean isPending() {
        return pending;
    }

    public int getVoteSum(){
        return voteSum;
    }

    public int getVoteCount(){
        return voteCount;
    }
}
