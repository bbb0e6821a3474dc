/*
 * Search result list of ranked entries read only from metaDataList. It is never paged, because the
 * constructor always passes false for moreAvailable.
 */
package hu.obteren.facereview.data.image;

import android.os.Parcelable;

import com.priverix.facereview.data.Utils;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * List of images to display search results
 */
public class ImageSearchList extends ImagePointList {
	public static final Parcelable.Creator<ImageSearchList> CREATOR = Utils.getJsonParcelableCreator(ImageSearchList.class);
	
	@JsonCreator
	public ImageSearchList(@JsonProperty("metaDataList") ImageMetaDataPointListPosition[] images) {
		super(images, false);
	}
}
