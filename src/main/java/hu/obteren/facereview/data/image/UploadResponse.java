/*
 * Reply to an image upload, carrying the new image's id and whether the image is under moderation.
 */
package hu.obteren.facereview.data.image;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import hu.obteren.facereview.data.BaseResponse;

public class UploadResponse extends BaseResponse {

    public final int imageId;
    public final boolean underModeration;

    @JsonCreator
    public UploadResponse(@JsonProperty("imageId") int imageId, @JsonProperty("underModeration") boolean underModeration) {
        // The base response is given true whatever the JSON holds, so every parsed upload reply
        // counts as a success.
        super(true);
        this.imageId = imageId;
        this.underModeration = underModeration;
    }
}
