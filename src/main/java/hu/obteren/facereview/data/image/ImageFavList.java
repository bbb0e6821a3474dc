/*
 * Paged list of favorite metadata built from metaDataList and moreAvailable; because it extends
 * the points list, its items are held as points metadata and further pages merge through
 * appendList.
 */
package hu.obteren.facereview.data.image;

import android.os.Parcelable;

import com.priverix.facereview.data.Utils;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * List of favorites
 */
public class ImageFavList extends ImagePointList {
	public static final Parcelable.Creator<ImageFavList> CREATOR = Utils.getJsonParcelableCreator(ImageFavList.class);
	
	@JsonCreator
	public ImageFavList(@JsonProperty("metaDataList") ImageMetaDataFav[] images, @JsonProperty("moreAvailable") boolean moreAvailable) {
		super(images, moreAvailable);
	}
}
