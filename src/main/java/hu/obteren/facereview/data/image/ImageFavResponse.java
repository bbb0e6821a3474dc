/*
 * Unpaged response holding favorite metadata from metaDataList; it carries no moreAvailable flag
 * and declares no CREATOR of its own.
 */
package hu.obteren.facereview.data.image;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class ImageFavResponse extends ImageListResponse<ImageMetaDataFav> {
	@JsonCreator
	public ImageFavResponse(@JsonProperty("metaDataList") ImageMetaDataFav[] images) {
		super(images);
	}
}
