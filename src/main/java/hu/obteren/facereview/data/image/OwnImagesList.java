/*
 * Wraps an array of own images so it can be passed between Android components as a Parcelable. It
 * is built either from JSON or from an own-images response, and the second way keeps only the
 * images.
 */
package hu.obteren.facereview.data.image;

import android.os.Parcelable;

import com.priverix.facereview.data.Utils;
import com.fasterxml.jackson.annotation.JsonProperty;

public class OwnImagesList extends ImageListResponse<OwnImageMetaData> {

    /**
     * Android rebuilds parcelled objects through a public static CREATOR, which here comes from
     * the shared JSON helper for this class.
     */
    public static final Parcelable.Creator<OwnImagesList> CREATOR = Utils.getJsonParcelableCreator(OwnImagesList.class);

    public OwnImagesList(@JsonProperty("metaDataList") OwnImageMetaData[] images) {
        super(images);
    }

    public OwnImagesList(OwnImagesResponse response) {
        this(response.images);
    }
}
