package hu.obteren.facereview.data.image;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Encapsulates the necessary information for uploading an image
 * to the server.
 */
public class UploadRequest {

    public final String username;
    public final String imageData;

    /**
     * Both fields are stored as given, with no null or format check.
     */
    @JsonCreator
    public UploadRequest(@JsonProperty("username") String username, @JsonProperty("imageData") String imageData) {
        this.username = username;
        this.imageData = imageData;
    }
}
