/*
 * Base response carrying an image array under the JSON key metaDataList. Its constructor passes
 * true to the BaseResponse constructor for every list built here.
 */
package hu.obteren.facereview.data.image;

import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import hu.obteren.facereview.data.BaseResponse;

/**
 * Response that contains a list of images
 */
public class ImageListResponse<T extends BaseImageMetaData> extends BaseResponse implements Parcelable {
	/**
	 * Public and non-final, so the paged subclass can replace the whole array when merging pages.
	 */
	@JsonProperty("metaDataList")
	public T[] images;
	
	@JsonCreator
	public ImageListResponse(@JsonProperty("metaDataList") T[] images) {
		super(true);
		this.images = images;
	}
}
