/*
 * Unpaged list of message metadata read from metaDataList, with a static CREATOR for unparcelling;
 * it extends the plain list response, so it has no moreAvailable field and no appendList.
 */
package hu.obteren.facereview.data.image;

import android.os.Parcelable;

import com.priverix.facereview.data.Utils;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * List of ImageMetaDataMessage items
 */
public class ImageMetaDataMessageList extends ImageListResponse<ImageMetaDataMessage> implements Parcelable {
	
	public static final Parcelable.Creator<ImageMetaDataMessageList> CREATOR = Utils.getJsonParcelableCreator(ImageMetaDataMessageList.class);
	
	@JsonCreator
	public ImageMetaDataMessageList(@JsonProperty("metaDataList") ImageMetaDataMessage[] images, @JsonProperty("moreAvailable") boolean moreAvailable) {
		super(images);
	}
	
}
