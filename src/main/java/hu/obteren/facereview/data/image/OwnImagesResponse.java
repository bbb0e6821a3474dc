/*
 * Reads the own-images reply from JSON. The metaDataList array goes to the shared list base, and
 * two counters give the total image slots and the slots in use.
 */
package hu.obteren.facereview.data.image;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class OwnImagesResponse extends ImageListResponse<OwnImageMetaData> {

    public final int imageSlots;
    public final int usedSlots;

    @JsonCreator
    public OwnImagesResponse(
            @JsonProperty("imageSlots") int imageSlots,
            @JsonProperty("usedSlots") int usedSlots,
            @JsonProperty("metaDataList") OwnImageMetaData[] images
    ) {
        super(images);

        // Both counters are stored exactly as sent. Nothing here checks that usedSlots stays
        // within imageSlots.
        this.imageSlots = imageSlots;
        this.usedSlots = usedSlots;
    }
}
