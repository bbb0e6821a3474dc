/*
 * Wraps an array of details metadata read from the JSON key metaDataList, and exposes a static
 * CREATOR so the list can be unparcelled on Android.
 */
package hu.obteren.facereview.data.image;

import android.os.Parcelable;

import com.priverix.facereview.data.Utils;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Image details list
 */
public class ImageDetailsList extends ImageListResponse<ImageMetaDataDetails> implements Parcelable {
	public static final Parcelable.Creator<ImageDetailsList> CREATOR = Utils.getJsonParcelableCreator(ImageDetailsList.class);

	@JsonCreator
	public ImageDetailsList(@JsonProperty("metaDataList") ImageMetaDataDetails[] images) {
		super(images);
	}
}
